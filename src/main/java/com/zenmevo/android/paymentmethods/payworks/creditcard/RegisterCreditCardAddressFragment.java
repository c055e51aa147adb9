/*
 * Second step of adding a credit card: it collects the billing city, street and zip, prefilling
 * them from the cached user, and takes the card owner, number, security code, expiry and brand
 * from the fragment arguments. The base class calls getPaymentMethods in onCreate, which stores
 * the brand before onViewCreated uses it to highlight an icon and wire the submit button. On
 * submit the three address fields are checked, the activity is locked and a CreditCardParams goes
 * to submitPayment. The result comes back through onAddFailed or onPaymentAdded, and both of them
 * unlock the activity.
 */
package com.zenmevo.android.paymentmethods.payworks.creditcard;

import android.app.Activity;
import android.app.AlertDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.zenmevo.android.R;
import com.zenmevo.android.paymentmethods.PaymentMethodBrands;
import com.zenmevo.android.paymentmethods.PaymentMethods;
import com.zenmevo.android.paymentmethods.ui.AbstractNewPaymentMethodFragment;
import com.zenmevo.android.ui.TabableFragment;
import com.zenmevo.android.util.WidgetUtil;
import com.zenmevo.servercommunication.managers.session.UserManager;
import com.zenmevo.servercommunication.models.CreditCardParams;
import com.zenmevo.servercommunication.models.PaymentIdentity;
import com.zenmevo.servercommunication.models.User;

import java.util.ArrayList;
import java.util.List;

public class RegisterCreditCardAddressFragment extends AbstractNewPaymentMethodFragment {
    private ImageView amexIcon;
    private ImageView visaIcon;
    private ImageView mastercardIcon;
    private TextView ownerView;
    EditText cityField;
    EditText streetField;
    EditText zipField;
    private Button submitButton;
    /**
     * These card values come from string arguments under CC_* keys and stay null when an argument
     * or the whole bundle is missing.
     */
    String owner;
    String number;
    String cvc;
    String validMonth;
    String validYear;

    /**
     * Set in getPaymentMethods from the CC_BRAND argument. The submit handler and updateBrandIcon
     * read it after that.
     */
    PaymentMethodBrands brand;

    @Override
    protected int getLayoutId() {
        return R.layout.new_payment_creditcard_address;
    }

    @Override
    protected int getTitleId() {
        return 0;
    }

