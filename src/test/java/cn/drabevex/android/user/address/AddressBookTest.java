/*
 * Exercises the address list, the address editor and the region picker against an in-process
 * ApiServer. Before each test a user is created on the server and saved as the app's current user.
 * Activities started for a result are never launched: the helpers take the started intent, build
 * the next activity from it, wait for it to finish and pass its result back with receiveResult.
 * Each click first sets RapidClickGuard.lastClickTime to 0 so it is never dropped, and idles the
 * main looper so posted work runs. Stored addresses are checked straight through AddressRoutes.
 */
package cn.drabevex.android.user.address;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.AddressRoutes;
import backend.ApiServer;
import backend.User;
import cn.drabevex.android.R;
import cn.drabevex.android.choosearea.ChooseAreaActivity;
import cn.drabevex.android.user.UserBase;
import cn.drabevex.android.user.UserManager;
import cn.drabevex.easyandroid.helper.PreferenceUtils;
import cn.drabevex.easyandroid.helper.RapidClickGuard;
import cn.drabevex.easyandroid.helper.json.JsonUtils;
import cn.drabevex.muyu.host.Host;

/** The address book and the region picker against the backend stand-in. */
@RunWith(RobolectricTestRunner.class)
public class AddressBookTest {
    private ApiServer server;
    private Application app;
    /**
     * The server-side user whose addresses the tests read back.
     */
    private User member;

    @Before
    public void setUp() throws Exception {
        Host.bindServices();
        server = new ApiServer().start(0);
        app = RuntimeEnvironment.getApplication();
        PreferenceUtils.putString(app, "base_url", server.getBaseUrl());
        member = server.addUser("木鱼");
        // The server's User is turned into JSON and parsed as the app's UserBase, so the app is
        // logged in as exactly that user.
        UserManager.saveCurrentUser(app, JsonUtils.fromJsonString(new Gson().toJson(member), UserBase.class));
    }

    @After
    public void tearDown() {
        UserManager.clearCurrentUser(app);
        server.stop();
    }

    @Test
    public void addTwoAddressesWithRegionsPickedInChooseAreaActivity() {
        AddressListActivity list = Robolectric.buildActivity(AddressListActivity.class).setup().get();
        // Regions are tapped in picker order: province, city, district.
        save(list, open(list, () -> addPostal(list)), "张三", "13800138000", "文三路 100 号", "浙江省", "杭州市", "西湖区");
        // a municipality goes straight to its districts
        save(list, open(list, () -> addPostal(list)), "李四", "13900139000", "建国路 8 号", "北京市", "朝阳区");
        // Rows appear only after the list reloads from the server following each editor result.
        Host.waitFor(() -> rows(list) == 2);
        List<Map<String, Object>> stored = AddressRoutes.of(server).addressesOf(member.userId);
        assertEquals("浙江省 杭州市 西湖区", region(stored.get(0)));
        // Picking 北京市 and then 朝阳区 stores 北京市 as both province and city, so the stored region has
        // three parts although only two were tapped.
        assertEquals("北京市 北京市 朝阳区", region(stored.get(1)));
        // addPostal picks the dialog's first item, which is stored as addressType 1.
        assertEquals(1, stored.get(1).get("addressType"));
    }

    @Test
    public void editAnAddress() {
        // The detail holds a plus sign, which must come back from the server into the editor
        // unchanged.
        seed("张三", "文三路 1+2 幢");
        seed("李四", "建国路 8 号");
        AddressListActivity list = Robolectric.buildActivity(AddressListActivity.class).setup().get();
        Host.waitFor(() -> rows(list) == 2);
        // the stored address reaches the editor whole
        AddressEditActivity edit = open(list, () -> row(list, 0).findViewById(R.id.address_list_item_edit).performClick());
        assertEquals("文三路 1+2 幢", text(edit, R.id.address_edit_address_detail));
        // seed always stores 浙江省 杭州市 西湖区, which the editor shows joined with spaces.
        assertEquals("浙江省 杭州市 西湖区", text(edit, R.id.address_edit_choose_area));
        ((TextView) edit.findViewById(R.id.address_edit_receiver)).setText("王五");
        click(edit, R.id.address_edit_confirm);
        // The editor saves and finishes, and its result is passed to the list, which then reloads.
        finishInto(list, edit);
        // The row's detail text starts with the receiver name once the edit has reached the
        // server.
        Host.waitFor(() -> text(row(list, 0), R.id.address_list_item_address_detail).startsWith("王五"));
        List<Map<String, Object>> stored = AddressRoutes.of(server).addressesOf(member.userId);
        // The edit keeps the stored order: the first address changed, the second untouched.
        assertEquals("王五", stored.get(0).get("name"));
        assertEquals("李四", stored.get(1).get("name"));
    }

