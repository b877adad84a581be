/*
 * Hosts a CirclePostListFragment in a blank layout, passing the intent's title and circleId
 * extras, with "" when absent, as fragment arguments.
 */
package cn.drabevex.android.circle;

import android.os.Bundle;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.helper.ExtrasReader;

public class CirclePostListActivity extends EasyActivity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.blank_activity);

        String title = ExtrasReader.getStringFromIntent(getIntent(), "title", "");
        String circleId = ExtrasReader.getStringFromIntent(getIntent(), "circleId", "");

        // Committed synchronously, with state loss allowed and no back-stack entry.
        getSupportFragmentManager().beginTransaction().replace(R.id.blank_activity, new CirclePostListFragment().putArgument("title", title).putArgument("circleId", circleId)).disallowAddToBackStack().commitNowAllowingStateLoss();
    }
}
