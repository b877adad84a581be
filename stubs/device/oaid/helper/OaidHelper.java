// Stand-in for the OAID helper (device.oaid.helper, not served: the phone maker's anonymous
// device id service). No such service is here: the device's OAID is a random id made on the
// first ask and kept, reported through the callback on the main thread, as the service answers.
package device.oaid.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import java.util.UUID;

public class OaidHelper {

    public interface OaidCallback {
        void onResult(boolean success, String oaid);
    }

    public static void getOaid(Context context, final OaidCallback callback) {
        SharedPreferences preferences = context.getApplicationContext().getSharedPreferences("device_oaid", Context.MODE_PRIVATE);
        String oaid = preferences.getString("oaid", "");
        if (oaid.isEmpty()) {
            oaid = UUID.randomUUID().toString();
            preferences.edit().putString("oaid", oaid).apply();
        }
        final String id = oaid;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onResult(true, id);
            }
        });
    }
}
