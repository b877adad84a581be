/*
 * Builds POST requests for a game score service. Each static method packs its arguments into a
 * string map of form fields, binds it to the given activity and a relative API path, and returns
 * the EasyHttpPost for the caller to use.
 */
package cn.drabevex.muyu.http;

import androidx.collection.ArrayMap;

import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.http.EasyHttp;
import cn.drabevex.easyandroid.http.EasyHttpPost;

public class GameHttpClient {

    /**
     * Fetches a score with gameType, oaid and userId as fields.
     */
    public static EasyHttpPost scoreGet(EasyActivity context, String gameType, String oaid, String userId){
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("gameType", gameType);
        params.put("oaid", oaid);
        params.put("userId", userId);
        return EasyHttp.post(context).url("/api/game/scoreGet").params(params);
    }

    /**
     * Reset sends no gameType, only oaid and userId.
     */
    public static EasyHttpPost scoreReset(EasyActivity context, String oaid, String userId){
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("oaid", oaid);
        params.put("userId", userId);
        return EasyHttp.post(context).url("/api/game/scoreReset").params(params);
    }

    public static EasyHttpPost scoreUpload(EasyActivity context, String gameType, String oaid, String userId, String avatar, String nickName, long score){
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("gameType", gameType);
        params.put("oaid", oaid);
        params.put("userId", userId);
        params.put("avatar", avatar);
        params.put("nickName", nickName);
        // The params map holds only strings, so the score becomes its decimal text, e.g. 1200L
        // gives "1200".
        params.put("score", score + "");
        // The upload goes to the scoreUpdate path, not to one named after this method.
        return EasyHttp.post(context).url("/api/game/scoreUpdate").params(params);
    }

    public static EasyHttpPost scoreList(EasyActivity context, String gameType, String oaid, String userId){
        ArrayMap<String, String> params = new ArrayMap<>();
        params.put("gameType", gameType);
        params.put("oaid", oaid);
        params.put("userId", userId);
        // A fixed test field of "1" is added to every list request.
        params.put("test", "1");
        return EasyHttp.post(context).url("/api/game/scoreList").params(params);
    }

}
