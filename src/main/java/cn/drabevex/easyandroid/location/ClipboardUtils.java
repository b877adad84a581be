/*
 * Wraps clipboard reads and writes behind a consent flag kept as an int preference under
 * "allow_use_clipboard", where -1 means never asked, 0 refused and 1 allowed. Each public copy or
 * read method first checks the flag. When it is not 1, it shows an EasyAlertDialogFragment, and
 * the chosen button stores 1 or 0 and then either performs the clipboard action or reports
 * refusal. When it is already 1, the action runs at once. Results reach the caller only through
 * ClipboardCallback, with 1 for allowed and 0 for refused, so in the dialog path the callback
 * fires after the method has returned.
 */
package cn.drabevex.easyandroid.location;

import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import cn.drabevex.android.R;
import cn.drabevex.easyandroid.EasyActivity;
import cn.drabevex.easyandroid.dialog.EasyAlertDialogFragment;
import cn.drabevex.easyandroid.helper.PreferenceUtils;

public class ClipboardUtils {

    /**
     * 是否允许的剪切板
     */
    public static int getClipboardAllowed(Context context) {
        // Returns -1 when nothing was ever stored; since setClipboardAllowed writes only -1, 0 or
        // 1, callers can rely on that range.
        return PreferenceUtils.getInt(context, "allow_use_clipboard", -1);
    }

    public static void setClipboardAllowed(Context context, int allowed) {
        // Out-of-range values collapse to 0, the refused state: for example 5 or -3 are stored as
        // 0, while -1, 0 and 1 are stored unchanged.
        PreferenceUtils.putInt(context, "allow_use_clipboard", allowed < -1 || allowed > 1 ? 0 : allowed);
    }

    /**
     * result is 1 when clipboard use is allowed and 0 when the dialog was cancelled; value is null
     * on cancel, and also on an allowed read that found no usable first item.
     */
    public static interface ClipboardCallback<T> {
        void onResult(int result, @Nullable T value);

    }

    /**
     * 设置剪切板为某个Intent
     */
    public static void copyIntent(EasyActivity activity, Intent intent, @Nullable ClipboardCallback<Intent> callback) {
        // Any value other than 1, including the -1 default and an earlier 0, shows the consent
        // dialog, so a previous refusal is asked about again rather than kept as final.
        if (getClipboardAllowed(activity) != 1) {
            EasyAlertDialogFragment.newInstance()
                    .setTitleId(R.string.dialog_notice)
                    .setContentResId(R.string.dialog_allow_use_clipboard_message)
                    .setPositiveTextId(R.string.dialog_allow, new EasyAlertDialogFragment.DialogClickListener() {
                        @Override
                        public void onButtonClick(EasyAlertDialogFragment dialog, int which) {
                            // Consent is stored before the clip is written, so every later
                            // clipboard call skips the dialog.
                            setClipboardAllowed(activity, 1);
                            // The Intent is wrapped as a single-item clip labelled "intent", which
                            // replaces whatever the clipboard held.
                            setPrimaryClip2(activity, ClipData.newIntent("intent", intent));
                            notifyCallback(callback, 1, intent);
                        }
                    })
                    .setNegativeTextId(android.R.string.cancel, new EasyAlertDialogFragment.DialogClickListener() {
                        @Override
                        public void onButtonClick(EasyAlertDialogFragment dialog, int which) {
                            // Storing 0 does not block future prompts, because the check only
                            // treats 1 as allowed.
                            setClipboardAllowed(activity, 0);
                            // Nothing is copied on cancel; the callback receives 0 and a null
                            // value.
                            notifyCallback(callback, 0, null);
                        }
                    })
                    .showDialog(activity);
        } else {
            // Rewrites the 1 already stored; here the clip is set and the callback runs before the
            // method returns.
            setClipboardAllowed(activity, 1);
            setPrimaryClip2(activity, ClipData.newIntent("intent", intent));
            notifyCallback(callback, 1, intent);
        }
    }

