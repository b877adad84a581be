/*
 * Hosts EasyWebFragment in a blank container and passes it the page settings taken from the launch
 * intent. onCreate copies each extra into a field, defaulting to an empty string. loadData
 * forwards those strings unchanged as fragment arguments, so a caller such as EasyTypeAction's url
 * branch can set them through its args, for example "showTitleBar=0". Activity results are handed
 * to UmengShareHelper, and its share resources are released in onDestroy.
 */
package cn.drabevex.easyandroid;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.helper.ExtrasReader;
import cn.drabevex.easyandroid.util.umeng.UmengShareHelper;

@SuppressLint("SetJavaScriptEnabled")
public class EasyWebActivity extends EasyActivity {
    protected String title;
    protected String url;
    protected String showTitleBar;
    protected String showBackAction;
    protected String showBottomBar;
    protected String rightAction;
    protected String canChangeTitle;
    protected String canGoBack;
    protected String openClient;

    @Override
    public void loadData() {
        // The fragment replaces whatever is in blank_activity. It is not added to the back stack,
        // so Back leaves the activity. The commit runs synchronously and still succeeds after
        // state has been saved.
        getSupportFragmentManager().beginTransaction().replace(R.id.blank_activity, new EasyWebFragment()
                .putArgument("title", title).putArgument("url", url)
                .putArgument("showTitleBar", showTitleBar)
                .putArgument("showBackAction", showBackAction)
                .putArgument("showBottomBar", showBottomBar)
                .putArgument("rightAction", rightAction)
                .putArgument("canChangeTitle", canChangeTitle)
                .putArgument("canGoBack", canGoBack)
                .putArgument("openClient", openClient)
        ).disallowAddToBackStack().commitNowAllowingStateLoss();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        UmengShareHelper.handleActivityResult(activity, requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before loadData commits into R.id.blank_activity, or the
        // container would not exist.
        setContentView(R.layout.blank_activity);
        title = ExtrasReader.getStringFromIntent(getIntent(), "title", "");
        url = ExtrasReader.getStringFromIntent(getIntent(), "url", "");
        showTitleBar = ExtrasReader.getStringFromIntent(getIntent(), "showTitleBar", "");
        showBackAction = ExtrasReader.getStringFromIntent(getIntent(), "showBackAction", "");
        showBottomBar = ExtrasReader.getStringFromIntent(getIntent(), "showBottomBar", "");
        rightAction = ExtrasReader.getStringFromIntent(getIntent(), "rightAction", "");
        canChangeTitle = ExtrasReader.getStringFromIntent(getIntent(), "canChangeTitle", "");
        canGoBack = ExtrasReader.getStringFromIntent(getIntent(), "canGoBack", "");
        openClient = ExtrasReader.getStringFromIntent(getIntent(), "openClient", "");
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        UmengShareHelper.releaseShareApi(this);
    }
}
