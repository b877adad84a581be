/*
 * Wraps PendingIntent creation for broadcasts and activities, adding the mutability flag that
 * Android 12 and later require.
 */
package cn.drabevex.buddha.common.media;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

public class PendingIntents {

    public static PendingIntent getBroadcast(Context context, int requestCode, Intent intent, int flags) {
        // On Android 12 and up, flags equal to exactly FLAG_UPDATE_CURRENT add FLAG_MUTABLE, and
        // any other value adds FLAG_IMMUTABLE. So FLAG_UPDATE_CURRENT combined with FLAG_ONE_SHOT
        // becomes immutable, and older versions add nothing.
        int mutabilityFlags = Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S
                ? (flags == PendingIntent.FLAG_UPDATE_CURRENT ? PendingIntent.FLAG_MUTABLE : PendingIntent.FLAG_IMMUTABLE)
                : 0;
        PendingIntent pendingIntent = PendingIntent.getBroadcast(context, requestCode, intent, flags | mutabilityFlags);
        return pendingIntent;
    }

    public static PendingIntent getActivity(Context context, int requestCode, Intent intent, int flags) {
        // Uses the same flag choice as getBroadcast.
        int mutabilityFlags = Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S
                ? (flags == PendingIntent.FLAG_UPDATE_CURRENT ? PendingIntent.FLAG_MUTABLE : PendingIntent.FLAG_IMMUTABLE)
                : 0;
        PendingIntent pendingIntent = PendingIntent.getActivity(context, requestCode, intent, flags | mutabilityFlags);
        return pendingIntent;
    }
}
