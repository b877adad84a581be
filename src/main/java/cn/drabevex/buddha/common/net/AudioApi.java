/*
 * Builds, but does not send, a POST request for the audio list endpoint through EasyHttp, with an
 * empty type parameter.
 */
package cn.drabevex.buddha.common.net;

import androidx.collection.ArrayMap;

import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.http.EasyHttp;
import cn.drabevex.easyandroid.http.EasyHttpPost;

/**
 * Audio网络接口
 */
public class AudioApi {
    /**
     * 创建获取Audio列表数的请求
     *
     * @param context
     * @return
     */
    public static EasyHttpPost createAudioListRequest(EasyActivity context) {
        ArrayMap params = new ArrayMap();
        params.put("type", "");
        EasyHttpPost request = EasyHttp.post(context).url("/api/audio/audioList");
        return request.params(params);
    }
}
