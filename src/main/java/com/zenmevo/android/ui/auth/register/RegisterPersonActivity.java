/*
 * Collects first and last name and an optional avatar image, then registers the user and logs them
 * in before moving on. A click goes through validateInput to registerUser, which shows a loading
 * dialog and calls RegisterManager with the intent from RegisterActivity, whose extras carry the
 * email and password. On success RegisterResultListener logs in with LoginManager, and
 * LoginAfterRegisterListener uploads the chosen avatar, sets RESULT_OK and opens either the store
 * screen (request 1002) or the payment methods screen (request 1001). When either screen returns,
 * this one finishes. Registration errors show a toast and back out, and login errors show an alert
 * dialog.
 */
package com.zenmevo.android.ui.auth.register;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenmevo.android.R;
import com.zenmevo.android.ui.BaseActivity;
import com.zenmevo.android.util.ActivityUtil;
import com.zenmevo.android.util.ImageSelector;
import com.zenmevo.core.util.PaijLog;
import com.zenmevo.servercommunication.managers.session.LoginManager;
import com.zenmevo.servercommunication.managers.session.RegisterManager;
import com.zenmevo.servercommunication.managers.session.UserManager;
import com.zenmevo.servercommunication.models.Person;
import com.zenmevo.servercommunication.request.post.CreateAvatarForAUserRequest;
import com.zenmevo.servercommunication.util.BitmapUtil;
import com.zenmevo.servercommunication.widgets.RoundedDrawable;

