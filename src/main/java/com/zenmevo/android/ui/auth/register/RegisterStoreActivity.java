/*
 * Lets a signed-in user open a business. The form is validated, a Merchant is built from it and
 * from the cached user, and UserManager.createMerchant sends it while a loading dialog blocks the
 * screen. On success the result is set to RESULT_OK at once, and the payment methods screen opens
 * under request code 1002. When that screen returns, this one finishes, so the caller sees the
 * result only after both steps. The callbacks check isFinishing, since the request can outlive the
 * activity.
 */
package com.zenmevo.android.ui.auth.register;

import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.zenmevo.android.R;
import com.zenmevo.android.ui.PinSecuredActivity;
import com.zenmevo.android.util.WidgetUtil;
import com.zenmevo.servercommunication.ExecutorListener;
import com.zenmevo.servercommunication.managers.session.UserManager;
import com.zenmevo.servercommunication.models.Merchant;
import com.zenmevo.servercommunication.models.User;
import com.zenmevo.servercommunication.response.CreateMerchantResponse;

/**
 * Opens a business: collects the company name and description, creates the merchant and
 * continues with the store payment methods. Reports RESULT_OK once the merchant exists.
 */
public class RegisterStoreActivity extends PinSecuredActivity {

	private EditText companyNameField;
	private EditText descriptionField;
	private Button submitButton;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_register_store;
	}

	// INITIALIZATION
	@Override
	protected void initViews() {
		super.initViews();
		companyNameField = (EditText) findViewById(R.id.register_store_company_name);
		descriptionField = (EditText) findViewById(R.id.register_store_description);
		submitButton = (Button) findViewById(R.id.register_store_submit);
	}

	@Override
	protected void afterInitViews() {
		super.afterInitViews();
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				submitStore();
			}
		});
	}

	// ACTIONS

	final void submitStore() {
		// Name and description are required, as the profile requires them; each is marked when empty.
		boolean validName = WidgetUtil.isValidText(companyNameField);
		// The name is checked before this line so that both checks always run. Written directly as
		// description && name, an empty description would skip the name check and leave that field
		// unmarked.
		if (WidgetUtil.isValidText(descriptionField) && validName) {
			User user = UserManager.getInstance(this).getCachedUser();
			Merchant merchant = new Merchant();
			merchant.setCompanyName(companyNameField.getText().toString());
			merchant.setDescription(descriptionField.getText().toString());
			// Without a cached user, the merchant is sent with only the company name and
			// description.
			if (user != null) {
				merchant.setPerson(user.getPerson());
				merchant.setEmail(user.getEmail());
			}

			showLoadingDialog(R.string.loading_default);
			UserManager.getInstance(this).createMerchant(merchant, new ExecutorListener<CreateMerchantResponse>() {
				@Override
				public void onResponse(CreateMerchantResponse response) {
					// The activity may have been closed while the request ran; then nothing is
					// shown or started.
					if (!isFinishing()) {
						dismissLoadingDialog();
						// The result is set before the next screen starts. The caller therefore
						// gets RESULT_OK, with its own start intent as data, once this activity
						// finishes, whatever the payment methods screen does.
						setResult(RESULT_OK, getIntent());
						// continue with the payment methods of the new store
						Intent intent = new Intent(RegisterStoreActivity.this, RegisterStorePaymentMethodsActivity.class);
						startActivityForResult(intent, 1002);
					}
				}

				@Override
				public void onError(String message) {
					if (!isFinishing()) {
						dismissLoadingDialog();
						Toast.makeText(getBaseContext(), R.string.error_generic, Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
	}

	// CALLBACKS

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// the payment methods screen reports RESULT_OK on every way out
		if (requestCode == 1002) {
			// Any result code under 1002 finishes this screen and returns the RESULT_OK set
			// earlier.
			finish();
		}
	}
}
