/*
 * Value holder for one folder entry of the image selector. getImages hands out the live backing
 * list, so callers fill a folder by adding to it; there is no setter.
 */
package cn.drabevex.easyandroid.imageselector;

import java.util.ArrayList;
import java.util.List;

/**
 * One directory of pictures in the selector's folder list: its display name, its path ("" for the
 * "all" entry), the cover image and the images found in it.
 */
public class Folder {
    private String name;
    private String path;
    private Image cover;
    /**
     * Never null and starts empty; changes made through getImages change this folder.
     */
    private List<Image> images = new ArrayList<>();

    public Folder(String name, String path, Image cover) {
        this.name = name;
        this.path = path;
        this.cover = cover;
    }

    public String getName() {
        return name;
    }

    public String getPath() {
        return path;
    }

    public Image getCover() {
        return cover;
    }

    public List<Image> getImages() {
        return images;
    }
}
