/*
 * Tests the community screens against a local ApiServer: adding posts with text, an image or a
 * chosen goods item, listing them, opening one to comment, upvote and report, and shortening a
 * URL. Each test logs a user in through Host, drives the activities by clicks and by activity
 * results handed over directly, and waits with Host.waitFor for the asynchronous network work. It
 * then checks both the views and what CircleRoutes and CouponRoutes recorded on the server.
 * tearDown clears the current user and stops the server, so no login or data carries into the next
 * test.
 */
package cn.drabevex.android.circle;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.ApiServer;
import backend.CircleRoutes;
import backend.CouponRoutes;
import backend.User;
import cn.drabevex.android.R;
import cn.drabevex.android.circle.content.ContentInfo;
import cn.drabevex.android.shorturl.ShortUrl;
import cn.drabevex.android.shorturl.ShortUrlHelper;
import cn.drabevex.android.user.UserManager;
import cn.drabevex.easyandroid.helper.PreferenceUtils;
import cn.drabevex.easyandroid.helper.RapidClickGuard;
import cn.drabevex.easyandroid.imageselector.ImageSelectorActivity;
import cn.drabevex.easyandroid.result.SingleResponse;
import cn.drabevex.muyu.host.Host;

/** Community posts and short links against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class CirclePostTest {
    private ApiServer server;
    private Application app;

    @Before
    public void setUp() throws Exception {
        Host.bindServices();
        server = new ApiServer().start(0);
        app = RuntimeEnvironment.getApplication();
        // Points the app at the server started on a free port.
        PreferenceUtils.putString(app, "base_url", server.getBaseUrl());
    }

    @After
    public void tearDown() {
        UserManager.clearCurrentUser(app);
        server.stop();
    }

    /** Clicks past RapidClickGuard's interval (on the machine's clock). */
    private static void tap(View view) throws InterruptedException {
        // Sleeps on the real clock because the guard measures real time; the extra 50 ms keeps the
        // gap strictly past the interval.
        Thread.sleep(RapidClickGuard.defaultIntervalMs + 50);
        view.performClick();
    }


    /** The list screen, once it shows count posts. */
    private RecyclerView openList(int count) throws InterruptedException {
        Activity list = Robolectric.buildActivity(CirclePostListActivity.class).setup().get();
        RecyclerView recyclerView = list.findViewById(R.id.swipe_target);
        // The list loads from the server, and the wait ends once exactly count rows are laid out.
        Host.waitFor(() -> recyclerView.getChildCount() == count);
        return recyclerView;
    }

    private static String text(View parent, int id) {
        // Casts without a check, so the id must name a TextView.
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void postWithTextAndImageIsAddedAndListed() throws Exception {
        User user = Host.logIn(server, "小沙弥");
        CirclePostAddActivity add = Robolectric.buildActivity(CirclePostAddActivity.class).setup().get();
        ((EditText) add.findViewById(R.id.circle_post_add_title)).setText("今日功德");
        ((EditText) add.findViewById(R.id.circle_post_add_content)).setText("敲了一千下");
        File picture = new File(app.getCacheDir(), "fish.png");
        // Arbitrary bytes; the test only checks that they come back unchanged from the server.
        byte[] bytes = {(byte) 0x89, 'P', 'N', 'G', 9, 8, 7};
        Files.write(picture.toPath(), bytes);
        tap(add.findViewById(R.id.circle_post_add_bottom_image));
        // The image button starts the picker for a result, and the test answers it directly with
        // the file path under ImageSelectorActivity.KEY_RESULT.
        Intent picker = shadowOf(add).getNextStartedActivityForResult().intent;
        shadowOf(add).receiveResult(picker, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra(ImageSelectorActivity.KEY_RESULT, new ArrayList<>(Arrays.asList(picture.getPath()))));
        ArrayList<View> submit = new ArrayList<>();
        // findViewsWithText matches by containment, so every view whose text includes the submit
        // word is collected here.
        add.getWindow().getDecorView().findViewsWithText(submit, add.getString(R.string.button_submit), View.FIND_VIEWS_WITH_TEXT);
        // the title bar's submit item (the title's text contains the same word)
        submit.removeIf(view -> !((TextView) view).getText().toString().equals(add.getString(R.string.button_submit)));
        tap(submit.get(0));
        Host.waitFor(add::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(add).getResultCode());

        RecyclerView list = openList(1);
        View item = list.getChildAt(0);
        assertEquals("今日功德", text(item, R.id.circle_post_list_item_title));
        assertEquals("敲了一千下", text(item, R.id.circle_post_list_item_content));
        assertEquals("小沙弥", text(item, R.id.circle_post_list_item_user_nickname));
        assertEquals(View.VISIBLE, item.findViewById(R.id.circle_post_list_item_image).getVisibility());
        // the post's image block is the uploaded file, served back by the server
        CirclePost post = ((CirclePostListFragment.CirclePostAdapter) list.getAdapter()).getItem(0);
        assertEquals(user.userId, CircleRoutes.posts(server).get(0).get("createUserId"));
        // Block 1 is the image, and block 0 holds the text.
        ContentInfo image = post.getPostContent().get(1);
        assertEquals("image", image.getDataType());
        // The image block's dataContent is a URL on the local server, and reading it must return
        // the bytes written above.
        try (InputStream in = new URL(image.getDataContent()).openStream()) {
            assertArrayEquals(bytes, in.readAllBytes());
        }
    }

    @Test
    public void chosenGoodsIsShownAndSubmittedWithThePost() throws Exception {
        Host.logIn(server, "小沙弥");
        CouponRoutes coupon = CouponRoutes.of(server);
        CouponRoutes.Shop shop = coupon.addShop("禅意木器店", true);
        ArrayList<CouponRoutes.Goods> seeded = new ArrayList<>();
        for (String name : Arrays.asList("檀木木鱼", "桃木木鱼", "黄铜木鱼")) {
            seeded.add(coupon.addGoods(shop, name, "", 99, 10, 50));
            // Each seeded goods item gets an image URL on the local server.
            seeded.get(seeded.size() - 1).img.add(server.getBaseUrl() + "/fish.png");
        }
        CirclePostAddActivity add = Robolectric.buildActivity(CirclePostAddActivity.class).setup().get();
        ((EditText) add.findViewById(R.id.circle_post_add_title)).setText("好木鱼");
        tap(add.findViewById(R.id.circle_post_add_bottom_goods));
        Intent open = shadowOf(add).getNextStartedActivityForResult().intent;
        CircleGoodsChooseActivity choose = Robolectric.buildActivity(CircleGoodsChooseActivity.class, open).setup().get();
        RecyclerView goods = choose.findViewById(R.id.swipe_target);
        // Waits for at least three rows, since a footer may follow the goods.
        Host.waitFor(() -> goods.getChildCount() >= 3); // the three goods, then the list's footer
        // Child 1 is the second goods, 桃木木鱼, and tapping it finishes the chooser with a result.
        tap(goods.getChildAt(1));
        assertTrue(choose.isFinishing());
        // The chooser's result is passed back by hand, because the two activities are built
        // separately.
        shadowOf(add).receiveResult(open, shadowOf(choose).getResultCode(), shadowOf(choose).getResultIntent());
        RecyclerView chosen = add.findViewById(R.id.circle_post_add_goods_recyclerview);
        Host.waitFor(() -> chosen.getChildCount() == 1);
        // endsWith, because the title has text before the goods name.
        assertTrue(text(chosen.getChildAt(0), R.id.circle_post_biz_title).endsWith("桃木木鱼"));

        ArrayList<View> submit = new ArrayList<>();
        add.getWindow().getDecorView().findViewsWithText(submit, add.getString(R.string.button_submit), View.FIND_VIEWS_WITH_TEXT);
        submit.removeIf(view -> !((TextView) view).getText().toString().equals(add.getString(R.string.button_submit)));
        tap(submit.get(0));
        Host.waitFor(add::isFinishing);
        // The stored bizInfo is a one-entry JSON list that names the seeded item's id.
        assertEquals("[{\"bizType\":\"goods\",\"bizId\":\"" + seeded.get(1).itemId + "\"}]", CircleRoutes.posts(server).get(0).get("bizInfo").toString());
    }

    @Test
    public void openedPostTakesACommentAndAnUpvote() throws Exception {
        User user = Host.logIn(server, "小沙弥");
        ContentInfo text = new ContentInfo();
        text.setDataType("text");
        text.setDataContent("第一段");
        ContentInfo second = new ContentInfo();
        second.setDataType("text");
        second.setDataContent("第二段");
        // Adds the post through the API directly, where code 0 means success: two text blocks and
        // no images.
        assertEquals(0, CirclePostApi.addPost(app, "", "心得", Arrays.asList(text, second), new ArrayList<>(), "", "", "").executeToEasyBase().code);

        RecyclerView list = openList(1);
        tap(list.getChildAt(0));
        // Tapping a row starts the detail activity, and its intent is used to build that activity.
        Intent open = shadowOf((Activity) list.getContext()).getNextStartedActivity();
        CirclePostDetailActivity detail = Robolectric.buildActivity(CirclePostDetailActivity.class, open).setup().get();
        Host.waitFor(() -> detail.findViewById(R.id.circle_post_detail_layout).getVisibility() == View.VISIBLE);
        // each content block gets its own view
        LinearLayout content = detail.findViewById(R.id.circle_post_detail_head_content_layout);
        assertEquals(2, content.getChildCount());
        assertEquals("第二段", text(content.getChildAt(1), R.id.circle_post_content_data_text));

        ((EditText) detail.findViewById(R.id.circle_post_detail_comment_input)).setText("随喜");
        tap(detail.findViewById(R.id.circle_post_detail_comment_submit));
        // The comment section's header starts with the count, which is 1 after one comment.
        Host.waitFor(() -> text(detail.getWindow().getDecorView(), R.id.goods_list_mark_title_title).startsWith("1"));
        Map<String, Object> comment = CircleRoutes.comments(server).get(0);
        assertEquals(user.userId, comment.get("createUserId"));
        // onRefresh reloads the detail, so the new comment shows in the list.
        detail.onRefresh();
        RecyclerView comments = detail.findViewById(R.id.circle_post_detail_comment_recyclerview);
        Host.waitFor(() -> comments.getChildCount() == 1);
        assertEquals("随喜", text(comments.getChildAt(0), R.id.circle_post_detail_comment_list_item_comment_content));

        tap(detail.findViewById(R.id.circle_post_detail_head_upvote_layout));
        TextView upvote = detail.findViewById(R.id.circle_post_detail_head_upvote);
        // The count and the selected state change at once, before the server records anything.
        assertEquals("1", upvote.getText().toString());
        assertTrue(upvote.isSelected());
        String postId = (String) CircleRoutes.posts(server).get(0).get("postId");
        Host.waitFor(() -> CircleRoutes.upvotes(server).containsKey(postId));
        // The server lists the voting user under the post id, and the post's upvoteQty becomes 1.
        assertEquals(Arrays.asList(user.userId), new ArrayList<>(CircleRoutes.upvotes(server).get(postId)));
        assertEquals(1, CircleRoutes.posts(server).get(0).get("upvoteQty"));
    }

    @Test
    public void reportIsSentAfterConfirming() throws Exception {
        Host.logIn(server, "小沙弥");
        assertEquals(0, CirclePostApi.addPost(app, "", "心得", new ArrayList<>(), new ArrayList<>(), "", "", "").executeToEasyBase().code);
        String postId = (String) CircleRoutes.posts(server).get(0).get("postId");
        CirclePostDetailActivity detail = Robolectric.buildActivity(CirclePostDetailActivity.class,
                new Intent(app, CirclePostDetailActivity.class).putExtra("postId", postId)).setup().get();
        Host.waitFor(() -> detail.findViewById(R.id.circle_post_detail_layout).getVisibility() == View.VISIBLE);
        tap(detail.findViewById(R.id.circle_post_detail_head_report_layout));
        // Idles the main looper so the confirm dialog is showing before it is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowDialog.getLatestDialog().findViewById(R.id.easy_dialog_button_positive).performClick();
        Host.waitFor(() -> CircleRoutes.reports(server).size() == 1);
        assertEquals(postId, CircleRoutes.reports(server).get(0).get("id"));
        // a report is no upvote
        CirclePostDetailActivity again = Robolectric.buildActivity(CirclePostDetailActivity.class, detail.getIntent()).setup().get();
        Host.waitFor(() -> again.findViewById(R.id.circle_post_detail_layout).getVisibility() == View.VISIBLE);
        assertFalse(again.findViewById(R.id.circle_post_detail_head_upvote).isSelected());
    }

    @Test
    public void shortUrlLeadsBackToTheLongUrl() throws Exception {
        String longUrl = server.getBaseUrl() + "/circle/postDetail?postId=7&uid=10001";
        AtomicReference<SingleResponse<ShortUrl>> result = new AtomicReference<>();
        // The callback stores its response in the AtomicReference, and the wait polls it.
        ShortUrlHelper.shortenUrl(app, longUrl, result::set);
        Host.waitFor(() -> result.get() != null);
        assertEquals(0, result.get().code);
        // The response carries the original long URL.
        assertEquals(longUrl, result.get().item.getLongUrl());
    }
}
