/*
 * Builds a one-item image banner from four strings cached in preferences and inserts it into a
 * container view of the given activity. loadSmallBanner goes ahead only when the container exists
 * and is still empty, and the cached URL, type and action are all non-empty. The item is bound
 * through a loop adapter that loads the image with a placeholder. A tap on it logs an analytics
 * event and starts the stored type action with its args.
 */
package cn.drabevex.android.user;

import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.EasyTypeAction;
import cn.drabevex.easyandroid.bind.ViewBinder;
import cn.drabevex.easyandroid.helper.PreferenceUtils;
import cn.drabevex.easyandroid.helper.RapidClickGuard;
import cn.drabevex.easyandroid.helper.image.ImageLoader;
import cn.drabevex.easyandroid.util.umeng.UmengAnalytics;
import cn.drabevex.easyandroid.view.banner.EasyBanner;
import cn.drabevex.easyandroid.view.banner.EasyBannerLayout;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.ViewHolder;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.wrapper.CommonLoopAdapter;

import java.util.ArrayList;
import java.util.List;

public class UserSmallBanner {
    /**
     * 加载用户小banner，内容需预先缓存到本地配置
     * {"user_small_banner_banner":"","user_small_banner_type":"","user_small_banner_action":"","user_small_banner_args":""}
     */
    public static void loadSmallBanner(EasyActivity activity, int userSmallBannerLayoutId) {
        ViewGroup userSmallBannerLayout = ViewBinder.findView(activity, userSmallBannerLayoutId);
        // The child-count check keeps repeated calls from stacking banners: once the banner layout
        // has been added, every later call skips all work.
        if (userSmallBannerLayout != null && userSmallBannerLayout.getChildCount() <= 0) {
            final String bannerUrl = PreferenceUtils.getString(activity, "user_small_banner_banner", "");
            final String bannerType = PreferenceUtils.getString(activity, "user_small_banner_type", "");
            final String bannerAction = PreferenceUtils.getString(activity, "user_small_banner_action", "");
            final String bannerArgs = PreferenceUtils.getString(activity, "user_small_banner_args", "");
            // Args may be empty, but URL, type and action are required. If any of them is empty,
            // nothing is added and the container's visibility is left as it was.
            if (!TextUtils.isEmpty(bannerAction) && !TextUtils.isEmpty(bannerType) && !TextUtils.isEmpty(bannerUrl)) {
                EasyBannerLayout easyBannerLayout = new EasyBannerLayout(activity);
                easyBannerLayout.setRatio(9, 2);
                easyBannerLayout.setEasyBannerAdapter(new CommonLoopAdapter<EasyBanner>(activity, R.layout.easy_banner_item) {
                    @Override
                    public void bindItem(ViewHolder viewHolder, final EasyBanner easyBanner, int position) {
                        // The item comes from the single-entry list built below, so each bind sees
                        // that same banner.
                        if (easyBanner != null) {
                            // The image view is looked up through the holder's cache instead of
                            // searching the layout on each bind.
                            ImageView imageView = (ImageView) viewHolder.findViewCached(R.id.easy_banner_item_img);
                            ImageLoader.with(context).load(easyBanner.getBanner())
                                    .placeholder(R.drawable.banner_default).into(imageView);
                            // The listener is set on every bind, so a rebound item replaces the
                            // earlier listener rather than adding a second one.
                            imageView.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // Taps that RapidClickGuard reports as rapid are dropped, so a
                                    // double tap does not start the action twice.
                                    if (RapidClickGuard.isRapidClick()) {
                                        return;
                                    }
                                    // Type and action must be non-empty to act; args are passed as
                                    // they are, converted to a String by the concatenation.
                                    if (easyBanner != null && !TextUtils.isEmpty(easyBanner.getType()) && !TextUtils.isEmpty(easyBanner.getAction())) {
                                        UmengAnalytics.onEventWithTag(context, "USER_SMALL_BANNER_ITEM_CLICK", easyBanner.getAction() + "");
                                        // The first argument is passed as an empty string, and
                                        // type, action and args come straight from the banner
                                        // item.
                                        EasyTypeAction.startTypeActionWithArgs(context, "", easyBanner.getType() + "", easyBanner.getAction() + "", easyBanner.getArgs() + "");
                                    }
                                }
                            });
                        }
                    }
                });
                // The item is filled from the four preference values read above, so the adapter's
                // click path uses the same cached type, action and args.
                EasyBanner easyBanner = new EasyBanner();
                easyBanner.setBanner(bannerUrl);
                easyBanner.setType(bannerType);
                easyBanner.setAction(bannerAction);
                easyBanner.setArgs(bannerArgs);
                List<EasyBanner> bannerList = new ArrayList<>();
                bannerList.add(easyBanner);
                easyBannerLayout.setItems(bannerList);
                // The indicator is hidden because the list built here always holds exactly one
                // item.
                easyBannerLayout.hideIndicator();
                easyBannerLayout.startAutoScrollIfMultiple(3000L);
                // The banner is attached first and only then is the container made visible, so an
                // empty container never shows.
                userSmallBannerLayout.addView(easyBannerLayout);
                userSmallBannerLayout.setVisibility(View.VISIBLE);
            }

        }
    }
}
