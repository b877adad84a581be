/*
 * Shows a result screen built from intent extras: a title bar, a message, a back button and an
 * optional list of tip entries in a RecyclerView. The title, message and button text fall back to
 * string resources when their extras are absent. Tip entries come either from a single
 * tipTitle/tipContent pair or from a JSON array in "tips". Each entry becomes a JsonObject with
 * "title" and "content" keys, which the adapter reads back when it binds a row.
 */
package cn.drabevex.easyandroid.ui;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.bind.ViewBinder;
import cn.drabevex.easyandroid.helper.ExtrasReader;
import cn.drabevex.easyandroid.helper.json.JsonUtils;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.CommonAdapter;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.ViewHolder;
import cn.drabevex.easyandroid.view.titlebar.TitleBar;

import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;

public class EasyTipsActivity extends EasyActivity {

    protected String title;
    protected String message;
    protected String buttonText;
    protected List<JsonObject> items;
    /**
     * Holds "1" while no tip entries were supplied and is cleared to empty once either source
     * yields entries; an empty value is what makes the separator lines visible.
     */
    protected String tipsFlag;

    RecyclerView recyclerView;
    CommonAdapter<JsonObject> adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        title = ExtrasReader.getStringFromIntent(getIntent(), "title", getString(R.string.tips_notice));
        message = ExtrasReader.getStringFromIntent(getIntent(), "message", getString(R.string.tips_success));
        buttonText = ExtrasReader.getStringFromIntent(getIntent(), "buttonText", getString(R.string.tips_back));

        String tipTitle = ExtrasReader.getStringFromIntent(getIntent(), "tipTitle", "");
        String tipContent = ExtrasReader.getStringFromIntent(getIntent(), "tipContent", "");
        String tips = ExtrasReader.getStringFromIntent(getIntent(), "tips", "");

        tipsFlag = "1";
        items = new ArrayList<>();
        // The pair wins only when both parts are non-empty, and the "tips" JSON is read only
        // otherwise, so the two sources never mix; a pair with one part set is ignored.
        if (!TextUtils.isEmpty(tipTitle) && !TextUtils.isEmpty(tipContent)) {
            tipsFlag = "";
            JsonObject item = new JsonObject();
            item.addProperty("title", tipTitle);
            item.addProperty("content", tipContent);
            items.add(item);
        } else if (!TextUtils.isEmpty(tips)) {
            tipsFlag = "";
            // Each array element is expected to be an object whose "title" and "content" fields
            // are what convert later shows.
            items.addAll(JsonUtils.parseList(tips, JsonObject.class));
        }

        // Must come before every ViewBinder lookup below, since those find views inside this
        // layout.
        setContentView(R.layout.tips_activity);

        TitleBar titleBar = ViewBinder.findView(self, R.id.titlebar);
        titleBar.setTitle(title);
        titleBar.addLeftItem(new TitleBar.BackItem(activity));

        ViewBinder.setText(self, R.id.tips_message, message);

        ViewBinder.setOnClickListener(self, R.id.tips_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });

        // Both lines appear only when tip entries exist; with no tips, tipsFlag stays "1" and both
        // are hidden.
        ViewBinder.setVisible(self, R.id.tips_white_line_1, TextUtils.isEmpty(tipsFlag));
        ViewBinder.setVisible(self, R.id.tips_white_line_2, TextUtils.isEmpty(tipsFlag));

        // A row with a missing key shows empty text instead of failing.
        adapter = new CommonAdapter<JsonObject>(activity, R.layout.tips_item){
            @Override
            public void convert(ViewHolder helper, JsonObject item, int position) {
                helper.setTextFormatted(R.id.tips_item_title, JsonUtils.getStringOrDefault(item, "title", ""));
                helper.setTextFormatted(R.id.tips_item_message, JsonUtils.getStringOrDefault(item, "content", ""));
            }
        };
        recyclerView = ViewBinder.findView(self, R.id.swipe_target);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(adapter);
        // An empty list leaves the list area blank while the message and button still show.
        adapter.setItems(items);
    }
}
