/*
 * Creates a PIN in two steps. The first entry is kept, and 200 ms later the view is cleared and
 * shows a re-enter prompt. A matching second entry is stored through AccountManagerHelper before
 * finishing with result 100, while a mismatch shows a toast and restarts from the first step.
 */
package com.zenmevo.android.ui.pin;

import android.widget.Toast;

import com.zenmevo.android.R;
import com.zenmevo.servercommunication.managers.auth.AccountManagerHelper;

public class CreatePinActivity extends BasePinActivity {

    private boolean changingPin;
    private String firstPin, confirmPin;

    @Override
    protected void onPinViewReady() {
        super.onPinViewReady();

        this.messageView.setText(R.string.pin_enter_new_pin);
        this.pinView.clearPin();
        // An empty firstPin marks the first step in onPinEntered, and resetting it here is how a
        // mismatch starts over.
        firstPin = "";
        confirmPin = "";

        // changingPin is read from the intent, and without the extra it keeps its previous value,
        // false on first use.
        if (getIntent() != null && getIntent().hasExtra("EXTRA_CHANGE_PING_REQUEST")) {
            changingPin = getIntent().getExtras().getBoolean("EXTRA_CHANGE_PING_REQUEST", false);
        }

    }

    private void storePinAndFinish() {
        AccountManagerHelper.getInstance(this).storePin(firstPin);
        setResult(100);
        finish();
    }

    @Override
    public void onBackPressed() {
        // Back finishes only while changing a PIN; otherwise the press is ignored, and neither the
        // base home-screen behavior nor a finish runs.
        if (changingPin) {
            setResult(100);
            finish();
        }
    }

    @Override
    public void onPinEntered(String pin) {
        if (firstPin != null && firstPin.isEmpty()) {
            firstPin = pinView.getPin();
            // The clear and the prompt change run 200 ms later on the view's thread through
            // ReenterPinAction.
            pinView.postDelayed(new ReenterPinAction(this), 200L);

        } else {
            confirmPin = pinView.getPin();

            if (firstPin.equals(confirmPin)) {
                storePinAndFinish();
            } else {
                Toast.makeText(getApplicationContext(), getResources().getString(R.string.enter_pin_manually_wrong_pin), Toast.LENGTH_SHORT).show();

                onPinViewReady();
            }
        }
    }

    static class ReenterPinAction implements Runnable {

        final CreatePinActivity activity;

        ReenterPinAction(CreatePinActivity createPinActivity) {
            activity = createPinActivity;
        }

        @Override
        public void run() {
            activity.pinView.clearPin();
            activity.messageView.setText(R.string.pin_reenter_new_pin);

        }
    }
}
