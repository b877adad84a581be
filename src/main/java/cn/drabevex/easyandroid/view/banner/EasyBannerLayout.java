/*
 * Shows a paging banner in a RecyclerView, with a second RecyclerView as its position indicator,
 * and can switch to a ticker mode titled by a tag. Items go into a caller-supplied
 * MultiItemLoopAdapter through setItems or updateItems. Each of these calls refreshBanner to
 * resync the indicator and snapping, then loadBannerImages. Auto-scroll is an RxJava timer that
 * ticks on the main thread and moves one position past the indicator's current position; a scroll
 * listener stops it while the list moves and restarts it when the list is idle.
 */
package cn.drabevex.easyandroid.view.banner;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.PagerSnapHelper;
import androidx.recyclerview.widget.RecyclerView;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.bind.ViewBinder;
import cn.drabevex.easyandroid.helper.image.ImageLoader;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.wrapper.MultiItemLoopAdapter;
import cn.drabevex.easyandroid.view.squareview.SquareRelativeLayout;

import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;

import io.reactivex.rxjava3.android.schedulers.AndroidSchedulers;
import io.reactivex.rxjava3.core.Observable;
import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;
import io.reactivex.rxjava3.functions.Function;
import io.reactivex.rxjava3.schedulers.Schedulers;

import java.util.List;

/**
 * 轮播图布局控件。
 *
 */
public class EasyBannerLayout extends SquareRelativeLayout {
    private RecyclerView indicatorView;
    private RecyclerView bannerView;

    private MultiItemLoopAdapter<?> bannerAdapter;//Banner数据适配器
    /**
     * Holds the current page position that the auto-scroll tick reads and onScrolled updates;
     * refreshBanner compares its item count with the banner's.
     */
    private EasyBannerIndicatorAdapter indicatorAdapter;

    private Disposable autoScrollDisposable;//自动滚动定时器
    private long autoScrollInterval;//自动滚动间隔时间
    /**
     * Set true by setEasyBannerAdapter and false by setupToutiao, so whichever of the two runs
     * last decides whether refreshBanner may show the indicator.
     */
    private boolean autoScrollEnabled;//为false时不显示指示器

    public EasyBannerLayout(Context context) {
        super(context);
        initView();
    }

    public EasyBannerLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    /**
     * Passes the list to the adapter's addItems, then resyncs exactly as setItems does; with no
     * adapter set the call is ignored.
     */
    public void updateItems(List items) {
        if (bannerAdapter != null) {
            bannerAdapter.addItems(items);
            refreshBanner();
            loadBannerImages();
        }
    }

    public MultiItemLoopAdapter<?> getEasyBannerAdapter() {
        return bannerAdapter;
    }

    public EasyBannerIndicatorAdapter getEasyBannerIndicatorAdapter() {
        return indicatorAdapter;
    }

    public RecyclerView getEasyBannerIndicatorView() {
        return indicatorView;
    }

    public RecyclerView getEasyBannerView() {
        return bannerView;
    }

    public void startToutiao(String tag, float speedFactor) {
        setupToutiao(tag, speedFactor, RecyclerView.VERTICAL);
    }

    @SuppressLint("ClickableViewAccessibility")
    public void setupToutiao(String tag, float speedFactor, final int orientation) {
        // Turning this off keeps the indicator hidden on later refreshes. setEasyBannerAdapter
        // turns it back on, so this setup has to come after that call.
        autoScrollEnabled = false;
        if (bannerView != null) {
            ViewBinder.setVisibility(this, R.id.easy_banner_toutiao_title, VISIBLE);
            ViewBinder.setText(this, R.id.easy_banner_toutiao_title, tag);
            int padding = getResources().getDimensionPixelSize(R.dimen.easy_dp_15);
            setPadding(padding, 0, padding, 0);
            bannerView.setOnTouchListener(null);
            bannerView.setNestedScrollingEnabled(false);
            // Replaces the horizontal layout manager from initView with one whose smooth scrolls
            // have their per-pixel time divided by speedFactor: 2 halves each scroll's duration
            // and 0.5 doubles it. Auto-scroll's smoothScrollToPosition goes through this override.
            bannerView.setLayoutManager(new LinearLayoutManager(getContext(), orientation, false) {
                @Override
                public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, final int position) {
                    LinearSmoothScroller linearSmoothScroller = new LinearSmoothScroller(recyclerView.getContext()) {
                        @Override
                        protected float calculateSpeedPerPixel(DisplayMetrics displayMetrics) {
                            return super.calculateSpeedPerPixel(displayMetrics) / speedFactor;
                        }
                    };
                    linearSmoothScroller.setTargetPosition(position);
                    startSmoothScroll(linearSmoothScroller);
                }
            });
        }

