/*
 * Adds pull-up loading to pull-to-refresh for a bound RecyclerView. A scroll listener's onScrolled
 * records in autoLoadPending whether the list end is near. The next onScrollStateChanged turns
 * that into setLoading(true) if loading is enabled and none is running; this shows the footer and
 * calls the LoadMoreListener. The caller ends a load with setLoading(false), and uses
 * setLoadFinished to mark the data as exhausted or to allow loading again. An optional
 * AppBarLayout enables pull-to-refresh only while the bar is fully expanded.
 */
package cn.drabevex.easyandroid.view.swiperefreshlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.core.view.ViewCompat;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.bind.ViewBinder;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.wrapper.MultiItemHeaderFooterAdapter;

import com.google.android.material.appbar.AppBarLayout;

/**
 * 可上拉加载的刷新layout
 *
 */
public class RefreshLayout extends SwipeRefreshLayout {
    private LoadMoreListener loadMoreListener;
    private View footerView;
    /**
     * Starts false, so nothing loads until setLoadEnabled(true) or setLoadFinished(false) is
     * called.
     */
    private boolean loadEnabled = false;  // 是否加载更多
    /**
     * When true, loading is triggered two positions before the end of the data.
     */
    private boolean preloadEnabled = true; // 是否提前加载更多
    /**
     * Set by setLoadingMore; the scroll listener checks it so one load does not start another.
     */
    private boolean loadingMore = false;
    /**
     * Written by onScrolled and read and cleared by onScrollStateChanged.
     */
    private boolean autoLoadPending = false;

    public RefreshLayout(Context context) {
        this(context, null);
        initLayout();
    }

