/*
 * Runs the login screen. Text watchers keep two filled flags that allow the login button only when
 * both fields are non-empty. On submit, the email must match a pattern and the password must have
 * at least six characters. The credentials are then put on this activity's intent and passed to
 * LoginManager. Success returns RESULT_OK with the listener's data and finishes, and failure shows
 * a mapped error dialog. A forgot-password dialog sends a ForgotPasswordRequest, and onResume
 * closes the screen if a user is already logged in.
 */
package com.zenmevo.android.ui.auth;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.InputType;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.zenmevo.android.R;
import com.zenmevo.android.constants.RegexPatterns;
import com.zenmevo.android.ui.BaseActivity;
import com.zenmevo.android.ui.auxiliary.dialogs.AlertDialogFragment;
import com.zenmevo.core.util.PaijLog;
import com.zenmevo.servercommunication.ExecutorListener;
import com.zenmevo.servercommunication.RequestError;
import com.zenmevo.servercommunication.RequestExecutor;
import com.zenmevo.servercommunication.managers.session.LoginManager;
import com.zenmevo.servercommunication.managers.session.UserManager;
import com.zenmevo.servercommunication.request.post.ForgotPasswordRequest;
import com.zenmevo.servercommunication.response.DefaultResponse;
import com.zenmevo.servercommunication.util.DataTrafficUtil;

import java.util.regex.Pattern;

public class LoginActivity extends BaseActivity {

    public static final String TAG = LoginActivity.class.getSimpleName();

    EditText emailField;

    EditText passwordField;

    Button loginButton;

    private TextView forgotPasswordLink;

    ImageView passwordToggleIcon;

