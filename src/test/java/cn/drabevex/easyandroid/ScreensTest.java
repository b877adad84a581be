/*
 * Drives the framework's screens under Robolectric and checks what each hands back or shows. The
 * input form, the image picker, the video player, the banner, the title bar and the loading layout
 * are covered. Before each test, FileProvider's static root cache is cleared and a fresh
 * EasyActivity is built as the caller. The picker tests depend on an order of steps. They fill
 * MediaStoreProvider.images and register the provider, grant the permission, and start the picker
 * from the host. Then they confirm its dialog, run the EasyPermissionActivity it started, and wait
 * for the grid to fill before tapping. The taps are spaced 300 ms apart to get past the picker's
 * rapid-click guard.
 */
package cn.drabevex.easyandroid;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import androidx.core.content.FileProvider;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.exoplayer2.Player;

import java.io.File;
import java.io.RandomAccessFile;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.easypermission.EasyPermissionActivity;
import cn.drabevex.easyandroid.helper.json.JsonUtils;
import cn.drabevex.easyandroid.imageselector.ImageDetailListActivity;
import cn.drabevex.easyandroid.imageselector.ImageSelectorActivity;
import cn.drabevex.easyandroid.imageselector.ImageSelectorIntentBuilder;
import cn.drabevex.easyandroid.ui.EasyInputActivity;
import cn.drabevex.easyandroid.video.VideoPlayActivity;
import cn.drabevex.easyandroid.video.VideoPlayView;
import cn.drabevex.easyandroid.view.banner.EasyBannerLayout;
import cn.drabevex.easyandroid.view.loadinglayout.LoadingLayout;
import cn.drabevex.easyandroid.view.titlebar.TitleBar;
import cn.drabevex.muyu.host.Host;

