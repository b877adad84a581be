/*
 * Lets the user choose images and returns their absolute file paths to the caller as a string list
 * under KEY_RESULT. onCreate reads the launch extras and picks one of two modes. In pick mode no
 * layout is inflated, and loadData hands the choice to the system image picker. Otherwise loadData
 * asks for storage permission, and loadImages then runs a MediaStore query whose rows fill a
 * three-column image grid and a list of folders grouped by parent directory. ImageSelectorAdapter
 * owns the list of selected paths, which updateDoneButton and the returnSelectedImages methods
 * read. Camera shots are written to cameraFile, which survives recreation through the saved state
 * and comes back through onActivityResult.
 */
package cn.drabevex.easyandroid.imageselector;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.text.style.RelativeSizeSpan;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.loader.app.LoaderManager;
import androidx.loader.content.CursorLoader;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.bind.ViewBinder;
import cn.drabevex.easyandroid.storage.PathUtils;
import cn.drabevex.easyandroid.easypermission.PermissionHelper;
import cn.drabevex.easyandroid.helper.AppLog;
import cn.drabevex.easyandroid.helper.ExtrasReader;
import cn.drabevex.easyandroid.helper.RapidClickGuard;
import cn.drabevex.easyandroid.helper.ToastUtils;
import cn.drabevex.easyandroid.helper.text.EmptyCharSequence;
import cn.drabevex.easyandroid.helper.cache.CacheUtils;
import cn.drabevex.easyandroid.helper.file.UriUtils;
import cn.drabevex.easyandroid.helper.image.ImageLoader;
import cn.drabevex.easyandroid.location.PackageUtils;
import cn.drabevex.easyandroid.util.res.DimenUtils;
import cn.drabevex.easyandroid.view.loadinglayout.LoadingLayout;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.CommonAdapter;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.MultiItemTypeAdapter;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.ViewHolder;
import cn.drabevex.easyandroid.view.recyclerview.baseadapter.delegate.ItemViewDelegate;
import cn.drabevex.easyandroid.view.titlebar.TitleBar;