    @Test
    public void deleteAnAddress() {
        seed("张三", "文三路 100 号");
        seed("李四", "建国路 8 号");
        AddressListActivity list = Robolectric.buildActivity(AddressListActivity.class).setup().get();
        Host.waitFor(() -> rows(list) == 2);
        // Opening an existing address turns the title bar's right item into delete.
        AddressEditActivity delete = open(list, () -> row(list, 1).findViewById(R.id.address_list_item_edit).performClick());
        // the delete item shows its word
        assertEquals(app.getString(R.string.button_delete), text(((ViewGroup) delete.findViewById(R.id.titlebar_right_layout)).getChildAt(0), -1));
        // No dialog is answered here: the tap alone deletes.
        tapTitleBarRight(delete);
        finishInto(list, delete);
        Host.waitFor(() -> rows(list) == 1);
        List<Map<String, Object>> stored = AddressRoutes.of(server).addressesOf(member.userId);
        assertEquals(1, stored.size());
        // Row 1 (李四) was deleted, leaving 张三.
        assertEquals("张三", stored.get(0).get("name"));
    }

    @Test
    public void aMissingOrMalformedPhoneNumberGetsTheCodesMessage() {
        // Built without an intent, the editor starts with an empty form.
        AddressEditActivity edit = Robolectric.buildActivity(AddressEditActivity.class).setup().get();
        ((TextView) edit.findViewById(R.id.address_edit_receiver)).setText("张三");
        click(edit, R.id.address_edit_confirm);
        // The empty phone is reported as an error on the phone field.
        assertEquals(app.getString(R.string.address_edit_tips_input_phone), error(edit, R.id.address_edit_phone));

        ((TextView) edit.findViewById(R.id.address_edit_phone)).setText("1380013800");
        ((TextView) edit.findViewById(R.id.address_edit_choose_area)).setText("浙江省 杭州市 西湖区");
        ((TextView) edit.findViewById(R.id.address_edit_address_detail)).setText("文三路 100 号");
        // A ten-digit number with every other field filled fails the format check, not the empty
        // check.
        click(edit, R.id.address_edit_confirm);
        assertEquals(app.getString(R.string.address_edit_tips_input_phone_match), error(edit, R.id.address_edit_phone));
        // Neither attempt stored anything on the server.
        assertTrue(AddressRoutes.of(server).addressesOf(member.userId).isEmpty());
    }

    @Test
    public void aFailedRegionListLeavesThePickerAtTheLevelOnScreen() throws Exception {
        ChooseAreaActivity chooser = Robolectric.buildActivity(ChooseAreaActivity.class).setup().get();
        // The picker loads provinces on open; waiting for them ensures the list is there before
        // the failing route is installed.
        Host.waitFor(() -> areaRow(chooser, "浙江省") != null);
        // From here the area list route answers with CODE_ERROR and the text busy, which the app
        // shows as a toast.
        server.route(AddressRoutes.PATH_AREA_LIST, request -> ApiServer.Reply.error(ApiServer.CODE_ERROR, "busy"));
        RapidClickGuard.lastClickTime = 0;
        areaRow(chooser, "浙江省").performClick();
        // The failed load must leave the province rows on screen, since 浙江省 is looked up again
        // below.
        Host.waitFor(() -> "busy".equals(ShadowToast.getTextOfLatestToast()));

        // A second server with default routes takes over; changing base_url redirects the app's
        // next request, while the first server keeps its error route.
        ApiServer healthy = new ApiServer().start(0);
        PreferenceUtils.putString(app, "base_url", healthy.getBaseUrl());
        try {
            // Tapping 浙江省 again now loads its cities, which shows the picker stayed at the
            // province level after the failure.
            for (String region : new String[]{"浙江省", "杭州市", "西湖区"}) {
                Host.waitFor(() -> areaRow(chooser, region) != null);
                RapidClickGuard.lastClickTime = 0;
                areaRow(chooser, region).performClick();
            }
            Host.waitFor(chooser::isFinishing);
            Intent result = shadowOf(chooser).getResultIntent();
            // The chosen levels come back as separate province, city and district extras.
            assertEquals("浙江省 杭州市 西湖区", result.getStringExtra("province") + " " + result.getStringExtra("city") + " " + result.getStringExtra("district"));
        } finally {
            // Stopped in finally so that the extra server's port is freed even when an assertion
            // fails; the per-test server is stopped by tearDown.
            healthy.stop();
        }
    }

    /* ---- helpers ---- */

    /** Stores a postal address in 浙江省 杭州市 西湖区 through the app's own request. */
    private void seed(String name, String detail) {
        // Runs the request at once and requires code 0; getInt falls back to -1 when the reply has
        // no code, which fails the assertion.
        assertEquals(0, JsonUtils.getInt(AddressApi.addAddress(app, 1, "", name, "13800138000", "浙江省", "杭州市", "西湖区", detail).executeToJson(), "code", -1));
    }

