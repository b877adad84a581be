/*
 * Stand-in for an obfuscated outside library that EasyApplication starts with e.c.a.a.a(context).
 * Nothing in the app calls it otherwise or reads anything from it: starting it does nothing here.
 */
package e.c.a;

import android.content.Context;

public class a {
    public static void a(Context context) {
    }
}
