/*
 * Seeds two help documents on a fresh ApiServer, opens HelpListActivity, checks its rows, and
 * checks that tapping the second row starts EasyWebActivity with a URL ending in that document's
 * id.
 */
package cn.drabevex.android.help;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.ApiServer;
import backend.FeedbackRoutes;
import cn.drabevex.android.R;
import cn.drabevex.easyandroid.EasyWebActivity;
import cn.drabevex.easyandroid.helper.PreferenceUtils;
import cn.drabevex.muyu.host.Host;

/** The help list shows the server's documents and opens the one tapped. */
@RunWith(RobolectricTestRunner.class)
public class HelpListActivityTest {
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        Host.bindServices();
        server = new ApiServer().start(0);
        Application app = RuntimeEnvironment.getApplication();
        PreferenceUtils.putString(app, "base_url", server.getBaseUrl());
    }

    @After
    public void tearDown() {
        // The next test's setUp builds a new server.
        server.stop();
    }

    @Test
    public void listsTheServersDocumentsAndOpensOne() throws Exception {
        // The second document added is the one expected at row 1 and behind "?id=2".
        FeedbackRoutes.addHelpDocument(server, "如何开启自动敲击", "在设置中打开自动敲击。");
        FeedbackRoutes.addHelpDocument(server, "如何更换木鱼皮肤", "在设置中选择皮肤。");
        HelpListActivity activity = Robolectric.buildActivity(HelpListActivity.class).setup().get();
        RecyclerView list = activity.findViewById(R.id.swipe_target);
        // Waits for at least two rows and then asserts exactly two, so an extra row fails the
        // assertion rather than hanging the wait.
        Host.waitFor(() -> list.getChildCount() >= 2);
        assertEquals(2, list.getChildCount());
        assertEquals("如何更换木鱼皮肤", ((TextView) list.getChildAt(1).findViewById(R.id.help_list_item_name)).getText().toString());

        list.getChildAt(1).performClick();
        // Robolectric only records the started intent; the web screen is not launched.
        Intent opened = shadowOf(activity).getNextStartedActivity();
        assertEquals(EasyWebActivity.class.getName(), opened.getComponent().getClassName());
        // Only the query suffix is checked, so host and path may vary without breaking the test.
        assertTrue(opened.getStringExtra("url").endsWith("?id=2"));
    }
}
