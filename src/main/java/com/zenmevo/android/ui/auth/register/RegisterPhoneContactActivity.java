/*
 * Collects a phone number and registers it as a sales contact with the server, then either returns
 * to the caller or moves on to the PayPal payment screen. submitContact validates the field, shows
 * a loading dialog and sends a CreateSalesContactRequest through RequestExecutor; each callback
 * dismisses the dialog unless the activity is already finishing. On success the result is set to
 * RESULT_OK, and the caller's NO_REDIRECT extra decides between finishing at once and starting the
 * PayPal screen. When started that way, this activity finishes once the PayPal screen returns.
 */
package com.zenmevo.android.ui.auth.register;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.zenmevo.android.R;
import com.zenmevo.android.ui.PinSecuredActivity;
import com.zenmevo.android.util.WidgetUtil;
import com.zenmevo.core.util.PaijLog;
import com.zenmevo.servercommunication.ExecutorListener;
import com.zenmevo.servercommunication.RequestExecutor;
import com.zenmevo.servercommunication.request.post.CreateSalesContactRequest;
import com.zenmevo.servercommunication.response.DefaultResponse;

public class RegisterPhoneContactActivity extends PinSecuredActivity {

	/**
	 * Its text is sent exactly as entered, with no trimming, as the contact's phone number.
	 */
	private EditText phoneField;
	private Button submitButton;

	@Override
	protected int getLayoutId() {
		return R.layout.activity_register_phone_contact;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	// INITIALIZATION
	@Override
	protected void initViews() {
		super.initViews();
		phoneField = (EditText) findViewById(R.id.register_phone_contact_phone);
		submitButton = (Button) findViewById(R.id.register_phone_contact_submit);
	}

	@Override
	protected void afterInitViews() {
		super.afterInitViews();
		// This dereferences submitButton, which initViews assigns, so this must run after
		// initViews.
		submitButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				submitContact();
			}
		});
	}

	// ACTIONS

	final void submitContact() {
		// The request is sent only when WidgetUtil.validateTextWithError returns true; otherwise
		// no dialog is shown and nothing is sent.
		if (WidgetUtil.validateTextWithError(phoneField, R.string.register_phone_contact_hint)) {
			showLoadingDialog(R.string.loading_default);
			RequestExecutor.getInstance(this).execute(new CreateSalesContactRequest(phoneField.getText().toString()),
					new ExecutorListener<DefaultResponse>() {
						@Override
						public void onResponse(DefaultResponse response) {
							// A response can arrive after the activity has begun finishing, so UI
							// work is skipped then and only a log line is written.
							if (isFinishing()) {
								PaijLog.logVerbose(RegisterPhoneContactActivity.class,
										"Successfully created contact.But skipping because activity is finishing.");
							} else {
								PaijLog.logVerbose(RegisterPhoneContactActivity.class,
										"Successfully created contact.The user will be notified.");
								dismissLoadingDialog();
								Toast.makeText(getBaseContext(), R.string.register_phone_contact_success, Toast.LENGTH_SHORT).show();
								// The result is set before branching, so the caller sees RESULT_OK
								// whether this activity finishes now or only after the PayPal
								// screen returns.
								setResult(Activity.RESULT_OK);
								// if the calling activity set the no-redirect-extra, simply stop
								if (getIntent().getBooleanExtra("NO_REDIRECT", false)) {
									finish();
								} else {
									// otherwise continue with the PayPal payment method screen
									Intent intent = new Intent(RegisterPhoneContactActivity.this, RegisterStorePaymentMethodsPayPalActivity.class);
									// Request code 1002 is the one onActivityResult matches to
									// finish this activity when the PayPal screen closes.
									startActivityForResult(intent, 1002);
								}
							}
						}

						@Override
						public void onError(String message) {
							if (isFinishing()) {
								PaijLog.logVerbose(RegisterPhoneContactActivity.class,
										"Failed to created contact.But skipping because activity is finishing.");
							} else {
								// On failure the result is left unset and the activity stays open,
								// so the user can edit the number and submit again.
								dismissLoadingDialog();
								Toast.makeText(getBaseContext(), R.string.register_phone_contact_error, Toast.LENGTH_SHORT).show();
							}
						}
					});
		}
	}

	// CALLBACKS

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 1002 comes back from the PayPal screen started above. The contact already exists
		// by then, so RESULT_OK is reported whatever that screen returned.
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1002) {
			setResult(RESULT_OK);
			finish();
		}
	}
}
