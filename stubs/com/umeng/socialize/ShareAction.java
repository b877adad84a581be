// Stand-in for Umeng share (com.umeng.socialize, not served). No platform SDK is here, so a share
// hands on to the system share (an Intent.ACTION_SEND chooser), and the share board, which the
// system chooser replaces, reports the pick of the system share (SHARE_MEDIA.MORE).
package com.umeng.socialize;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.text.TextUtils;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.BaseMediaObject;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMMin;
import com.umeng.socialize.media.UMWeb;
import com.umeng.socialize.shareboard.ShareBoardConfig;
import com.umeng.socialize.shareboard.SnsPlatform;
import com.umeng.socialize.utils.ShareBoardlistener;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class ShareAction {
    private final Activity activity;
    private SHARE_MEDIA platform = SHARE_MEDIA.MORE;
    private final List<SHARE_MEDIA> displayList = new ArrayList<>();
    private final List<String[]> buttons = new ArrayList<>();
    private ShareBoardlistener boardListener;
    private UMShareListener listener;
    private String text;
    private BaseMediaObject media;

    public ShareAction(Activity activity) {
        this.activity = activity;
    }

    public ShareAction setDisplayList(SHARE_MEDIA... platforms) {
        displayList.clear();
        displayList.addAll(Arrays.asList(platforms));
        return this;
    }

    public ShareAction addButton(String showWord, String keyword, String icon, String grayIcon) {
        buttons.add(new String[]{showWord, keyword, icon, grayIcon});
        return this;
    }

    public ShareAction setShareboardclickCallback(ShareBoardlistener listener) {
        this.boardListener = listener;
        return this;
    }

    public ShareAction setPlatform(SHARE_MEDIA platform) {
        this.platform = platform;
        return this;
    }

    public ShareAction setCallback(UMShareListener listener) {
        this.listener = listener;
        return this;
    }

    public ShareAction withText(String text) {
        this.text = text;
        return this;
    }

    public ShareAction withMedia(UMImage image) {
        this.media = image;
        return this;
    }

    public ShareAction withMedia(UMWeb web) {
        this.media = web;
        return this;
    }

    public ShareAction withMedia(UMMin min) {
        this.media = min;
        return this;
    }

    /**
     * The board is the system chooser here: the pick is the system share (MORE), handed to the
     * board callback as a board click would be; without a callback the share goes out directly.
     */
    public void open(ShareBoardConfig config) {
        // Umeng shows a board of the displayList platforms and added buttons, and the callback
        // gets the one tapped; here displayList, buttons and config are ignored and MORE is always
        // the pick.
        if (boardListener != null) {
            boardListener.onclick(new SnsPlatform(SHARE_MEDIA.MORE.name().toLowerCase()), SHARE_MEDIA.MORE);
        } else {
            setPlatform(SHARE_MEDIA.MORE).share();
        }
    }

    /**
     * Sends the text, then the media's title, description and link, each on its own line, to the
     * system chooser. The listener hears start, then result once the chooser is up, or an error
     * when nothing can take the share.
     */
    public void share() {
        if (listener != null) {
            listener.d(platform);
        }
        StringBuilder content = new StringBuilder();
        append(content, text);
        // Every platform goes to the plain-text system chooser and image media is dropped, whereas
        // Umeng sends the media to the chosen platform's app.
        if (media != null && !(media instanceof UMImage)) {
            if (!TextUtils.equals(media.getTitle(), text)) {
                append(content, media.getTitle());
            }
            append(content, media.getDescription());
            append(content, media.toUrl());
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, content.toString());
        try {
            activity.startActivity(Intent.createChooser(intent, null));
        } catch (ActivityNotFoundException e) {
            if (listener != null) {
                listener.onError(platform, e);
            }
            return;
        }
        // The result is reported even though the user may still back out of the chooser; c, the
        // cancel call, is never made here, unlike Umeng.
        if (listener != null) {
            listener.a(platform);
        }
    }

    private static void append(StringBuilder content, String line) {
        if (TextUtils.isEmpty(line)) {
            return;
        }
        if (content.length() > 0) {
            content.append(" \n");
        }
        content.append(line);
    }
}
