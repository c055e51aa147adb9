/*
 * A profile tab where the user edits street, zip code and city. onCreateView fills the inputs and
 * the savedStreet, savedZipCode and savedCity baselines from the cached user's address. When
 * isFinishOnBack is asked, saveAddress checks all three inputs and keeps the tab open if any check
 * fails. If all three match their baselines, nothing is sent; otherwise it sends an
 * UpdatePersonRequest whose Person carries only the new Address. Success updates the baselines,
 * puts that Address on the cached user's person, persists the user and sends a user-changed
 * broadcast.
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
import com.zenmevo.servercommunication.models.Person;
import com.zenmevo.servercommunication.models.User;
import com.zenmevo.servercommunication.request.put.UpdatePersonRequest;
import com.zenmevo.servercommunication.response.DefaultResponse;
import com.zenmevo.servercommunication.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

public class UserAddressFragment extends TabableFragment {
    // ===========================================================
    // Constants
    // ===========================================================

    public static final String TAG = UserAddressFragment.class.getSimpleName();

    // ===========================================================
    // Fields
    // ===========================================================

    private EditText zipCodeInput;
    private EditText streetInput;
    private EditText cityInput;

    /**
     * The baselines are null when the cached user has no address.
     */
    String savedStreet;
    String savedZipCode;
    String savedCity;

    // ===========================================================
    // Application fields
    // ===========================================================

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_user_address;
    }

    @Override
    protected int getTitleId() {
        return R.string.tab_address;
    }

    @Override
    protected boolean isFinishOnBack() {
        // Returns false only when validation in saveAddress fails. After a change that passes the
        // checks, the request has already been handed off before the parent class decides.
        if (saveAddress()) {
            return super.isFinishOnBack();
        }
        return false;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        streetInput = (EditText) view.findViewById(R.id.txt_street);
        zipCodeInput = (EditText) view.findViewById(R.id.txt_zipcode);
        cityInput = (EditText) view.findViewById(R.id.txt_city);

        // This call expects a cached user that has a person. Unlike the store tabs, there is no
        // catch here, so a missing one throws during view creation.
        populateFields();
        return view;
    }

    private boolean saveAddress() {
        // A detached fragment reports success so leaving is not blocked.
        if (!isAdded()) return true;

        final String zipCode = zipCodeInput.getText().toString();
        final String street = streetInput.getText().toString();
        final String city = cityInput.getText().toString();

        // All three checks are stored in a list before it is tested, so each one runs even when an
        // earlier one fails.
        final List<Boolean> validity = new ArrayList<>();
        validity.add(WidgetUtil.isValidText(zipCodeInput));
        validity.add(WidgetUtil.isValidText(streetInput));
        validity.add(WidgetUtil.isValidText(cityInput));
        if (validity.contains(false)) {
            PaijLog.logInfo(TAG, "invalid data: ZipCode, street, city");
            return false;
        }

        // When all three inputs match their baselines, no request is sent and true is returned.
        if (StringUtil.equalsOrBothEmpty(savedZipCode, zipCode) && StringUtil.equalsOrBothEmpty(savedStreet, street) && StringUtil.equalsOrBothEmpty(savedCity, city)) {
            PaijLog.logError(TAG, "no changes for: ZipCode, sreet, city");
            return true;
            // no need to save
        }

        // Only the address is set on the Person sent in the request.
        Person person = new Person();
        final Address address = new Address();
        address.setZipCode(zipCode);
        address.setStreet(street);
        address.setCity(city);
        person.setAddress(address);

        PaijLog.logError(TAG, "save changes");
        // The request's outcome does not affect the returned true; an error only shows a toast and
        // leaves the baselines as they were.
        RequestExecutor.getInstance(getActivity()).execute(new UpdatePersonRequest(person), new ExecutorListener<DefaultResponse>() {
            @Override
            public void onResponse(final DefaultResponse defaultResponse) {
                Toast.makeText(PaijApplication.getAppContext(), R.string.update_successful_message, Toast.LENGTH_SHORT).show();
                // The baselines move to the sent values only after success, so a failed save is
                // attempted again on the next back press.
                savedZipCode = zipCode;
                savedStreet = street;
                savedCity = city;
                User user = UserManager.getInstance(getActivity()).getCachedUser();
                if (user != null) {
                    // The same Address object that was sent replaces the cached person's address,
                    // which assumes getPerson is non-null. The user is then persisted so that
                    // other screens reading the cache see the new address.
                    user.getPerson().setAddress(address);
                    UserManager.getInstance(getActivity()).saveUser(user);
                    baseActivity.sendBroadcast(new Intent("com.zenmevo.android.RECEIVE_UPDATE_USER_INFORMATION_CHANGED"));
                }
            }

            @Override
            public void onError(final String cause) {
                Toast.makeText(PaijApplication.getAppContext(), R.string.update_failed_message, Toast.LENGTH_SHORT).show();
            }
        });

        return true;
    }

    /**
     * With a null address, the inputs keep their inflated text and the baselines stay null. The
     * comparison in saveAddress then runs against null.
     */
    private void populateFields() {
        Address address = UserManager.getInstance(getActivity()).getCachedUser().getPerson().getAddress();
        if (address != null) {
            savedStreet = address.getStreet();
            savedZipCode = address.getZipCode();
            savedCity = address.getCity();
            streetInput.setText(address.getStreet());
            zipCodeInput.setText(address.getZipCode());
            cityInput.setText(address.getCity());
        }
    }
}
