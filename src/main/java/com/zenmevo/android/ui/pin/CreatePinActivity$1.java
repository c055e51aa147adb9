package com.zenmevo.android.ui.pin;

import com.zenmevo.android.R;

/**
 * Runs 200 ms after the first entry. It clears the view and asks for the PIN again.
 */
class CreatePinActivity$1 implements Runnable {

	final CreatePinActivity activity;

	CreatePinActivity$1(CreatePinActivity createPinActivity) {
		activity = createPinActivity;
	}

	@Override
	public void run() {
		activity.pinView.clearPin();
		activity.messageView.setText(R.string.pin_reenter_new_pin);

	}
}
