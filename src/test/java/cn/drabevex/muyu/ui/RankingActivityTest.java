/*
 * Tests the ranking screen against an ApiServer started on a free local port, whose address is
 * stored under base_url before any activity is built. Scores reach the server only through upload,
 * which sends them with ScoreRequests.updateScore from a plain EasyActivity. Because upload sends
 * whatever nickName is stored at the time of the call, the order of the putString calls decides
 * which name each score carries. Each test builds RankingActivity, waits with Host.waitFor until
 * one view shows an expected value, and then checks the other views directly.
 */
package cn.drabevex.muyu.ui;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.app.Dialog;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.ApiServer;
import backend.GameRoutes;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.helper.PreferenceUtils;
import cn.drabevex.muyu.R;
import cn.drabevex.muyu.host.Host;
import cn.drabevex.muyu.net.ScoreRequests;

/** The ranking screen against the backend stand-in, with scores uploaded through ScoreRequests. */
@RunWith(RobolectricTestRunner.class)
public class RankingActivityTest {
    private ApiServer server;
    private Application app;
    /**
     * An activity used only as the context for the ScoreRequests calls; it is never the screen
     * under test.
     */
    private EasyActivity uploader;

    @Before
    public void setUp() throws Exception {
        Host.bindServices();
        server = new ApiServer().start(0);
        app = RuntimeEnvironment.getApplication();
        PreferenceUtils.putString(app, "base_url", server.getBaseUrl());
        uploader = Robolectric.buildActivity(EasyActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** As MuYuFragment uploads on pause: this device's game_user_oaid and the stored nickName. */
    private void upload(String oaid, String gameType, long score) {
        // The oaid is stored as this device's id and is also passed as the user argument. The
        // nickname is read at call time, so a test stores nickName first to label the score. The
        // reply of executeToJson is ignored, so a failed upload shows only as a later assertion
        // failing.
        PreferenceUtils.putString(app, "game_user_oaid", oaid);
        ScoreRequests.updateScore(uploader, gameType, oaid, "", "", PreferenceUtils.getString(app, "nickName", ""), score).executeToJson();
    }

    private static String text(RankingActivity activity, int id) {
        // The cast throws ClassCastException if id names a view that is not a TextView.
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void listsTwoUsersUploadsInOrderWithTheOwnRank() throws Exception {
        // 迦叶 uploads as device-b with single 50 and total 120. 阿难 uploads as device-a with single
        // 30 and total 25000. device-a is the oaid stored last, so it is this device when the
        // screen opens.
        PreferenceUtils.putString(app, "nickName", "迦叶");
        upload("device-b", "single", 50);
        upload("device-b", "total", 120);
        PreferenceUtils.putString(app, "nickName", "阿难");
        upload("device-a", "single", 30);
        upload("device-a", "total", 25000);

        RankingActivity activity = Robolectric.buildActivity(RankingActivity.class).setup().get();
        // In single, 50 beats 30, so device-a ranks 2. The name and score views are read only
        // after that rank shows.
        Host.waitFor(() -> "2".equals(text(activity, R.id.text_mine_ranking)));
        assertEquals("迦叶", text(activity, R.id.text_name_first));
        assertEquals("50次", text(activity, R.id.text_score_first));
        assertEquals("阿难", text(activity, R.id.text_name_second));

        // In total, 25000 beats 120, so the own rank becomes 1. The top score shows shortened as
        // 2.5w次, while 120 stays 120次.
        activity.findViewById(R.id.radio_total).performClick();
        Host.waitFor(() -> "1".equals(text(activity, R.id.text_mine_ranking)));
        assertEquals("阿难", text(activity, R.id.text_name_first));
        assertEquals("2.5w次", text(activity, R.id.text_score_first));
        assertEquals("120次", text(activity, R.id.text_score_second));
    }

    @Test
    public void nicknameFromTheDialogReachesTheServerWithTheNextUpload() throws Exception {
        // Nothing has stored nickName in this test, so this first score goes up with an empty
        // name.
        upload("device-a", "single", 30);
        RankingActivity activity = Robolectric.buildActivity(RankingActivity.class).setup().get();
        // no nickname stored: the dialog asks for one on entry
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((EditText) dialog.findViewById(R.id.edit_value)).setText("目连");
        dialog.findViewById(R.id.btn_ok).performClick();

        // The server learns the name from the dialog only through this later upload, which also
        // raises device-a's single score from 30 to 40.
        upload("device-a", "single", 40);
        assertEquals("目连", GameRoutes.players(server).get(0).nickName);
        // onRefresh is called directly to reload the list. The first row must then show both the
        // new name and 40.
        activity.onRefresh();
        Host.waitFor(() -> "目连".equals(text(activity, R.id.text_name_first)));
        assertEquals("40次", text(activity, R.id.text_score_first));
    }
}
