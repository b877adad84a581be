/*
 * Immutable value for one grid cell, ordinary picture or camera tile. equals compares the camera
 * flag and the path, and hashCode uses the path alone, which keeps the two consistent for hash
 * sets of selections.
 */
package cn.drabevex.easyandroid.imageselector;

import android.net.Uri;
import android.text.TextUtils;

/**
 * One picture of the selector grid: its file name, file path and MediaStore content Uri (null when
 * it has none). The camera tile is an Image too, marked by the camera flag. Two images are equal
 * when their paths are, which is how a selection kept by path is matched back to the grid.
 */
public class Image {
    private String name;
    private String path;
    private Uri uri;
    private boolean camera;

    public Image(String name, String path, Uri uri) {
        // Pictures made through this constructor are never the camera tile.
        this(name, path, uri, false);
    }

    public Image(String name, String path, Uri uri, boolean camera) {
        this.name = name;
        this.path = path;
        this.uri = uri;
        this.camera = camera;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public Uri getUri() {
        return uri;
    }

    public boolean isCamera() {
        return camera;
    }

    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (!(o instanceof Image)) {
            return false;
        }
        Image other = (Image) o;
        // The flag is compared too, so the camera tile never equals a picture even when both paths
        // are null; TextUtils.equals treats two null paths as equal.
        return camera == other.camera && TextUtils.equals(path, other.path);
    }

    @Override
    public int hashCode() {
        // Equal images always have equal paths and so equal hashes; a null path hashes to 0.
        return path == null ? 0 : path.hashCode();
    }
}
