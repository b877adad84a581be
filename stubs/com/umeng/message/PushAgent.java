// Stand-in for Umeng push (com.umeng.message; the served 6.0.1 lacks the members called, so it is
// not on the class path). No push channel is here: register gives a generated device token that
// is stored and kept; alias and tag changes succeed and are stored; custom messages reach the
// handler the app sets (getMessageHandler). Callbacks arrive on the main thread.
package com.umeng.message;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.umeng.message.api.UPushAliasCallback;
import com.umeng.message.api.UPushRegisterCallback;
import com.umeng.message.api.UPushSettingCallback;
import com.umeng.message.api.UPushTagCallback;
import com.umeng.message.common.inter.ITagManager;

import java.security.SecureRandom;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Set;

public class PushAgent {
    /** Umeng common takes a push or share SDK without this field for one too old for it (older than push 6.2.0, share 7.1.0). */
    public static boolean isZyb;

    private static PushAgent instance;

    private final SharedPreferences preferences;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private UmengMessageHandler messageHandler = new UmengMessageHandler();
    private UmengNotificationClickHandler notificationClickHandler = new UmengNotificationClickHandler();

    private PushAgent(Context context) {
        preferences = context.getApplicationContext().getSharedPreferences("umeng_push_agent", Context.MODE_PRIVATE);
    }

    public static synchronized PushAgent getInstance(Context context) {
        if (instance == null) {
            instance = new PushAgent(context);
        }
        return instance;
    }

    /**
     * Only stored here, and nothing in this class reads it back, while Umeng applies the mode to
     * the sound of the notifications it shows.
     */
    public void setNotificationPlaySound(int mode) {
        preferences.edit().putInt("notification_play_sound", mode).apply();
    }

    public void setNotificationClickHandler(UmengNotificationClickHandler handler) {
        this.notificationClickHandler = handler;
    }

    public UmengNotificationClickHandler getNotificationClickHandler() {
        return notificationClickHandler;
    }

    public void setMessageHandler(UmengMessageHandler handler) {
        this.messageHandler = handler;
    }

    public UmengMessageHandler getMessageHandler() {
        return messageHandler;
    }

    /**
     * The first registration generates the device token (44 hex digits) and stores it; later ones
     * report the stored token.
     */
    public void register(final UPushRegisterCallback callback) {
        // onFailure is never called here, whereas Umeng gets the token from its servers and
        // reports onFailure when that registration fails.
        String token = preferences.getString("device_token", "");
        if (token.isEmpty()) {
            byte[] bytes = new byte[22];
            new SecureRandom().nextBytes(bytes);
            StringBuilder hex = new StringBuilder();
            for (byte b : bytes) {
                hex.append(String.format("%02x", b));
            }
            token = hex.toString();
            preferences.edit().putString("device_token", token).apply();
        }
        final String deviceToken = token;
        post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) callback.onSuccess(deviceToken);
            }
        });
    }

    public String getRegistrationId() {
        return preferences.getString("device_token", "");
    }

    /** App start statistics: the time of the last start is kept. */
    public void onAppStart() {
        preferences.edit().putLong("app_start_time", System.currentTimeMillis()).apply();
    }

    /**
     * Only stored, whereas Umeng keeps its notifications quiet in this window.
     */
    public void setNoDisturbMode(int startHour, int startMinute, int endHour, int endMinute) {
        preferences.edit().putString("no_disturb_mode", startHour + ":" + startMinute + "-" + endHour + ":" + endMinute).apply();
    }

    public void enable(UPushSettingCallback callback) {
        setEnabled(true, callback);
    }

    public void disable(UPushSettingCallback callback) {
        setEnabled(false, callback);
    }

    private void setEnabled(boolean enabled, final UPushSettingCallback callback) {
        // Only the flag is stored and onSuccess always follows, whereas Umeng switches push with
        // its servers and can report onFailure.
        preferences.edit().putBoolean("enabled", enabled).apply();
        post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) callback.onSuccess();
            }
        });
    }

    public void addAlias(final String alias, String type, final UPushAliasCallback callback) {
        // Always reports success after a local change, whereas Umeng sends aliases to its servers,
        // which can refuse them.
        Set<String> aliases = new HashSet<>(preferences.getStringSet("alias_" + type, new HashSet<String>()));
        aliases.add(alias);
        preferences.edit().putStringSet("alias_" + type, aliases).apply();
        post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) callback.onMessage(true, alias);
            }
        });
    }

    public void deleteAlias(final String alias, String type, final UPushAliasCallback callback) {
        Set<String> aliases = new HashSet<>(preferences.getStringSet("alias_" + type, new HashSet<String>()));
        aliases.remove(alias);
        preferences.edit().putStringSet("alias_" + type, aliases).apply();
        post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) callback.onMessage(true, alias);
            }
        });
    }

    public ITagManager getTagManager() {
        return new ITagManager() {
            @Override
            public void addTags(UPushTagCallback<Result> callback, String... tags) {
                Set<String> stored = new HashSet<>(preferences.getStringSet("tags", new HashSet<String>()));
                stored.addAll(Arrays.asList(tags));
                saveTags(stored, callback);
            }

            @Override
            public void deleteTags(UPushTagCallback<Result> callback, String... tags) {
                Set<String> stored = new HashSet<>(preferences.getStringSet("tags", new HashSet<String>()));
                stored.removeAll(Arrays.asList(tags));
                saveTags(stored, callback);
            }
        };
    }

    private void saveTags(Set<String> tags, final UPushTagCallback<ITagManager.Result> callback) {
        // The status is always ok and success always true, whereas Umeng reports its servers'
        // answer.
        preferences.edit().putStringSet("tags", tags).apply();
        post(new Runnable() {
            @Override
            public void run() {
                if (callback != null) callback.onMessage(true, new ITagManager.Result("ok"));
            }
        });
    }

    private void post(Runnable runnable) {
        handler.post(runnable);
    }
}
