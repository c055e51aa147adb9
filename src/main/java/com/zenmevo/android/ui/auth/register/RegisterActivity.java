/*
 * Collects an email, a password and its confirmation, and keeps the submit button enabled only
 * while all three fields are non-empty. On submit it validates the input and opens
 * RegisterPersonActivity, passing the email and password along. The static nested listener classes
 * each hold a reference to this activity and read and write its package-private views and filled
 * flags, so setupViews must wire them before any of them can fire. A RESULT_OK from the person
 * screen is forwarded to this activity's caller, and a back press reports RESULT_CANCELED.
 */
package com.zenmevo.android.ui.auth.register;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zenmevo.android.R;
import com.zenmevo.android.constants.RegexPatterns;
import com.zenmevo.android.ui.BaseActivity;
import com.zenmevo.core.util.PaijLog;
import com.zenmevo.servercommunication.managers.session.UserManager;

import java.util.regex.Pattern;

public class RegisterActivity extends BaseActivity {

    /**
     * Package-private so the static nested listener classes can reach them; they are assigned in
     * setupViews and stay null before onCreate.
     */
    EditText emailField;
    EditText passwordField;
    EditText confirmPasswordField;
    Button submitButton;

    /**
     * Each flag is recomputed by its own watcher's afterTextChanged, and submit is enabled only
     * when all three are true; they start false to match the button being disabled at the end of
     * setupViews.
     */
    boolean emailFilled = false;
    boolean passwordFilled = false;
    boolean confirmPasswordFilled = false;

    @Override
    protected int getLayoutId() {
        return R.layout.activity_register;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setupViews();
    }


    @Override
    public void onBackPressed() {
        // Reporting RESULT_CANCELED explicitly lets the caller tell a back press from the
        // RESULT_OK passed through in onActivityResult.
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // nothing left to do here once a user is logged in
        if (UserManager.getInstance(this).isLoggedIn()) {
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        switch (requestCode) {
            // 1001 is the request code launchRegisterPerson uses; only RESULT_OK forwards the
            // person screen's data intent and closes this screen, any other result leaves it open
            // for another try.
            case 1001:
                if (resultCode == RESULT_OK) {
                    setResult(RESULT_OK, data);
                    finish();
                }
                break;
            default:
                // Request codes this screen did not issue go to the superclass unchanged.
                super.onActivityResult(requestCode, resultCode, data);
                break;
        }
    }

    private void setupViews() {
        submitButton = (Button) findViewById(R.id.submitButton);
        emailField = (EditText) findViewById(R.id.emailField);
        passwordField = (EditText) findViewById(R.id.passwordField);
        confirmPasswordField = (EditText) findViewById(R.id.confirmPasswordField);
        TextView termsTextView = (TextView) findViewById(R.id.termsTextView);
        // Without this movement method the links in the terms text would not respond to taps.
        termsTextView.setMovementMethod(LinkMovementMethod.getInstance());

        submitButton.setOnClickListener(new SubmitClickListener(this));
		emailField.addTextChangedListener(new EmailWatcher(this));
		passwordField.addTextChangedListener(new PasswordWatcher(this));
		// The keyboard's Done action on the last field goes through the same path as tapping
		// submit.
		confirmPasswordField.setOnEditorActionListener(new ConfirmPasswordDoneListener(this));
		confirmPasswordField.addTextChangedListener(new ConfirmPasswordWatcher(this));
		
		// Starts disabled; the three watchers enable it once each field holds at least one
		// character.
		submitButton.setEnabled(false);
    }

    /**
     * Called when Submit is pressed. Validates all the fields.
     *
     * @return true when everything is valid.
     */
    final boolean validateInput() {
        // Every check runs even after an earlier one fails, so each bad field gets its own error
        // marker; the result is true only if no check failed.
        boolean valid = true;

        // check for valid mail
        if (!Pattern.matches(RegexPatterns.getEmailPattern(), emailField.getText())) {
            // Pattern.matches requires the whole email text to match the pattern, not just a part
            // of it.
            emailField.setError(getResources().getString(R.string.error_email));
            valid = false;
        }

        // The two length results are kept separately so equality is compared only when both are
        // long enough; otherwise the mismatch error would replace the length error on
        // passwordField.
        boolean passwordLengthValid = true;

        // check password length
        if (passwordField.getText().length() < 6) {
            // The error string is a format string with the minimum length filled in; for example a
            // 5-character password fails and a 6-character one passes.
            passwordField
                    .setError(String.format(getResources().getString(R.string.error_password), 6));
            passwordLengthValid = false;
            valid = false;
        }

        boolean confirmPasswordLengthValid = true;

        // check password length
        if (confirmPasswordField.getText().length() < 6) {
            confirmPasswordField
                    .setError(String.format(getResources().getString(R.string.error_password), 6));
            confirmPasswordLengthValid = false;
            valid = false;
        }

        // if both passwords have valid length, check if they are equal
        if (passwordLengthValid && confirmPasswordLengthValid
                && !passwordField.getText().toString()
                .equals(confirmPasswordField.getText().toString())) {
            // The mismatch error goes on passwordField; ConfirmPasswordWatcher clears it as soon
            // as the confirmation text changes.
            passwordField.setError(getResources().getString(R.string.error_passwords_not_equal));
            valid = false;
        }

        return valid;
    }

    /**
     * Launching the register person activity.
     */
    final void launchRegisterPerson() {
        // The new intent carries every extra of the intent that started this screen, plus the
        // email under "authAccount" and the password under "password".
        Intent intent = new Intent(this, RegisterPersonActivity.class);

        // copy intent extras from this intent
        intent.putExtras(getIntent());

        // add parameters for the new intent
        intent.putExtra("authAccount",
                emailField.getText().toString());
        intent.putExtra("password",
                passwordField.getText().toString());

        // Request code 1001 is the one onActivityResult checks to forward the result.
        startActivityForResult(intent, 1001);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        dismissLoadingDialog();
    }

	/**
	 * Runs validateInput and opens the person screen only when it returns true; otherwise the
	 * field errors set by validation stay visible and only a log line is written.
	 */
	static class SubmitClickListener implements View.OnClickListener {
	
		final RegisterActivity activity;
	
	
		SubmitClickListener(RegisterActivity activity) {
			super();
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			if (this.activity.validateInput()) {
	            PaijLog.logVerbose(this, "User input is valid.");
	            this.activity.launchRegisterPerson();
			} else {
	            PaijLog.logVerbose(this, "User input is not valid.");
	        }
		}
	
	}

	/**
	 * Only afterTextChanged acts: it recomputes emailFilled from the field length, then sets the
	 * button from all three flags, relying on the flags the other two watchers keep.
	 */
	static class EmailWatcher implements TextWatcher {

		final RegisterActivity activity;
	
	
		EmailWatcher(RegisterActivity activity) {
			super();
			this.activity = activity;
		}
	
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}
	
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,	int after) {
		}
	