    /**
     * 设置剪切板为Uri
     */
    public static void copyUri(EasyActivity activity, Uri uri, @Nullable ClipboardCallback<Uri> callback) {
        // Follows the same consent flow as copyIntent, but the Uri goes in as a raw-Uri clip
        // labelled "rawuri".
        if (getClipboardAllowed(activity) != 1) {
            EasyAlertDialogFragment.newInstance()
                    .setTitleId(R.string.dialog_notice)
                    .setContentResId(R.string.dialog_allow_use_clipboard_message)
                    .setPositiveTextId(R.string.dialog_allow, new EasyAlertDialogFragment.DialogClickListener() {
                        @Override
                        public void onButtonClick(EasyAlertDialogFragment dialog, int which) {
                            setClipboardAllowed(activity, 1);
                            setPrimaryClip2(activity, ClipData.newRawUri("rawuri", uri));
                            notifyCallback(callback, 1, uri);
                        }
                    })
                    .setNegativeTextId(android.R.string.cancel, new EasyAlertDialogFragment.DialogClickListener() {
                        @Override
                        public void onButtonClick(EasyAlertDialogFragment dialog, int which) {
                            setClipboardAllowed(activity, 0);
                            // Refusal reports 0 with a null Uri; the clipboard keeps its previous
                            // content.
                            notifyCallback(callback, 0, null);
                        }
                    })
                    .showDialog(activity);
        } else {
            setClipboardAllowed(activity, 1);
            setPrimaryClip2(activity, ClipData.newRawUri("rawuri", uri));
            notifyCallback(callback, 1, uri);
        }
    }

    /**
     * 设置剪切板为文本内容
     */
    public static void copyText(EasyActivity activity, String text, @Nullable ClipboardCallback<CharSequence> callback) {
        // Follows the same consent flow as copyIntent; the text is stored as a plain-text clip
        // labelled "text", and the callback gets back the same String.
        if (getClipboardAllowed(activity) != 1) {
            EasyAlertDialogFragment.newInstance()
                    .setTitleId(R.string.dialog_notice)
                    .setContentResId(R.string.dialog_allow_use_clipboard_message)
                    .setPositiveTextId(R.string.dialog_allow, new EasyAlertDialogFragment.DialogClickListener() {
                        @Override
                        public void onButtonClick(EasyAlertDialogFragment dialog, int which) {
                            setClipboardAllowed(activity, 1);
                            setPrimaryClip2(activity, ClipData.newPlainText("text", text));
                            notifyCallback(callback, 1, text);
                        }
                    })
                    .setNegativeTextId(android.R.string.cancel, new EasyAlertDialogFragment.DialogClickListener() {
                        @Override
                        public void onButtonClick(EasyAlertDialogFragment dialog, int which) {
                            setClipboardAllowed(activity, 0);
                            notifyCallback(callback, 0, null);
                        }
                    })
                    .showDialog(activity);
        } else {
            setClipboardAllowed(activity, 1);
            setPrimaryClip2(activity, ClipData.newPlainText("text", text));
            notifyCallback(callback, 1, text);
        }
    }

    /**
     * Returns null for a null activity or an empty clipboard, so the read methods only need to
     * check the item count and the first item's content.
     */
    private static @Nullable ClipData getPrimaryClip(EasyActivity activity) {
        if (activity == null) {
            return null;
        }
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // hasPrimaryClip is checked first, so an empty clipboard gives null rather than going on
        // to getPrimaryClip.
        if (!clipboard.hasPrimaryClip()) {
            return null;
        }
        return clipboard.getPrimaryClip();
    }

    /**
     * 获取剪切板里面的Intent
     */
    public static void getClipboardIntent(EasyActivity activity, @NonNull ClipboardCallback<Intent> callback) {
        // The clipboard is read only after consent. A result of 1 with a null value means consent
        // exists but there was no clip, or its first item held no Intent.
        if (getClipboardAllowed(activity) != 1) {
            EasyAlertDialogFragment.newInstance()
                    .setTitleId(R.string.dialog_notice)
                    .setContentResId(R.string.dialog_allow_use_clipboard_message)
                    .setPositiveTextId(R.string.dialog_allow, new EasyAlertDialogFragment.DialogClickListener() {
                        @Override
                        public void onButtonClick(EasyAlertDialogFragment dialog, int which) {
                            setClipboardAllowed(activity, 1);
                            ClipData clipData = getPrimaryClip(activity);
                            // Only the first item (index 0) is examined; further items of a
                            // multi-item clip are ignored.
                            if (clipData != null && clipData.getItemCount() > 0 && clipData.getItemAt(0).getIntent() != null) {
                                notifyCallback(callback, 1, clipData.getItemAt(0).getIntent());
                            } else {
                                notifyCallback(callback, 1, null);
                            }
                        }
                    })
                    .setNegativeTextId(android.R.string.cancel, new EasyAlertDialogFragment.DialogClickListener() {
                        @Override
                        public void onButtonClick(EasyAlertDialogFragment dialog, int which) {
                            setClipboardAllowed(activity, 0);
                            notifyCallback(callback, 0, null);
                        }
                    })
                    .showDialog(activity);
        } else {
            // Without a dialog, the read and the callback happen synchronously inside this call.
            setClipboardAllowed(activity, 1);
            ClipData clipData = getPrimaryClip(activity);
            if (clipData != null && clipData.getItemCount() > 0 && clipData.getItemAt(0).getIntent() != null) {
                notifyCallback(callback, 1, clipData.getItemAt(0).getIntent());
            } else {
                notifyCallback(callback, 1, null);
            }
        }
    }

