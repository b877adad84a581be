/*
 * Shows this device's feedback entries in a paged, pull-to-refresh list, each with its tag,
 * content, creation time and a grid of its images. On first resume it checks the network and
 * either shows progress and refreshes, or shows a no-network message whose tap tries again.
 * Refresh asks for page 1 and load more asks for the adapter's current page plus one. Both cancel
 * any request still running through the shared disposable field, and both send success and failure
 * into showList. showList hands the result to the adapter's handleLoadResult, and errors arrive
 * there as a ListResponse with code -1 and a null list.
 */
package cn.drabevex.android.feedback;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.EasyFragment;
import cn.drabevex.easyandroid.bind.ViewBinder;
import cn.drabevex.easyandroid.result.ListResponse;
import cn.drabevex.easyandroid.helper.NetworkUtils;
import cn.drabevex.easyandroid.helper.image.ImageLoader;
import cn.drabevex.easyandroid.location.ActivityUtils;
import cn.drabevex.easyandroid.view.loadinglayout.LoadingLayout;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.CommonAdapter;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.ViewHolder;
import cn.drabevex.easyandroid.view.swiperefreshlayout.LoadMoreListener;
import cn.drabevex.easyandroid.view.swiperefreshlayout.RefreshLayout;
import cn.drabevex.easyandroid.view.titlebar.TitleBar;

import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;

import java.util.List;

/**
 * The fragment is its own refresh listener and its own load-more listener, so both gestures come
 * back to the methods below.
 */
public class FeedbackUserListFragment extends EasyFragment implements SwipeRefreshLayout.OnRefreshListener, LoadMoreListener {
    private LoadingLayout loadingLayout;
    private RefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private FeedbackAdapter adapter;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Uses the shared list layout, which must contain the loading layout, refresh layout,
        // title bar and a list with id swipe_target looked up below.
        return inflater.inflate(R.layout.common_list_recyclerview_activity, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        loadingLayout = ViewBinder.findView(view, R.id.loading_layout);
        refreshLayout = ViewBinder.findView(view, R.id.refresh_layout);
        recyclerView = ViewBinder.findView(view, R.id.swipe_target);
        TitleBar titlebar = ViewBinder.findView(view, R.id.titlebar);
        titlebar.setTitle(R.string.feedback_user_list_title);
        titlebar.addLeftItem(new TitleBar.BackItem(activity));

        adapter = new FeedbackAdapter(activity);
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(this);
        // bindRecyclerView attaches the list to this fragment as its load-more listener; the
        // refresh listener is set separately on the line above.
        refreshLayout.bindRecyclerView(recyclerView, this);
    }

    /**
     * Refresh and load more share this single slot, so starting either one disposes the other's
     * pending request before the new one is stored.
     */
    protected Disposable disposable;

    @Override
    public void onFirstResume() {
        // Without a network no request starts; the retry listener calls this method again, so the
        // network is checked again on each tap.
        if (NetworkUtils.isNetworkConnected(activity)) {
            loadingLayout.showProgress("");
            onRefresh();
        } else {
            loadingLayout.showTextWithListener(activity.getString(R.string.tips_no_network), new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    onFirstResume();
                }
            });
        }
    }

    @SuppressLint("CheckResult")
    @Override
    public void onRefresh() {
        // A finishing activity gets no new request, which keeps results from being delivered to a
        // closing screen.
        if (ActivityUtils.isActivityFinished(activity)) {
            return;
        }
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        // Always asks for page 1 with the adapter's page size, so a refresh reloads the list from
        // its start.
        disposable = FeedbackApi.getUserList(activity, adapter.getPageSize(), 1).observeToEasyList(Feedback.class).subscribe(new Consumer<ListResponse<Feedback>>() {
            @Override
            public void accept(ListResponse<Feedback> response) throws Throwable {
                showList(response, 1);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable error) throws Throwable {
                showList(new ListResponse<Feedback>(-1, error.getMessage(), null, null), 1);
            }
        });
    }

    @SuppressLint("CheckResult")
    @Override
    public void onLoadMore() {
        if (ActivityUtils.isActivityFinished(activity)) {
            return;
        }
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        // The next page is derived from the adapter; if getPage() returns 2, page 3 is requested.
        disposable = FeedbackApi.getUserList(activity, adapter.getPageSize(), adapter.getPage() + 1).observeToEasyList(Feedback.class).subscribe(new Consumer<ListResponse<Feedback>>() {
            @Override
            public void accept(ListResponse<Feedback> response) throws Throwable {
                // The page number is worked out again when the response arrives, so it is read
                // from the adapter at that moment.
                showList(response, adapter.getPage() + 1);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable error) throws Throwable {
                showList(new ListResponse<Feedback>(-1, error.getMessage(), null, null), adapter.getPage() + 1);
            }
        });
    }

    /**
     * page tells handleLoadResult which page this result belongs to, for example 1 after a
     * refresh.
     */
    public void showList(ListResponse<Feedback> response, int page) {
        if (ActivityUtils.isActivityFinished(activity)) {
            return;
        }
        // The click listener passed here reruns onFirstResume, so a retry from the error view
        // checks the network and reloads from page 1.
        adapter.handleLoadResult(activity, loadingLayout, refreshLayout, recyclerView, response.code, response.message, response.list, page, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onFirstResume();
            }
        });
    }

    /**
     * Binds each Feedback row; being static, it reaches the activity only through the one passed
     * to its constructor.
     */
    static class FeedbackAdapter extends CommonAdapter<Feedback> {

        public FeedbackAdapter(EasyActivity activity) {
            super(activity, R.layout.feedback_user_list_item);
        }

        @Override
        public void convert(ViewHolder viewHolder, Feedback ui, int i) {
            if (ui != null) {
                viewHolder.setText(R.id.feedback_user_list_item_tag, ui.getTag());
                viewHolder.setText(R.id.feedback_user_list_item_content, ui.getContent());
                viewHolder.setText(R.id.feedback_user_list_item_createAt, ui.getCreateAt());
                RecyclerView recyclerView = viewHolder.getView(R.id.feedback_user_list_item_recyclerview);
                // Each bind gives the row's inner list a new four-column grid and a new
                // ImageAdapter for that entry's images, because recycled rows keep the previous
                // entry's views.
                recyclerView.setLayoutManager(new GridLayoutManager(activity, 4));
                recyclerView.setAdapter(new ImageAdapter(activity, ui.getImages()));
            }
        }
    }

    /**
     * Shows one feedback entry's image strings, using the item layout built for adding images to a
     * post.
     */
    static class ImageAdapter extends CommonAdapter<String> {

        public ImageAdapter(EasyActivity activity, List<String> data) {
            super(activity, R.layout.circle_post_add_image_item, data);
        }

        @Override
        public void convert(ViewHolder viewHolder, String ui, int i) {
            if (ui != null) {
                // Images are shown read-only, so the delete button is hidden
                viewHolder.setVisibility(R.id.circle_post_add_image_item_delete, View.GONE);
                // The string is passed to ImageLoader as the source and shown in the item's image
                // view.
                ImageLoader.with(activity).load(ui).into((android.widget.ImageView) viewHolder.getView(R.id.circle_post_add_image_item));
            }
        }
    }
}