		@Override
		public void afterTextChanged(Editable s) {
			this.activity.emailFilled = this.activity.emailField.getText().length() > 0;
			if (this.activity.emailFilled && this.activity.passwordFilled && this.activity.confirmPasswordFilled) {
				this.activity.submitButton.setEnabled(true);
			} else {
				this.activity.submitButton.setEnabled(false);
			}				
		}
	}

	/**
	 * Same pattern as EmailWatcher, keeping passwordFilled current and re-evaluating the submit
	 * button after each edit.
	 */
	static class PasswordWatcher implements TextWatcher {

		final RegisterActivity activity;
	
	
		PasswordWatcher(RegisterActivity activity) {
			super();
			this.activity = activity;
		}
	
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		
		}
	
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,	int after) {

		}
	
		@Override
		public void afterTextChanged(Editable s) {
			this.activity.passwordFilled = this.activity.passwordField.getText().length() > 0;
			if (this.activity.emailFilled && this.activity.passwordFilled && this.activity.confirmPasswordFilled) {
				this.activity.submitButton.setEnabled(true);
			} else {
				this.activity.submitButton.setEnabled(false);
			}				
		}
	}

	static class ConfirmPasswordDoneListener implements TextView.OnEditorActionListener {

		final RegisterActivity activity;
	
	
		ConfirmPasswordDoneListener(RegisterActivity activity) {
			super();
			this.activity = activity;
		}
	
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			boolean handled = false;
			// Only IME_ACTION_DONE is consumed by returning true; any other action returns false
			// so the default editor handling still applies.
			if (EditorInfo.IME_ACTION_DONE == actionId) {
	            this.activity.submitButton.performClick();
	            handled = true;
	        }
			return handled;
		}
	}

	static class ConfirmPasswordWatcher implements TextWatcher {

		final RegisterActivity activity;
	
	
		ConfirmPasswordWatcher(RegisterActivity activity) {
			super();
			this.activity = activity;
		}
	
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		
		}
	
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,	int after) {
		
		}
	
		@Override
		public void afterTextChanged(Editable s) {
			// Clears the password mismatch error on every edit of the confirmation, before the
			// filled flag is recomputed.
			activity.passwordField.setError(null);
			activity.confirmPasswordFilled = activity.confirmPasswordField.getText().length() > 0;
			if (activity.emailFilled && activity.passwordFilled && activity.confirmPasswordFilled) {
				activity.submitButton.setEnabled(true);
			} else {
				activity.submitButton.setEnabled(false);
			}				
		}
	}
}
