/*
 * Shows one circle post and its paged comments. onCreate reads postId from the intent, finishing
 * at once when it is empty, then binds the header and comment views and connects pull-to-refresh
 * to onRefresh (page 1) and load-more to onLoadMore (the adapter's next page). Both share
 * requestDisposable, so starting one cancels the other's pending request, and both send success or
 * failure into showPostDetail. That method stores the post, fills the header on the first load and
 * hands the comments to the adapter. onClick runs the upvote, share, report and submit actions for
 * a logged-in user, using the post stored by showPostDetail.
 */
package cn.drabevex.android.circle;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.style.StyleSpan;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import cn.drabevex.android.R;
import cn.drabevex.android.circle.biz.CirclePostBiz;
import cn.drabevex.android.circle.content.CirclePostContent;
import cn.drabevex.android.circle.content.CirclePostText;
import cn.drabevex.android.circle.content.ContentInfo;
import cn.drabevex.android.shorturl.ShortUrl;
import cn.drabevex.android.shorturl.ShortUrlHelper;
import cn.drabevex.android.user.UserBase;
import cn.drabevex.android.user.UserManager;
import cn.drabevex.easyandroid.AppStatus;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.bind.ViewBinder;
import cn.drabevex.easyandroid.dialog.AppCompatBaseDialogFragment;
import cn.drabevex.easyandroid.dialog.EasyAlertDialogFragment;
import cn.drabevex.easyandroid.dialog.LoadingDialogFragment;
import cn.drabevex.easyandroid.helper.ExtrasReader;
import cn.drabevex.easyandroid.helper.MessageUtil;
import cn.drabevex.easyandroid.helper.NetworkUtils;
import cn.drabevex.easyandroid.helper.RapidClickGuard;
import cn.drabevex.easyandroid.helper.ToastUtils;
import cn.drabevex.easyandroid.helper.image.ImageLoader;
import cn.drabevex.easyandroid.helper.json.JsonUtils;
import cn.drabevex.easyandroid.location.ActivityUtils;
import cn.drabevex.easyandroid.location.ClipboardUtils;
import cn.drabevex.easyandroid.location.KeyboardUtils;
import cn.drabevex.easyandroid.helper.text.EmptyCharSequence;
import cn.drabevex.easyandroid.helper.time.TimeUtils;
import cn.drabevex.easyandroid.result.Response2;
import cn.drabevex.easyandroid.result.SingleResponse;
import cn.drabevex.easyandroid.util.umeng.UmengAnalytics;
import cn.drabevex.easyandroid.util.umeng.UmengShareHelper;
import cn.drabevex.easyandroid.view.loadinglayout.LoadingLayout;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.CommonAdapter;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.ViewHolder;
import cn.drabevex.easyandroid.view.swiperefreshlayout.LoadMoreListener;
import cn.drabevex.easyandroid.view.swiperefreshlayout.RefreshLayout;
import cn.drabevex.easyandroid.view.titlebar.TitleBar;

import com.google.gson.JsonObject;

import io.reactivex.rxjava3.disposables.Disposable;
import io.reactivex.rxjava3.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("InflateParams")
public class CirclePostDetailActivity extends EasyActivity implements SwipeRefreshLayout.OnRefreshListener, LoadMoreListener, View.OnClickListener {
    /**
     * Intent extra that identifies the post. It is non-empty whenever the activity gets past
     * onCreate, and it is sent with every detail request and with comment submission.
     */
    private String postId;
    private LoadingLayout loadingLayout;
    private RefreshLayout refreshLayout;
    private TitleBar titleBar;
    private RecyclerView commentRecyclerView;
    private PostDetailCommentListAdapter commentAdapter;

    private RelativeLayout commentLayout;
    private EditText commentInput;

    private ImageView headAvatar;
    private TextView headNickname;
    private LinearLayout headBizLayout;
    private LinearLayout headContentLayout;
    private TextView headCreateAt;
    private TextView headUpvote;
    private TextView headTitle;

    private TextView commentCountText;
    private TextView commentEmptyText;

