/*
 * Shows a circle's posts in a list that refreshes on pull and pages on scroll. onViewCreated reads
 * the arguments and wires the adapter, refresh and load-more. onFirstResume starts the first load.
 * onRefresh and onLoadMore both go through loadPage, whose answer, success or error, reaches
 * showList and then the adapter's handleLoadResult. All requests share one disposable, so only the
 * latest one is ever applied.
 */
package cn.drabevex.android.circle;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.drabevex.android.R;
import cn.drabevex.android.circle.content.CirclePostText;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.EasyFragment;
import cn.drabevex.easyandroid.bind.ViewBinder;
import cn.drabevex.easyandroid.helper.ExtrasReader;
import cn.drabevex.easyandroid.helper.NetworkUtils;
import cn.drabevex.easyandroid.helper.image.ImageLoader;
import cn.drabevex.easyandroid.helper.time.TimeUtils;
import cn.drabevex.easyandroid.location.ActivityUtils;
import cn.drabevex.easyandroid.result.ListResponse;
import cn.drabevex.easyandroid.view.loadinglayout.LoadingLayout;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.CommonAdapter;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.MultiItemTypeAdapter;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.ViewHolder;
import cn.drabevex.easyandroid.view.swiperefreshlayout.LoadMoreListener;
import cn.drabevex.easyandroid.view.swiperefreshlayout.RefreshLayout;
import cn.drabevex.easyandroid.view.titlebar.TitleBar;

import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;

/**
 * The posts of a circle ("circleId", all when empty), newest first, under "title" (the default
 * title when empty). Pull-to-refresh reloads page 1, scrolling to the end appends the next page,
 * and tapping a post opens it.
 */
public class CirclePostListFragment extends EasyFragment implements SwipeRefreshLayout.OnRefreshListener, LoadMoreListener {
    private LoadingLayout loadingLayout;
    private RefreshLayout refreshLayout;
    private RecyclerView recyclerView;
    private CirclePostAdapter adapter;
    /**
     * Read once from the arguments and sent with every page request; "" when absent.
     */
    private String circleId;
    /**
     * The pending page request; replaced on each loadPage.
     */
    protected Disposable disposable;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Reuses the shared list layout, which must hold loading_layout, refresh_layout,
        // swipe_target and titlebar.
        return inflater.inflate(R.layout.common_list_recyclerview_activity, container, false);
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        circleId = ExtrasReader.getStringFromBundle(getArguments(), "circleId", "");
        String title = ExtrasReader.getStringFromBundle(getArguments(), "title", "");
        loadingLayout = ViewBinder.findView(view, R.id.loading_layout);
        refreshLayout = ViewBinder.findView(view, R.id.refresh_layout);
        recyclerView = ViewBinder.findView(view, R.id.swipe_target);
        TitleBar titlebar = ViewBinder.findView(view, R.id.titlebar);
        if (TextUtils.isEmpty(title)) {
            titlebar.setTitle(R.string.circle_post_list_title);
        } else {
            titlebar.setTitle(title);
        }
        titlebar.addLeftItem(new TitleBar.BackItem(activity));

