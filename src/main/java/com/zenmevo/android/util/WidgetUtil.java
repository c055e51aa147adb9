/*
 * Small view helpers: hiding the soft keyboard, checking text field length and setting or clearing
 * an error message, tinting drawables and dimming views. Every validate method ends in
 * validateTextLength, with default bounds of 1 to 128 characters. Messages and colors are looked
 * up through the application context.
 */
package com.zenmevo.android.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.PorterDuff;
import android.graphics.drawable.Drawable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import com.zenmevo.android.PaijApplication;
import com.zenmevo.android.R;

public class WidgetUtil {

    public static void hideKeyboard(Activity activity) {
        try {
            InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);
            // getCurrentFocus returns null when no view has focus; the resulting
            // NullPointerException is swallowed, so the call then does nothing.
            imm.hideSoftInputFromWindow(activity.getCurrentFocus()
                            .getWindowToken(),
                    0);
        } catch (NullPointerException ignored) {}
    }

    public static boolean isValidText(EditText editText) {
        return validateText(editText, 1, 128);
    }

    public static boolean validateText(EditText editText, int minLength, int maxLength) {
        return validateTextLength(editText, R.string.paij_input_invalid, minLength, maxLength);
    }

    public static boolean validateTextWithError(EditText editText, int errorResource) {
        return validateTextLength(editText, errorResource, 1, 128);
    }

    public static boolean validateTextLength(EditText editText, int errorResource, int minLength, int maxLength) {
        boolean valid = false;
        // A null field returns false without showing any error.
        if (editText != null) {
            String enteredText = editText.getText().toString();
            // Both bounds are inclusive: with 1 and 128, empty text fails, 128 characters pass and
            // 129 fail.
            if (enteredText.length() < minLength || enteredText.length() > maxLength) {
                editText.setError(PaijApplication.getContext().getString(errorResource));
            } else {
                // Clearing the error removes a message left by an earlier failed check.
                editText.setError(null);
                valid = true;
            }
        }
        return valid;
    }

    public static Drawable getTintedDrawable(int drawableResource, int colorResource) {
        Context context = PaijApplication.getContext();
        // mutate gives this drawable its own state, so the color filter does not tint other
        // drawables loaded from the same resource.
        Drawable drawable = context.getResources().getDrawable(drawableResource).mutate();
        drawable.setColorFilter(context.getResources().getColor(colorResource), PorterDuff.Mode.MULTIPLY);
        return drawable;
    }

    /** "Disables" a view by reducing the opacity and disabling the view as well */
    public static void disableView(View view){
        view.setAlpha(.3f);
        view.setEnabled(false);
    }
}