    @Override
    public void onViewCreated(final View view, final Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mastercardIcon = (ImageView) view.findViewById(R.id.mastercard_icon);
        visaIcon = (ImageView) view.findViewById(R.id.visa_icon);
        amexIcon = (ImageView) view.findViewById(R.id.amex_icon);
        ownerView = (TextView) view.findViewById(R.id.owner_text);

        cityField = (EditText) view.findViewById(R.id.city_field);
        streetField = (EditText) view.findViewById(R.id.street_field);
        zipField = (EditText) view.findViewById(R.id.zip_field);

        submitButton = (Button) view.findViewById(R.id.submit_button);

        // The fields are filled only when the cached user, its person and its address are all
        // present. In every other case they start empty.
        User user = UserManager.getInstance(getActivity()).getCachedUser();
        if(user != null && user.getPerson()!=null && user.getPerson().getAddress()!=null){
            cityField.setText(user.getPerson().getAddress().getCity());
            streetField.setText(user.getPerson().getAddress().getStreet());
            zipField.setText(user.getPerson().getAddress().getZipCode());
        }


        if (getArguments() != null) {
            owner = getArguments().getString("CC_OWNER");
            number = getArguments().getString("CC_NUMBER");
            cvc = getArguments().getString("CC_CVC");
            validMonth = getArguments().getString("CC_VALIDMONTH");
            validYear = getArguments().getString("CC_VALIDYEAR");
                // This reads the same CC_OWNER value again through the untyped get and a cast.
                ownerView.setText((String) getArguments().get("CC_OWNER"));

        }
        submitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                // Only the three address fields are checked here. The card values from the
                // arguments are passed on as they are.
                if (validateInputs()) {
                    // Locked before submitting. onAddFailed and onPaymentAdded each call
                    // unlockActivity when the result arrives.
                    lockActivity();
                    // The constructor takes its arguments in this order: card data, then the brand
                    // name, then city, zip and street. brand.getBrand() needs brand to have been
                    // set from the arguments.
                    CreditCardParams creditCardParams = new CreditCardParams(number, validMonth, validYear, cvc, owner, brand.getBrand().getName(),cityField.getText().toString(),zipField.getText().toString(),streetField.getText().toString());
                    submitPayment(creditCardParams);
                }
            }
        });
        updateBrandIcon();
    }

    final boolean validateInputs() {
        // All three checks run, even after one fails, because each is added to the list before any
        // result is tested. The result is true only if the list holds no false.
        List<Boolean> validationList = new ArrayList<>();
        validationList.add(WidgetUtil.isValidText(cityField));
        validationList.add(WidgetUtil.isValidText(zipField));
        validationList.add(WidgetUtil.isValidText(streetField));
        return !validationList.contains(false);
    }

    private void updateBrandIcon() {
        // Without a brand in the arguments no icon is highlighted.
        if (brand == null) {
            return;
        }
        // Only the icon for the matching brand is raised to full opacity. A brand value with no
        // case here leaves all icons as they are.
        switch (brand) {
            case AMERICANEXPRESS:
                amexIcon.setAlpha(1f);
                break;
            case VISA:
                visaIcon.setAlpha(1f);
                break;
            case MASTERCARD:
                mastercardIcon.setAlpha(1f);
                break;
        }
    }

    @Override
    public void onAddFailed(final String errorCode) {
        unlockActivity();
        // Shows an alert that can be cancelled and has one OK button that only closes it.
        // errorCode is not used in the message.
        new AlertDialog.Builder(getActivity()).setMessage(R.string.payment_method_failed_msg).setCancelable(true).setNeutralButton(android.R.string.ok, null).create().show();
    }


    @Override
    public void onPaymentAdded(final PaymentIdentity paymentIdentity) {
        unlockActivity();
        Toast.makeText(getActivity(), getString(R.string.payment_method_credit_card_added), Toast.LENGTH_LONG).show();
        // Marks the fragment finished before the activity may switch. After that,
        // handleBackPressed no longer reopens the details step.
        onFragmentFinished();
        setResultCode(Activity.RESULT_OK);
        // The switch to the existing-methods view happens only when the hosting activity
        // implements ISwitchToExistingFragment. Otherwise only the result code is set.
        if(getActivity() instanceof AbstractNewPaymentMethodFragment.ISwitchToExistingFragment){
            ((AbstractNewPaymentMethodFragment.ISwitchToExistingFragment)getActivity()).switchToExistingFragment();
        }
    }

    @Override
    public PaymentMethods getPaymentMethods() {
        PaymentMethods paymentMethods = null;
        if (getArguments() != null) {
            // As a side effect this also sets brand, which the submit handler and updateBrandIcon
            // read. Without arguments or a brand it returns null, and submitPayment then does nothing.
            brand = (PaymentMethodBrands) getArguments().getSerializable("CC_BRAND");
           paymentMethods = brand != null ? brand.getPaymentMethod() : null;
        }
        return paymentMethods;
    }

    @Override
    protected boolean handleBackPressed() {
        // Until the payment is added, going back shows the details step again with the same
        // argument bundle, so the entered card data carries back with it.
        if(!fragmentFinished) {
            TabableFragment fragment = new RegisterCreditCardDetailsFragment();
            fragment.setArguments(getArguments());
            showFragmentReplacing(fragment,"NEW_CREDITCARD_DETAILS",true);
        }
        return super.handleBackPressed();
    }
}
