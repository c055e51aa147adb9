package com.zenmevo.android.ui.auth.register;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.text.TextUtils;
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
import com.zenmevo.servercommunication.managers.session.RegisterManager;
import com.zenmevo.servercommunication.managers.session.UserManager;
import com.zenmevo.servercommunication.models.Person;
import com.zenmevo.servercommunication.request.post.CreateAvatarForAUserRequest;
import com.zenmevo.servercommunication.util.BitmapUtil;
import com.zenmevo.servercommunication.widgets.RoundedDrawable;

/**
 * Second registration step. It collects first and last name and an optional avatar, registers and
 * logs in the user, then continues to the store screen or to payment methods.
 */
public class RegisterPersonActivity extends BaseActivity implements
        ImageSelector.ImageChooserCallback {

    /** Logger tag. */
    public static final String TAG = RegisterPersonActivity.class.getSimpleName();

    EditText firstNameField;
    EditText lastNameField;

    /**
     * The name watchers update these, and both register buttons are enabled only while both are
     * true.
     */
    boolean lastNameFilled = false;
    boolean firstNameFilled = false;

    private ImageView avatarImageView;
    private TextView termsTextView;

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

    /**
     * The flag does not control the upload itself. After login it only picks the store screen
     * (true) or payment methods (false).
     */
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

        registerButton.setOnClickListener(new RegisterPersonActivity$1(this));

        registerWithAvatarButton.setOnClickListener(new RegisterPersonActivity$2(this));

        avatarImageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        avatarImageView.setOnClickListener(new RegisterPersonActivity$3(this));

        firstNameField.addTextChangedListener(new RegisterPersonActivity$4(this));
        lastNameField.addTextChangedListener(new RegisterPersonActivity$5(this));

        // Both buttons start disabled; the watchers enable them once both names are non-empty.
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
        // Both names are checked so both errors appear in one pass, and a single character is
        // enough.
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
        PaijLog.logVerbose(this, "User input is valid.");
        ActivityUtil.hideKeyboard(this);

        // The dialog stays until the register or login callback dismisses it.
        showLoadingDialog();

        String lastName = lastNameField.getText().toString();
        String firstName = firstNameField.getText().toString();
        
        Person person = new Person();
        person.setFirstName(firstName);
        person.setLastName(lastName);

        // The incoming intent carries the email and password that RegisterActivity added.
        RegisterManager.register(this, getIntent(), person, new RegisterPersonActivity$6(this, uploadAvatar));
    }

    @Override
    public void showLoadingDialog() {
        super.showLoadingDialog(R.string.loading_message_signup);
    }

    private void startStoreActivity(Intent intent) {
        // The login result intent is reused, so its extras, including registration_success, reach
        // the next screen.
        intent.setClass(this, RegisterStoreActivity.class);
        startActivityForResult(intent, 1002);

    }

    private void startPaymentMethodsActivity(Intent intent) {
        intent.setClass(this, RegisterPaymentMethodsActivity.class);
        startActivityForResult(intent, 1001);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (ImageSelector.isImageRequest(requestCode)) {
            ImageSelector.handleActivityResult(this, this, requestCode, resultCode, data);
        }

        switch (requestCode) {
            case 1001:
            case 1002:
                // Any result from the store or payment screens, even a cancel, closes this screen.
                // Its RESULT_OK was already set before those screens started.
                finish();
                break;
            default:
                break;
        }
    }

    @Override
    public void onImageChosen(String imagePath, int requestCode) {

        // An empty or null path keeps the previous avatar and path.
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

        // The path was stored before decoding, so a failed decode still allows the upload, just
        // without a preview.
        if (bitmap != null) {
            avatarImageView.setImageDrawable(RoundedDrawable.create(this, bitmap));
        }
    }

    /**
     * Uploads the selected avatar for the logged-in user, if one was chosen.
     */
    final void uploadAvatar() {

        // With no avatar chosen there is nothing to upload.
        if (avatarPath != null) {

            // The upload needs a logged-in user; this runs after login success.
            if (UserManager.getInstance(this).isLoggedIn()) {
                // submit a request to API to set the avatar
                new CreateAvatarForAUserRequest(this, avatarPath, null).execute();
            } else {
                PaijLog.logVerbose(RegisterActivity.class,
                        "Unable to create avatar for a user because user key is null.");
            }
        }

    }
}
