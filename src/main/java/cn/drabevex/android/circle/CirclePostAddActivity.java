/*
 * Screen for composing a circle post from a required title, optional body text, up to nine picked
 * images and goods items held in an adapter. onCreate binds the views and puts a submit item on
 * the title bar; the bottom buttons and image tiles open either an image selector or a goods
 * chooser, and their results come back through onActivityResult into imagePaths and goodsAdapter.
 * submitPost checks the title, uploads imagePaths, turns the returned URLs and the adapter's goods
 * into ContentInfo and BizInfo lists, calls CirclePostApi.addPost inside the same Rx map step, and
 * handles the reply on the main thread. imagePaths is shared by the activity, the selector launch
 * calls and the image adapter's delete handler.
 */
package cn.drabevex.android.circle;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.drabevex.android.R;
import cn.drabevex.android.circle.biz.BizInfo;
import cn.drabevex.android.circle.content.ContentInfo;
import cn.drabevex.android.oss.OssUploader;
import cn.drabevex.android.user.UserManager;
import cn.drabevex.dailycoupon.ui.goods.Goods;
import cn.drabevex.dailycoupon.ui.goods.GoodsDisplayUtils;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.EasyTypeAction;
import cn.drabevex.easyandroid.bind.ViewBinder;
import cn.drabevex.easyandroid.dialog.AppCompatBaseDialogFragment;
import cn.drabevex.easyandroid.dialog.LoadingDialogFragment;
import cn.drabevex.easyandroid.helper.RapidClickGuard;
import cn.drabevex.easyandroid.helper.ToastUtils;
import cn.drabevex.easyandroid.helper.image.ImageLoader;
import cn.drabevex.easyandroid.helper.text.EmptyCharSequence;
import cn.drabevex.easyandroid.helper.json.JsonUtils;
import cn.drabevex.easyandroid.imageselector.ImageSelectorIntentBuilder;
import cn.drabevex.easyandroid.result.Response2;
import cn.drabevex.easyandroid.util.umeng.UmengAnalytics;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.CommonAdapter;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.ViewHolder;
import cn.drabevex.easyandroid.view.titlebar.TitleBar;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.List;

public class CirclePostAddActivity extends EasyActivity implements View.OnClickListener {

    /**
     * Request code passed when starting the goods chooser; onActivityResult matches it to route
     * the returned goods JSON.
     */
    public static final int REQUEST_CODE_GOODS = 20031;
    private TitleBar titleBar;
    private EditText titleEdit;
    private EditText contentEdit;
    private RecyclerView imageRecyclerView;
    private RecyclerView goodsRecyclerView;
    /**
     * Holds the local paths of the selected images; the image adapter never receives this list
     * itself, only a copy built by refreshImages.
     */
    private ArrayList<String> imagePaths = new ArrayList<>();
    private CirclePostImageAdapter imageAdapter;
    private CirclePostGoodsAdapter goodsAdapter;

