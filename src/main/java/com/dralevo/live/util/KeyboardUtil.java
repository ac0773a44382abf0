/*
 * Opens and closes the soft keyboard through the InputMethodManager system service, and copies
 * text to the clipboard. Hiding needs only a window token, so every hide path ends in
 * hideSoftInput, whether the view is passed in, used for its own context or found as the
 * activity's focused view. The clipboard is reached through the application instance, so copying
 * needs no screen.
 */
package com.dralevo.live.util;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.dralevo.live.MyApplication;

/**
 * Soft keyboard and clipboard helpers.
 */
public class KeyboardUtil {

    private static InputMethodManager manager(Context context) {
        return (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
    }

    /**
     * Focuses the view and opens the keyboard for it.
     */
    public static void showSoftInput2(View view, Activity activity) {
        // The view has to be focusable and hold focus before showSoftInput, because the input
        // method attaches to the focused view.
        view.setFocusable(true);
        view.setFocusableInTouchMode(true);
        view.requestFocus();
        manager(activity).showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
    }

    public static void hideSoftInput(View view, Context context) {
        manager(context).hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static void hideSoftInputForView(View view) {
        hideSoftInput(view, view.getContext());
    }

    /**
     * Hides the keyboard of the screen's focused view, if there is one.
     */
    public static void hideSoftInputForActivity(Activity activity) {
        View view = activity.getCurrentFocus();
        if (view != null) {
            hideSoftInput(view, activity);
        }
    }

    public static void copyToClipboard(String text) {
        ClipboardManager clipboard = (ClipboardManager) MyApplication.getInstance().getSystemService(Context.CLIPBOARD_SERVICE);
        // The clip label is null; a paste uses only the text.
        clipboard.setPrimaryClip(ClipData.newPlainText(null, text));
    }
}
