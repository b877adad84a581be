/*
 * Returns Typeface.DEFAULT for every title bar item, ignoring the item passed in.
 */
package cn.drabevex.easyandroid.view.titlebar;

import android.graphics.Typeface;

public final class TitleBarTypefaces {
    public static Typeface getTypeface(TitleBar.TitleBarItem titleBarItem){
        return Typeface.DEFAULT;
    }
}
