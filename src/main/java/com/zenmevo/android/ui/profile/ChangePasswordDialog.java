/*
 * Dialog for setting a new password: it collects the new password twice and checks both locally
 * with validateInput. Only after that check passes does it send an UpdateUserPasswordRequest for
 * the cached user's guid. Either server answer dismisses the dialog, with a toast on success or an
 * alert on failure.
 */
package com.zenmevo.android.ui.profile;

import android.app.AlertDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.zenmevo.android.R;
import com.zenmevo.android.ui.AbstractDialogFragment;
import com.zenmevo.servercommunication.ExecutorListener;
import com.zenmevo.servercommunication.RequestExecutor;
import com.zenmevo.servercommunication.managers.session.UserManager;
import com.zenmevo.servercommunication.models.User;
import com.zenmevo.servercommunication.request.put.UpdateUserPasswordRequest;
import com.zenmevo.servercommunication.response.DefaultResponse;

public class ChangePasswordDialog extends AbstractDialogFragment
{
	public static final String TAG = ChangePasswordDialog.class.getSimpleName();

	EditText newPasswordInput;

	private EditText confirmPasswordInput;

	private View rootView;

	/**
	 * Factory that applies the untitled dialog style before the dialog is shown; AccountFragment
	 * creates the dialog this way.
	 */
	public static ChangePasswordDialog newInstance()
	{
		ChangePasswordDialog dialog = new ChangePasswordDialog();
		dialog.setStyle(STYLE_NO_TITLE, R.style.PaijTheme_Dialog);
		return dialog;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		// Inflates into the given container; the inputs bound here are read later by validateInput
		// and the update listener.
		rootView = inflater.inflate(R.layout.dialog_changepassword, container);
		newPasswordInput = (EditText) rootView.findViewById(R.id.dialog_changepassword_newpassword_input);
		confirmPasswordInput = (EditText) rootView.findViewById(R.id.dialog_changepassword_confirmpassword_input);

		View cancelButton = rootView.findViewById(R.id.dialog_changepassword_cancel_button);
		cancelButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				dismiss();
			}
		});

		View updateButton = rootView.findViewById(R.id.dialog_changepassword_updatePassword_button);
		updateButton.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// No request is sent while validation fails; the errors stay shown on the fields
				// and the dialog remains open.
				if (validateInput())
				{
					// Reads the cached user at click time; its guid identifies whose password is
					// changed.
					final User usr = UserManager.getInstance(getActivity()).getCachedUser();
					RequestExecutor.getInstance(getActivity()).execute(
							new UpdateUserPasswordRequest(usr.getGuid(), newPasswordInput.getText().toString()),
							new ExecutorListener<DefaultResponse>()
							{
								@Override
								public void onResponse(DefaultResponse response)
								{
									Toast.makeText(getActivity(),
											ChangePasswordDialog.this.getString(R.string.info_password_changed),
											Toast.LENGTH_SHORT).show();
									dismiss();
								}

								@Override
								public void onError(String response)
								{
									// The alert is built on the activity, so it stays visible
									// after the dialog dismisses itself below.
									new AlertDialog.Builder(getActivity())
											.setTitle(R.string.error_400_bad_request_title)
											.setMessage(R.string.error_400_bad_request_text)
											.setPositiveButton(android.R.string.ok, null).create().show();
									dismiss();
								}
							});
				}
			}

		});
		return rootView;
	}

	/**
	 * Runs every length check, so both fields can show an error at once. Example: new "abc" with
	 * confirm "abcdef" marks only the new field as too short. "abcdef" with "abcdeg" passes both
	 * length checks, and then both fields get the not-equal error.
	 */
	final boolean validateInput()
	{
		boolean inputOK = true;

		// validate new password
		if (newPasswordInput.getText().length() < 6)
		{
			newPasswordInput.setError(String.format(getResources().getString(R.string.error_password_size), 6));
			inputOK = false;
		}

		// validate confirm password
		if (confirmPasswordInput.getText().length() < 6)
		{
			confirmPasswordInput.setError(String.format(getResources().getString(R.string.error_password_size), 6));
			inputOK = false;
		}

		// validate equals, only when both lengths are valid
		if (inputOK && newPasswordInput.getText().toString().equals(confirmPasswordInput.getText().toString()) == false)
		{
			newPasswordInput.setError(getResources().getString(R.string.error_password_not_equals));
			confirmPasswordInput.setError(getResources().getString(R.string.error_password_not_equals));
			inputOK = false;
		}

		return inputOK;
	}
}
