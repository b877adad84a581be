/*
 * Applies a font scale saved under "font_scale_value", defaulting to 1.0, to a Context's resources
 * by setting Configuration.fontScale and calling updateConfiguration. The Activity variant updates
 * both the application context and the base context, and the Fragment variant updates the
 * fragment's context.
 */
package cn.drabevex.easyandroid.location;

import android.app.Activity;
import android.content.Context;
import android.content.res.Configuration;

import androidx.fragment.app.Fragment;

import cn.drabevex.easyandroid.helper.PreferenceUtils;

public class FontScaleUtils {

    public static void applyFontScaleToActivity(Activity activity) {
        if (activity != null) {
            applyFontScaleToContext(activity.getApplicationContext());
            applyFontScaleToContext(activity.getBaseContext());
        }
    }

    public static void applyFontScaleToContext(Context context) {
        float fontScale = PreferenceUtils.getFloat(context, "font_scale_value", 1.0f);

        Configuration configuration = context.getResources().getConfiguration();
        // Mutates the Configuration object taken from Resources, then pushes it back with the
        // current display metrics so the new scale takes effect.
        configuration.fontScale = fontScale;
        context.getResources().updateConfiguration(configuration, context.getResources().getDisplayMetrics());
    }

    public static void applyFontScaleToFragment(Fragment fragment) {
        if (fragment != null) {
            // A fragment that is not attached has a null context, which reaches
            // applyFontScaleToContext unchecked.
            applyFontScaleToContext(fragment.getContext());
        }
    }
}
