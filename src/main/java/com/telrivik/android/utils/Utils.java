package com.telrivik.android.utils;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

public class Utils {

    /**
     * Hides the soft keyboard from the view that has the focus, if any.
     */
    public static void hideKeyboard(Activity activity) {
        View focused = activity.getCurrentFocus();
        if (focused != null) {
            hideKeyboard(activity, focused);
        }
    }

    public static void hideKeyboard(Activity activity, View view) {
        InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    public static int getDisplayWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }
}
