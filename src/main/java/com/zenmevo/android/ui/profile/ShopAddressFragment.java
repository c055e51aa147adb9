/*
 * Edits the phone number and address of the merchant's first store in a tab, and sends changes to
 * the server on back navigation. onCreateView binds four inputs, and populateFields fills them
 * from the cached user's first store, recording the loaded values in the saved fields.
 * isFinishOnBack calls saveChanges, which validates all four inputs and skips the request when
 * none differs from the saved values. Otherwise it sends an UpdateStoreRequest for the merchant
 * slug. On success it updates the saved values and the cached first store, then sends a
 * store-changed broadcast.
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
import com.zenmevo.servercommunication.models.Address;
import com.zenmevo.servercommunication.models.Store;
import com.zenmevo.servercommunication.models.User;
import com.zenmevo.servercommunication.request.put.UpdateStoreRequest;
import com.zenmevo.servercommunication.response.UpdateStoreResponse;
import com.zenmevo.servercommunication.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class ShopAddressFragment extends TabableFragment
{

	public static final String TAG = ShopAddressFragment.class.getSimpleName();

	private EditText telInput;

	private EditText streetInput;

	private EditText zipCodeInput;

	private EditText cityInput;

	/**
	 * Values last loaded or last confirmed by the server. They stay null when the store has no
	 * address, or when no store or cached user exists.
	 */
	String savedTel;

	String savedStreet;

	String savedZipCode;

	String savedCity;

	@Override
	protected int getLayoutId()
	{
		return R.layout.fragment_tab_shopaddress;
	}

	@Override
	protected int getTitleId()
	{
		return R.string.fragment_tab_shopaddress_title;
	}

	/**
	 * When finish on back saves all filled textboxes, validates them and blocks finishing when the input is invalid.
	 */
	@Override
	protected boolean isFinishOnBack()
	{
		// Back is blocked only for invalid input. saveChanges returns before the server answers,
		// so a failed update does not block.
		return saveChanges() ? super.isFinishOnBack() : false;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
	{
		final View v = super.onCreateView(inflater, container, savedInstanceState);

		telInput = (EditText) v.findViewById(R.id.fragment_tab_shopaddress_tel_input);
		streetInput = (EditText) v.findViewById(R.id.fragment_tab_shopaddress_street_input);
		zipCodeInput = (EditText) v.findViewById(R.id.fragment_tab_shopaddress_zipcode_input);
		cityInput = (EditText) v.findViewById(R.id.fragment_tab_shopaddress_city_input);

		// Must follow the bindings above, since it writes into the inputs.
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
			// Without an attached view the inputs cannot be read, so back is allowed.
			return true;
		}

		// Starts false so that only the invalid-input branch returns false; the other two branches
		// set it true.
		boolean dataCorrect = false;
		final String tel = telInput.getText().toString();
		final String zipCode = zipCodeInput.getText().toString();
		final String street = streetInput.getText().toString();
		final String city = cityInput.getText().toString();

		// All four validations are called before testing, so every field is checked, not just
		// those up to the first invalid one.
		List<Boolean> inputsCorrect = new ArrayList<Boolean>();
		inputsCorrect.add(WidgetUtil.isValidText(telInput));
		inputsCorrect.add(WidgetUtil.isValidText(zipCodeInput));
		inputsCorrect.add(WidgetUtil.isValidText(streetInput));
		inputsCorrect.add(WidgetUtil.isValidText(cityInput));

		if (inputsCorrect.contains(false))
		{
			PaijLog.logInfo(TAG, "invalid data: tel, zipCode, street, city");
		}
		else if (StringUtil.equalsOrBothEmpty(savedTel, tel) && StringUtil.equalsOrBothEmpty(savedZipCode, zipCode)
				&& StringUtil.equalsOrBothEmpty(savedStreet, street) && StringUtil.equalsOrBothEmpty(savedCity, city))
		{
			PaijLog.logError(TAG, "no changes for: tel, zipCode, street, city");
			dataCorrect = true;
		}
		else
		{
			// A fresh Store carrying only tel and address is sent; no other store fields are set
			// here.
			final Store store = new Store();
			store.setTel(tel);
			final Address address = new Address();
			address.setZipCode(zipCode);
			address.setStreet(street);
			address.setCity(city);
			store.setAddress(address);

			RequestExecutor.getInstance(getActivity()).execute(
					new UpdateStoreRequest(UserManager.getInstance(getActivity()).getMerchantSlug(), store),
					new ExecutorListener<UpdateStoreResponse>()
					{
						@Override
						public void onResponse(UpdateStoreResponse response)
						{
							Toast.makeText(PaijApplication.getAppContext(), R.string.info_server_data_saved, Toast.LENGTH_SHORT)
									.show();
							savedTel = tel;
							savedZipCode = zipCode;
							savedStreet = street;
							savedCity = city;
							final User user = UserManager.getInstance(getActivity()).getCachedUser();
							// Without a cached user or first store the cache is left alone and no
							// broadcast is sent.
							if (user != null)
							{
								final Store store = UserManager.getInstance(getActivity()).getFirstStore(user);
								if (store != null)
								{
									// The same Address object sent to the server goes into the
									// cached first store, so the cache matches what was sent.
									store.setAddress(address);
									store.setTel(tel);
									UserManager.getInstance(getActivity()).saveUser(user);
									baseActivity.sendBroadcast(new Intent(
											"com.zenmevo.android.RECEIVE_UPDATE_STORE_INFORMATION_CHANGED"));
								}
							}
						}

						@Override
						public void onError(String response)
						{
							Toast.makeText(PaijApplication.getAppContext(), R.string.error_data_server_update, Toast.LENGTH_SHORT)
									.show();
						}
					});
			dataCorrect = true;
		}
		return dataCorrect;
	}

	/**
	 * Fill user data to edittextboxes;
	 */
	private void populateFields()
	{
		// the merchant's first store
		try
		{
			final User usr = UserManager.getInstance(getActivity()).getCachedUser();
			// Only the first store is edited. A missing user or merchant, a null store list or an
			// empty list throws, and the exception is caught below.
			final Store store = usr.getMerchant().getStores().get(0);
			final Address shopAddress = store.getAddress();
			// in case the store does not have an address, present empty fields to the user
			if (shopAddress != null)
			{
				this.savedTel = store.getTel();
				this.savedStreet = shopAddress.getStreet();
				this.savedZipCode = shopAddress.getZipCode();
				this.savedCity = shopAddress.getCity();

				// present address
				telInput.setText(store.getTel());
				streetInput.setText(shopAddress.getStreet());
				zipCodeInput.setText(shopAddress.getZipCode());
				cityInput.setText(shopAddress.getCity());
			}
		}
		catch (NullPointerException | IndexOutOfBoundsException e)
		{
			// no cached user, merchant or store: leave the fields empty
		}
	}

}
