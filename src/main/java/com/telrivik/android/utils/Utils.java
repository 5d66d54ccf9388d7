/*
 * Static helpers shared across screens: hiding the soft keyboard, reading the display width and
 * counting the rows behind a content URI.
 */
package com.telrivik.android.utils;

import android.app.Activity;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class Utils {

    /**
     * Hides the soft keyboard from the view that has the focus, if any.
     */
    public static void hideKeyboard(Activity activity) {
        View focused = activity.getCurrentFocus();
        if (focused != null) {
            // Without a focused view there is no window token to pass, so nothing is done.
            hideKeyboard(activity, focused);
        }
    }

    public static void hideKeyboard(Activity activity, View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flags 0 hide the keyboard whether it was opened explicitly or implicitly.
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static int getDisplayWidth(Context context) {
        // Raw pixels from the current display metrics, so the value follows the orientation.
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /**
     * The number of rows stored under uri. The cursor is closed before this returns.
     */
    public static int getRowCount(Context context, Uri uri) {
        Cursor cursor = context.getContentResolver().query(uri, null, null, null, null);
        try {
            // The finally block closes the cursor even if getCount throws.
            return cursor.getCount();
        } finally {
            cursor.close();
        }
    }
}