import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ImageSelectorActivity extends EasyActivity {

    /**
     * Request codes for activities this screen starts itself, so that onActivityResult can tell a
     * camera shot from a system-picker result.
     */
    public static final int REQUEST_CAMERA = 10042;
    public static final int REQUEST_PICK = 10043;

    /**
     * Extra keys shared with ImageSelectorIntentBuilder. KEY_PICK is ignored whenever
     * KEY_MAX_COUNT is above 1.
     */
    public static final String KEY_PICK = "EXTRA_PICK";
    public static final String KEY_SHOW_CAMERA = "EXTRA_SHOW_CAMERA";
    public static final String KEY_MAX_COUNT = "EXTRA_MAX_COUNT";
    public static final String KEY_SELECTED_LIST = "EXTRA_SELECTED_LIST";
    public static final String KEY_RESULT = "EXTRA_RESULT";

    private LoadingLayout loadingLayout;
    private boolean pickMode;
    private boolean showCamera;
    private int maxCount;
    /**
     * Temporary JPEG that the camera app writes into. It is set in takePhoto, saved in
     * onSaveInstanceState, and restored in onCreate, so the path is still known if the activity is
     * recreated while the camera is open.
     */
    private File cameraFile = null;
    private RecyclerView imageList;
    private FrameLayout folderLayout;
    private RecyclerView folderList;
    private TitleBar titleBar;
    private ImageSelectorAdapter imageAdapter;
    private FolderAdapter folderAdapter;
    private TextView doneButton;

    /**
     * Shows the progress view and then starts loader 0. If a loader with that id already exists,
     * LoaderManager reuses it instead of querying again.
     */
    public void loadImages() {
        loadingLayout.showProgress("");
        //加载所有图片
        getSupportLoaderManager().initLoader(0, null, new LoaderManager.LoaderCallbacks<Cursor>() {
            // Linear search for a folder whose path matches exactly. It returns null when the list
            // is null or nothing matches.
            private Folder findFolder(ArrayList<Folder> folders, String path) {
                if (folders != null) {
                    for (Folder item : folders) {
                        if (TextUtils.equals(item.getPath(), path)) {
                            return item;
                        }
                    }
                }
                return null;
            }

            @Override
            public androidx.loader.content.Loader<Cursor> onCreateLoader(int i, Bundle bundle) {
                //扫描条件
                String[] projection = {
                        MediaStore.Images.Media._ID,
                        MediaStore.Images.Media.DISPLAY_NAME,
                        MediaStore.Images.Media.DATA,
                        MediaStore.Images.Media.DATE_ADDED,
                        MediaStore.Images.Media.MIME_TYPE,
                        MediaStore.Images.Media.SIZE
                };
                // The two placeholders are bound in order to the JPEG and PNG MIME types in
                // selectionArgs.
                String selection = MediaStore.Images.Media.SIZE + " >0 AND "
                        + MediaStore.Images.Media.MIME_TYPE + " =? "
                        + "OR " + MediaStore.Images.Media.MIME_TYPE + " =? ";

                String[] selectionArgs = {
                        "image/jpeg",
                        "image/png"
                };
                // Rows come newest first, so the first image kept for a folder becomes that
                // folder's cover.
                String sortOrder = MediaStore.Images.Media.DATE_ADDED + " DESC";
                CursorLoader cursorLoader = new CursorLoader(activity, MediaStore.Images.Media.EXTERNAL_CONTENT_URI, projection, selection, selectionArgs, sortOrder);
                return cursorLoader;
            }

            @Override
            public void onLoadFinished(androidx.loader.content.Loader<Cursor> loader, Cursor cursor) {
                // The progress view is hidden before the null check, so a null cursor leaves an
                // empty screen rather than a spinner.
                loadingLayout.hide();
                if (cursor == null) {
                    return;
                }
                ArrayList<Image> allImages = new ArrayList<>();
                ArrayList<Folder> allFolders = new ArrayList<>();
                // With zero rows neither adapter is touched, so the grid stays empty and has no
                // camera tile.
                if (cursor.getCount() > 0) {
                    cursor.moveToFirst();
                    do {
                        String fileName = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DISPLAY_NAME));
                        String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
                        // dateTime actually holds the row's _ID, not a date. It is appended to the
                        // content URI below to build a per-image content URI.
                        String dateTime = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media._ID));
                        // Rows are dropped when the path is empty, when no file exists at the
                        // path, or when the path lies under that storage prefix. Dropped rows are
                        // also left out of the folder grouping.
                        if (TextUtils.isEmpty(path) || !new File(path).exists() || path.startsWith("/storage/emulated/999/")) {
                            continue;
                        }
                        // An Image is made only when the display name is non-empty. When the name
                        // is empty, image stays null, but the row's folder is still recorded, with
                        // a null cover if the row is the folder's first.
                        Image image = null;
                        if (!TextUtils.isEmpty(fileName)) {
                            Uri uri = Uri.withAppendedPath(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "" + dateTime);
                            image = new Image(fileName, path, uri);
                            allImages.add(image);
                        }
                        // Groups by parent directory. For example, rows /a/x.jpg, /b/y.png and
                        // /a/z.jpg give the folders [All, a(x, z), b(y)].
                        if (new File(path).getParentFile() != null && new File(path).getParentFile().exists()) {
                            path = new File(path).getParentFile().getAbsolutePath();
                            Folder folder = findFolder(allFolders, path);
                            if (folder == null) {
                                folder = new Folder(new File(path).getName(), path, image);
                                // When the first real folder is created, an "all" entry with an
                                // empty path is inserted ahead of it at index 0. It shares that
                                // first image as its cover. FolderAdapter treats index 0 as this
                                // entry.
                                if (allFolders.size() <= 0) {
                                    allFolders.add(new Folder(getString(R.string.image_selector_folder_all), "", image));
                                }
                                allFolders.add(folder);
                            }
                            if (image != null) {
                                folder.getImages().add(image);
                            }
                        }
                    } while (cursor.moveToNext());
                    // The camera tile is added before the images, so when it is shown it sits at
                    // position 0 and the images start at position 1.
                    imageAdapter.addCameraItem();
                    imageAdapter.addItems(allImages);
                    folderAdapter.setItems(allFolders);
                }
            }

            @Override
            public void onLoaderReset(androidx.loader.content.Loader<Cursor> loader) {

            }
        });
    }

    /**
     * Maps each selected path to a URI and back to a File through PathUtils. Paths that resolve to
     * null are dropped, so the result list can be shorter than the selection.
     */
    public void returnSelectedImages() {
        Intent intent = new Intent();
        ArrayList<String> paths = new ArrayList<>();
        for (String path : imageAdapter.getSelectedPaths()) {
            File file = PathUtils.getFileFromUri(activity, UriUtils.getUri(activity, new File(path)));
            if (file != null) {
                paths.add(file.getAbsolutePath());
            }
        }
        intent.putStringArrayListExtra(KEY_RESULT, paths);
        setResult(RESULT_OK, intent);
        finishWithTransition(R.anim.easy_hold, R.anim.easy_fade_out);
    }

    /**
     * Wraps a single path in a list under the same key as multi-select, so callers read both cases
     * with getResultPaths.
     */
    public void returnImagePath(String path) {
        Intent intent = new Intent();
        ArrayList<String> paths = new ArrayList<>();
        paths.add(path);
        intent.putStringArrayListExtra(KEY_RESULT, paths);
        setResult(RESULT_OK, intent);
        finishWithTransition(R.anim.easy_hold, R.anim.easy_fade_out);
    }

    /**
     * hasPhotoButton is passed as the rationale flag. Once permission is granted, the capture
     * intent is sent only if some app can handle it, and only after a temporary file exists in the
     * cache directory to receive the photo.
     */
    public void takePhoto(boolean hasPhotoButton) {
        PermissionHelper.withActivity(activity)
                .setPermissions(Manifest.permission.CAMERA)
                .setShowRationale(hasPhotoButton)
                .setRationaleMessageRes(R.string.easypermission_camera)
                .setSettingsMessageRes(R.string.easypermission_camera)
                .request(new PermissionHelper.PermissionListener() {
                    @Override
                    public void onPermissionGranted(int requestCode, String[] grantPermissions) {
                        // You can use the API that requires the permission.
                        Intent getImageByCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                        if (getImageByCamera.resolveActivity(getPackageManager()) != null) {
                            try {
                                File cachePath = new File(CacheUtils.getCachePath(activity));
                                // A failure here is only logged. The existence check that follows
                                // is what stops the capture.
                                cameraFile = File.createTempFile("IMG_", ".jpg", cachePath);
                            } catch (IOException ex) {
                                AppLog.logError(ex, ex.getMessage());
                            }
                            if (cameraFile == null || !cameraFile.exists()) {
                                ToastUtils.showToast(activity, R.string.image_selector_error_image_not_exist);
                                return;
                            }
                            // EXTRA_OUTPUT makes the camera app save the full-size image to
                            // cameraFile. The result then comes back as REQUEST_CAMERA with no
                            // image data in the intent.
                            getImageByCamera.putExtra(MediaStore.EXTRA_OUTPUT, UriUtils.getUri(activity, cameraFile));
                            startActivityForResult(getImageByCamera, REQUEST_CAMERA);
                        } else {
                            ToastUtils.showToast(activity, R.string.image_selector_msg_no_camera);
                        }
                    }

                    @Override
                    public void onPermissionDenied(int requestCode, String[] deniedPermissions) {
                        ToastUtils.showToast(activity, R.string.image_selector_permission_camera);
                    }
                });
    }

    public void checkStoragePermission(boolean hasPhotoButton) {
        // API 33 and above split media reads into per-type permissions, so those versions ask for
        // READ_MEDIA_IMAGES and older ones ask for READ_EXTERNAL_STORAGE.
        String permission = Build.VERSION.SDK_INT >= 33 ? Manifest.permission.READ_MEDIA_IMAGES : Manifest.permission.READ_EXTERNAL_STORAGE;
        PermissionHelper.withActivity(activity)
                .setPermissions(permission)
                .setShowRationale(hasPhotoButton)
                .setRationaleMessageRes(R.string.easypermission_read_external_storage)
                .setSettingsMessageRes(R.string.easypermission_read_external_storage)
                .request(new PermissionHelper.PermissionListener() {
                    @Override
                    public void onPermissionGranted(int requestCode, String[] grantPermissions) {
                        // You can use the API that requires the permission.
                        loadingLayout.hide();
                        // loadImages shows the progress view again right after the hide above.
                        loadImages();
                    }

                    @Override
                    public void onPermissionDenied(int requestCode, String[] deniedPermissions) {
                        // On denial the loading view shows the permission message with a
                        // white-text button. The button asks again, with the rationale turned off.
                        ViewBinder.setChildTextColor(loadingLayout.showTextWithListener(
                                getString(R.string.easypermission_read_external_storage),
                                new View.OnClickListener() {
                                    @Override
                                    public void onClick(View v) {
                                        checkStoragePermission(false);
                                    }
                                }), R.id.loading_button, R.color.white);
                    }
                });
    }

    /**
     * Returns early when there is no done button, which is the case in single-select mode and in
     * pick mode. The button is enabled only while at least one path is selected.
     */
    public void updateDoneButton() {
        if (doneButton == null) {
            return;
        }
        int selectedCound = 0;
        if (imageAdapter != null && imageAdapter.getSelectedPaths().size() > 0) {
            doneButton.setEnabled(true);
            selectedCound = imageAdapter.getSelectedPaths().size();
        } else {
            doneButton.setEnabled(false);
        }
        // The format string receives the done label, the selected count and the maximum. For
        // example, with 2 of 9 selected the arguments are the label, "2" and "9".
        ViewBinder.setTextAndColor(doneButton, Color.WHITE, getString(R.string.image_selector_action_button_string, getString(R.string.image_selector_action_done), "" + selectedCound, "" + imageAdapter.getMaxCount()));
    }

    @Override
    @SuppressLint("IntentReset")
    public void loadData() {
        if (pickMode) {
            if (Build.VERSION.SDK_INT >= 33) {
                startActivityForResult(new Intent(MediaStore.ACTION_PICK_IMAGES, MediaStore.Video.Media.EXTERNAL_CONTENT_URI).setType("image/*"), REQUEST_PICK);
            } else {
                startActivityForResult(new Intent(Intent.ACTION_PICK, MediaStore.Video.Media.EXTERNAL_CONTENT_URI).setType("image/*"), REQUEST_PICK);
            }
        } else {
            checkStoragePermission(true);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // In multi-select mode the new photo goes in at position 1, right after the camera tile
        // (the only way to start the camera), and is selected at once. The camera tile refuses to
        // launch when the limit is already reached, so this selection cannot exceed maxCount.
        if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK) {
            if (cameraFile != null && cameraFile.exists()) {
                if (imageAdapter != null && imageAdapter.getMaxCount() > 1) {
                    Image image = new Image(cameraFile.getName(), cameraFile.getAbsolutePath(), UriUtils.getUri(activity, cameraFile));
                    imageAdapter.insertItem(1, image);
                    imageAdapter.toggleSelection(image, 1);
                } else {
                    // In single-select mode a photo is the final answer and is returned straight
                    // away.
                    returnImagePath(cameraFile.getAbsolutePath());
                }
            }
        }
        // Every picker outcome finishes this transparent activity. When the user cancels or the
        // URI cannot be resolved to a file, no result is set, so the caller receives
        // RESULT_CANCELED.
        if (requestCode == REQUEST_PICK) {
            File file = resultCode == RESULT_OK && data != null ? PathUtils.getFileFromUri(activity, data.getData()) : null;
            if (file != null) {
                returnImagePath(file.getAbsolutePath());
            } else {
                finishWithTransition(R.anim.easy_hold, R.anim.easy_fade_out);
            }
        }
    }

    @Override
    protected void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only a non-null path is stored. The same key is read back in onCreate.
        if (cameraFile != null) {
            outState.putString("cameraFile", cameraFile.getAbsolutePath());
        }
    }

    @Override
    public void onBackPressed() {
        // Back first closes an open folder panel, and leaves the screen only when the panel is
        // already hidden.
        if (folderLayout.getVisibility() == View.VISIBLE) {
            folderLayout.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.easy_push_top_out));
            folderLayout.setVisibility(View.GONE);
        } else {
            super.onBackPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Without the extras the defaults are: grid mode, no camera tile, and a single selection.
        this.pickMode = ExtrasReader.getBooleanFromIntent(getIntent(), KEY_PICK, false);
        this.showCamera = ExtrasReader.getBooleanFromIntent(getIntent(), KEY_SHOW_CAMERA, false);
        this.maxCount = ExtrasReader.getIntFromIntent(getIntent(), KEY_MAX_COUNT, 1);
        // cameraFile is restored before anything else, so a camera result that arrives after
        // recreation still finds the file.
        if (savedInstanceState != null && savedInstanceState.getString("cameraFile") != null) {
            cameraFile = new File(savedInstanceState.getString("cameraFile"));
        }
        // The system picker is used here only for a single image, so asking for more than one
        // forces grid mode.
        if (maxCount > 1) {
            pickMode = false;
        }
        if (this.pickMode) {
            // The translucent theme must be applied before super.onCreate. This branch then
            // returns without a layout, so the view fields stay null in pick mode.
            setTheme(R.style.EasyAndroid_NoActionBar_Translucent);
            super.onCreate(savedInstanceState);
            return;
        }
        super.onCreate(savedInstanceState);
        setContentView(R.layout.image_selector_activity);
        // A preselection is honored only in multi-select mode. The adapter keeps and modifies this
        // list as its live selection.
        List<String> selectedAglums = new ArrayList<>();
        if (maxCount > 1) {
            if (ExtrasReader.hasIntentExtra(getIntent(), KEY_SELECTED_LIST)) {
                selectedAglums = ExtrasReader.getStringListFromIntent(getIntent(), KEY_SELECTED_LIST, new ArrayList<>());
            }
        }

        titleBar = ViewBinder.findView(self, R.id.titlebar);
        // The title starts as the "all" folder's name followed by a down arrow at 70% size.
        // Tapping the title toggles the folder panel with a slide animation.
        titleBar.setTitle(new EmptyCharSequence(getString(R.string.image_selector_folder_all))
                .append(" ▼", new RelativeSizeSpan(0.7f)));
        titleBar.addLeftItem(new TitleBar.BackItem(activity));
        titleBar.getTitleView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Ignores taps that come too quickly after the last one, so a double tap cannot
                // start two animations.
                if (RapidClickGuard.isRapidClick()) {
                    return;
                }
                if (folderLayout.getVisibility() == View.VISIBLE) {
                    folderLayout.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.easy_push_top_out));
                    folderLayout.setVisibility(View.GONE);
                } else {
                    folderLayout.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.easy_push_top_in));
                    folderLayout.setVisibility(View.VISIBLE);
                }
            }
        });
        // The camera tile is offered only when camera permission is already granted, even if the
        // caller asked for it.
        if (!PackageUtils.hasPermissions(activity, Manifest.permission.CAMERA)) {
            showCamera = false;
        }
        loadingLayout = ViewBinder.findView(self, R.id.loading_layout);
        loadingLayout.setBackgroundColor(Color.parseColor("#000000"));
        imageAdapter = new ImageSelectorAdapter(activity, showCamera, maxCount, selectedAglums);
        imageList = ViewBinder.findView(self, R.id.image_selector_recyclerview);
        // Three-column grid. Tiles are cropped square-ish and given rounded corners by
        // ImageItemDelegate.
        imageList.setLayoutManager(new GridLayoutManager(activity, 3));
        imageList.setAdapter(imageAdapter);

        folderLayout = ViewBinder.findView(self, R.id.image_selector_folder_layout);
        // A tap on the panel's own area outside any folder row closes the panel.
        folderLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                folderLayout.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.easy_push_top_out));
                folderLayout.setVisibility(View.GONE);
            }
        });
        folderAdapter = new FolderAdapter(activity);
        folderList = ViewBinder.findView(self, R.id.image_selector_folder_recyclerview);
        folderList.setLayoutManager(new LinearLayoutManager(activity));
        folderList.setAdapter(folderAdapter);

        if (maxCount > 1) {
            // The placeholder text "1" is replaced at once by updateDoneButton. Pressing the
            // button with nothing selected cancels instead of returning an empty list.
            doneButton = (TextView) titleBar.addRightItem(new TitleBar.BaseItem("1") {
                @Override
                public void onItemClick(View item) {
                    if (imageAdapter.getSelectedPaths() == null || imageAdapter.getSelectedPaths().size() <= 0) {
                        setResult(RESULT_CANCELED);
                        finish();
                    } else {
                        returnSelectedImages();
                    }
                }
            });
            updateDoneButton();
        }
    }

    /**
     * Grid adapter holding camera-tile and image items. Each item is routed to one of the two
     * delegates by its camera flag, and selectedPaths is the single source of truth for what is
     * checked.
     */
    public class ImageSelectorAdapter extends MultiItemTypeAdapter<Image> {
        boolean showCamera;
        int maxCount;
        List<String> selectedPaths;

        public ImageSelectorAdapter(@NonNull EasyActivity context, boolean showCamera, int maxCount, List<String> selectedPaths) {
            super(context);
            this.showCamera = showCamera;
            this.maxCount = maxCount;
            this.selectedPaths = selectedPaths;
            addDefaultViewDelegate(new CameraItemDelegate());
            addDefaultViewDelegate(new ImageItemDelegate());
        }

        public int getMaxCount() {
            return maxCount;
        }

        public List<String> getSelectedPaths() {
            return selectedPaths;
        }

        public boolean isShowCamera() {
            return this.showCamera;
        }

        /**
         * Adds the path if absent and removes it if present, with no check against the limit;
         * callers enforce the limit. It then refreshes the row and the done button.
         */
        public void toggleSelection(final Image item, final int position) {
            if (getSelectedPaths().contains(item.getPath())) {
                getSelectedPaths().remove(item.getPath());
            } else {
                getSelectedPaths().add(item.getPath());
            }
            notifyItemChanged(position);

            ImageSelectorActivity.this.updateDoneButton();
        }

        /**
         * The camera tile is a flagged placeholder Image with an empty name and path and a null
         * URI. Nothing is added when the camera is hidden.
         */
        public void addCameraItem() {
            if (isShowCamera()) {
                Image image = new Image("", "", null, true);
                setSingleItem(image);
            }
        }

        @SuppressLint("NotifyDataSetChanged")
        public void restoreSelection(ArrayList<String> selectedList) {
            for (int i = 0; selectedList != null && i < selectedList.size(); i++) {
                if (getItems() != null && getItems().contains(new Image("", selectedList.get(i), null))) {
                    getSelectedPaths().add(selectedList.get(i));
                }
            }
            this.notifyDataSetChanged();
        }

        public class CameraItemDelegate implements ItemViewDelegate<Image> {

            @Override
            public int getItemViewLayoutId() {
                return R.layout.image_selector_item_camera;
            }

            @Override
            public boolean isForViewType(Image item, int position) {
                return item.isCamera();
            }

            @Override
            public void convert(final ViewHolder holder, final Image image, final int position) {
                if (image != null) {
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (RapidClickGuard.isRapidClick()) {
                                return;
                            }
                            // At the limit a toast shows the maximum instead of opening the
                            // camera, which keeps the automatic selection of the new photo within
                            // bounds.
                            if (maxCount == getSelectedPaths().size()) {
                                ToastUtils.showToast(activity, String.format(activity.getString(R.string.image_selector_msg_amount_limit), maxCount + ""));
                            } else {
                                ImageSelectorActivity.this.takePhoto(true);
                            }
                        }
                    });
                }
            }
        }

        public class ImageItemDelegate implements ItemViewDelegate<Image> {

            @Override
            public int getItemViewLayoutId() {
                return R.layout.image_selector_item_image;
            }

            @Override
            public boolean isForViewType(Image item, int position) {
                return !item.isCamera();
            }

            @Override
            public void convert(final ViewHolder holder, final Image image, final int position) {
                if (image != null) {
                    // Loads the content URI when there is one, and otherwise builds a URI from the
                    // file path. The image is center-cropped and its corners rounded by 10dp.
                    ImageLoader.with(activity).load(image.getUri() != null ? image.getUri() : UriUtils.getUri(activity, new File(image.getPath())))
                            .transform(new CenterCrop(), new RoundedCorners(DimenUtils.dpToPx(activity, 10.0F)))
                            .into((ImageView) holder.getView(R.id.image_selector_item_image_image));
                    // The checkbox is shown only in multi-select mode. The mask and checkbox icon
                    // both follow the current selection.
                    holder.setVisibility(R.id.image_selector_item_image_checkmark, getMaxCount() > 1 ? View.VISIBLE : View.GONE);
                    holder.setVisibility(R.id.image_selector_item_image_mask, getSelectedPaths().contains(image.getPath()) ? View.VISIBLE : View.GONE);
                    holder.setImageResource(R.id.image_selector_item_image_checkmark, getSelectedPaths().contains(image.getPath()) ? R.drawable.ic_checkbox_checked : R.drawable.ic_checkbox_normal);
                    holder.itemView.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            if (RapidClickGuard.isRapidClick()) {
                                return;
                            }
                            // In single-select mode a tap returns that image at once.
                            if (getMaxCount() <= 1) {
                                ImageSelectorActivity.this.returnImagePath(image.getPath());
                            } else {
                                // At the limit only deselection is allowed. For example, with
                                // maxCount 3 and 3 selected, tapping an unselected tile shows the
                                // toast, while tapping a selected one removes it.
                                if (maxCount == getSelectedPaths().size() && !getSelectedPaths().contains(image.getPath())) {
                                    ToastUtils.showToast(activity, String.format(activity.getString(R.string.image_selector_msg_amount_limit), maxCount + ""));
                                } else {
                                    toggleSelection(image, position);
                                }
                            }
                        }
                    });
                }
            }
        }
    }

    /**
     * Folder list for the drop-down panel. Row 0 is the "all" entry, and selectedFolderIndex marks
     * which row's indicator is visible.
     */
    class FolderAdapter extends CommonAdapter<Folder> {

        public FolderAdapter(EasyActivity context) {
            super(context, R.layout.image_selector_folder_item);
        }

        private int selectedFolderIndex = 0;

        @Override
        public void convert(ViewHolder holder, Folder folder, int position) {
            if (folder == null) {
                return;
            }
            holder.setTextFormatted(R.id.image_selector_folder_item_name, folder.getName());
            // The count is hidden for the "all" row. Other rows show their image count, or "*"
            // when the folder has no image list.
            holder.setVisibility(R.id.image_selector_folder_item_size, position == 0 ? View.GONE : View.VISIBLE);
            holder.setVisibility(R.id.image_selector_folder_item_indicator, position == selectedFolderIndex ? View.VISIBLE : View.INVISIBLE);
            if (folder.getImages() != null) {
                holder.setTextFormatted(R.id.image_selector_folder_item_size, folder.getImages().size() + activity.getString(R.string.image_selector_photo_unit));
            } else {
                holder.setTextFormatted(R.id.image_selector_folder_item_size, "*" + activity.getString(R.string.image_selector_photo_unit));
            }
            if (folder.getCover() != null) {
                ImageLoader.with(activity).load(folder.getCover().getUri() != null ? folder.getCover().getUri() : UriUtils.getUri(activity, new File(folder.getCover().getPath())))
                        .transform(new CenterCrop(), new RoundedCorners(DimenUtils.dpToPx(activity, 10.0F)))
                        .into((ImageView) holder.getView(R.id.image_selector_folder_item_cover));
            }
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (RapidClickGuard.isRapidClick()) {
                        return;
                    }
                    // Both the old row and the new row are refreshed, so the indicator moves.
                    int lastIndex = selectedFolderIndex;
                    selectedFolderIndex = position;
                    notifyItemChanged(lastIndex);
                    notifyItemChanged(position);
                    // The "all" view is rebuilt by joining every folder's images in list order.
                    // The grid is then grouped folder by folder, not in the newest-first order of
                    // the first load. Either way the selection is kept, because selectedPaths is
                    // separate from the items.
                    if (position == 0) {
                        imageAdapter.clear();
                        imageAdapter.addCameraItem();
                        List<Image> images = new ArrayList<>();
                        for (int i = 0; i < getItems().size(); i++) {
                            images.addAll(getItem(i).getImages());
                        }
                        imageAdapter.addItems(images);
                    } else {
                        imageAdapter.clear();
                        imageAdapter.addCameraItem();
                        imageAdapter.addItems(folder.getImages());
                    }
                    // The title shows the chosen folder's name with the same small down arrow, and
                    // the panel closes.
                    titleBar.setTitle(new EmptyCharSequence(folder.getName()).append(" ▼", new RelativeSizeSpan(0.7f)));
                    folderLayout.startAnimation(AnimationUtils.loadAnimation(activity, R.anim.easy_push_top_out));
                    folderLayout.setVisibility(View.GONE);
                }
            });
        }
    }
}