    /**
     * Written by the two text watchers and read only by updateLoginButton; both must be true to
     * allow login.
     */
    boolean emailFilled;
    boolean passwordFilled;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bindViews();
    }

    @Override
    public void onBackPressed() {
        // The caller receives RESULT_CANCELED when the user backs out without logging in.
        setResult(RESULT_CANCELED);
        super.onBackPressed();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Brings the button state back in line with the flags when the screen returns, then leaves
        // at once if a login is already active.
        updateLoginButton();

        if (UserManager.getInstance(this).isLoggedIn()) {
            finish();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_login;
    }

    /**
     * Enabled only when both flags are set, for example email typed but password empty gives a
     * disabled button.
     */
    public void updateLoginButton() {
        if (emailFilled && passwordFilled) {
            loginButton.setEnabled(true);
        } else {
            loginButton.setEnabled(false);
        }
    }

    private void bindViews() {
        emailField = (EditText) findViewById(R.id.accountfields_et_name);
        passwordField = (EditText) findViewById(R.id.accountfields_et_password);
        loginButton = (Button) findViewById(R.id.bt_login);
        forgotPasswordLink = (TextView) findViewById(R.id.bt_restore);
        passwordToggleIcon = (ImageView) findViewById(R.id.iv_password_toggle);
        // Both fields start empty, so both flags start false until a watcher sees text.
        emailFilled = false;
        passwordFilled = false;

        emailField.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(final CharSequence s, final int start, final int before, final int count) {
                // TextUtils.isEmpty is true for null or zero length, so clearing the field also
                // clears its error and unsets the flag.
                if (!TextUtils.isEmpty(s)) {
                    emailFilled = true;
                } else {
                    emailField.setError(null);
                    emailFilled = false;
                }
                updateLoginButton();
            }

            public void beforeTextChanged(CharSequence s, int start,
                    int count, int after) {
            }
            public void afterTextChanged(Editable s) {

            }
        });

        passwordField.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The toggle icon hidden by a too-short password error comes back on the next
                // edit.
                if(passwordToggleIcon.getVisibility() == View.GONE) {
                    passwordToggleIcon.setVisibility(View.VISIBLE);
                }
                if (!TextUtils.isEmpty(s)) {
                    passwordFilled = true;
                } else {
                    passwordField.setError(null);
                    passwordFilled = false;
                }
                updateLoginButton();
            }

            public void beforeTextChanged(CharSequence s, int start,
                    int count, int after) {
            }
            public void afterTextChanged(Editable s) {

            }
        });

        // One listener serves both the login button and the keyboard Done action. Both checks
        // always run, so both errors can appear at once.
        final OnClickListener clickListener = new OnClickListener() {

            public void onClick(final View v) {
                boolean canLogin = true;
                final String email = emailField.getText().toString();
                final String password = passwordField.getText().toString();

                // Pattern.matches must match the whole string, not just a part of it.
                if(!Pattern.matches(RegexPatterns.getEmailPattern(), email)) {
                    canLogin = false;
                    emailField.setError(getString(R.string.signup_email_error));
                }

                if (password.length() < 6) {
                    // Show/hide password button is hidden while the error is shown
                    passwordToggleIcon.setVisibility(View.GONE);
                    passwordField.setError(String.format(getResources().getString(
                            R.string.error_too_short_password), 6));
                    canLogin = false;
                }

                if (canLogin) {

                    // Login is wrapped in a Runnable so it can run at once or later from the
                    // offline dialog's OK button.
                    Runnable loginRunnable = new Runnable() {
                        public void run() {
                            showLoadingDialog(R.string.dialog_login_body);
                            // The button stays disabled while the request runs, which blocks a
                            // second submit; onLoginFailed enables it again.
                            loginButton.setEnabled(false);
                            // getIntent returns the same Intent object each time, so the extras
                            // added here reach LoginManager.login under the AccountManager keys.
                            Intent intent = getIntent();
                            intent.putExtra(AccountManager.KEY_ACCOUNT_NAME, email);
                            intent.putExtra(AccountManager.KEY_PASSWORD, password);
                            LoginManager.getInstance(LoginActivity.this).login(getIntent(),
                                    new LoginManager.LoginListener() {

                                        @Override
                                        public void onLoginSuccess(Intent data) {
                                            PaijLog.logDebug(TAG, "login successful");
                                            // The listener's data goes back to whoever started
                                            // this activity.
                                            setResult(Activity.RESULT_OK, data);
                                            finish();
                                        }

                                        @Override
                                        public void onLoginError(String error) {
                                            onLoginFailed(error);
                                        }
                                    });
                        }
                    };

                    // Without a connection a dialog is shown, and login proceeds only if its
                    // positive button is pressed.
                    if (!DataTrafficUtil.isConnected(LoginActivity.this)) {
                        AlertDialogFragment.createInstance(true)
                                .setPositiveButton(R.string.ok, loginRunnable)
                                .show(getSupportFragmentManager(), "DIALOG_NOT_CONNECTED");
                    } else {
                        loginRunnable.run();
                    }
                }
            }
        };

        /* Handle soft keyboard Login button */
        passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Only the Done action submits; other actions return false and keep their default
                // handling.
                if (actionId == EditorInfo.IME_ACTION_DONE) {
                    clickListener.onClick(v);
                    return true;
                }
                return false;
            }
        });

        loginButton.setOnClickListener(clickListener);

        forgotPasswordLink.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                showForgotPasswordDialog();
            }
        });

        passwordToggleIcon.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Any type other than this exact hidden combination is treated as visible and
                // switched back to hidden. Changing the type resets the cursor, so it is read first.
                int selectionStart = passwordField.getSelectionStart();
                int selectionEnd = passwordField.getSelectionEnd();
                if(passwordField.getInputType() == (InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD)) {
                    passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                } else {
                    passwordField.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }
                passwordField.setSelection(selectionStart, selectionEnd);
            }
        });

        // LinkMovementMethod makes links in this text respond to taps.
        TextView agbTerms = (TextView) findViewById(R.id.text_agb);
        agbTerms.setMovementMethod(LinkMovementMethod.getInstance());

        /* Logging in can change this back to true */
        loginButton.setEnabled(false);
    }

    /**
     * Used to toggle login state when login failed.
     */
    final void onLoginFailed(String message) {
        // The message starts as the unauthorized error. The exact text ERROR_REGISTER_DEVICE
        // selects the device registration message. Otherwise the text is parsed as a JSON
        // RequestError, so {"error":"invalid_resource_owner"} selects that message. Malformed JSON
        // keeps the default, and a null message parses to null and also keeps it.
        PaijLog.logInfo(TAG, "onLoginFailed: " + message);
        dismissLoadingDialog();
        // Undoes the disable done when the login request started.
        loginButton.setEnabled(true);

        int messageResource = R.string.error_http_unauthorized;
        if ("ERROR_REGISTER_DEVICE".equals(message)) {
            messageResource = R.string.error_register_device;
        } else {
            try {
                RequestError error = new Gson().fromJson(message, RequestError.class);
                if (error != null && !TextUtils.isEmpty(error.getError())
                        && error.getError().equals("invalid_resource_owner")) {
                    messageResource = R.string.error_invalid_resource_owner;
                }
            } catch (JsonSyntaxException e) {
            }
        }

        new AlertDialog.Builder(this).setMessage(messageResource)
                .setPositiveButton(android.R.string.ok, null).create().show();
    }
    
    /**
     * Opens a dialog that asks for an email and requests a password reset link for it. The dialog
     * is prefilled from the login email field, with the cursor at the end.
     */
    final void showForgotPasswordDialog() {
        LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View dialogContent = inflater.inflate(R.layout.fragment_forgot_password, null);
        final EditText usernameEditText = (EditText) dialogContent.findViewById(R.id.editText);
        String possibleUsername = emailField.getText().toString();
        if (!TextUtils.isEmpty(possibleUsername)) {
            usernameEditText.setText(possibleUsername);
            usernameEditText.setSelection(usernameEditText.length());
        }

        AlertDialog.Builder builder = new AlertDialog.Builder(this);

        builder.setTitle(getString(R.string.send_link)).setView(dialogContent).setCancelable(true)
                .setPositiveButton(getString(android.R.string.ok), null)
                .setNegativeButton(getString(android.R.string.cancel), null);

        // The dialog is shown before getButton is called, because the button does not exist until
        // then. A listener set directly on the button replaces the default one that always
        // dismisses, so an invalid email keeps the dialog open with an error.
        final AlertDialog alert = builder.create();
        alert.show();
        alert.getButton(DialogInterface.BUTTON_POSITIVE).setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                if (!Pattern.matches(RegexPatterns.getEmailPattern(), usernameEditText.getText())) {
                    usernameEditText.setError(getResources().getString(R.string.signup_email_error));
                } else {
                    alert.dismiss();
                    showLoadingDialog();
                    // The entered text is read again here, after the dialog has closed, to build
                    // the request.
                    RequestExecutor.getInstance(LoginActivity.this).execute(
                            new ForgotPasswordRequest(usernameEditText.getText().toString()),
                            new ExecutorListener<DefaultResponse>() {

                                @Override
                                public void onResponse(DefaultResponse response) {
                                    dismissLoadingDialog();
                                    // A response that is not a success goes through onError, so
                                    // both failure paths show the same toast and the message is
                                    // ignored.
                                    if (response.isSuccess()) {
                                        // The application context is used so the toast does not
                                        // depend on this activity.
                                        Toast.makeText(getApplicationContext(), R.string.forgot_password_success, Toast.LENGTH_LONG).show();
                                    } else {
                                        onError("");
                                    }
                                }

                                @Override
                                public void onError(final String message) {
                                    dismissLoadingDialog();
                                    Toast.makeText(getApplicationContext(), R.string.forgot_password_failed, Toast.LENGTH_LONG).show();
                                }
                            });
                }
            }
        });
    }
}
