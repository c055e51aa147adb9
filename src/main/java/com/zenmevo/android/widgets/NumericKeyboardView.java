/*
 * Builds a digit keypad with a delete key from an inflated layout, styles the digit buttons from
 * XML attributes and reports presses to one listener. Construction reads the attributes, sets the
 * height of each top-level child of the layout, wires the buttons and then adds the inflated
 * layout to this view. Digit buttons pass their own label text through dispatchKey, while the
 * delete key calls onBackspace directly.
 */
package com.zenmevo.android.widgets;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zenmevo.android.R;

public class NumericKeyboardView extends LinearLayout {

    private int keyTextColor;
    private float keyTextSize;
    private int layoutResId;
    private int keyIconResource;
    private LayoutInflater layoutInflater;
    /**
     * Null until setOnKeyPressedListener is called; while it is null, presses are dropped.
     */
    NumericKeyboardView.OnKeyPressedListener keyPressedListener;

    public NumericKeyboardView(Context context, AttributeSet attrs) {
        this(context, attrs, R.layout.widget_numeric_keyboard);
    }

    /**
     * layoutResId lets a caller supply another keypad layout, provided it uses the same button ids
     * and contains a btnKeyDelete image view.
     */
    public NumericKeyboardView(Context context, AttributeSet attrs, int layoutResId) {
        super(context, attrs);
        layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.layoutResId = layoutResId;
        readAttributes(attrs);
    }

    private void readAttributes(AttributeSet attrs) {
        // The attributes are read before setupKeyboard runs, because it applies the text color,
        // text size and delete icon taken from them.
        final ViewGroup inflatedView = (ViewGroup) layoutInflater.inflate(layoutResId, null, false);
        TypedArray typedArray = getContext().obtainStyledAttributes(attrs, R.styleable.NumericKeyboardView);
        keyIconResource = typedArray.getResourceId(R.styleable.NumericKeyboardView_keyDelete, R.drawable.ic_delete);
        keyTextColor = typedArray.getColor(R.styleable.NumericKeyboardView_keyTextColor, getResources().getColor(R.color.primary_text_dark));
        keyTextSize = typedArray.getDimensionPixelSize(R.styleable.NumericKeyboardView_keyTextSize, getResources().getDimensionPixelSize(R.dimen.default_key_text_size));
        // Each direct child of the inflated layout gets the keySize height, falling back to the
        // default_key_size dimension.
        for (int i = 0; i < inflatedView.getChildCount(); i++) {
            final View child = inflatedView.getChildAt(i);
            child.getLayoutParams().height = typedArray.getDimensionPixelSize(R.styleable.NumericKeyboardView_keySize, getResources().getDimensionPixelSize(R.dimen.default_key_size));
        }
        typedArray.recycle();
        setupKeyboard(inflatedView);
        // Added only after setup, filling this view in both directions.
        addView(inflatedView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
    }

    private OnClickListener keyClickListener = new OnClickListener() {
        @Override
        public void onClick(View v) {
            // The button's visible label is the key value, so a button labelled 7 sends "7".
            dispatchKey(((Button) v).getText().toString());
        }
    };

    protected void setupKeyButton(ViewGroup parentLayout, int resId) {
        final Button button = (Button) parentLayout.findViewById(resId);
        // Buttons missing from the layout are skipped, so a layout may leave out some digits.
        if (button != null) {
            button.setOnClickListener(keyClickListener);
            button.setTextColor(keyTextColor);
            button.setTextSize(TypedValue.COMPLEX_UNIT_PX, keyTextSize);
        }
    }

    protected void setupKeyboard(ViewGroup keyboardView) {
        setupKeyButton(keyboardView, R.id.btnKey0);
        setupKeyButton(keyboardView, R.id.btnKey1);
        setupKeyButton(keyboardView, R.id.btnKey2);
        setupKeyButton(keyboardView, R.id.btnKey3);
        setupKeyButton(keyboardView, R.id.btnKey4);
        setupKeyButton(keyboardView, R.id.btnKey5);
        setupKeyButton(keyboardView, R.id.btnKey6);
        setupKeyButton(keyboardView, R.id.btnKey7);
        setupKeyButton(keyboardView, R.id.btnKey8);
        setupKeyButton(keyboardView, R.id.btnKey9);

        // Unlike the digit buttons, this view is looked up and used without a null check, so the
        // layout must contain btnKeyDelete.
        final ImageView btnDelete = (ImageView) keyboardView.findViewById(R.id.btnKeyDelete);
        btnDelete.setImageResource(keyIconResource);
        btnDelete.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // Delete is reported through onBackspace and never passes through dispatchKey as a
                // key string. Like key presses, it is dropped while no listener is set.
                if (keyPressedListener != null) {
                    keyPressedListener.onBackspace();
                }
            }
        });
    }

    protected void dispatchKey(String key) {
        // Null keys are dropped, as are presses made before a listener is set.
        if (keyPressedListener != null && key != null) {
            keyPressedListener.onKeyPressed(key);
        }
    }

    public void setOnKeyPressedListener(OnKeyPressedListener onKeyPressedListener){
        this.keyPressedListener = onKeyPressedListener;
    }

    public interface OnKeyPressedListener {

        void onKeyPressed(String digit);

        void onBackspace();
    }
}
