/*
 * Builds POST requests for four score endpoints. Each method fills an ArrayMap of string form
 * parameters and returns the EasyHttpPost for the caller to handle; nothing here reads responses.
 */
package cn.drabevex.muyu.net;

import androidx.collection.ArrayMap;

import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.http.EasyHttp;
import cn.drabevex.easyandroid.http.EasyHttpPost;

public class ScoreRequests {

    /**
     * qoins is sent as the decimal string "score", so 1200 becomes "1200", and userPic goes under
     * the key "avatar".
     */
    public static EasyHttpPost updateScore(EasyActivity easyActivity, String gameType, String oaid, String userId, String userPic, String nickName, long qoins) {
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("gameType", gameType);
        params.put("oaid", oaid);
        params.put("userId", userId);
        params.put("avatar", userPic);
        params.put("nickName", nickName);
        params.put("score", qoins + "");
        // The URL is a relative path; how it is resolved to a host is left to EasyHttp.
        EasyHttpPost easyHttpPost = EasyHttp.post(easyActivity).url("/api/game/scoreUpdate");
        return easyHttpPost.params(params);
    }

    public static EasyHttpPost getScore(EasyActivity easyActivity, String gameType, String oaid, String userId) {
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("gameType", gameType);
        params.put("oaid", oaid);
        params.put("userId", userId);
        EasyHttpPost easyHttpPost = EasyHttp.post(easyActivity).url("/api/game/scoreGet");
        return easyHttpPost.params(params);
    }

    public static EasyHttpPost getScoreList(EasyActivity easyActivity, String gameType, String oaid, String userId) {
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("gameType", gameType);
        params.put("oaid", oaid);
        params.put("userId", userId);
        // Unlike getScore, this adds the fixed parameter test=1 to the same three parameters.
        params.put("test", "1");
        EasyHttpPost easyHttpPost = EasyHttp.post(easyActivity).url("/api/game/scoreList");
        return easyHttpPost.params(params);
    }

    /**
     * Takes no gameType, so the request carries only oaid and userId.
     */
    public static EasyHttpPost resetScore(EasyActivity easyActivity, String oaid, String userId) {
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("oaid", oaid);
        params.put("userId", userId);
        EasyHttpPost easyHttpPost = EasyHttp.post(easyActivity).url("/api/game/scoreReset");
        return easyHttpPost.params(params);
    }
}
