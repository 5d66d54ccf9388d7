/*
 * EditText that keeps a clear icon in its right compound drawable slot while it holds text. A
 * TextWatcher keeps the icon in sync with the text, and a touch that ends over the icon empties
 * the field.
 */
package com.telrivik.android.utils.views;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.EditText;

/**
 * An EditText with a clear icon at its end while it holds text; tapping the icon empties it.
 */
public class ClearableEditText extends EditText {

    private Drawable mClearIcon;

    public ClearableEditText(Context context, AttributeSet attrs) {
        super(context, attrs);

        mClearIcon = getResources().getDrawable(android.R.drawable.ic_menu_close_clear_cancel);
        // The icon is a square as large as the text size in pixels, for example 48 x 48 for 48 px
        // text.
        int size = (int) getTextSize();
        mClearIcon.setBounds(0, 0, size, size);
        // Shows the icon at once for text already set from the layout.
        showClearIcon(length() > 0);

        addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {}

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, including the setText("") in onTouchEvent, so clearing
                // also hides the icon.
                showClearIcon(s.length() > 0);
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A touch that ends on the icon clears the text instead of moving the cursor.
        if (event.getAction() == MotionEvent.ACTION_UP && getCompoundDrawables()[2] != null
                && event.getX() >= getWidth() - getPaddingRight() - mClearIcon.getBounds().width()) {
            // The hit area is everything to the right of width minus right padding minus icon
            // width: on a 400 px field with 16 px padding and a 48 px icon, that is x from 336.
            setText("");
            return true;
        }
        return super.onTouchEvent(event);
    }

    private void showClearIcon(boolean isShown) {
        Drawable[] drawables = getCompoundDrawables();
        // Slot 2 is the right-hand drawable; the left, top and bottom ones are passed through
        // unchanged.
        setCompoundDrawables(drawables[0], drawables[1], isShown ? mClearIcon : null, drawables[3]);
    }
}
