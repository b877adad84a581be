// Stand-in for Umeng push (com.umeng.message, not on the class path): a received push message, read
// from the push JSON ({"display_type":..,"body":{"custom":..}}).
package com.umeng.message.entity;

import org.json.JSONException;
import org.json.JSONObject;

public class UMessage {
    public String custom;

    public UMessage(JSONObject json) throws JSONException {
        // Only body.custom is read, whereas Umeng's UMessage also fills title, text and extra.
        this.custom = json.getJSONObject("body").optString("custom", "");
    }
}
