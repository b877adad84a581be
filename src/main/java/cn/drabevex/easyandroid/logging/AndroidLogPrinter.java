/*
 * Prints each line to logcat through Log.println, keeping the given priority and tag.
 */
package cn.drabevex.easyandroid.logging;

import android.util.Log;

public class AndroidLogPrinter implements LogPrinter {
    @Override
    public void print(int priority, String tag, String message) {
        Log.println(priority, tag, message);
    }
}
