/*
 * Tests BackgroundAdapter in a RecyclerView on a three-column grid, with a callback that records
 * the last chosen value in a one-element array. Cells are read by forcing measure and layout so
 * that view holders exist, and then their item_background is clicked. Unlocks are stored through
 * AudioSettings, and a picked image goes through handleImageResult, after which a new adapter
 * lists it just before the add entry.
 */
package cn.drabevex.buddha.common.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.view.View;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import cn.drabevex.buddha.common.R;
import cn.drabevex.buddha.common.media.AudioSettings;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.imageselector.ImageSelectorActivity;
import cn.drabevex.muyu.host.Host;

/** The background grid: free and unlocked backgrounds are chosen, locked ones ask, a picked image is kept. */
@GraphicsMode(GraphicsMode.Mode.LEGACY)
@RunWith(RobolectricTestRunner.class)
public class BackgroundAdapterTest {

    @Test
    public void aBackgroundChosenInTheGridIsSelectedAndAPickedImageKept() throws Exception {
        Host.bindServices();
        EasyActivity activity = Robolectric.buildActivity(EasyActivity.class).setup().get();
        // A one-element array lets the lambda write the chosen value, because a local captured by
        // a lambda must be effectively final.
        String[] chosen = {""};
        // The grid starts with background_default selected.
        BackgroundAdapter adapter = new BackgroundAdapter(activity, "background_default", value -> chosen[0] = value);
        RecyclerView grid = new RecyclerView(activity);
        grid.setLayoutManager(new GridLayoutManager(activity, 3));
        grid.setAdapter(adapter);
        activity.setContentView(grid);
        View cell1 = cell(grid, 1);
        cell1.findViewById(R.id.item_background).performClick();
        // Cell 1 is free, so a click reports its name at once.
        assertEquals("background_01", chosen[0]);

        View cell2 = cell(grid, 2);
        // Cell 2 shows a lock; tapping it opens a dialog and leaves the choice at background_01.
        assertEquals(View.VISIBLE, cell2.findViewById(R.id.image_lock).getVisibility());
        cell2.findViewById(R.id.item_background).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertEquals("background_01", chosen[0]);

        // an unlock is kept: the cell opens without asking
        AudioSettings.addUnlockedBackground(activity, "background_02");
        // notifyDataSetChanged rebinds the cells, so cell 2's lock now reflects the stored unlock.
        adapter.notifyDataSetChanged();
        cell2 = cell(grid, 2);
        assertEquals(View.GONE, cell2.findViewById(R.id.image_lock).getVisibility());
        cell2.findViewById(R.id.item_background).performClick();
        assertEquals("background_02", chosen[0]);

        // an image picked from the gallery is copied into the app and kept in the grid
        File picked = new File(activity.getCacheDir(), "photo.png");
        try (FileOutputStream out = new FileOutputStream(picked)) {
            Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        Intent data = new Intent().putStringArrayListExtra(ImageSelectorActivity.KEY_RESULT, new ArrayList<>(Collections.singletonList(picked.getAbsolutePath())));
        // handleImageResult returns the path of the copy it keeps; the copy has a new path, so it
        // is matched by extension and file size.
        String kept = adapter.handleImageResult(10041, Activity.RESULT_OK, data);
        assertTrue(kept.endsWith(".png") && new File(kept).length() == picked.length());
        // A new adapter started with the kept path lists it at index 5, just before BACKGROUND_ADD
        // at 6.
        BackgroundAdapter reopened = new BackgroundAdapter(activity, kept, value -> chosen[0] = value);
        assertEquals(kept, reopened.getItems().get(5));
        assertEquals(BackgroundAdapter.BACKGROUND_ADD, reopened.getItems().get(6));
    }

    private static View cell(RecyclerView grid, int position) {
        // Without an explicit measure and layout the RecyclerView creates no view holders, and
        // findViewHolderForAdapterPosition would return null.
        grid.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
        grid.layout(0, 0, 480, 2000);
        return grid.findViewHolderForAdapterPosition(position).itemView;
    }
}