    /**
     * 获取剪切板里面的Text内容
     */
    public static void getClipboardText(@NonNull EasyActivity activity, @NonNull ClipboardCallback<CharSequence> callback) {
        // Same consent flow as getClipboardIntent, but the first item is turned into text with
        // coerceToText, so an item holding a Uri or Intent still yields a CharSequence.
        if (getClipboardAllowed(activity) != 1) {
            EasyAlertDialogFragment.newInstance()
                    .setTitleId(R.string.dialog_notice)
                    .setContentResId(R.string.dialog_allow_use_clipboard_message)
                    .setPositiveTextId(R.string.dialog_allow, new EasyAlertDialogFragment.DialogClickListener() {
                        @Override
                        public void onButtonClick(EasyAlertDialogFragment dialog, int which) {
                            setClipboardAllowed(activity, 1);
                            ClipData clipData = getPrimaryClip(activity);
                            // coerceToText is called once for the null test and again for the
                            // value passed on, so the item is converted twice.
                            if (clipData != null && clipData.getItemCount() > 0 && clipData.getItemAt(0).coerceToText(activity) != null) {
                                notifyCallback(callback, 1, clipData.getItemAt(0).coerceToText(activity));
                            } else {
                                notifyCallback(callback, 1, null);
                            }
                        }
                    })
                    .setNegativeTextId(android.R.string.cancel, new EasyAlertDialogFragment.DialogClickListener() {
                        @Override
                        public void onButtonClick(EasyAlertDialogFragment dialog, int which) {
                            setClipboardAllowed(activity, 0);
                            notifyCallback(callback, 0, null);
                        }
                    })
                    .showDialog(activity);
        } else {
            setClipboardAllowed(activity, 1);
            ClipData clipData = getPrimaryClip(activity);
            if (clipData != null && clipData.getItemCount() > 0 && clipData.getItemAt(0).coerceToText(activity) != null) {
                notifyCallback(callback, 1, clipData.getItemAt(0).coerceToText(activity));
            } else {
                notifyCallback(callback, 1, null);
            }
        }
    }

    /**
     * 获取剪切板里面的Uri内容
     */
    public static void getClipboardUri(EasyActivity activity, @NonNull ClipboardCallback<Uri> callback) {
        // Same consent flow as getClipboardIntent, but it returns the first item's Uri; a
        // text-only or Intent-only item gives 1 with a null value.
        if (getClipboardAllowed(activity) != 1) {
            EasyAlertDialogFragment.newInstance()
                    .setTitleId(R.string.dialog_notice)
                    .setContentResId(R.string.dialog_allow_use_clipboard_message)
                    .setPositiveTextId(R.string.dialog_allow, new EasyAlertDialogFragment.DialogClickListener() {
                        @Override
                        public void onButtonClick(EasyAlertDialogFragment dialog, int which) {
                            setClipboardAllowed(activity, 1);
                            ClipData clipData = getPrimaryClip(activity);
                            if (clipData != null && clipData.getItemCount() > 0 && clipData.getItemAt(0).getUri() != null) {
                                notifyCallback(callback, 1, clipData.getItemAt(0).getUri());
                            } else {
                                notifyCallback(callback, 1, null);
                            }
                        }
                    })
                    .setNegativeTextId(android.R.string.cancel, new EasyAlertDialogFragment.DialogClickListener() {
                        @Override
                        public void onButtonClick(EasyAlertDialogFragment dialog, int which) {
                            setClipboardAllowed(activity, 0);
                            notifyCallback(callback, 0, null);
                        }
                    })
                    .showDialog(activity);
        } else {
            setClipboardAllowed(activity, 1);
            ClipData clipData = getPrimaryClip(activity);
            if (clipData != null && clipData.getItemCount() > 0 && clipData.getItemAt(0).getUri() != null) {
                notifyCallback(callback, 1, clipData.getItemAt(0).getUri());
            } else {
                notifyCallback(callback, 1, null);
            }
        }
    }

    /**
     * Lets every path accept an optional callback; with a null callback the result is dropped
     * after the clipboard work is done.
     */
    private static <T> void notifyCallback(@Nullable ClipboardCallback<T> callback, int result, @Nullable T value) {
        if (callback != null) {
            callback.onResult(result, value);
        }
    }

    /**
     * A null activity turns the write into a no-op, and the callback is still notified by the
     * caller.
     */
    private static void setPrimaryClip2(EasyActivity activity, ClipData clipData) {
        if (activity == null) {
            return;
        }
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        clipboard.setPrimaryClip(clipData);
    }
}
