/*
 * Runs the app as from a device's launcher, inside one Robolectric test that a plain main method
 * drives and turns into exit code 0 or 1. start installs the certificate, binds services and
 * starts an ApiServer on the port of the app's configured base url; launch then follows the chain
 * of started activities for at most 20 steps, printing each screen's visible text, and draws the
 * last screen to target/start.png. The server is stopped in finally whatever launch does.
 */
package cn.drabevex.muyu.host;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.net.URI;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.junit.Test;

import backend.ApiServer;
import cn.drabevex.easyandroid.AppStatus;
import org.junit.runner.JUnitCore;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;

/**
 * The start (not a test): starts the app under Robolectric from the launcher activity that the
 * manifest names, doing the host's part only, prints which screens opened and their text, and
 * saves a PNG of the last screen under target/.
 * Run: mvn -q test-compile exec:exec@start
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

    public static void main(String[] args) {
        // JUnitCore honours the class's RunWith, so the main entry runs inside the same
        // Robolectric sandbox as a test.
        System.exit(JUnitCore.runClasses(StartApp.class).wasSuccessful() ? 0 : 1);
    }

    @Test
    public void start() throws Exception {
        Host.installSigned();
        Host.bindServices();
        // the API server stand-in, on this machine at the address the app's base_url setting names
        ApiServer server = new ApiServer().start(URI.create(AppStatus.getBaseUrl(RuntimeEnvironment.getApplication())).getPort());
        System.out.println("backend stand-in: " + server.getBaseUrl());
        try {
            launch();
        } finally {
            server.stop();
        }
    }

    private void launch() throws Exception {
        // setPackage limits the query to this app's own activities, and the first match is taken
        // as the launcher.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(RuntimeEnvironment.getApplication().getPackageName());
        List<ResolveInfo> found = RuntimeEnvironment.getApplication().getPackageManager().queryIntentActivities(launcher, 0);
        String name = found.get(0).activityInfo.name;
        System.out.println("launcher: " + name);
        Class<? extends Activity> type;
        // The manifest may name a class that is not in the build; then a note is printed and
        // nothing is launched.
        try {
            type = Class.forName(name).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            System.out.println("the launcher class is not in the build yet (see README)");
            return;
        }
        // The launcher intent is retargeted to the class, so the activity still sees the MAIN
        // action and LAUNCHER category.
        ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, launcher.setClassName(RuntimeEnvironment.getApplication(), name));
        Activity activity = controller.setup().get();
        Activity last = activity;
        // Each step prints the current screen, advances the main looper clock by one second so
        // delayed posts run, then follows the next started activity that names a component; a
        // finishing screen that started nothing ends the loop, and a screen that does neither is
        // printed again until step 20.
        for (int step = 0; step < 20; step++) {
            report(last);
            Shadows.shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
            Intent next = Shadows.shadowOf(last).getNextStartedActivity();
            if (next != null && next.getComponent() != null) {
                // Intents with only an action and no component are passed over, since they name no
                // class to build.
                last = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
            } else if (last.isFinishing()) {
                System.out.println(last.getClass().getSimpleName() + " finished without starting another screen");
                break;
            }
        }
        screenshot(last);
    }

    private static void report(Activity activity) {
        StringBuilder text = new StringBuilder();
        collect(activity.getWindow().getDecorView(), text);
        System.out.println("screen " + activity.getClass().getName() + (activity.isFinishing() ? " (finishing)" : "") + ": " + text.toString().trim());
    }

    /**
     * Depth-first walk of the view tree: a view that is not VISIBLE hides its whole subtree, and
     * each TextView with text, subclasses such as buttons and edit fields included, adds it in
     * brackets.
     */
    private static void collect(View view, StringBuilder out) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append('[').append(((TextView) view).getText()).append("] ");
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                collect(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }

    private static void screenshot(Activity activity) throws Exception {
        View root = activity.getWindow().getDecorView();
        // The decor view is measured and laid out at exactly 720×1280 px and drawn into a bitmap
        // of the same size, since nothing else lays the window out against a screen here.
        root.measure(View.MeasureSpec.makeMeasureSpec(720, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(1280, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 720, 1280);
        Bitmap bitmap = Bitmap.createBitmap(720, 1280, Bitmap.Config.ARGB_8888);
        root.draw(new android.graphics.Canvas(bitmap));
        // The relative path resolves against the working directory.
        File file = new File("target/start.png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the quality argument of 100 has no effect.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("screenshot: " + file.getPath());
    }
}
