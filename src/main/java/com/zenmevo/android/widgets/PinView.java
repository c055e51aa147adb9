/*
 * Collects a four-digit PIN from an embedded numeric keyboard and mirrors it in four text slots.
 * Key presses append to the pin string and backspace removes its last digit; after each change the
 * slots are repainted so only the newest digit shows as text. When the fourth digit arrives and a
 * PinEventsListener is set, the pin is marked complete and reported; getPin returns null until
 * then. clearPin resets everything for a new entry.
 */
package com.zenmevo.android.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenmevo.android.R;

public class PinView extends LinearLayout {

    private Context context;
    private LayoutInflater layoutInflater;
    /**
     * Color resource ids, resolved against the context each time a slot is painted.
     */
    private static int unfilledColor = R.color.unfilled_pin_color;
    private static int filledColor = R.color.filled_pin_color;
    private SparseArray<TextView> pinViews;
    private NumericKeyboardView keyboard;
    private NumericKeyboardView.OnKeyPressedListener keyListener;
    PinEventsListener pinEventsListener;

    /**
     * Set when the fourth digit is reported; it gates getPin and, together with
     * disableWhenPinEntered, further input.
     */
    boolean complete = false;
    private boolean disableWhenPinEntered = false;

    String pin = "";

    // Appends the digit stored in the clicked view's tag
    private View.OnClickListener digitClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            appendDigit(view.getTag().toString());
        }
    };

    public PinView(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.context = context;
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        pinViews = new SparseArray<TextView>();
        setupViews();
    }

    private void setupViews() {
        // The keyboard is wired before the layout is added and the slots are built; both look up
        // views inside this layout.
        final ViewGroup pinLayout = (ViewGroup) layoutInflater.inflate(R.layout.widget_pin_view, null, false);
        setupKeyboard(pinLayout);
        setupPinEntries(pinLayout);
    }

    private void setupPinEntries(ViewGroup pinLayout) {
        addView(pinLayout, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        final LinearLayout pinViewsLayout = (LinearLayout) pinLayout.findViewById(R.id.pinViewsLayout);
        // Weight 1 on every slot splits the row evenly among the four slots.
        LinearLayout.LayoutParams pinViewParams = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, 1);
        for (int i = 0; i < 4; i++) {
            final TextView pinView = (TextView) layoutInflater.inflate(R.layout.widget_pin_entry, null, false);
            pinViewsLayout.addView(pinView, pinViewParams);
            // The keys 0 to 3 match the slot positions, which updatePinViews relies on when it
            // indexes by position in the pin.
            pinViews.put(i, pinView);
        }
        resetPinViews();
    }

    private void setupKeyboard(ViewGroup pinLayout) {

        keyListener = new NumericKeyboardView.OnKeyPressedListener() {
            @Override
            public void onKeyPressed(String digit) {
                appendDigit(digit);
            }

            @Override
            public void onBackspace() {
                // The outside listener hears every backspace, even when the pin is already empty.
                if (pinEventsListener != null) pinEventsListener.onBackspace();
                // Deleting a digit reopens an entered pin, so the next fourth digit reports it
                // again.
                if (pin.length() > 0 && complete) {
                    complete = false;
                }
                if (pin.length() > 0) {
                    pin = pin.substring(0, pin.length() - 1);
                    updatePinViews();
                }
            }
        };
        keyboard = (NumericKeyboardView) pinLayout.findViewById(R.id.numericKeyboard);
        keyboard.setOnKeyPressedListener(keyListener);
    }

    public void setPinEventsListener(PinEventsListener pinEventsListener){
        this.pinEventsListener = pinEventsListener;
    }

    public String getPin() {
        return complete ? pin : null;
    }

    final void appendDigit(String digit) {
        // Once a pin is entered and this flag is set, further digits are ignored until clearPin or
        // a backspace.
        if(complete && disableWhenPinEntered) return;
        if (pin.length() < 4) {
            pin += digit;
            updatePinViews();

        }
        // This check runs even when no digit was added, so with disableWhenPinEntered off, each
        // extra key press on a full pin reports it again.
        if (pin.length() == 4 && pinEventsListener != null) {
            complete = true;
            // complete is set first so that getPin returns the pin rather than null.
            pinEventsListener.onPinEntered(getPin());
        }
    }

    public void clearPin() {
        complete = false;
        pin = "";
        resetPinViews();
    }

    private void resetPinViews() {
        for (int i = 0; i < pinViews.size(); i++) {
            pinViews.get(i).setTextColor(context.getResources().getColor(unfilledColor));
            pinViews.get(i).setText(R.string.default_pin_character);
        }
    }

    final void updatePinViews() {
        for (int i = 0; i < pinViews.size(); i++) {
            // Example: with pin "125", slots 0 to 2 get the filled color and slot 3 the unfilled
            // one, and only slot 2 shows its digit, 5; the others show the default character.
            if (i < pin.length()) {
                pinViews.get(i).setTextColor(context.getResources().getColor(filledColor));
            } else {
                pinViews.get(i).setTextColor(context.getResources().getColor(unfilledColor));
            }
            if (pin.length() - 1 == i && pin.length() > 0) {
                pinViews.get(i).setText(pin.substring(pin.length() - 1, pin.length()));
            } else {
                pinViews.get(i).setText(R.string.default_pin_character);
            }
        }
    }

    public void setDisableWhenPinEntered(boolean disableWhenPinEntered) {
        this.disableWhenPinEntered = disableWhenPinEntered;
    }

    public static interface PinEventsListener {
        void onPinEntered(String pin);

        void onBackspace();
    }
}