    /**
     * Stops with a toast when the title is empty; body text is optional. The contents list gets
     * the text entry first, here, and the image entries are appended later inside map, so the text
     * always comes before the images in the posted content.
     */
    public void submitPost() {
        if (TextUtils.isEmpty(titleEdit.getText())) {
            ToastUtils.showToast(activity, R.string.circle_post_add_title_tips_empty);
            return;
        }
        UmengAnalytics.onEventWithTag(activity, "CIRCLE_POST_ADD_CLICK", "CIRCLE_POST_ADD_CONFIRM");
        // This loading dialog is dismissed in both the success and the error consumer below.
        LoadingDialogFragment.newInstance().setTextId(R.string.tips_submitting).showDialog(activity);

        final ArrayList<ContentInfo> contents = new ArrayList<>();
        if (!TextUtils.isEmpty(contentEdit.getText())) {
            ContentInfo info = new ContentInfo();
            info.setDataContent(contentEdit.getText().toString());
            info.setDataType("text");
            contents.add(info);
        }

        // The upload emits the list of remote URLs for imagePaths; the map step then makes the
        // addPost request synchronously, which is why the chain is subscribed on the io scheduler
        // and observed on the main thread.
        OssUploader.uploadFiles(activity, "pics", imagePaths)
                .map(new Function<List<String>, Response2>() {
                    @Override
                    public Response2 apply(List<String> strings) throws Throwable {
                        // Each uploaded URL becomes one "image" entry, in the order the uploader
                        // returns them.
                        for (String url : strings) {
                            ContentInfo image = new ContentInfo();
                            image.setDataContent(url);
                            image.setDataType("image");
                            contents.add(image);
                        }
                        List<BizInfo> list = new ArrayList<>();
                        // Every goods item currently in the adapter becomes a "goods" BizInfo
                        // whose id is the item id turned into a string, for example 12345 becomes
                        // "12345".
                        for (int i = 0; i < goodsAdapter.getItems().size(); i++) {
                            BizInfo bizInfo = new BizInfo();
                            bizInfo.setBizType("goods");
                            bizInfo.setBizId("" + goodsAdapter.getItem(i).getItemId());
                            list.add(bizInfo);
                        }

                        // executeToEasyBase runs the request and returns its Response2, which
                        // becomes the value handed to the success consumer; the title text is read
                        // again at this point.
                        return CirclePostApi.addPost(activity, "", titleEdit.getText().toString(), contents, list, "", "", "")
                                .executeToEasyBase();
                    }
                })
                .subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
                .subscribe(new Consumer<Response2>() {
                    @Override
                    public void accept(@NonNull Response2 response) throws Throwable {
                        AppCompatBaseDialogFragment.dismissDialog(activity);
                        // Code 0 means success: result -1 equals RESULT_OK for the caller, and the
                        // screen finishes. The server message is shown as a toast whether or not
                        // the post succeeded.
                        if (response.code == 0) {
                            setResult(-1);
                            finish();
                        }
                        ToastUtils.showToast(activity, response.message);
                    }
                }, new Consumer<Throwable>() {
                    @Override
                    public void accept(@NonNull Throwable throwable) throws Throwable {
                        AppCompatBaseDialogFragment.dismissDialog(activity);
                        // Failures from either the upload or the addPost call arrive here, and
                        // only the throwable's message is shown.
                        ToastUtils.showToast(activity, throwable.getMessage());
                    }
                });

    }

    /**
     * Rebuilds the grid from a copy of imagePaths and, when there is at least one image, appends
     * an empty string that the adapter draws as the add tile. Example: two paths give three items,
     * two photos and one add tile; no paths give an empty grid, leaving the bottom image button as
     * the only way to add.
     */
    public void refreshImages() {
        // imagePaths is replaced by the selector's returned list in onActivityResult, so this
        // resets it if that list is null.
        if (imagePaths == null) {
            imagePaths = new ArrayList<>();
        }
        ArrayList<String> list = new ArrayList<>();
        list.addAll(imagePaths);
        if (imagePaths.size() > 0) {
            list.add("");
        }
        imageAdapter.setItems(list, 9);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The selector was opened with the current selection, so its result replaces imagePaths as
        // a whole instead of being merged.
        if (requestCode == ImageSelectorIntentBuilder.REQUEST_CODE && resultCode == RESULT_OK && data != null) {
            imagePaths = ImageSelectorIntentBuilder.getResultPaths(data);
            refreshImages();
        }
        // The chooser returns one goods item as a JSON string extra; a missing or empty extra, or
        // a null parse result, leaves the goods list unchanged.
        if (requestCode == REQUEST_CODE_GOODS && resultCode == RESULT_OK && data != null) {
            if (data.hasExtra("goods")) {
                String goodsString = data.getStringExtra("goods");
                if (!TextUtils.isEmpty(goodsString)) {
                    Goods goods = JsonUtils.fromJson(goodsString, Goods.class);
                    if (goods != null) {
                        goodsAdapter.setSingleItem(goods);
                    }
                }
            }
        }
    }

