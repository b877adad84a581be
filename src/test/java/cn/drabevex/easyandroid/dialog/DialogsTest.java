/*
 * Exercises three of the framework's dialog fragments on an EasyActivity under Robolectric. Each
 * test builds a fragment through its chained setters, shows it on the activity, then finds the
 * shown dialog through the shadow layer and checks its views by id. The activity is built in setUp
 * after Host.bindServices, so the Application's service connection has its binder before the main
 * looper first runs. Clicks and dismissal are not checked until the main looper has been idled.
 */
package cn.drabevex.easyandroid.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import cn.drabevex.muyu.host.Host;
import org.robolectric.shadows.ShadowDialog;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.EasyActivity;

/** The framework's dialogs open on an EasyActivity and report the button pressed. */
@RunWith(RobolectricTestRunner.class)
public class DialogsTest {
    private EasyActivity activity;

    @Before
    public void setUp() {
        Host.bindServices();
        activity = Robolectric.buildActivity(EasyActivity.class).setup().get();
    }

    /**
     * Showing a dialog fragment goes through a posted transaction, so the main looper is idled
     * before asking for the latest dialog; without the idle getLatestDialog could return null or a
     * dialog from an earlier step.
     */
    private static Dialog shown() {
        shadowOf(Looper.getMainLooper()).idle();
        return ShadowDialog.getLatestDialog();
    }

    @Test
    public void alertDialogShowsItsTextAndReportsTheButton() {
        // A one-element array lets the lambdas record the button, since captured locals must be
        // effectively final; 0 matches none of the negative Dialog.BUTTON_ constants, so a
        // leftover 0 means no listener ran.
        final int[] pressed = {0};
        EasyAlertDialogFragment.newInstance().setTitle("提示").setContent("确定重置吗？")
                .setPositiveText("确定", (dialog, which) -> pressed[0] = which)
                .setNegativeText("取消", (dialog, which) -> pressed[0] = which)
                .showDialog(activity);
        Dialog dialog = shown();
        assertEquals("提示", ((TextView) dialog.findViewById(R.id.easy_dialog_title)).getText().toString());
        assertEquals("确定重置吗？", ((TextView) dialog.findViewById(R.id.easy_dialog_content)).getText().toString());
        assertEquals(View.VISIBLE, dialog.findViewById(R.id.easy_dialog_button_negative).getVisibility());

        dialog.findViewById(R.id.easy_dialog_button_negative).performClick();
        // The listener call and the dismissal may be posted; idling runs them before the button
        // code and isShowing are checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(Dialog.BUTTON_NEGATIVE, pressed[0]);
        assertFalse(dialog.isShowing());
    }

    @Test
    public void inputDialogHandsTheTypedTextToItsListener() {
        final String[] typed = {null};
        EasyInputDialogFragment.newInstance().setTitle("昵称")
                .setPositiveText("保存", (fragment, editText) -> typed[0] = editText.getText().toString())
                .showDialog(activity);
        Dialog dialog = shown();
        EditText edit = dialog.findViewById(R.id.easy_dialog_edit);
        edit.setText("小沙弥");
        dialog.findViewById(R.id.easy_dialog_button_positive).performClick();
        // The positive listener receives the fragment and its EditText, so the text is read at
        // click time and must be set before the click.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("小沙弥", typed[0]);
    }

    @Test
    public void loadingDialogShowsItsTextUntilDismissed() {
        LoadingDialogFragment.newInstance().setText("加载中").showDialog(activity);
        Dialog dialog = shown();
        assertTrue(dialog.isShowing());
        assertEquals("加载中", ((TextView) dialog.findViewById(R.id.loading_dialog_text)).getText().toString());
        // dismissDialog is static and takes only the activity, so the dialog is closed without a
        // reference to the fragment; idling lets the dismissal finish.
        AppCompatBaseDialogFragment.dismissDialog(activity);
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }
}