public class RegisterPersonActivity extends BaseActivity implements
        ImageSelector.ImageChooserCallback {

    /** Logger tag. */
    public static final String TAG = RegisterPersonActivity.class.getSimpleName();

    /**
     * Package-private so the static watcher and listener classes can read the name fields.
     */
    EditText firstNameField;
    EditText lastNameField;

    /**
     * Kept by FirstNameWatcher and LastNameWatcher; both register buttons are enabled only while
     * both flags are true.
     */
    boolean lastNameFilled = false;
    boolean firstNameFilled = false;

    private ImageView avatarImageView;
    private TextView termsTextView;

    /**
     * Both buttons register the user; the avatar variant passes uploadAvatar true, which only
     * decides that a successful login leads to the store screen rather than the payment methods
     * screen.
     */
    Button registerButton;
    Button registerWithAvatarButton;

    /***
     * Path to the selected avatar image.
     */
    private String avatarPath;

    // bridges that let the listener classes reach the private steps below
    static void startStore(RegisterPersonActivity activity, Intent intent) {
        activity.startStoreActivity(intent);
    }

    static void register(RegisterPersonActivity activity, boolean uploadAvatar) {
        activity.registerUser(uploadAvatar);
    }

    static void startPaymentMethods(RegisterPersonActivity activity, Intent intent) {
        activity.startPaymentMethodsActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setupViews();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.activity_register_person;
    }

    private void setupViews() {
        avatarImageView = (ImageView) findViewById(R.id.avatarImageView);
        firstNameField = (EditText) findViewById(R.id.firstNameField);
        lastNameField = (EditText) findViewById(R.id.lastNameField);
        registerButton = (Button) findViewById(R.id.registerButton);
        registerWithAvatarButton = (Button) findViewById(R.id.registerWithAvatarButton);
        termsTextView = (TextView) findViewById(R.id.termsTextView);

        registerButton.setOnClickListener(new RegisterClickListener(this));

        registerWithAvatarButton.setOnClickListener(new RegisterWithAvatarClickListener(this));

        avatarImageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        avatarImageView.setOnClickListener(new AvatarClickListener(this));

        firstNameField.addTextChangedListener(new FirstNameWatcher(this));
        lastNameField.addTextChangedListener(new LastNameWatcher(this));

        // Both start disabled and the name watchers enable them once each name has at least one
        // character.
        registerButton.setEnabled(false);
        registerWithAvatarButton.setEnabled(false);

        // make the links in the terms clickable
        termsTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    /**
     * Called when Submit is pressed. Validates all the fields.
     * 
     * @return true when everything is valid.
     */
    final boolean validateInput() {
        // Both names are checked even if the last name fails, so two failures set two field errors
        // and queue two toasts, the last-name one first.
        boolean valid = true;

        // check for valid last name
        if (lastNameField.getText().length() < 1) {
            lastNameField.setError(getResources().getString(R.string.error_last_name));
            Toast.makeText(getApplicationContext(), R.string.error_last_name,
                    Toast.LENGTH_SHORT).show();
            valid = false;
        }

        // check for valid first name
        if (firstNameField.getText().length() < 1) {
            firstNameField.setError(getResources().getString(R.string.error_first_name));
            Toast.makeText(getApplicationContext(), R.string.error_first_name,
                    Toast.LENGTH_SHORT).show();
            valid = false;
        }

        return valid;
    }

    private void registerUser(boolean uploadAvatar) {
        // Callers reach this only after validateInput returned true, which is why validity is
        // logged here.
        PaijLog.logVerbose(this, "User input is valid.");
        ActivityUtil.hideKeyboard(this);

        showLoadingDialog();

        String lastName = lastNameField.getText().toString();
        String firstName = firstNameField.getText().toString();
        
        Person person = new Person();
        person.setFirstName(firstName);
        person.setLastName(lastName);

        // The intent that started this screen is passed on, so the extras copied by
        // RegisterActivity, including "authAccount" and "password", reach the register call; the
        // result listener carries the avatar choice forward.
        RegisterManager.register(this, getIntent(), person, new RegisterResultListener(this, uploadAvatar));
    }

    @Override
    public void showLoadingDialog() {
        // Any no-argument call to showLoadingDialog on this activity shows the sign-up message.
        super.showLoadingDialog(R.string.loading_message_signup);
    }

    private void startStoreActivity(Intent intent) {
        // setClass retargets the intent delivered by login, so its extras, including
        // "registration_success", reach the store screen.
        intent.setClass(this, RegisterStoreActivity.class);
        startActivityForResult(intent, 1002);

    }

    private void startPaymentMethodsActivity(Intent intent) {
        intent.setClass(this, RegisterPaymentMethodsActivity.class);
        // Request codes 1001 and 1002 are both handled by onActivityResult by finishing this
        // screen.
        startActivityForResult(intent, 1001);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Image picker results are handed to ImageSelector, which reports the chosen file back
        // through onImageChosen.
        if (ImageSelector.isImageRequest(requestCode)) {
            ImageSelector.handleActivityResult(this, this, requestCode, resultCode, data);
        }

        switch (requestCode) {
            // Either follow-up screen returning closes this one whatever its result code; the
            // RESULT_OK set in onLoginSuccess remains this activity's result.
            case 1001:
            case 1002:
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onImageChosen(String imagePath, int requestCode) {

        // A null or empty path is ignored and any previously chosen avatarPath is kept.
        if (TextUtils.isEmpty(imagePath)) {
            PaijLog.logVerbose(this, "Selected image path is empty.");
            return;
        }
        PaijLog.logVerbose(this, "Handling image " + imagePath);

        // store it locally
        this.avatarPath = imagePath;

        // use a rounded drawable
        Bitmap bitmap = BitmapUtil.decodeSampledBitmap(imagePath, avatarImageView.getWidth(),
                avatarImageView.getHeight());

        // The bitmap is decoded down to the view's current size; if decoding yields null the old
        // image stays shown, though avatarPath already points to the new file.
        if (bitmap != null) {
            avatarImageView.setImageDrawable(RoundedDrawable.create(this, bitmap));
        }
    }

    /**
     * Uploads the selected avatar for the logged-in user, if one was chosen.
     */
    final void uploadAvatar() {

        // Without a chosen image nothing is sent; the request also requires a logged-in user,
        // which is why this is called from onLoginSuccess.
        if (avatarPath != null) {

            if (UserManager.getInstance(this).isLoggedIn()) {
                // submit a request to API to set the avatar
                new CreateAvatarForAUserRequest(this, avatarPath, null).execute();
            } else {
                PaijLog.logVerbose(RegisterActivity.class,
                        "Unable to create avatar for a user because user key is null.");
            }
        }

    }

	static class RegisterClickListener implements View.OnClickListener {

		final RegisterPersonActivity activity;
	
	
		RegisterClickListener(RegisterPersonActivity activity) {
			super();
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Only a valid form starts registration; this button passes false so a successful
			// login leads to the payment methods screen.
			if (this.activity.validateInput()) {
	            RegisterPersonActivity.register(this.activity, false);
			}	
		}
	}

	static class RegisterWithAvatarClickListener implements View.OnClickListener {

		final RegisterPersonActivity activity;
	
	
		RegisterWithAvatarClickListener(RegisterPersonActivity activity) {
			super();
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Same as the plain register button except the flag is true, so a successful login
			// leads to the store screen.
			if (this.activity.validateInput()) {
	            RegisterPersonActivity.register(this.activity, true);
			}
		}
	}

	static class AvatarClickListener implements View.OnClickListener {

		final RegisterPersonActivity activity;
	
	
		AvatarClickListener(RegisterPersonActivity activity) {
			super();
			this.activity = activity;
		}

		@Override
		public void onClick(View v) {
			// Shows the image source menu anchored on the avatar view; the picked image comes back
			// through onActivityResult.
			ImageSelector.showImageMenu(v, this.activity);
		}
	}

	static class FirstNameWatcher implements TextWatcher {

		final RegisterPersonActivity activity;
	
	
		FirstNameWatcher(RegisterPersonActivity activity) {
			super();
			this.activity = activity;
		}

		@Override 
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// ignore
		}
	
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			// ignore
		}
	
		@Override
		public void afterTextChanged(Editable s) {
			// Mirrors LastNameWatcher: updates only its own flag, then sets both buttons from both
			// flags.
			if (this.activity.firstNameField.getText().length() > 0) {
	            this.activity.firstNameFilled = true;
			} else {
	            this.activity.firstNameFilled = false;
			}

	        if (this.activity.firstNameFilled && this.activity.lastNameFilled) {
	            this.activity.registerButton.setEnabled(true);
	            this.activity.registerWithAvatarButton.setEnabled(true);
			} else {
	            this.activity.registerButton.setEnabled(false);
	            this.activity.registerWithAvatarButton.setEnabled(false);
			}
		}
	}

	static class LastNameWatcher implements TextWatcher {

		final RegisterPersonActivity activity;
	
	
		LastNameWatcher(RegisterPersonActivity activity) {
			super();
			this.activity = activity;
		}

		@Override 
		public void onTextChanged(CharSequence s, int start, int before, int count) {
			// ignore
		}
	
		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			// ignore
		}
	
		@Override
		public void afterTextChanged(Editable s) {
			if (this.activity.lastNameField.getText().length() > 0) {
	            this.activity.lastNameFilled = true;
			} else {
	            this.activity.lastNameFilled = false;
			}

	        if (this.activity.firstNameFilled && this.activity.lastNameFilled) {
	            this.activity.registerButton.setEnabled(true);
	            this.activity.registerWithAvatarButton.setEnabled(true);
			} else {
	            this.activity.registerButton.setEnabled(false);
	            this.activity.registerWithAvatarButton.setEnabled(false);
			}				
		}
	}

	/**
	 * Carries the avatar choice from the button click through the asynchronous register and login
	 * callbacks.
	 */
	static class RegisterResultListener implements RegisterManager.RegisterListener {
	
		final RegisterPersonActivity activity;
		final boolean uploadAvatar;
	
	
		RegisterResultListener(RegisterPersonActivity activity, boolean uploadAvatar) {
			super();
			this.activity = activity;
			this.uploadAvatar = uploadAvatar;
		}

		@Override
	    public void onRegisterSuccess(Intent intent) {
	        PaijLog.logDebug(RegisterPersonActivity.TAG, "register successful");
	        // Logs in with the intent handed back by registration; the chained listener continues
	        // the flow only after login succeeds.
	        LoginManager.getInstance(this.activity).login(intent,
	        		new LoginAfterRegisterListener(this));
	    }

	    @Override
	    public void onRegisterError(String error) {
	        PaijLog.logDebug(RegisterPersonActivity.TAG, "register handleError | message: " + error);
	        int errorMsg = R.string.error_generic;
	        // Only "ERROR_REGISTER_DUPLICATE" gets a specific message; any other value, null
	        // included, shows the generic one, and equals is called on the constant so null causes
	        // no exception.
	        if ("ERROR_REGISTER_DUPLICATE".equals(error)) {
	            errorMsg = R.string.error_register_user_duplicated;
	        }
	        this.activity.dismissLoadingDialog();
	        Toast.makeText(this.activity.getBaseContext(), errorMsg, Toast.LENGTH_LONG).show();
	        // After the toast the user is sent back via onBackPressed rather than kept on this
	        // form.
	        this.activity.onBackPressed();
	    }
	

		static class LoginAfterRegisterListener implements LoginManager.LoginListener {
	
			/**
			 * Reaches the activity and the avatar flag through the outer register listener.
			 */
			final RegisterResultListener registerListener;
	
	
			LoginAfterRegisterListener(RegisterResultListener registerListener) {
				super();
				this.registerListener = registerListener;
			}

			@Override
		    public void onLoginSuccess(Intent intent) {
		        this.registerListener.activity.dismissLoadingDialog();
        
		        // upload the chosen avatar, if any
		        this.registerListener.activity.uploadAvatar();
		        intent.putExtra("registration_success", true);
		        // The result is set before the next screen opens, so it is already in place when
		        // onActivityResult finishes this activity.
		        this.registerListener.activity.setResult(Activity.RESULT_OK, intent);
        
		        // true opens the store screen with request 1002, false the payment methods screen
		        // with request 1001.
		        if (this.registerListener.uploadAvatar) {
		        	RegisterPersonActivity.startStore(this.registerListener.activity, intent);
		        } else {
		        	RegisterPersonActivity.startPaymentMethods(this.registerListener.activity, intent);
		        }
		    }

		    @Override
		    public void onLoginError(String error) {
		        // Skips all UI work when the activity is finishing, so no dialog is built for a
		        // window that is closing.
		        if (!this.registerListener.activity.isFinishing()) {
		        	this.registerListener.activity.dismissLoadingDialog();
		            int errorMsg = R.string.error_generic;
		            // Known error strings map to specific messages and anything else falls back to
		            // the generic one; unlike a register error, this leaves the user on the form.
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
	}
}
