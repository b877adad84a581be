/*
 * Single-field edit screen. onCreate reads the title, field name, initial value and tips from the
 * intent extras, fills the views and makes the activity the submit button's listener. onClick then
 * returns the field name and the entered text with RESULT_OK.
 */
package cn.drabevex.easyandroid.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.bind.ViewBinder;
import cn.drabevex.easyandroid.helper.ExtrasReader;
import cn.drabevex.easyandroid.view.titlebar.TitleBar;

public class EasyInputActivity extends EasyActivity implements View.OnClickListener{
    protected TitleBar titleBar;
    protected TextView valueView;
    protected TextView tipsView;

    protected String title;
    protected String name;
    protected String value;
    protected String tips;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        title = ExtrasReader.getStringFromIntent(getIntent(), "title", "");
        name = ExtrasReader.getStringFromIntent(getIntent(), "name", "");
        value = ExtrasReader.getStringFromIntent(getIntent(), "value", "");
        tips = ExtrasReader.getStringFromIntent(getIntent(), "tips", "");
        // Only the name is required; the title, starting value and tips may all be empty.
        if (TextUtils.isEmpty(name) ) {
            finish();
            return;
        }
        setContentView(R.layout.input_activity);
        titleBar = ViewBinder.findView(self, R.id.titlebar);
        valueView = ViewBinder.findView(self, R.id.input_value);
        tipsView = ViewBinder.findView(self, R.id.input_tips);
        titleBar.setTitle(title);
        titleBar.addLeftItem(new TitleBar.BackItem(activity));
        valueView.setText(value);
        tipsView.setText(tips);
        // The tips line takes no space at all when there is no tip to show.
        tipsView.setVisibility(TextUtils.isEmpty(tips)?View.GONE:View.VISIBLE);
        // The activity itself is the listener, so onClick must filter by view id.
        ViewBinder.setOnClickListener(self, R.id.input_submit, this);
    }

    @Override
    public void onClick(View v) {
        if(v.getId() == R.id.input_submit){
            // Empty input is ignored and the screen stays open, so a result never carries an empty
            // value.
            if(TextUtils.isEmpty(valueView.getText())){return;}
            // The name is echoed back so the caller can tell which field the value belongs to.
            setResult(RESULT_OK, new Intent().putExtra("name", name).putExtra("value", valueView.getText().toString()));
            finishWithTransition(R.anim.easy_hold, R.anim.easy_hold);
        }
    }
}