    /** Fills the form, picks the region in ChooseAreaActivity, saves and hands the result back. */
    private void save(AddressListActivity list, AddressEditActivity edit, String name, String phone, String detail, String... regions) {
        ((TextView) edit.findViewById(R.id.address_edit_receiver)).setText(name);
        ((TextView) edit.findViewById(R.id.address_edit_phone)).setText(phone);
        ((TextView) edit.findViewById(R.id.address_edit_address_detail)).setText(detail);
        click(edit, R.id.address_edit_choose_area);
        // The editor starts the picker for a result, and the intent is taken from the shadow
        // instead of being launched.
        Intent pick = shadowOf(edit).getNextStartedActivityForResult().intent;
        ChooseAreaActivity chooser = Robolectric.buildActivity(ChooseAreaActivity.class, pick).setup().get();
        for (String region : regions) {
            Host.waitFor(() -> areaRow(chooser, region) != null);
            // Each level loads after the previous tap, so every row is awaited before it is
            // tapped.
            RapidClickGuard.lastClickTime = 0;
            areaRow(chooser, region).performClick();
        }
        // The picker finishes by itself once the last level is chosen.
        Host.waitFor(chooser::isFinishing);
        // Passing the picker's result to the editor fills its region field, which the confirm
        // click then sends.
        shadowOf(edit).receiveResult(pick, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        click(edit, R.id.address_edit_confirm);
        finishInto(list, edit);
    }

    /** Runs the action on the list and builds the editor it starts. */
    private static AddressEditActivity open(AddressListActivity list, Runnable action) {
        // Reset so that the click inside action is not dropped as too rapid.
        RapidClickGuard.lastClickTime = 0;
        action.run();
        shadowOf(Looper.getMainLooper()).idle();
        // Takes the intent the list started, so the editor gets the same extras, such as the
        // address being edited.
        Intent intent = shadowOf(list).getNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(AddressEditActivity.class, intent).setup().get();
    }

    /** Taps the title bar's add button, then the type dialog's first item (a postal address). */
    private static void addPostal(AddressListActivity list) {
        tapTitleBarRight(list);
        // The type dialog is showing after the title bar tap; its items sit in
        // easy_dialog_content_layout.
        RapidClickGuard.lastClickTime = 0;
        ((LinearLayout) ShadowDialog.getLatestDialog().findViewById(R.id.easy_dialog_content_layout)).getChildAt(0).performClick();
    }

    /** The title bar's right item: add on the list, delete on the editor. */
    private static void tapTitleBarRight(Activity screen) {
        RapidClickGuard.lastClickTime = 0;
        ((ViewGroup) screen.findViewById(R.id.titlebar_right_layout)).getChildAt(0).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Waits for the editor to finish and hands its result to the list. */
    private static void finishInto(AddressListActivity list, AddressEditActivity edit) {
        Host.waitFor(edit::isFinishing);
        // edit.getIntent() works as the request intent because the editor was built from the
        // intent the list started.
        shadowOf(list).receiveResult(edit.getIntent(), shadowOf(edit).getResultCode(), shadowOf(edit).getResultIntent());
    }

    private static String region(Map<String, Object> address) {
        return address.get("province") + " " + address.get("city") + " " + address.get("district");
    }

    private static int rows(AddressListActivity list) {
        // Counts attached child views, so it reflects the rows laid out rather than the adapter's
        // size.
        return ((RecyclerView) list.findViewById(R.id.swipe_target)).getChildCount();
    }

    private static View row(AddressListActivity list, int position) {
        return ((RecyclerView) list.findViewById(R.id.swipe_target)).getChildAt(position);
    }

    private static View areaRow(ChooseAreaActivity chooser, String name) {
        RecyclerView areas = chooser.findViewById(R.id.swipe_target);
        for (int i = 0; i < areas.getChildCount(); i++) {
            // Matches the row's name text; null means a level with that name is not on screen yet,
            // which the waits rely on.
            if (name.equals(text(areas.getChildAt(i), R.id.choose_area_item_name))) {
                return areas.getChildAt(i);
            }
        }
        return null;
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The text of view's child id, or of view itself for -1. */
    private static String text(View view, int id) {
        // -1 selects the view itself, as for the title bar's delete item.
        return ((TextView) (id == -1 ? view : view.findViewById(id))).getText().toString();
    }

    private static String error(Activity screen, int id) {
        // String.valueOf turns a missing error into the text null, so comparisons fail instead of
        // throwing.
        return String.valueOf(((TextView) screen.findViewById(id)).getError());
    }

    private static void click(Activity screen, int id) {
        RapidClickGuard.lastClickTime = 0;
        screen.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

}
