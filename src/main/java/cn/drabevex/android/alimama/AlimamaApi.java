/*
 * Fetches keyword suggestions for a search term and turns them into a ListResponse.
 */
package cn.drabevex.android.alimama;

import android.content.Context;
import android.net.Uri;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

import cn.drabevex.easyandroid.helper.PreferenceUtils;
import cn.drabevex.easyandroid.helper.json.JsonUtils;
import cn.drabevex.easyandroid.http.EasyHttp;
import cn.drabevex.easyandroid.result.ListResponse;

public class AlimamaApi {
    /**
     * Search suggestions for keyword from Taobao's suggestion service (an outside host): its
     * answer {"result":[["keyword","count"],...]} gives the keywords in order. Code 0 with the
     * keywords, else -1 with no list. Runs the request on the calling thread; answers are cached
     * for a day like GoodsApi's other suggestion sources.
     */
    public static ListResponse<String> loadSuggestions(Context context, String keyword) {
        // The keyword is URI-encoded. The User-Agent comes from the "user_agent" preference and is
        // sent empty when none is stored.
        JsonObject json = EasyHttp.get(context).url("https://suggest.taobao.com/sug?code=utf-8&q=" + Uri.encode(keyword)).cacheTime(86400).header("User-Agent", PreferenceUtils.getString(context, "user_agent", "")).executeToJson();
        if (JsonUtils.hasArray(json, "result")) {
            JsonArray array = JsonUtils.getJsonArray(json, "result");
            List<String> suggestions = new ArrayList<>();
            for (int i = 0; i < array.size(); i++) {
                // Entries that are not arrays, or are empty, are skipped. Of each entry only the
                // first element, the keyword, is kept; the count is dropped.
                if (array.get(i).isJsonArray() && array.get(i).getAsJsonArray().size() > 0) {
                    suggestions.add(array.get(i).getAsJsonArray().get(0).getAsString());
                }
            }
            // A result with no usable entries counts as failure, so code 0 always comes with a
            // non-empty list.
            if (suggestions.size() > 0) {
                return new ListResponse<>(0, "", suggestions, null);
            }
        }
        return new ListResponse<>(-1, "", null, null);
    }
}
