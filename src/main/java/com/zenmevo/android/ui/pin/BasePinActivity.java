/*
 * Base screen for PIN entry. It loads the pin layout, finds the PinView and the message text,
 * registers itself for PIN events and makes the view disable itself once a PIN is entered. It then
 * calls onPinViewReady so subclasses can set their message and state. Back opens the home screen
 * and finishes, instead of returning to the previous screen.
 */
package com.zenmevo.android.ui.pin;

import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.zenmevo.android.R;
import com.zenmevo.android.ui.BaseActivity;
import com.zenmevo.android.widgets.PinView;

abstract class BasePinActivity extends BaseActivity implements PinView.PinEventsListener {

    protected TextView messageView;

    protected PinView pinView;

    @Override
    protected int getLayoutId() {
        return R.layout.pin_activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set before anything else, so finishing without a later setResult reports 200.
        setResult(200);

        this.pinView = (PinView) findViewById(R.id.pin_view);
        this.messageView = (TextView) findViewById(R.id.pin_message_view);

        setupPinView();

        this.pinView.setPinEventsListener(this);

        // Runs last so that subclass hooks find both views already looked up and the listener
        // already set.
        onPinViewReady();
    }

    @Override
    public void onBackPressed() {
        Intent i = new Intent(Intent.ACTION_MAIN);
        i.addCategory(Intent.CATEGORY_HOME);
        startActivity(i);
        setResult(200);
        finish();
    }

    @Override
    public void onBackspace() {
    }

    protected void onPinViewReady() {
    }

    protected PinView getPinView() {
        return this.pinView;
    }

    private void setupPinView() {
        if (this.pinView != null) {
            this.pinView.setPinEventsListener(this);
            this.pinView.setDisableWhenPinEntered(true);
        }
    }

}
