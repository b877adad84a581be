/*
 * Shows or hides the soft keyboard for a view through InputMethodManager. It can also attach a
 * touch listener to every non-EditText view under an activity's content root, so that touching
 * them hides the keyboard.
 */
package cn.drabevex.easyandroid.location;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

public class KeyboardUtils {

    /**
     * Hide the soft input.
     *
     * @param view The view.
     */
    public static void hideSoftInput(View view) {
        // A view not attached to a window has no token, so the call returns without touching the
        // input method.
        if (view == null || view.getWindowToken() == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * 为页面内所有非输入框控件设置触摸时隐藏软键盘
     */
    public static void setHideSoftInputOnTouch(Activity activity) {
        if (activity == null) {
            return;
        }
        View rootView = activity.findViewById(android.R.id.content);
        // Covers only views present in the content tree now; views added later get no listener.
        setHideSoftInputOnTouchRecursive(rootView);
    }

    public static void setHideSoftInputOnTouchRecursive(View view) {
        if (view == null) {
            return;
        }
        // EditText views keep their own touch behaviour, so touching an input field does not hide
        // the keyboard; ViewGroups themselves still get the listener.
        if (!(view instanceof EditText)) {
            // setOnTouchListener replaces any touch listener already set on the view.
            view.setOnTouchListener(new View.OnTouchListener() {
                @SuppressLint("ClickableViewAccessibility")
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    hideSoftInput(v);
                    // Returning false leaves the event unconsumed, so clicks, scrolling and focus
                    // changes still work after the keyboard is hidden.
                    return false;
                }
            });
        }

        if (view instanceof ViewGroup) {
            ViewGroup parent = (ViewGroup) view;
            for (int i = 0; i < parent.getChildCount(); i++) {
                View child = parent.getChildAt(i);
                setHideSoftInputOnTouchRecursive(child);
            }
        }
    }

    /**
     * Show the soft input.
     *
     * @param view The view.
     */
    public static void showSoftInput(View view) {
        // Like hideSoftInput, it does nothing for a null view or one without a window token.
        if (view == null || view.getWindowToken() == null) {
            return;
        }
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_FORCED);
            imm.toggleSoftInput(2, InputMethodManager.HIDE_IMPLICIT_ONLY);
        }
    }
}