    @Override
    public void onClick(View view) {
        // One guard covers both buttons, so a second tap in quick succession is ignored.
        if (RapidClickGuard.isRapidClick()) return;
        if (view.getId() == R.id.circle_post_add_bottom_image) {
            UmengAnalytics.onEventWithTag(activity, "CIRCLE_POST_ADD_CLICK", "CIRCLE_POST_ADD_BOTTOM_IMAGE");
            ImageSelectorIntentBuilder.create().setMaxCount(9).setSelectedPaths(imagePaths).start(activity);
        }
        if (view.getId() == R.id.circle_post_add_bottom_goods) {
            UmengAnalytics.onEventWithTag(activity, "CIRCLE_POST_ADD_CLICK", "CIRCLE_POST_ADD_BOTTOM_GOODS");
            // Starts the chooser by class name with REQUEST_CODE_GOODS, so its result comes back
            // to onActivityResult.
            EasyTypeAction.startTypeActionForResult(activity, "", "class", "cn.drabevex.android.circle.CircleGoodsChooseActivity", "", REQUEST_CODE_GOODS);
        }
    }

    // 页面开始
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.circle_post_add_activity);

        ViewBinder.bindClick(self, R.id.circle_post_add_bottom_image, this);
        ViewBinder.bindClick(self, R.id.circle_post_add_bottom_goods, this);
        ViewBinder.bindClick(self, R.id.titlebar, this);

        titleBar = ViewBinder.findView(self, R.id.titlebar);
        titleEdit = ViewBinder.findView(self, R.id.circle_post_add_title);
        contentEdit = ViewBinder.findView(self, R.id.circle_post_add_content);
        goodsRecyclerView = ViewBinder.findView(self, R.id.circle_post_add_goods_recyclerview);
        imageRecyclerView = ViewBinder.findView(self, R.id.circle_post_add_img_recyclerview);

        goodsAdapter = new CirclePostGoodsAdapter(activity);
        goodsRecyclerView.setLayoutManager(new LinearLayoutManager(this.activity));

        goodsRecyclerView.setNestedScrollingEnabled(false);
        goodsRecyclerView.setAdapter(goodsAdapter);

        imageAdapter = new CirclePostImageAdapter(activity);
        imageRecyclerView.setLayoutManager(new GridLayoutManager(this.activity, 3));

        imageRecyclerView.setNestedScrollingEnabled(false);
        imageRecyclerView.setAdapter(imageAdapter);

        titleBar.setTitle(R.string.circle_post_add_title);
        titleBar.addLeftItem(new TitleBar.BackItem(activity));
        titleBar.addRightItem(new TitleBar.BaseItem(getString(R.string.button_submit)) {
            @Override
            public void onItemClick(View view) {
                submitPost();
            }
        });

        // With no current user the screen closes straight away; otherwise the image grid is drawn
        // in its initial state.
        if (UserManager.getCurrentUser(activity) != null) {
            refreshImages();
        } else {
            AppCompatBaseDialogFragment.dismissDialog(activity);
            onBackPressed();
        }
    }

    /**
     * Draws one tile per path string; an empty string is the add tile, any other value is a
     * selected image with a delete button.
     */
    class CirclePostImageAdapter extends CommonAdapter<String> {

        public CirclePostImageAdapter(EasyActivity context) {
            super(context, R.layout.circle_post_add_image_item);
        }

        @Override
        public void convert(final ViewHolder holder, final String item, int position) {
            if (item == null) return;
            // Tapping any tile, photo or add tile, reopens the selector with the current selection
            // and the same limit of nine.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (RapidClickGuard.isRapidClick()) return;
                    UmengAnalytics.onEventWithTag(activity, "CIRCLE_POST_ADD_CLICK", "IMAGE_CHOOSE_CLICK");
                    ImageSelectorIntentBuilder.create().setMaxCount(9).setSelectedPaths(imagePaths).start(activity);
                }
            });
            // The add tile shows the fixed placeholder drawable and hides the delete button; the
            // else branch loads the path and shows the delete button, which a recycled view needs
            // reset in both directions.
            if (TextUtils.isEmpty(item)) {
                ImageView imageView = ((ImageView) holder.getView(R.id.circle_post_add_image_item));
                imageView.setImageResource(R.drawable.circle_post_add_image);
                holder.setVisible(R.id.circle_post_add_image_item_delete, false);
            } else {
                ImageLoader.with(activity).load(item).into((ImageView) holder.getView(R.id.circle_post_add_image_item));
                holder.setVisible(R.id.circle_post_add_image_item_delete, true);
                holder.setOnClickListener(R.id.circle_post_add_image_item_delete, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (RapidClickGuard.isRapidClick()) return;
                        // Removes the first path equal to this item from imagePaths, then
                        // refreshImages rebuilds the adapter's copy, adding or dropping the add
                        // tile as needed.
                        imagePaths.remove(item);
                        refreshImages();
                    }
                });
            }
        }
    }

    /**
     * Shows each chosen goods item with its image, tips, composed title and a price and coupon
     * line, plus a delete button.
     */
    class CirclePostGoodsAdapter extends CommonAdapter<Goods> {

        public CirclePostGoodsAdapter(EasyActivity context) {
            super(context, R.layout.circle_post_biz_goods_layout);
        }

        @Override
        public void convert(ViewHolder holder, final Goods goods, int position) {
            if (goods == null) return;
            // Loads the first entry of the goods image list into the thumbnail.
            ImageLoader.with(activity).load(goods.getImg().get(0)).into((ImageView) holder.getView(R.id.circle_post_biz_img));
            // The tips label is shown only when GoodsDisplayUtils gives non-empty tips text.
            holder.setVisible(R.id.circle_post_biz_img_tips, !TextUtils.isEmpty(GoodsDisplayUtils.getTips(activity, goods)));
            holder.setText(R.id.circle_post_biz_img_tips, GoodsDisplayUtils.getTips(activity, goods));
            // The title line is built in this order: title, then suffix, then prefix, then the
            // goods name appended last.
            holder.setText(R.id.circle_post_biz_title, GoodsDisplayUtils.getTitle(activity, goods));
            holder.appendText(R.id.circle_post_biz_title, GoodsDisplayUtils.getTitleSuffix(activity, goods));
            holder.appendText(R.id.circle_post_biz_title, GoodsDisplayUtils.getTitlePrefix(activity, goods));
            holder.appendText(R.id.circle_post_biz_title, goods.getGoodsName());
            // The description is followed by the price at 1.5 times size, a space, then the
            // formatted coupon amount, with the price and coupon text in the coupon background
            // color.
            holder.setText(R.id.circle_post_biz_desc, new EmptyCharSequence(GoodsDisplayUtils.getDescription(activity, goods))
                    .append("", new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.goods_list_item_coupon_background)))
                    .append(GoodsDisplayUtils.getPriceText(goods), new RelativeSizeSpan(1.5f), new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.goods_list_item_coupon_background)))
                    .append(" ")
                    .append(String.format(activity.getString(R.string.goods_list_item_tips_coupon_info), GoodsDisplayUtils.getCouponAmount(goods)), new ForegroundColorSpan(ContextCompat.getColor(activity, R.color.goods_list_item_coupon_background))));
            // The delete button is made visible explicitly on every bind.
            holder.setVisibility(R.id.circle_post_biz_delete, View.VISIBLE);
            holder.setOnClickListener(R.id.circle_post_biz_delete, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (RapidClickGuard.isRapidClick()) return;
                    // Deleting removes the item from the adapter only; since submitPost reads the
                    // adapter's items, a deleted item is not sent with the post.
                    removeItem(goods);
                }
            });
        }
    }
}