/** The framework's screens: the input form, the image picker, the video player, the image banner, the title bar and the loading layout. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private Application app;
    /**
     * Built through its whole lifecycle in setUp; the picker tests read the intents it started,
     * and LoadingLayout uses it as its context.
     */
    private EasyActivity host;

    /** The device's MediaStore: the images table holds one JPEG row per file given to it. */
    public static class MediaStoreProvider extends ContentProvider {
        /**
         * Each picker test sets this before registering the provider; query reads it on every
         * call, so rows follow whatever array is current and an empty array gives an empty cursor.
         */
        static File[] images = {};

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
            MatrixCursor cursor = new MatrixCursor(new String[]{MediaStore.Images.Media._ID, MediaStore.Images.Media.DISPLAY_NAME,
                    MediaStore.Images.Media.DATA, MediaStore.Images.Media.DATE_ADDED, MediaStore.Images.Media.MIME_TYPE, MediaStore.Images.Media.SIZE});
            for (int i = 0; i < images.length; i++) {
                // _ID counts from 1 and DATE_ADDED drops by one per row, so each file gets a
                // distinct id and date, with earlier array entries dated later; SIZE is the file's
                // real length.
                cursor.addRow(new Object[]{i + 1, images[i].getName(), images[i].getAbsolutePath(), 1700000000 - i, "image/jpeg", images[i].length()});
            }
            return cursor;
        }

        /**
         * Returning true reports the provider as created, which Robolectric's setupContentProvider
         * needs before queries reach it.
         */
        public boolean onCreate() { return true; }
        public String getType(Uri uri) { return "image/jpeg"; }
        public Uri insert(Uri uri, ContentValues values) { return null; }
        public int delete(Uri uri, String selection, String[] selectionArgs) { return 0; }
        public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) { return 0; }
    }

    @Before
    public void setUp() throws Exception {
        dropFileProviderRoots();
        Host.bindServices();
        app = RuntimeEnvironment.getApplication();
        // With no intent extras this is just a plain caller screen, used as the source of
        // startActivityForResult.
        host = Robolectric.buildActivity(EasyActivity.class).setup().get();
    }

    /**
     * Each test's app has data dirs of its own, as in a new process on a device, but androidx's
     * FileProvider keeps the roots it read first in a static: they are dropped before and after
     * each test here, so the picker and the other classes' tests each read their own.
     */
    @After
    public void dropFileProviderRoots() throws Exception {
        // sCache is a private static of FileProvider reached by reflection; if no field of that
        // name exists, getDeclaredField throws and setUp fails for every test.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
    }

    @Test
    public void inputFormReturnsItsTextAndRefusesAnEmptyOne() {
        Intent form = new Intent(app, EasyInputActivity.class).putExtra("title", "Name").putExtra("name", "nickname");
        EasyInputActivity screen = Robolectric.buildActivity(EasyInputActivity.class, form).setup().get();
        screen.findViewById(R.id.input_submit).performClick();
        // With the value box still empty, submitting is refused and the screen stays open.
        assertFalse(screen.isFinishing());

        ((EditText) screen.findViewById(R.id.input_value)).setText("Wooden fish");
        screen.findViewById(R.id.input_submit).performClick();
        assertTrue(screen.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The result echoes the "name" extra given in the intent and returns the typed text under
        // "value".
        assertEquals("nickname", shadowOf(screen).getResultIntent().getStringExtra("name"));
        assertEquals("Wooden fish", shadowOf(screen).getResultIntent().getStringExtra("value"));
    }

    @Test
    public void pickerReturnsTheChosenImage() throws Exception {
        File photo = new File(app.getCacheDir(), "fish.jpg");
        // setLength makes a 2048-byte file without writing any content, so the file exists and its
        // size column is non-zero.
        new RandomAccessFile(photo, "rw").setLength(2048);
        MediaStoreProvider.images = new File[]{photo};
        // Registering under MediaStore.AUTHORITY routes the picker's MediaStore image queries to
        // MediaStoreProvider.
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);

        ImageSelectorIntentBuilder.create().setMaxCount(1).start(host);
        // start only records the intent on the host; the picker is built from that recorded intent
        // so that it carries the max count of 1.
        Intent picker = shadowOf(host).getNextStartedActivityForResult().intent;
        ImageSelectorActivity screen = Robolectric.buildActivity(ImageSelectorActivity.class, picker).setup().visible().get();
        RecyclerView grid = screen.findViewById(R.id.image_selector_recyclerview);
        // the app explains why it asks, then asks through its permission screen
        ShadowDialog.getLatestDialog().findViewById(R.id.easy_dialog_button_positive).performClick();
        // The permission screen is run from the intent the picker started; the grid fills only
        // after that and asynchronously, so the test waits until one child is laid out.
        Robolectric.buildActivity(EasyPermissionActivity.class, shadowOf(screen).getNextStartedActivityForResult().intent).setup();
        Host.waitFor(() -> grid.getChildCount() == 1);
        Thread.sleep(300); // the tap comes a moment after the confirm (RapidClickGuard)
        // With a max count of 1, this single tap returns the result: no confirm button is pressed
        // before RESULT_OK and the path are checked.
        grid.getChildAt(0).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        assertEquals(Arrays.asList(photo.getAbsolutePath()), ImageSelectorIntentBuilder.getResultPaths(shadowOf(screen).getResultIntent()));
    }

    @Test
    public void pickedImagesOfTheSameNameKeepTheirOwnPathsAndStayMarkedOnReopening() throws Exception {
        // Both files are named lotus.png but live in different folders; the asserted result must
        // still hold both full paths, in array order.
        File first = new File(Environment.getExternalStorageDirectory(), "DCIM/lotus.png");
        File second = new File(Environment.getExternalStorageDirectory(), "Pictures/lotus.png");
        for (File image : new File[]{first, second}) {
            image.getParentFile().mkdirs();
            new RandomAccessFile(image, "rw").setLength(2048);
        }
        MediaStoreProvider.images = new File[]{first, second};
        Robolectric.setupContentProvider(MediaStoreProvider.class, MediaStore.AUTHORITY);
        shadowOf(app).grantPermissions(Manifest.permission.READ_MEDIA_IMAGES);

        ImageSelectorIntentBuilder.create().setMaxCount(9).start(host);
        ImageSelectorActivity screen = Robolectric.buildActivity(ImageSelectorActivity.class, shadowOf(host).getNextStartedActivityForResult().intent).setup().visible().get();
        ShadowDialog.getLatestDialog().findViewById(R.id.easy_dialog_button_positive).performClick();
        Robolectric.buildActivity(EasyPermissionActivity.class, shadowOf(screen).getNextStartedActivityForResult().intent).setup();
        RecyclerView grid = screen.findViewById(R.id.image_selector_recyclerview);
        Host.waitFor(() -> grid.getChildCount() == 2);
        for (int i = 0; i < 2; i++) {
            Thread.sleep(300); // past RapidClickGuard
            grid.getChildAt(i).performClick();
        }
        Thread.sleep(300);
        ArrayList<View> done = new ArrayList<>();
        // The confirm button is found by its text, which carries 2/9 after two taps with a max
        // count of 9.
        screen.getWindow().getDecorView().findViewsWithText(done, "完成(2/9)", View.FIND_VIEWS_WITH_TEXT);
        done.get(0).performClick();
        ArrayList<String> paths = ImageSelectorIntentBuilder.getResultPaths(shadowOf(screen).getResultIntent());
        assertEquals(Arrays.asList(first.getAbsolutePath(), second.getAbsolutePath()), paths);

        // Reopening passes the returned paths back as the preselection, and the permission screen
        // is run again without a dialog click first.
        ImageSelectorIntentBuilder.create().setMaxCount(9).setSelectedPaths(paths).start(host);
        ImageSelectorActivity reopened = Robolectric.buildActivity(ImageSelectorActivity.class, shadowOf(host).getNextStartedActivityForResult().intent).setup().visible().get();
        Robolectric.buildActivity(EasyPermissionActivity.class, shadowOf(reopened).getNextStartedActivityForResult().intent).setup();
        RecyclerView regrid = reopened.findViewById(R.id.image_selector_recyclerview);
        Host.waitFor(() -> regrid.getChildCount() == 2);
        for (int i = 0; i < 2; i++) {
            // Both items show their mask, so each preselected path is marked on the item with that
            // same path, even though the two names are equal.
            assertEquals(View.VISIBLE, regrid.getChildAt(i).findViewById(R.id.image_selector_item_image_mask).getVisibility());
        }
    }

    @Test
    public void videoScreenPreparesALocalFile() throws Exception {
        File clip = new File(app.getCacheDir(), "bell.wav");
        writeWav(clip, 8000, 8000); // one second of silence
        Intent video = new Intent(app, VideoPlayActivity.class).putExtra("title", "Bell").putExtra("videoUrl", clip.getAbsolutePath()).putExtra("playWhenPrepared", "0");
        VideoPlayActivity screen = Robolectric.buildActivity(VideoPlayActivity.class, video).setup().get();
        Player player = ((VideoPlayView) screen.findViewById(R.id.video_play_view)).getPlayer();

        // 8000 samples at 8000 Hz make one second, so a duration of 1000 ms means the player has
        // parsed the file's header.
        Host.waitFor(() -> player.getDuration() == 1000); // the file's header was read
        // The player's media item uses the plain path given as videoUrl.
        assertEquals(clip.getAbsolutePath(), player.getCurrentMediaItem().localConfiguration.uri.getPath());
    }

    @Test
    public void bannerShowsItsItemsAndCyclesThroughThem() throws Exception {
        Intent detail = new Intent(app, ImageDetailListActivity.class).putExtra("image", "a.png").putExtra("list", JsonUtils.toJson(Arrays.asList("b.png", "c.png")));
        ImageDetailListActivity screen = Robolectric.buildActivity(ImageDetailListActivity.class, detail).setup().visible().get();
        EasyBannerLayout banner = screen.findViewById(R.id.image_detail_list_image_banner);
        // The single "image" extra comes first, followed by the JSON "list" in its order, making
        // three items.
        assertEquals(Arrays.asList("a.png", "b.png", "c.png"), banner.getEasyBannerAdapter().getItems());
        assertEquals(3, banner.getEasyBannerIndicatorAdapter().getItemCount());

        banner.startAutoScroll(20);
        // From position 0, three advances reach position 3, one past the last item.
        Host.waitFor(() -> banner.getEasyBannerIndicatorAdapter().getCurrentPosition() == 3); // past the last, the first again
        // Position 3 with three items maps back to 0, so the cycle wraps to the first item.
        assertEquals(0, banner.getEasyBannerAdapter().getRealPosition(3));
    }

    @Test
    public void aLightThemeDarkensTheTitleAndTheLoadingLayoutHandsOutItsImage() {
        Intent light = new Intent(app, EasyInputActivity.class).putExtra("name", "nickname").putExtra("themeColor", "#FFFFFF");
        EasyInputActivity screen = Robolectric.buildActivity(EasyInputActivity.class, light).setup().get();
        // A white theme colour makes the title text take easy_item_text instead.
        assertEquals(app.getColor(R.color.easy_item_text), ((TitleBar) screen.findViewById(R.id.titlebar)).getTitleView().getCurrentTextColor());

        View image = new LoadingLayout(host).getLoadingImageView();
        assertTrue(image instanceof ImageView);
    }

    /** A PCM WAV file of the given number of 16-bit mono samples. */
    private static void writeWav(File file, int sampleRate, int samples) throws Exception {
        try (RandomAccessFile out = new RandomAccessFile(file, "rw")) {
            // Each 16-bit mono sample takes 2 bytes, so 8000 samples give 16000 data bytes.
            int dataSize = samples * 2;
            out.writeBytes("RIFF");
            // RandomAccessFile writes big-endian but WAV fields are little-endian, hence
            // reverseBytes. The RIFF size counts everything after this field: 4 bytes of WAVE, 24
            // bytes of fmt chunk and an 8-byte data header, which is 36, plus the data.
            out.writeInt(Integer.reverseBytes(36 + dataSize));
            out.writeBytes("WAVEfmt ");
            // The fmt chunk body is 16 bytes: format, channels, rate, byte rate, block align and
            // bits per sample.
            out.writeInt(Integer.reverseBytes(16));
            // Format 1 is uncompressed PCM; the next field gives 1 channel.
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeShort(Short.reverseBytes((short) 1));
            out.writeInt(Integer.reverseBytes(sampleRate));
            // Byte rate is rate × block align, 8000 × 2 = 16000.
            out.writeInt(Integer.reverseBytes(sampleRate * 2));
            out.writeShort(Short.reverseBytes((short) 2));
            out.writeShort(Short.reverseBytes((short) 16));
            out.writeBytes("data");
            out.writeInt(Integer.reverseBytes(dataSize));
            // All-zero samples are silence.
            out.write(new byte[dataSize]);
        }
    }
}