    /**
     * The post from the last successful detail response, null until then. The upvote, share and
     * report handlers read its id, counts, title and content.
     */
    private CirclePost post;
    /**
     * The detail request in flight, shared by onRefresh and onLoadMore so that at most one of them
     * is pending and an older response cannot overwrite a newer one.
     */
    protected Disposable requestDisposable;

    /**
     * Single UI path for both success and failure. The page is handed to the adapter with the
     * comments. The post comes from response.item and the comments from the "commentList" key of
     * response.payload.
     */
    @SuppressLint("SetTextI18n")
    public void showPostDetail(SingleResponse<CirclePost> response, int page) {
        // Responses can arrive after the activity has finished, so touching views then is skipped.
        if (ActivityUtils.isActivityFinished(activity)) {
            return;
        }
        // All three loading indicators are cleared whichever path started the request: the initial
        // load, a refresh or a load-more.
        loadingLayout.hide();
        refreshLayout.setRefreshing(false);
        refreshLayout.setLoading(false);
        if (response.code == 0) {
            post = response.item;
            // Stays null when the payload is not a JsonObject or has no commentList key. A
            // commentList that is present but fails to parse becomes an empty list instead.
            List<CirclePostComment> comments = null;
            if (response.payload instanceof JsonObject) {
                JsonObject dataJson = (JsonObject)response.payload;
                if (JsonUtils.hasKey(dataJson, "commentList")) {
                    try {
                        comments = JsonUtils.parseList(dataJson.get("commentList"), CirclePostComment.class);
                    } catch (Exception e) {
                        //ignore
                    }
                    if (comments == null) {
                        comments = new ArrayList<>();
                    }
                }
            }

            // The post header is only filled on the first successful load
            if (headContentLayout.getChildCount() <= 0) {
                ViewBinder.setVisibility(self, R.id.circle_post_detail_layout, View.VISIBLE);

                ImageLoader.with(activity).load(post.getCreateUserAvatar()).placeholder(R.drawable.avatar_default).centerCrop().into(headAvatar);
                headNickname.setText("" + post.getCreateUserName());
                headCreateAt.setText("" + post.getCreateAt());
                CirclePostContent.fillContentData(headContentLayout, post.getPostContent());
                CirclePostBiz.fillBizData(headBizLayout, post.getBizInfo());
                // A count of zero or less shows the upvote label instead of a number. For example,
                // 0 shows the label and 5 shows "5".
                headUpvote.setText(post.getUpvoteQty() <= 0 ? getString(R.string.circle_post_upvote) : ("" + post.getUpvoteQty()));
                // The selected state comes from the upvote flag stored locally by
                // CirclePostUpvote, not from the server response.
                headUpvote.setSelected(CirclePostUpvote.isUpvoted(activity, post));
            }

            // The page number travels with the comments. onLoadMore later asks the adapter's
            // getPage() for the page to request next.
            commentAdapter.updateItems(comments, page);
            // The comment input bar stays INVISIBLE from onCreate until the first successful load.
            commentLayout.setVisibility(View.VISIBLE);
            // A non-empty title is set in bold through a StyleSpan. An empty title is set to ""
            // and its view is hidden on the next line.
            headTitle.setText(TextUtils.isEmpty(post.getPostTitle()) ? "" : new EmptyCharSequence(post.getPostTitle(), new StyleSpan(Typeface.BOLD)));
            headTitle.setVisibility(TextUtils.isEmpty(post.getPostTitle()) ? View.GONE : View.VISIBLE);
            // Uses the post's reply count, not the number of loaded comments. For example, 12
            // followed by the count suffix string.
            commentCountText.setText(post.getReplyQty() + getString(R.string.circle_post_detail_comment_count));
            // Checked after updateItems, so the empty hint reflects the adapter's whole item list
            // rather than just this response.
            commentEmptyText.setVisibility(commentAdapter.getItems().size() > 0 ? View.GONE : View.VISIBLE);
        } else {
            // Any non-zero code, including the -1 built from a thrown error and a failed
            // load-more, replaces the page with a message: the server message, or the generic
            // loading-error text as the fallback. Tapping it restarts through loadData.
            loadingLayout.showTextWithListener(MessageUtil.getMessage(activity, response.message, getString(R.string.tips_loading_error)), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadData();
                }
            });
        }
    }

    @Override
    public void onLoadMore() {
        // The next page is the adapter's current page plus one. For example, after page 2 has been
        // shown this requests page 3.
        if (ActivityUtils.isActivityFinished(activity)) {
            return;
        }
        // Disposing the pending request keeps a slower earlier response from landing after this
        // one.
        if (requestDisposable != null && !requestDisposable.isDisposed()) {
            requestDisposable.dispose();
        }
        requestDisposable = CirclePostApi.getPostDetail(activity, postId, commentAdapter.getPage() + 1).observeToEasyObject(CirclePost.class).subscribe(new Consumer<SingleResponse<CirclePost>>() {
            @Override
            public void accept(@NonNull SingleResponse<CirclePost> response) throws Throwable {
                // getPage() is read again when the response arrives, which gives the same number
                // because the adapter only changes in showPostDetail.
                showPostDetail(response, commentAdapter.getPage() + 1);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(@NonNull Throwable throwable) throws Throwable {
                // Thrown errors are wrapped as code -1 with the error message so that
                // showPostDetail's failure branch handles them.
                showPostDetail(new SingleResponse<>(-1, throwable.getMessage(), null, null), commentAdapter.getPage() + 1);
            }
        });
    }

    @Override
    public void loadData() {
        // Checks connectivity before any request. Without a network it shows a retry message, and
        // tapping that message runs this check again.
        if (NetworkUtils.isNetworkConnected(activity)) {
            loadingLayout.showProgress("");
            // The progress view stays up until showPostDetail hides it.
            onRefresh();
        } else {
            loadingLayout.showTextWithListener(getString(R.string.tips_no_network), new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadData();
                }
            });
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Passes activity results on to the share helper so that share flows started from this
        // screen can finish.
        UmengShareHelper.handleActivityResult(activity, requestCode, resultCode, data);
    }

    public void onCirclePostCommentSubmitClick(View view) {
        // Does nothing when the input is null or empty. Text made only of whitespace still counts
        // as non-empty here.
        if (commentInput != null && !TextUtils.isEmpty(commentInput.getText())) {
            // Blocking dialog, which both the success and the error callback dismiss.
            LoadingDialogFragment.newInstance().setTextId(R.string.tips_submitting).showDialog(activity);
            ArrayList<ContentInfo> contentInfos = new ArrayList<>();

            // The comment is sent as a single ContentInfo item of type "text".
            ContentInfo contentInfo = new ContentInfo();
            contentInfo.setDataType("text");
            contentInfo.setDataContent(commentInput.getText().toString());
            contentInfos.add(contentInfo);

            CirclePostApi.submitComment(activity, postId, contentInfos).observeToEasyBase().subscribe(new Consumer<Response2>() {
                @Override
                public void accept(@NonNull Response2 response) throws Throwable {
                    // Indicators and the dialog are reset for every response, before the code is
                    // checked.
                    loadingLayout.hide();
                    refreshLayout.setRefreshing(false);
                    refreshLayout.setLoading(false);
                    AppCompatBaseDialogFragment.dismissDialog(activity);
                    // Only code 0 hides the keyboard, clears the input and fetches more comments.
                    // The server message is shown as a toast whatever the code.
                    if (response.code == 0) {
                        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                        imm.hideSoftInputFromWindow(commentInput.getWindowToken(), 0);

                        commentInput.setText("");
                        // Loads the page after the current one through onLoadMore rather than
                        // reloading from page 1.
                        onLoadMore();
                    }
                    ToastUtils.showToast(activity, "" + response.message);
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(@NonNull Throwable throwable) throws Throwable {
                    AppCompatBaseDialogFragment.dismissDialog(activity);
                    ToastUtils.showToast(activity, throwable.getMessage());
                }
            });
        }
    }

    @Override
    public void onClick(View v) {
        // Repeated taps within the guard's window are dropped for every action.
        if (RapidClickGuard.isRapidClick()) {
            return;
        }

        // Every action below needs a logged-in user. Without one, the click is ignored with no
        // message.
        UserBase user = UserManager.getCurrentUser(activity);
        if (user == null) {
            return;
        }

        if (v.getId() == R.id.circle_post_detail_comment_submit) {
            onCirclePostCommentSubmitClick(v);
        }

        if (v.getId() == R.id.circle_post_detail_head_upvote_layout) {
            // Optimistic update: the count and the selected state change, and the local flag is
            // stored, before the server answers. For example, 0 shows "1" and 7 shows "8".
            headUpvote.setText(post.getUpvoteQty() <= 0 ? "1" : ("" + (post.getUpvoteQty() + 1)));
            headUpvote.setSelected(true);
            CirclePostUpvote.setUpvoted(activity, post, true);
            CirclePostApi.upvotePost(activity, "" + post.getPostId()).observeToEasyBase().subscribe(new Consumer<Response2>() {
                @Override
                public void accept(@NonNull Response2 response) throws Throwable {
                    // Runs for any response, whatever its code, and raises the stored count so
                    // that the next display builds on it.
                    post.setUpvoteQty(post.getUpvoteQty() + 1);
                }
            }, new Consumer<Throwable>() {
                @Override
                public void accept(@NonNull Throwable throwable) throws Throwable {
                    // On error only a toast appears. The optimistic text, selected state and
                    // stored flag stay as they were set.
                    ToastUtils.showToast(activity, throwable.getMessage() + "");
                }
            });
        }

        if (v.getId() == R.id.circle_post_detail_head_share_layout) {
            // Share link built from the app's base URL, the post id and the current user's id.
            String longUrl = AppStatus.getBaseUrl(activity) + "/circle/postDetail?postId=" + post.getPostId() + "&uid=" + user.getUserId();
            LoadingDialogFragment.newInstance().showDialog(activity);
            ShortUrlHelper.shortenUrl(activity, longUrl, new Consumer<SingleResponse<ShortUrl>>() {
                @Override
                public void accept(SingleResponse<ShortUrl> response) throws Throwable {
                    // The progress dialog opened just before is dismissed before sharing starts.
                    AppCompatBaseDialogFragment.dismissDialog(activity);

                    String longUrl = response.item.getLongUrl();
                    // The short link is used only for code 0. Otherwise the long URL taken from
                    // the same response item is shared.
                    String shortUrl = response.code == 0 ? response.item.getShortUrl() : longUrl;
                    String title = post.getPostTitle();
                    String content = "" + CirclePostText.toPlainText(post.getPostContent());
                    String imageUrl = CirclePostText.getSummary(post.getPostContent());
                    UmengShareHelper.shareWithImageUrl(activity, title, content, shortUrl, imageUrl, null, null, null);
                }
            });
        }

        if (v.getId() == R.id.circle_post_detail_head_report_layout) {
            // Asks for confirmation first. Only the positive button logs the analytics event and
            // sends the report, and cancel just closes the dialog.
            EasyAlertDialogFragment.newInstance().setTitleId(R.string.dialog_notice).setContentId(R.string.circle_post_detail_action_report_ask).setPositiveTextId(R.string.circle_post_detail_action_report, new EasyAlertDialogFragment.DialogClickListener() {
                @Override
                public void onButtonClick(EasyAlertDialogFragment dialog, int which) {
                    UmengAnalytics.onEventWithTag(activity, "CIRCLE_POST_DETAIL", "CIRCLE_POST_DETAIL_HEAD_REPORT");
                    CirclePostApi.reportPost(activity, "" + post.getPostId()).observeToEasyBase().subscribe(new Consumer<Response2>() {
                        @Override
                        public void accept(@NonNull Response2 response) throws Throwable {
                            ToastUtils.showToast(activity, "" + response.message);
                        }
                    }, new Consumer<Throwable>() {
                        @Override
                        public void accept(@NonNull Throwable throwable) throws Throwable {
                            ToastUtils.showToast(activity, throwable.getMessage() + "");
                        }
                    });
                }
            }).setNegativeTextId(android.R.string.cancel, null).showDialog(activity);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A missing extra reads as "". The activity then finishes before setContentView, so no
        // views are bound and the return skips the rest of the setup.
        postId = ExtrasReader.getStringFromIntent(getIntent(), "postId", "");
        if (TextUtils.isEmpty(postId)) {
            finish();
            return;
        }

        setContentView(R.layout.circle_post_detail_activity);

        loadingLayout = ViewBinder.find(self, R.id.loading_layout);
        refreshLayout = ViewBinder.find(self, R.id.refresh_layout);
        titleBar = ViewBinder.find(self, R.id.titlebar);
        commentRecyclerView = ViewBinder.find(self, R.id.circle_post_detail_comment_recyclerview);
        commentLayout = ViewBinder.find(self, R.id.circle_post_detail_comment_layout);
        commentInput = ViewBinder.find(self, R.id.circle_post_detail_comment_input);
        // Submit goes through onClick, so it also needs a logged-in user and passes the
        // rapid-click guard. The keyboard action below calls onCirclePostCommentSubmitClick
        // directly.
        ViewBinder.bindClick(self, R.id.circle_post_detail_comment_submit, this);

        titleBar.setTitle(R.string.circle_post_detail_title);
        titleBar.addLeftItem(new TitleBar.BackItem(activity));

        headAvatar = ViewBinder.find(self, R.id.circle_post_detail_head_user_avatar);
        headNickname = ViewBinder.find(self, R.id.circle_post_detail_head_user_nickname);
        headBizLayout = ViewBinder.find(self, R.id.circle_post_detail_head_biz_layout);
        headContentLayout = ViewBinder.find(self, R.id.circle_post_detail_head_content_layout);
        headCreateAt = ViewBinder.find(self, R.id.circle_post_detail_head_createat);
        headUpvote = ViewBinder.find(self, R.id.circle_post_detail_head_upvote);
        headTitle = ViewBinder.find(self, R.id.circle_post_detail_head_title);
        commentCountText = ViewBinder.find(self, R.id.goods_list_mark_title_title);
        commentEmptyText = ViewBinder.find(self, R.id.circle_post_detail_comment_empty);
        ViewBinder.bindClick(self, R.id.circle_post_detail_head_upvote_layout, this);
        ViewBinder.bindClick(self, R.id.circle_post_detail_head_share_layout, this);
        ViewBinder.bindClick(self, R.id.circle_post_detail_head_report_layout, this);

        commentAdapter = new PostDetailCommentListAdapter(activity);
        commentRecyclerView.setAdapter(commentAdapter);
        commentRecyclerView.setLayoutManager(new LinearLayoutManager(activity));
        // Nested scrolling is turned off so the list does not run its own nested scroll inside the
        // surrounding layout.
        commentRecyclerView.setNestedScrollingEnabled(false);

        refreshLayout.setOnRefreshListener(this);
        // this is passed as the LoadMoreListener, so reaching the end of the list calls
        // onLoadMore.
        refreshLayout.bindRecyclerView(commentRecyclerView, this);

        // Places the cursor after any text already in the input.
        commentInput.setSelection(commentInput.getText().length());
        commentInput.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the search action on the keyboard submits. Other actions return false and
                // keep their default handling.
                if (actionId == EditorInfo.IME_ACTION_SEARCH) {
                    onCirclePostCommentSubmitClick(v);
                    return true;
                } else {
                    return false;
                }
            }
        });

        // Hidden until showPostDetail makes it visible after a successful load.
        commentLayout.setVisibility(View.INVISIBLE);

        // Touches on views in the main layout hide the soft keyboard.
        KeyboardUtils.setHideSoftInputOnTouchRecursive(ViewBinder.find(self, R.id.circle_post_detail_main_layout));
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the share helper tied to this activity.
        UmengShareHelper.releaseShareApi(activity);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Stops the pull-to-refresh spinner when the screen leaves the foreground.
        refreshLayout.setRefreshing(false);
    }

    @Override
    public void onRefresh() {
        // Always requests page 1, and showPostDetail is told page 1 for both success and failure.
        if (ActivityUtils.isActivityFinished(activity)) {
            return;
        }
        if (requestDisposable != null && !requestDisposable.isDisposed()) {
            requestDisposable.dispose();
        }
        requestDisposable = CirclePostApi.getPostDetail(activity, postId, 1).observeToEasyObject(CirclePost.class).subscribe(new Consumer<SingleResponse<CirclePost>>() {
            @Override
            public void accept(@NonNull SingleResponse<CirclePost> response) throws Throwable {
                showPostDetail(response, 1);
            }
        }, new Consumer<Throwable>() {
            @Override
            public void accept(@NonNull Throwable throwable) throws Throwable {
                showPostDetail(new SingleResponse<CirclePost>(-1, throwable.getMessage(), null, null), 1);
            }
        });
    }

    /**
     * Binds one CirclePostComment per row. Each row's arrow opens a chooser offering copy and
     * report.
     */
    public class PostDetailCommentListAdapter extends CommonAdapter<CirclePostComment> {

        public PostDetailCommentListAdapter(EasyActivity activity) {
            super(activity, R.layout.circle_post_detail_comment_list_item);
        }

        @Override
        public void convert(ViewHolder holder, CirclePostComment item, int position) {
            // A null item returns before binding, so the row keeps whatever it showed before.
            if (item == null) {
                return;
            }
            ImageView commentUserAvatar = holder.getView(R.id.circle_post_detail_comment_list_item_user_avatar);
            ImageLoader.with(activity).load(item.getCreateUserAvatar()).placeholder(R.drawable.avatar_default).centerCrop().into(commentUserAvatar);
            holder.setText(R.id.circle_post_detail_comment_list_item_user_nickname, "" + item.getCreateUserName());
            // The creation time is formatted by TimeUtils before it is shown.
            holder.setText(R.id.circle_post_detail_comment_list_item_createat, new EmptyCharSequence(TimeUtils.formatTime(activity, item.getCreateAt())));
            holder.setText(R.id.circle_post_detail_comment_list_item_comment_content, CirclePostText.toPlainText(item.getCommentContent()));

            holder.setOnClickListener(R.id.circle_post_detail_comment_list_item_arrow, new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (RapidClickGuard.isRapidClick()) {
                        return;
                    }

                    EasyAlertDialogFragment.newInstance()
                            .setTitleId(R.string.circle_post_detail_action_choose)
                            .setItemArray(new String[]{activity.getString(R.string.circle_post_detail_action_copy), activity.getString(R.string.circle_post_detail_action_report)}, new EasyAlertDialogFragment.DialogClickListener() {
                                @Override
                                public void onButtonClick(EasyAlertDialogFragment dialog, int which) {
                                    // Index 0 copies the text the row currently displays. The
                                    // success toast appears only when the clipboard reports status
                                    // 1 and the copied text is non-empty.
                                    if (which == 0) {
                                        ClipboardUtils.copyText(activity, holder.<TextView>getView(R.id.circle_post_detail_comment_list_item_comment_content).getText().toString(), new ClipboardUtils.ClipboardCallback<CharSequence>() {
                                            @Override
                                            public void onResult(int status, CharSequence copy) {
                                                if (status == 1 && !TextUtils.isEmpty(copy)) {
                                                    ToastUtils.showToast(activity, R.string.social_copy_success);
                                                }
                                            }
                                        });
                                    }
                                    // Index 1 reports the comment by its id at once, without the
                                    // confirmation step used for reporting the post, and the
                                    // server message is shown as a toast.
                                    if (which == 1) {
                                        CirclePostApi.reportComment(activity, "" + item.getCommentId()).observeToEasyBase().subscribe(new Consumer<Response2>() {
                                            @Override
                                            public void accept(@NonNull Response2 response) throws Throwable {
                                                ToastUtils.showToast(activity, response.message);
                                            }
                                        }, new Consumer<Throwable>() {
                                            @Override
                                            public void accept(@NonNull Throwable throwable) throws Throwable {
                                                ToastUtils.showToast(activity, throwable.getMessage() + "");
                                            }
                                        });
                                    }
                                }
                            }).showDialog(activity);
                }
            });
        }
    }
}
