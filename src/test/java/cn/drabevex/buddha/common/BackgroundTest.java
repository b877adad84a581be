/*
 * Checks BackgroundUtils.applyBackground on a hand-built layout of eight views: a root view, three
 * TextViews and four ImageViews, passed as ids in that order. A built-in background name styles
 * the root with its drawable and sets the icons and text colour. A file path then replaces the
 * root background with the image decoded from that file. The activity supplies only a context and
 * resources.
 */
package cn.drabevex.buddha.common;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import cn.drabevex.buddha.common.media.BackgroundUtils;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.ui.EasySettingActivity;
import cn.drabevex.muyu.host.Host;

/** A chosen background styles the screen. */
// pure-Java graphics: the native runtime has no Linux Arm build
@GraphicsMode(GraphicsMode.Mode.LEGACY)
@RunWith(RobolectricTestRunner.class)
public class BackgroundTest {

    @Test
    public void aChosenBackgroundIsApplied() throws Exception {
        Host.bindServices();
        EasyActivity activity = Robolectric.buildActivity(EasySettingActivity.class).setup().get();
        // the views applyBackground styles: background, three texts, four footer icons
        FrameLayout screen = new FrameLayout(activity);
        // generateViewId gives each view a unique id, stored back into ids so the calls below can
        // name them.
        int[] ids = new int[8];
        for (int i = 0; i < ids.length; i++) {
            // Index 0 is the plain view, 1–3 are TextViews and 4–7 are ImageViews, matching the
            // order of the ids passed to applyBackground.
            View view = i == 0 ? new View(activity) : i < 4 ? new TextView(activity) : new ImageView(activity);
            view.setId(ids[i] = View.generateViewId());
            screen.addView(view);
        }
        BackgroundUtils.applyBackground(activity, "background_02", screen, ids[0], ids[1], ids[2], ids[3], ids[4], ids[5], ids[6], ids[7]);
        assertEquals(R.drawable.background_02, shadowOf(screen.findViewById(ids[0]).getBackground()).getCreatedFromResId());
        // ids[6], the third footer icon, gets the ic_vip_deep drawable for background_02.
        assertEquals(R.drawable.ic_vip_deep, shadowOf(((ImageView) screen.findViewById(ids[6])).getDrawable()).getCreatedFromResId());
        assertEquals(activity.getResources().getColor(R.color.text_tips_deep), ((TextView) screen.findViewById(ids[1])).getCurrentTextColor());

        // an image the user picked is loaded from its file, in place of the built-in one
        Drawable builtIn = screen.findViewById(ids[0]).getBackground();
        // An 8×8 PNG is written to the cache dir so that its width identifies it once decoded.
        File picked = new File(activity.getCacheDir(), "picked.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        BackgroundUtils.applyBackground(activity, picked.getAbsolutePath(), screen, ids[0], ids[1], ids[2], ids[3], ids[4], ids[5], ids[6], ids[7]);
        // The file loads asynchronously, so the test waits for the background object to change
        // from the built-in one.
        Host.waitFor(() -> screen.findViewById(ids[0]).getBackground() != builtIn);
        // A width of 8 shows that the drawable came from the picked file.
        assertEquals(8, ((BitmapDrawable) screen.findViewById(ids[0]).getBackground()).getBitmap().getWidth());
    }
}
