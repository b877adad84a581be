/*
 * List adapter that mixes a subclass's items with one native ad row. Two view delegates split rows
 * by item type: any View goes to the ad layout, and everything else goes to bindItem.
 * setDataWithAds inserts an AdPlaceholderView before the item at adPosition, hands the list to the
 * base setData, then loads a native ad. When the ad renders, the last placeholder is swapped for
 * the ad view. A failure, click or close removes the ad row at the index recorded when it was
 * inserted.
 */
package cn.drabevex.adplus;

import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.RecyclerView;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.view.loadinglayout.LoadingLayout;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.ViewHolder;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.delegate.ItemViewDelegate;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.wrapper.MultiItemHeaderFooterAdapter;
import cn.drabevex.easyandroid.view.swiperefreshlayout.RefreshLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * 穿插广告的嵌入列表适配器
 *
 * 用法：继承本类并实现 bindItem 方法，像普通适配器一样使用；
 * 通过 setDataWithAds 设置数据时，会在 adPosition 处插入一条广告。
 */
public abstract class AdPlusNativeAdapter<T> extends MultiItemHeaderFooterAdapter<Object> {
    /**
     * Index in the caller's list before which the ad row goes. A list with adPosition items or
     * fewer gets no placeholder and no ad load.
     */
    protected int adPosition = 5;
    /**
     * Passed to AdLoader2.loadNativeAd. It is empty unless given to the full constructor.
     */
    protected String adCode = "";

    /**
     * The constructors chain to the last one and fill in defaults: an empty list, adPosition 5,
     * the ad_plus_native_adapter_item layout and an empty ad code.
     */
    public AdPlusNativeAdapter(EasyActivity activity, int layoutResItem) {
        this(activity, layoutResItem, new ArrayList<Object>());
    }

    public AdPlusNativeAdapter(EasyActivity activity, int layoutResItem, List<Object> list) {
        this(activity, 5, layoutResItem, list);
    }

    public AdPlusNativeAdapter(EasyActivity activity, int adPosition, int layoutResItem, List<Object> list) {
        this(activity, adPosition, R.layout.ad_plus_native_adapter_item, layoutResItem, list);
    }

    public AdPlusNativeAdapter(EasyActivity activity, int adPosition, int layoutResAd, int layoutResItem, List<Object> list) {
        this(activity, "", adPosition, layoutResAd, layoutResItem, list);
    }

    public AdPlusNativeAdapter(EasyActivity activity, String adCode, int adPosition, int layoutResAd, int layoutResItem, List<Object> list) {
        super(activity, list);
        this.adPosition = adPosition;
        this.adCode = adCode;

        // Handles normal rows, meaning every item that is not a View. They are bound through
        // bindItem with an unchecked cast to T.
        addDelegate(new ItemViewDelegate<Object>() {
            @Override
            public int getItemViewLayoutId() {
                return layoutResItem;
            }

            @Override
            public boolean isForViewType(Object item, int position) {
                return !(item instanceof View);
            }

            @Override
            public void convert(ViewHolder holder, Object item, int position) {
                bindItem(holder, (T) item, position);
            }
        });

        // Handles ad rows, meaning any View item. The two type tests are exact complements, so
        // each item matches exactly one delegate.
        addDelegate(new ItemViewDelegate<Object>() {
            @Override
            public int getItemViewLayoutId() {
                return layoutResAd;
            }

            @Override
            public boolean isForViewType(Object item, int position) {
                return item instanceof View;
            }

            @Override
            public void convert(ViewHolder holder, final Object item, int position) {
                ViewGroup adViewGroup = (ViewGroup) holder.itemView;
                View view = (View) item;
                // RecyclerView reuses holders, so the row is reset through hideViewGroup before
                // this ad view is put into it.
                AdPlusUtils.hideViewGroup(adViewGroup);
                AdPlusUtils.showViewInGroup(adViewGroup, view);
                // The close callback removes the item now at this row's bound position, but only
                // if it is a placeholder or a View. This keeps a normal item from being removed
                // after the list has shifted.
                AdPlusUtils.addCloseButton(adViewGroup, new AdLoader2.AdListener2() {

                    @Override
                    public void onAdClosed(String adBaseType) {
                        Object item = getItem(position);
                        if(item instanceof AdPlaceholderView) {
                            removeItem(item);
                        } else if(item instanceof View) {
                            removeItem(item);
                        }
                    }

                    @Override
                    public void onAdClicked(String adBaseType) {
                        AdEventDispatcher.dispatchLoaded(this, adBaseType);
                    }

                    @Override
                    public void onAdLoaded(String adBaseType) {
                        AdEventDispatcher.dispatchExposed(this, adBaseType);
                    }

                    @Override
                    public void onAdFailed(String adBaseType, int errorCode, String errorMessage) {
                        AdEventDispatcher.dispatchError(this, adBaseType, errorCode, errorMessage);
                    }

                    @Override
                    public void onAdStarted(String adBaseType) {
                        AdEventDispatcher.dispatchRendered(this, adBaseType);
                    }

                    @Override
                    public void onRenderSuccess(String adBaseType, View adView) {
                        AdEventDispatcher.dispatchNativeView(this, adBaseType, adView);
                    }

                    @Override
                    public void onAdOpened(String adBaseType) {
                        AdEventDispatcher.dispatchClicked(this, adBaseType);
                    }

                    @Override
                    public void onReward(String adBaseType, String rewardType, float rewardAmount) {
                        AdEventDispatcher.dispatchReward(this, adBaseType, rewardType, rewardAmount);
                    }
                });
            }
        });
    }

