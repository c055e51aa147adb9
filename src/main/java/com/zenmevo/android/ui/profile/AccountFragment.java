/*
 * Shows the user's first name, last name and email in a tab, and sends edited names to the server
 * on back navigation. onCreateView binds the inputs, wires the password and PIN buttons, and fills
 * the fields from the cached user. It also records the loaded names in savedFirstName and
 * savedLastName. isFinishOnBack runs saveChanges, which validates both names and skips the request
 * when neither differs from the saved values. Otherwise it sends an UpdatePersonRequest whose
 * success callback updates the saved values and the cached user, then broadcasts the change. Email
 * is shown but never sent.
 */
package com.zenmevo.android.ui.profile;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.zenmevo.android.PaijApplication;
import com.zenmevo.android.R;
import com.zenmevo.android.ui.TabableFragment;
import com.zenmevo.android.util.WidgetUtil;
import com.zenmevo.core.util.PaijLog;
import com.zenmevo.servercommunication.ExecutorListener;
import com.zenmevo.servercommunication.RequestExecutor;
import com.zenmevo.servercommunication.managers.session.UserManager;
import com.zenmevo.servercommunication.models.Person;
import com.zenmevo.servercommunication.models.User;
import com.zenmevo.servercommunication.request.put.UpdatePersonRequest;
import com.zenmevo.servercommunication.response.DefaultResponse;
import com.zenmevo.servercommunication.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class AccountFragment extends TabableFragment
{

	public static final String TAG = AccountFragment.class.getSimpleName();

	private EditText firstNameInput;

	private EditText lastNameInput;

	private EditText emailInput;

	/**
	 * Holds the names last loaded from the cached user or last confirmed by the server.
	 * saveChanges compares the current text against these to decide whether a request is needed.
	 */
	String savedFirstName;

	String savedLastName;

	@Override
	protected int getLayoutId()
	{
		return R.layout.fragment_tab_account;
	}

	@Override
	protected int getTitleId()
	{
		return R.string.fragment_tab_account_title;
	}

	/**
	 * When finish on back saves all filled textboxes, validates them and blocks finishing when the input is invalid.
	 */
	@Override
	protected boolean isFinishOnBack()
	{
		// Back is blocked only when saveChanges reports invalid names. A request that is sent but
		// later fails does not block, since saveChanges returns before the server answers.
		return saveChanges() ? super.isFinishOnBack() : false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		final View v = super.onCreateView(inflater, container, savedInstanceState);

		firstNameInput = (EditText) v.findViewById(R.id.fragment_tab_account_firstName_input);
		lastNameInput = (EditText) v.findViewById(R.id.fragment_tab_account_lastName_input);
		emailInput = (EditText) v.findViewById(R.id.fragment_tab_account_email_input);

		final View changePasswordButton = v.findViewById(R.id.fragment_tab_account_changepassword_button);
		changePasswordButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				ChangePasswordDialog dialog = ChangePasswordDialog.newInstance();
				dialog.show(getFragmentManager(), "dialog_change_password");
			}
		});

		final View changePinButton = v.findViewById(R.id.fragment_tab_account_changepin_button);
		changePinButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				pinSecuredActivity.changePin();
			}
		});

		// Must run after the inputs are bound above, since it writes into them.
		populateFields();

		return v;
	}

	/**
	 * Saves the edited fields when they are valid and have changed.
	 * 
	 * @return false if the input is invalid
	 */
	private boolean saveChanges()
	{
		if (!isAdded())
		{
			// With no attached view the inputs cannot be read, so back navigation is allowed.
			return true;
		}
		boolean dataCorrect = true;
		final String firstName = firstNameInput.getText().toString();
		final String lastName = lastNameInput.getText().toString();

		// Both validations are called and collected before testing, so each field is checked
		// rather than stopping at the first invalid one.
		List<Boolean> inputsCorrect = new ArrayList<Boolean>();
		inputsCorrect.add(WidgetUtil.isValidText(firstNameInput));
		inputsCorrect.add(WidgetUtil.isValidText(lastNameInput));

		if (inputsCorrect.contains(false))
		{
			dataCorrect = false;
			PaijLog.logInfo(TAG, "invalid data: firstname, lastname");
		}
		else if (StringUtil.equalsOrBothEmpty(savedFirstName, firstName)
				&& StringUtil.equalsOrBothEmpty(savedLastName, lastName))
		{
			PaijLog.logError(TAG, "no changes for: firstname, lastname");
		}
		else
		{
			// Only the two names are set on the Person sent to the server.
			final Person p = new Person();
			p.setFirstName(firstName);
			p.setLastName(lastName);

			RequestExecutor.getInstance(getActivity()).execute(new UpdatePersonRequest(p),
					new ExecutorListener<DefaultResponse>()
					{
						@Override
						public void onResponse(DefaultResponse response)
						{
							Toast.makeText(PaijApplication.getAppContext(), R.string.info_server_data_saved, Toast.LENGTH_SHORT)
									.show();
							// Updating the saved names here means a later back press with the same
							// text sends no new request.
							savedFirstName = firstName;
							savedLastName = lastName;
							final User user = UserManager.getInstance(getActivity()).getCachedUser();
							// Without a cached user the local copy is left unchanged and no
							// broadcast is sent.
							if (user != null)
							{
								user.getPerson().setFirstName(firstName);
								user.getPerson().setLastName(lastName);
								UserManager.getInstance(getActivity()).saveUser(user);
								baseActivity.sendBroadcast(new Intent(
										"com.zenmevo.android.RECEIVE_UPDATE_USER_INFORMATION_CHANGED"));
							}
						}

						@Override
						public void onError(String response)
						{							
							Toast.makeText(PaijApplication.getAppContext(), R.string.error_data_server_update, Toast.LENGTH_SHORT)
									.show();
						}
					});
		}
		// Also true when a request was just sent, whatever its later outcome.
		return dataCorrect;
	}

	/**
	 * Fill user data to edittextboxes;
	 */
	private void populateFields()
	{
		// Expects a cached user with a Person; neither is checked for null here.
		final User usr = UserManager.getInstance(getActivity()).getCachedUser();
		final Person p = usr.getPerson();
		this.savedFirstName = p.getFirstName();
		this.savedLastName = p.getLastName();

		// present user
		firstNameInput.setText(p.getFirstName());
		lastNameInput.setText(p.getLastName());
		emailInput.setText(usr.getEmail());
	}
}