        adapter = new CirclePostAdapter(activity);
        adapter.setItemClickListener(new MultiItemTypeAdapter.ItemClickListener() {
            @Override
            public void onItemClick(View view, RecyclerView.ViewHolder holder, int position) {
                CirclePost post = adapter.getItem(position);
                if (post != null) {
                    // The id travels as text; a null id would go as "null".
                    startActivity(new Intent(activity, CirclePostDetailActivity.class).putExtra("postId", "" + post.getPostId()));
                }
            }

            @Override
            public boolean onItemLongClick(View view, RecyclerView.ViewHolder holder, int position) {
                return false;
            }
        });
        recyclerView.setLayoutManager(new LinearLayoutManager(activity));
        recyclerView.setAdapter(adapter);
        refreshLayout.setOnRefreshListener(this);
        // Binds the list so that reaching its end calls onLoadMore on this fragment.
        refreshLayout.bindRecyclerView(recyclerView, this);
    }

    @Override
    public void onFirstResume() {
        // Only this first load shows the progress view; a later pull-to-refresh calls onRefresh
        // directly.
        if (NetworkUtils.isNetworkConnected(activity)) {
            loadingLayout.showProgress("");
            onRefresh();
        } else {
            // With no network, a tap runs this whole method again, so the network is checked again
            // before loading.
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
        loadPage(1);
    }

    @SuppressLint("CheckResult")
    @Override
    public void onLoadMore() {
        // The page after the adapter's current one, for example 3 while page 2 is showing.
        loadPage(adapter.getPage() + 1);
    }

    /**
     * Refresh and load-more share one disposable, so a newer request cancels a pending one.
     */
    private void loadPage(final int page) {
        // No request starts once the activity is finishing.
        if (ActivityUtils.isActivityFinished(activity)) {
            return;
        }
        // A disposed request never delivers its answer. For example, a pull-to-refresh during
        // load-more discards the load-more page.
        if (disposable != null && !disposable.isDisposed()) {
            disposable.dispose();
        }
        disposable = CirclePostApi.getPostList(activity, circleId, adapter.getPageSize(), page).observeToEasyList(CirclePost.class).subscribe(new Consumer<ListResponse<CirclePost>>() {
            @Override
            public void accept(ListResponse<CirclePost> response) throws Throwable {
                showList(response, page);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(Throwable error) throws Throwable {
                // An error becomes a code -1 response with the exception's message, so showList
                // handles both outcomes the same way and for the same page.
                showList(new ListResponse<CirclePost>(-1, error.getMessage(), null, null), page);
            }
        });
    }

    public void showList(ListResponse<CirclePost> response, int page) {
        // The answer may arrive after the activity has finished; it is then dropped.
        if (ActivityUtils.isActivityFinished(activity)) {
            return;
        }
        // The retry listener starts again from onFirstResume, which reloads page 1 behind the
        // progress view.
        adapter.handleLoadResult(activity, loadingLayout, refreshLayout, recyclerView, response.code, response.message, response.list, page, new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onFirstResume();
            }
        });
    }

    static class CirclePostAdapter extends CommonAdapter<CirclePost> {

        public CirclePostAdapter(EasyActivity activity) {
            super(activity, R.layout.circle_post_list_item);
        }

        @Override
        public void convert(ViewHolder holder, CirclePost post, int position) {
            // A null post leaves the recycled row as it was.
            if (post == null) {
                return;
            }
            ImageLoader.with(activity).load(post.getCreateUserAvatar()).placeholder(R.drawable.avatar_default).centerCrop().into((ImageView) holder.getView(R.id.circle_post_list_item_user_avatar));
            // "" + name shows "null" when the name is missing.
            holder.setText(R.id.circle_post_list_item_user_nickname, "" + post.getCreateUserName());
            holder.setText(R.id.circle_post_list_item_createat, TimeUtils.formatTime(activity, post.getCreateAt()));
            holder.setText(R.id.circle_post_list_item_title, "" + post.getPostTitle());
            String text = CirclePostText.toPlainText(post.getPostContent());
            holder.setText(R.id.circle_post_list_item_content, text);
            // The content line is hidden when toPlainText yields no text.
            holder.setVisible(R.id.circle_post_list_item_content, !TextUtils.isEmpty(text));
            // The first picture of the post stands for it in the list.
            String image = CirclePostText.getSummary(post.getPostContent());
            // When there is no picture the view is hidden and not reloaded, so it may still hold a
            // recycled row's picture while hidden.
            holder.setVisible(R.id.circle_post_list_item_image, !TextUtils.isEmpty(image));
            if (!TextUtils.isEmpty(image)) {
                ImageLoader.with(activity).load(image).centerCrop().into((ImageView) holder.getView(R.id.circle_post_list_item_image));
            }
            // The upvote count and then the reply count fill the string's two placeholders.
            holder.setText(R.id.circle_post_list_item_counts, activity.getString(R.string.circle_post_list_item_counts, post.getUpvoteQty(), post.getReplyQty()));
        }
    }
}