    /**
     * 绑定普通数据，正常填充即可
     * @param holder ViewHolder
     * @param item 普通列表数据
     * @param position 列表位置
     */
    public abstract void bindItem(ViewHolder holder, T item, int position);

    /**
     * 设置带广告的新的数据
     * @param activity EasyActivity
     * @param loadingLayout LoadingLayout
     * @param refreshLayout RefreshLayout
     * @param recyclerView RecyclerView
     * @param pageSize pageSize
     * @param noDataTips noDataTips
     * @param dataList dataList
     * @param noDataIconRes noDataIconRes
     * @param onClickListener onClickListener
     */
    public void setDataWithAds(EasyActivity activity, LoadingLayout loadingLayout, RefreshLayout refreshLayout, RecyclerView recyclerView, int pageSize, String noDataTips, List<T> dataList, int noDataIconRes, View.OnClickListener onClickListener) {
        List<Object> list = new ArrayList<>();
        int adIndex = 0;
        // A null dataList is treated as empty, which yields an empty list and no ad load.
        for(int i = 0; dataList!=null && i < dataList.size(); i++) {
            // For example, with adPosition 5 and 8 items, items 0–4 stay at indexes 0–4, the
            // placeholder takes index 5, items 5–7 move to indexes 6–8, and adIndex becomes 5.
            if(adPosition == i) {
                list.add(new AdPlaceholderView(activity));
                adIndex = i;
            }
            list.add(dataList.get(i));
        }
        // setData receives the mixed list, including the placeholder, before the ad request
        // starts.
        super.setData(activity, loadingLayout, refreshLayout, recyclerView, pageSize, noDataTips, list, noDataIconRes, onClickListener);

        // The list is no longer than adPosition only when no placeholder was inserted, so no ad is
        // requested in that case.
        if(list.size() <= adPosition || list.size() <= 0) {
            return;
        }

        // This is the placeholder's index at insertion. The failure, click and close callbacks all
        // use it, even if rows have moved since then.
        final int position = adIndex;
        // Each call uses a fresh AdLoader2 with retries turned off, so one failure ends this
        // request.
        new AdLoader2().setRetryEnabled(false).loadNativeAd(activity, null, -1, -1, -1, adCode, new AdLoader2.AdListener2() {
            @Override
            public void onAdLoaded(String adBaseType) {
                AdEventDispatcher.dispatchExposed(this, adBaseType);
            }

            @Override
            public void onAdStarted(String adBaseType) {
                AdEventDispatcher.dispatchRendered(this, adBaseType);
            }

            @Override
            public void onRenderSuccess(String adBaseType, View view) {
                // 用加载成功的广告替换最后一个占位项
                for(int i = getItems().size() - 1; i >= 0; i--) {
                    Object itemObj = getItems().get(i);
                    if(itemObj instanceof AdPlaceholderView) {
                        // The ad View replaces the placeholder in place, so the ad delegate binds
                        // it on the next render of that row.
                        setItem(i, view);
                        break;
                    }
                }
            }

            @Override
            public void onAdFailed(String adBaseType, int errorCode, String errorMessage) {
                // A failure drops the placeholder at the recorded index. The type checks keep a
                // normal item that has moved there from being removed.
                Object item = getItem(position);
                if(item instanceof AdPlaceholderView) {
                    removeItem(item);
                } else if(item instanceof View) {
                    removeItem(item);
                }
            }

            @Override
            public void onAdOpened(String adBaseType) {
                AdEventDispatcher.dispatchClicked(this, adBaseType);
            }

            @Override
            public void onAdClicked(String adBaseType) {
                Object item = getItem(position);
                if(item instanceof AdPlaceholderView) {
                    removeItem(item);
                } else if(item instanceof View) {
                    removeItem(item);
                }
            }

            @Override
            public void onAdClosed(String adBaseType) {
                Object item = getItem(position);
                if(item instanceof AdPlaceholderView) {
                    removeItem(item);
                } else if(item instanceof View) {
                    removeItem(item);
                }
            }

            @Override
            public void onReward(String adBaseType, String rewardType, float rewardAmount) {
                AdEventDispatcher.dispatchReward(this, adBaseType, rewardType, rewardAmount);
            }
        });
    }
}
