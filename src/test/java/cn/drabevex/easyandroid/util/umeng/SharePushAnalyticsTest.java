/*
 * Checks the share, push and analytics helpers once the privacy agreement is recorded as accepted,
 * which setUp does before the host activity is built. A local ApiServer on a free port, named by
 * base_url, answers any network calls. Sharing is checked through the chooser intent the activity
 * starts, push through a message fed to the push SDK's handler, the notification it posts and the
 * activities its click starts, registration through the topic tags the server records, and
 * analytics by reading the event back from the SDK's own store. Results that arrive from other
 * threads are polled with Host.waitFor.
 */
package cn.drabevex.easyandroid.util.umeng;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.umeng.analytics.MobclickAgent;
import com.umeng.message.PushAgent;
import com.umeng.message.entity.UMessage;

import java.util.Collections;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.ApiServer;
import cn.drabevex.android.push.PushApi;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.EasyTypeActionActivity;
import cn.drabevex.easyandroid.helper.PolicyAgreementUtils;
import cn.drabevex.easyandroid.helper.PreferenceUtils;
import cn.drabevex.easyandroid.imageselector.ImageDetailListActivity;
import cn.drabevex.muyu.host.Host;

/** Share, push and analytics once the user has accepted the agreement. */
@RunWith(RobolectricTestRunner.class)
public class SharePushAnalyticsTest {
    private Application app;
    private EasyActivity host;
    private ApiServer server;

    @Before
    public void setUp() throws Exception {
        Host.bindServices();
        app = RuntimeEnvironment.getApplication();
        server = new ApiServer().start(0);
        PreferenceUtils.putString(app, "base_url", server.getBaseUrl());
        // Set before the activity is built, so code run at startup already sees the agreement as
        // accepted.
        PolicyAgreementUtils.setPolicyAgreementAllowVercode(app, 1);
        host = Robolectric.buildActivity(EasyActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void sharingTextAndALinkOpensTheSystemChooserWithThem() throws Exception {
        // A package with an activity that takes ACTION_SEND of text/plain gives the share intent
        // something to resolve to in the package manager.
        ComponentName notes = new ComponentName("com.example.notes", "com.example.notes.ShareActivity");
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND);
        send.addCategory(Intent.CATEGORY_DEFAULT);
        send.addDataType("text/plain");
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(notes);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(notes, send);

        UmengShareHelper.shareWithImageUrl(host, "Wooden fish", "Tap for merit", "https://share.example/muyu", null, null, null, null);
        // The share starts its activity asynchronously, so the test polls until a started activity
        // appears.
        Host.waitFor(() -> shadowOf(host).peekNextStartedActivityForResult() != null);
        Intent chooser = shadowOf(host).getNextStartedActivityForResult().intent;
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent shared = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, shared.getAction());
        // The expected text is the title, text and link, each followed by " \n", the last
        // separator included.
        assertEquals("Wooden fish \nTap for merit \nhttps://share.example/muyu \n", shared.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void pushMessageWithAnActionBecomesANotificationWhoseClickRunsTheAction() throws Exception {
        UmengPushHelper.registerPush(app, null);
        // A query-style string: type selects the handling, action carries the image url, and
        // pushTitle and pushMessage become the notification's title and text.
        String custom = "type=poster&action=https://img.example/fish.png&pushTitle=Wooden fish&pushMessage=New skins";
        // The message goes straight into the push SDK's message handler, as if it had arrived over
        // the push channel, wrapped as a JSON body with the custom field.
        PushAgent.getInstance(app).getMessageHandler().a(app, new UMessage(new JSONObject().put("body", new JSONObject().put("custom", custom))));

        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Host.waitFor(() -> shadowOf(notifications).getAllNotifications().size() == 1);
        Notification notification = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("Wooden fish", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("New skins", notification.extras.getString(Notification.EXTRA_TEXT));

        // Sending the content intent starts the trampoline activity; built with that intent, it
        // starts the image viewer with the url under "image" and finishes.
        notification.contentIntent.send();
        Intent click = shadowOf(app).getNextStartedActivity();
        assertEquals(EasyTypeActionActivity.class.getName(), click.getComponent().getClassName());
        EasyTypeActionActivity trampoline = Robolectric.buildActivity(EasyTypeActionActivity.class, click).setup().get();
        Intent poster = shadowOf(trampoline).getNextStartedActivity();
        assertEquals(ImageDetailListActivity.class.getName(), poster.getComponent().getClassName());
        assertEquals("https://img.example/fish.png", poster.getStringExtra("image"));
        assertTrue(trampoline.isFinishing());
    }

    @Test
    public void pushClickWithABodyThatIsNotJsonClosesWithoutOpeningAnything() {
        Intent click = new Intent(app, UmengPushClickActivity.class).putExtra("body", "not json");
        // A body that does not parse as JSON: the click page must finish during setup and start
        // nothing.
        UmengPushClickActivity page = Robolectric.buildActivity(UmengPushClickActivity.class, click).setup().get();
        assertTrue(page.isFinishing());
        assertNull(shadowOf(page).getNextStartedActivity());
    }

    @Test
    public void registeringStoresThePushTokenAndSubscribesTheBrandTopic() throws Exception {
        PreferenceUtils.putString(app, "push_tag_routing_enable", "1"); // the server keeps the device's tags
        UmengPushHelper.registerPush(app, null);
        // Subscribing after registration means the token exists; the server then records the topic
        // against that token.
        PushApi.subscribeTopic(host, "brand", null);

        String token = UmengPushHelper.getDeviceToken(app);
        // The server maps device tokens to their topic sets; the poll waits until this token has
        // an entry.
        Host.waitFor(() -> server.topicTags().containsKey(token));
        assertEquals(Collections.singleton("brand"), server.topicTags().get(token));
        // Registration also keeps the token in preferences under umeng_device_token.
        assertEquals(token, PreferenceUtils.getString(app, "umeng_device_token", ""));
    }

    @Test
    public void analyticsEventReachesTheSdkWithItsValues() throws Exception {
        UmengAnalytics.init(app);
        // The event id is passed in lower case and is expected back upper-cased, with "fish"
        // stored under event_tag.
        UmengAnalytics.onEventWithTag(app, "user_small_banner_item_click", "fish");
        // the event goes into the SDK's own store when the process ends; read back with the SDK's
        // own (minified) store manager, which keeps the first Application it met
        JSONObject[] stored = new JSONObject[1];
        // Each pass makes the SDK write out its pending events through onKillProcess, then reads
        // the store; it repeats until the event is found or waitFor times out.
        Host.waitFor(() -> {
            MobclickAgent.onKillProcess(app);
            // The stored "ekv" array holds one object per session, each with a single key whose
            // value is the list of events; both loops scan every event for the id.
            JSONArray sessions = com.umeng.analytics.pro.k.a(app).a(false).optJSONArray("ekv");
            for (int i = 0; sessions != null && i < sessions.length(); i++) {
                JSONObject session = sessions.optJSONObject(i);
                JSONArray events = session.optJSONArray(session.keys().next());
                for (int j = 0; j < events.length(); j++) {
                    if ("USER_SMALL_BANNER_ITEM_CLICK".equals(events.optJSONObject(j).optString("id"))) {
                        stored[0] = events.optJSONObject(j);
                    }
                }
            }
            return stored[0] != null;
        });
        assertEquals("fish", stored[0].getString("event_tag"));
    }
}