    public RefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout();
    }

    /**
     * Returns early in the layout editor preview, before any resources are read.
     */
    public void initLayout() {
        if (isInEditMode()) {
            return;
        }
        setColorSchemeResources(R.color.easy_action_color);
        // With scaling off, the spinner moves from the easy_dp_40 offset to the easy_dp_60 offset.
        setProgressViewOffset(false, getResources().getDimensionPixelSize(R.dimen.easy_dp_40), getResources().getDimensionPixelSize(R.dimen.easy_dp_60));
    }

    public boolean isLoadEnabled() {
        return loadEnabled;
    }

    public boolean isLoadingMore() {
        return loadingMore;
    }

    /**
     * Pull-to-refresh follows the view's enabled state, so disabling the view blocks the refresh
     * gesture.
     */
    public boolean isRefreshEnabled() {
        return isEnabled();
    }

    public boolean isPreloadEnabled() {
        return preloadEnabled;
    }

    /**
     * The adapter must be set before this call, or an IllegalArgumentException is thrown. Each
     * call replaces the listener but adds another footer and another scroll listener. A
     * non-AppBarLayout view throws only after the RecyclerView is already bound. A null
     * recyclerView skips load-more wiring entirely.
     */
    public void bindRecyclerAndAppBar(RecyclerView recyclerView, View appBarLayoutView, LoadMoreListener loadMoreListener) {
        this.loadMoreListener = loadMoreListener;
        if (recyclerView != null) {
            if (recyclerView.getAdapter() == null) {
                throw new IllegalArgumentException("recyclerview adapter must not be null");
            }
            if (recyclerView.getAdapter() instanceof MultiItemHeaderFooterAdapter) {
                // Passing this as the parent with attachToRoot false gives the footer layout
                // params without adding it to this layout.
                footerView = LayoutInflater.from(getContext()).inflate(R.layout.common_list_footer, this, false);
                ((MultiItemHeaderFooterAdapter) recyclerView.getAdapter()).addFooterView(footerView);
            }
            recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                    super.onScrollStateChanged(recyclerView, newState);
                    // DO LOAD MORE
                    if (autoLoadPending && !loadingMore && isLoadEnabled()) {
                        autoLoadPending = false;
                        setLoading(true);
                    }
                }

                @Override
                public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                    super.onScrolled(recyclerView, dx, dy);
                    // Current Scroll Status
                    RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                    if (layoutManager instanceof LinearLayoutManager) {
                        // Only footers are subtracted, so the threshold counts from the last data
                        // row when there are no headers.
                        int headerFooterCount = 0;
                        if (recyclerView.getAdapter() instanceof MultiItemHeaderFooterAdapter) {
                            headerFooterCount = ((MultiItemHeaderFooterAdapter) recyclerView.getAdapter()).getFootersCount();
                        }
                        int spanCount = 1;
                        // GridLayoutManager
                        if (layoutManager instanceof GridLayoutManager) {
                            spanCount = ((GridLayoutManager) recyclerView.getLayoutManager()).getSpanCount();
                        }
                        int lastItemIndex = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
                        // Example with 20 adapter items, 1 footer, span 1 and preload on: the
                        // threshold is 20-1-1-2 = 16, so the flag is set once position 16 is
                        // visible. With preload off it is 18, the last data row. A 3-span grid
                        // with preload on gives 20-1-3-2 = 14.
                        autoLoadPending = (lastItemIndex >= ((recyclerView.getAdapter().getItemCount() - headerFooterCount - spanCount) - (preloadEnabled ? 2 : 0)));
                    } else {
                        // Other layout managers use a simpler test: the flag is set when the list
                        // cannot scroll further down.
                        autoLoadPending = !ViewCompat.canScrollVertically(recyclerView, 1);
                    }
                }
            });
        }
        if (appBarLayoutView != null) {
            if (appBarLayoutView instanceof AppBarLayout) {
                ((AppBarLayout) appBarLayoutView).addOnOffsetChangedListener(new AppBarLayout.OnOffsetChangedListener() {
                    @Override
                    public void onOffsetChanged(AppBarLayout appBarLayout, int verticalOffset) {
                        // An offset of 0 means the app bar is fully expanded, and any collapse
                        // makes it negative, so refresh works only at full expansion.
                        if (verticalOffset >= 0) {
                            setRefreshEnabled(true);
                        } else {
                            setRefreshEnabled(false);
                        }
                    }
                });
            } else {
                throw new IllegalArgumentException("view is not a appBarLayout");
            }
        }
    }

    public void bindRecyclerView(RecyclerView recyclerView, LoadMoreListener loadMoreListener) {
        bindRecyclerAndAppBar(recyclerView, null, loadMoreListener);
    }

    public void setLoadEnabled(boolean loadEnabled) {
        this.loadEnabled = loadEnabled;
    }

    /**
     * Does nothing, not even change loadEnabled, when no footer was added. The finished branch
     * shows the footer with a finish message and no spinner. The other branch turns loading back
     * on without changing the footer's visibility.
     */
    public void setLoadFinished(boolean loadFinished) {
        if (footerView != null) {
            if (loadFinished) {
                loadEnabled = false;
                footerView.setVisibility(View.VISIBLE);
                ViewBinder.setChildVisibility(footerView, R.id.common_list_footer_progressbar, View.GONE);
                ViewBinder.setTextColorRes(footerView, R.id.common_list_footer_text, R.color.easy_item_second_text);
                ViewBinder.setText(footerView, R.id.common_list_footer_text, getContext().getString(R.string.list_loading_finish));
            } else {
                loadEnabled = true;
                ViewBinder.setChildVisibility(footerView, R.id.common_list_footer_progressbar, View.VISIBLE);
                ViewBinder.setTextColorRes(footerView, R.id.common_list_footer_text, R.color.easy_action_color);
                ViewBinder.setText(footerView, R.id.common_list_footer_text, getContext().getString(R.string.list_loading));
            }
        }
    }

    public void setLoading(boolean loading) {
        setLoadingMore(loading);
    }

    /**
     * When true, this shows the footer and calls onLoadMore on the caller's thread. It has no
     * guard against repeats, so calling it twice runs the listener twice. When false, it hides the
     * footer with INVISIBLE, so the footer keeps its space in the list.
     */
    public void setLoadingMore(boolean loadingMore) {
        this.loadingMore = loadingMore;
        if (this.loadingMore) {
            if (footerView != null) {
                footerView.setVisibility(View.VISIBLE);
            }
            if (loadMoreListener != null) {
                loadMoreListener.onLoadMore();
            }
        } else {
            if (footerView != null) {
                footerView.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Shifts the load threshold in onScrolled by two positions.
     */
    public void setPreloadEnable(boolean preloadEnabled) {
        this.preloadEnabled = preloadEnabled;
    }

    public void setRefreshEnabled(boolean enabled) {
        setEnabled(enabled);
    }
}
