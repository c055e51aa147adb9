package com.zenmevo.android.ui.auth.register;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;

import com.zenmevo.android.R;
import com.zenmevo.servercommunication.managers.session.LoginManager;

/**
 * Runs the login that follows a successful registration and decides which screen comes next.
 */
class RegisterPersonActivity$6$1 implements LoginManager.LoginListener {
	
	final RegisterPersonActivity$6 registerListener;
	
	
	RegisterPersonActivity$6$1(RegisterPersonActivity$6 registerListener) {
		super();
		this.registerListener = registerListener;
	}

	@Override
    public void onLoginSuccess(Intent intent) {
        this.registerListener.activity.dismissLoadingDialog();
        
        // upload the chosen avatar, if any
        this.registerListener.activity.uploadAvatar();
        // The flag and RESULT_OK are set before the next screen starts, so the caller sees a
        // successful registration even if that screen is left early.
        intent.putExtra("registration_success", true);
        this.registerListener.activity.setResult(Activity.RESULT_OK, intent);
        
        if (this.registerListener.uploadAvatar) {
        	RegisterPersonActivity.startStore(this.registerListener.activity, intent);
        } else {
        	RegisterPersonActivity.startPaymentMethods(this.registerListener.activity, intent);
        }
    }

    @Override
    public void onLoginError(String error) {
        // Errors that arrive once the activity is finishing are dropped instead of showing a
        // dialog on a closing screen.
        if (!this.registerListener.activity.isFinishing()) {
        	this.registerListener.activity.dismissLoadingDialog();
            int errorMsg = R.string.error_generic;
            // Known error codes get specific messages; any other value, including null, falls back
            // to error_generic.
            if ("ERROR_REGISTER_DEVICE".equals(error)) {
                errorMsg = R.string.error_register_user_device;
            } else if ("ERROR_REGISTER_DUPLICATE".equals(error)) {
                errorMsg = R.string.error_register_user_duplicated;
            }
            new AlertDialog.Builder(this.registerListener.activity)
                    .setTitle(R.string.error_dialog_login_title)
                    .setMessage(errorMsg)
                    .setPositiveButton(android.R.string.ok, null).create()
                    .show();
        }
    }
	
}
