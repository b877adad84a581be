/*
 * Shows the images passed in the intent as a full-screen swipeable banner, starting at a chosen
 * index. The images come from a single "image" extra, a JSON string array in the "list" extra, or
 * both. onCreate reads the extras, builds imageList, clamps position, sets the layout and wires
 * the back and save buttons. loadData binds imageList to the banner and scrolls to position, so it
 * depends on the fields onCreate fills.
 */
package cn.drabevex.easyandroid.imageselector;

import android.graphics.Color;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.bind.ViewBinder;
import cn.drabevex.easyandroid.helper.ExtrasReader;
import cn.drabevex.easyandroid.helper.image.ImageLoader;
import cn.drabevex.easyandroid.helper.json.JsonUtils;
import cn.drabevex.easyandroid.share.ShareHelper;
import cn.drabevex.easyandroid.theme.StatusBarUtils;
import cn.drabevex.easyandroid.view.banner.EasyBannerLayout;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.ViewHolder;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.wrapper.CommonLoopAdapter;

import java.util.ArrayList;

/**
 * 图片列表简单显示 - 大图显示效果Activity
 */

public class ImageDetailListActivity extends EasyActivity {
    /**
     * Single image first, then the parsed list entries, in that order.
     */
    protected ArrayList<String> imageList;
    /**
     * Starting page index, kept within imageList's bounds by onCreate.
     */
    protected int position;

    @Override
    public void loadData() {
        super.loadData();
        // 图片banner
        EasyBannerLayout imageBanner = ViewBinder.findView(self, R.id.image_detail_list_image_banner);
        // Height subtracts the status bar so each page fills the space below it.
        imageBanner.setBannerSize(getResources().getDisplayMetrics().widthPixels, getResources().getDisplayMetrics().heightPixels - StatusBarUtils.getStatusBarHeight(activity));
        imageBanner.setEasyBannerAdapter(new CommonLoopAdapter<String>(activity, R.layout.image_detail_list_item) {
            @Override
            public void bindItem(ViewHolder holder, String image, int position) {
                // Null entries are skipped and that page gets no image loaded.
                if(image != null) {
                    ImageLoader.with(context).load(image).into(((ImageView)holder.findViewCached(R.id.image_detail_list_item_image)));
                }
                // Tapping a page closes the activity with the same fade as the back button.
                holder.setOnClickListener(R.id.image_detail_list_item_layout, new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // 点击图片关闭
                        finishWithTransition(R.anim.easy_hold, R.anim.easy_fade_out);
                    }
                });
            }
        });
        imageBanner.setItems(imageList);

        // Opens on the image the caller picked.
        imageBanner.getEasyBannerView().scrollToPosition(position);
    }

    @Override
    public void applyThemeBarStyle() {
        super.setStatusBarStyle(false, Color.BLACK);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        String image = ExtrasReader.getStringFromIntent(getIntent(), "image", "");
        String images = ExtrasReader.getStringFromIntent(getIntent(), "list", "");
        position = ExtrasReader.getIntFromIntent(getIntent(), "index", 0);

        // 参数检测
        if(TextUtils.isEmpty(image) && TextUtils.isEmpty(images)) {
            // With neither extra there is nothing to show, so the activity closes before any
            // layout is set.
            finish();
            return;
        }

        // 当前显示图片列表
        imageList = new ArrayList<>();

        // 添加当前图片
        if(!TextUtils.isEmpty(image)) {
            // Added first, so when both extras are given, index 0 is this image.
            imageList.add(image);
        }

        // 添加更多图片
        if(!TextUtils.isEmpty(images)) {
            ArrayList<String> list = JsonUtils.parseList(images, String.class);
            imageList.addAll(list);
        }

        // 矫正位置
        if(position < 0) {
            position = 0;
        }
        if(!imageList.isEmpty() && position >= imageList.size()) {
            // Out-of-range indexes wrap around: for example, index 5 with 3 images gives 5 % 3 =
            // 2. The empty check avoids a modulo by zero.
            position = position%imageList.size();
        }

        setContentView(R.layout.image_detail_list_activity);

        // 关闭
        ViewBinder.setOnClickListener(self, R.id.image_detail_list_back, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finishWithTransition(R.anim.easy_hold, R.anim.easy_fade_out);
            }
        });

        // 保存
        ViewBinder.setOnClickListener(self, R.id.image_detail_list_download, new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Saves every image in the list, not only the page on screen.
                ShareHelper.saveImages(activity, imageList);
            }
        });
    }
}
