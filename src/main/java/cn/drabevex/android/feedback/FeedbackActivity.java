/*
 * Hosts a FeedbackAddFragment in the blank layout's container. It copies the "title", "content",
 * "tag" and "custom" string extras, each defaulting to "", into the fragment's arguments.
 */
package cn.drabevex.android.feedback;

import android.annotation.SuppressLint;
import android.os.Bundle;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.helper.ExtrasReader;

public class FeedbackActivity extends EasyActivity {
    @Override
    @SuppressLint("CheckResult")
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.blank_activity);
        String title = ExtrasReader.getStringFromIntent(getIntent(), "title", "");
        String content = ExtrasReader.getStringFromIntent(getIntent(), "content", "");
        String tag = ExtrasReader.getStringFromIntent(getIntent(), "tag", "");
        String custom = ExtrasReader.getStringFromIntent(getIntent(), "custom", "");
        // The fragment is placed only on first creation, because after recreation the fragment
        // manager restores the existing one and a second replace would build a fresh copy.
        // commitNow runs the replace synchronously.
        if (savedInstanceState == null) {
            getSupportFragmentManager().beginTransaction().replace(R.id.blank_activity, new FeedbackAddFragment().putArgument("title", title)
                    .putArgument("content", content).putArgument("tag", tag).putArgument("custom", custom))
                    .disallowAddToBackStack().commitNowAllowingStateLoss();
        }
    }
}
