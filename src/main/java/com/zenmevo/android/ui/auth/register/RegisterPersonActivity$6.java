package com.zenmevo.android.ui.auth.register;

import android.content.Intent;
import android.widget.Toast;

import com.zenmevo.android.R;
import com.zenmevo.core.util.PaijLog;
import com.zenmevo.servercommunication.managers.session.LoginManager;
import com.zenmevo.servercommunication.managers.session.RegisterManager;

/**
 * Registration callback. A successful registration is followed at once by a login with the intent
 * returned by the register result.
 */
class RegisterPersonActivity$6 implements RegisterManager.RegisterListener {
	
	final RegisterPersonActivity activity;
	final boolean uploadAvatar;
	
	
	RegisterPersonActivity$6(RegisterPersonActivity activity, boolean uploadAvatar) {
		super();
		this.activity = activity;
		this.uploadAvatar = uploadAvatar;
	}

	@Override
    public void onRegisterSuccess(Intent intent) {
        PaijLog.logDebug(RegisterPersonActivity.TAG, "register successful");
        LoginManager.getInstance(this.activity).login(intent,
        		new RegisterPersonActivity$6$1(this));
    }

    @Override
    public void onRegisterError(String error) {
        PaijLog.logDebug(RegisterPersonActivity.TAG, "register handleError | message: " + error);
        int errorMsg = R.string.error_generic;
        // Only a duplicate gets its own message; every other error, including null, shows
        // error_generic.
        if ("ERROR_REGISTER_DUPLICATE".equals(error)) {
            errorMsg = R.string.error_register_user_duplicated;
        }
        this.activity.dismissLoadingDialog();
        Toast.makeText(this.activity.getBaseContext(), errorMsg, Toast.LENGTH_LONG).show();
        // After any registration error the screen is left, back to the email and password step.
        // The toast uses the base context rather than this screen.
        this.activity.onBackPressed();
    }
	
}