        if (indicatorView != null) {
            indicatorView.setVisibility(GONE);
        }
    }

    public void hideIndicator() {
        if (indicatorView != null) {
            indicatorView.setVisibility(GONE);
        }
    }

    /**
     * 初始化
     */
    public void initView() {
        // Inflated with attachToRoot true, so the returned view is this layout and the ids are
        // found among its new children. Both constructors run this, so the two lists and the
        // default indicator adapter exist before any setter is called.
        View view = LayoutInflater.from(getContext()).inflate(R.layout.easy_banner_layout, this, true);
        indicatorView = ViewBinder.findView(view, R.id.easy_banner_indicator);
        indicatorView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
        setEasyBannerIndicatorAdapter(new EasyBannerIndicatorAdapter());
        bannerView = ViewBinder.findView(view, R.id.easy_banner_view);
        bannerView.setLayoutManager(new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false));
    }

    public void loadBannerImages() {
        // Requires setEasyBannerAdapter first, since the adapter is read without a null check.
        // EasyBanner items load their getBanner() value, String items load the string itself, and
        // items of any other type are skipped.
        for (int i = 0; i < bannerAdapter.getItems().size(); i++) {
            Object viewModel = bannerAdapter.getItems().get(i);
            if (viewModel instanceof EasyBanner) {
                final EasyBanner item = ((EasyBanner) viewModel);
                // The target callbacks are empty, so each loaded drawable is discarded; nothing
                // here puts it into a view.
                ImageLoader.with(getContext()).load(item.getBanner()).into(new CustomTarget<Drawable>() {
                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {

                    }

                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                    }
                });
            }
            if (viewModel instanceof String) {
                final String item = ((String) viewModel);
                ImageLoader.with(getContext()).load(item).into(new CustomTarget<Drawable>() {
                    @Override
                    public void onLoadCleared(@Nullable Drawable placeholder) {

                    }

                    @Override
                    public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {
                    }
                });
            }
        }
    }

    /**
     * 开始Banner自动滚动内容
     * @param interval 时间间隔
     */
    public void startAutoScroll(long interval) {
        // The timer runs only while this layout is VISIBLE and only for a positive interval.
        // Otherwise, including an interval of 0, any running timer is stopped and the stored
        // interval is left unchanged.
        if (getVisibility() == View.VISIBLE && interval > 0) {
            autoScrollInterval = interval;
            // Any earlier timer is disposed first, so only one timer ticks at a time.
            if (autoScrollDisposable != null && !autoScrollDisposable.isDisposed()) {
                autoScrollDisposable.dispose();
            }
            // Each cycle sleeps for interval milliseconds on an io thread and then emits. repeat
            // resubscribes after each emission, so with an interval of 3000 the main thread gets a
            // tick about every 3 seconds until the timer is disposed.
            autoScrollDisposable = Observable
                    .just(autoScrollInterval)
                    .map(new Function<Long, Long>() {
                        @Override
                        public Long apply(Long aLong) throws Throwable {
                            Thread.sleep(aLong);
                            return aLong;
                        }
                    })
                    .subscribeOn(Schedulers.io())
                    .repeat()
                    .observeOn(AndroidSchedulers.mainThread())
                    .subscribe(new Consumer<Long>() {
                        @Override
                        public void accept(Long aLong) throws Throwable {
                            // Ticks that arrive after disposal are dropped. Each tick scrolls one
                            // past the indicator's position, so position 4 scrolls to 5. That
                            // scroll stops the timer, and the listener in refreshBanner restarts
                            // it once the list is idle, so each interval counts from the end of
                            // the last scroll.
                            if (autoScrollDisposable != null && !autoScrollDisposable.isDisposed()) {
                                if(bannerView != null) {
                                    bannerView.smoothScrollToPosition(indicatorAdapter.getCurrentPosition() + 1);
                                }
                            }
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(Throwable throwable) throws Throwable {
                            // An error ends auto-scroll until the next call that starts it.
                            if (autoScrollDisposable != null && !autoScrollDisposable.isDisposed()) {
                                autoScrollDisposable.dispose();
                            }
                        }
                    });
        }else {
            stopAutoScroll();
        }
    }

    /**
     * 内容多于一条时开始Banner自动滚动，否则停止
     * @param interval 时间间隔
     */
    public void startAutoScrollIfMultiple(long interval) {
        // Needs an adapter. With zero or one item, the timer is stopped instead of started.
        if (bannerAdapter.getItems().size() > 1) {
            startAutoScroll(interval);
        }else{
            stopAutoScroll();
        }
    }

    public void stopAutoScroll(){
        if (autoScrollDisposable != null && !autoScrollDisposable.isDisposed()) {
            autoScrollDisposable.dispose();
        }
    }

    /**
     * 视图数据刷新
     */
    public void refreshBanner() {
        if(indicatorView != null && bannerView != null && bannerAdapter != null) {
            // The timer is stopped before the views change and restarted at the end with the
            // stored interval. Before any startAutoScroll call with a positive interval that value
            // is 0, so the restart only stops it again.
            stopAutoScroll();
            // The indicator, snapping and scroll listener are reset only when the item count has
            // changed; a refresh with the same count skips them. Going from 3 to 5 items, for
            // example, sets the indicator's count to 5.
            if (bannerAdapter.getItems().size() != indicatorAdapter.getItemCount()) {
                indicatorView.setVisibility(autoScrollEnabled && bannerAdapter.getItems().size() > 1 ? VISIBLE : GONE);
                indicatorAdapter.setItemCount(bannerAdapter.getItems().size());
                // PagerSnapHelper.attachToRecyclerView throws if the list already has a fling
                // listener, which an earlier attach leaves behind, so that listener is cleared
                // first.
                bannerView.setOnFlingListener(null);
                new PagerSnapHelper().attachToRecyclerView(bannerView);
                bannerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
                    @Override
                    public void onScrollStateChanged(@NonNull RecyclerView recyclerView, int newState) {
                        // Dragging or settling, including the auto-scroll's own smooth scroll,
                        // stops the timer; reaching idle starts it again with the stored interval.
                        if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                            //滚动闲置
                            startAutoScroll(autoScrollInterval);
                        } else {
                            //滚动活动中
                            stopAutoScroll();
                        }
                        super.onScrollStateChanged(recyclerView, newState);
                    }

                    @Override
                    public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                        super.onScrolled(recyclerView, dx, dy);
                        RecyclerView.LayoutManager layoutManager = recyclerView.getLayoutManager();
                        if (layoutManager != null && layoutManager instanceof LinearLayoutManager) {
                            // This position is -1 while no item is fully on screen, as happens
                            // mid-scroll, so the indicator moves only once a page has settled
                            // fully into view.
                            int itemPosition = ((LinearLayoutManager) layoutManager).findFirstCompletelyVisibleItemPosition();
                            if (itemPosition > -1 && itemPosition != indicatorAdapter.getCurrentPosition()) {
                                indicatorAdapter.setCurrentPosition(itemPosition);
                            }
                        }
                    }
                });
            }
            startAutoScroll(autoScrollInterval);
        }
    }

    /**
     * 设置Banner广告视图适配器
     * @param bannerAdapter 适配器
     */
    public void setEasyBannerAdapter(MultiItemLoopAdapter<?> bannerAdapter) {
        if (bannerView != null) {
            // Sets the flag a previous setupToutiao cleared, so later refreshes may show the
            // indicator. Only the adapter is installed here; items and refreshBanner follow
            // through setItems.
            this.autoScrollEnabled = true;
            this.bannerAdapter = bannerAdapter;
            bannerView.setAdapter(this.bannerAdapter);
        }
    }

    /**
     * 设置Banner广告指示器适配器
     * @param easyBannerIndicatorAdapter 广告指示器适配器
     */
    public void setEasyBannerIndicatorAdapter(EasyBannerIndicatorAdapter easyBannerIndicatorAdapter) {
        if (indicatorView != null) {
            // The next refreshBanner resyncs a replacement indicator adapter only if its item
            // count differs from the banner's.
            this.indicatorAdapter = easyBannerIndicatorAdapter;
            indicatorView.setAdapter(this.indicatorAdapter);
        }
    }

    public void setBannerSize(int width, int height) {
        setRatio(width, height);
    }

    /**
     * 刷新Banner广告内容
     * @param items 广告内容
     */
    public void setItems(List items) {
        if (this.bannerAdapter != null) {
            // Replaces the adapter's items, then refreshes the indicator and timer before starting
            // the image loads; with no adapter set the call is ignored.
            this.bannerAdapter.setItems(items);
            refreshBanner();
            loadBannerImages();
        }
    }
}
