/*
 * Headless relay that runs one type action from its launch intent and closes itself at once. When
 * both "type" and "action" extras exist, every extra is flattened into the args string before
 * being handed to EasyTypeAction.startTypeActionWithArgs. The activity always sets RESULT_OK and
 * finishes with a fade, whether or not the action ran.
 */
package cn.drabevex.easyandroid;

import android.os.Bundle;
import android.text.TextUtils;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.helper.ExtrasReader;

/**
 * type action 跳转类，跳转完成后finish
 */
public class EasyTypeActionActivity extends EasyActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (ExtrasReader.hasIntentExtra(getIntent(), "type") && ExtrasReader.hasIntentExtra(getIntent(), "action")) {
            String title = ExtrasReader.getStringFromIntent(getIntent(), "title", "");
            String type = ExtrasReader.getStringFromIntent(getIntent(), "type", "");
            String action = ExtrasReader.getStringFromIntent(getIntent(), "action", "");
            String args = ExtrasReader.getStringFromIntent(getIntent(), "args", "");
            // Existing args come first, then every extra, including title, type, action and args,
            // is appended as key=value& in the bundle's own key order. For example, args "a=1"
            // with extras type=url and action=U could become "a=1&type=url&action=U&...". The
            // trailing "&" is cut off afterwards.
            if (getIntent().getExtras() != null) {
                String argsString = "";
                if (!TextUtils.isEmpty(args)) {
                    argsString = args + "&";
                }
                for (String key : getIntent().getExtras().keySet()) {
                    argsString = argsString + key + "=" + getIntent().getExtras().get(key) + "&";
                }
                if (argsString.length() > 1) {
                    args = argsString.substring(0, argsString.length() - 1);
                } else {
                    args = argsString;
                }
            }
            EasyTypeAction.startTypeActionWithArgs(activity, title, type, action, args);
        }
        // The result is RESULT_OK even when the extras were missing and nothing was dispatched.
        setResult(RESULT_OK);
        finishWithTransition(R.anim.easy_hold, R.anim.easy_fade_out);
    }
}
