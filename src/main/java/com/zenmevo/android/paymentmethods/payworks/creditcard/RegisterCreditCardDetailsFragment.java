/*
 * Gathers card data in the first step of adding a card. It binds the fields, fills them from the
 * arguments when the user comes back from the address step, and works out the brand again on every
 * change of the number. Submit runs validateInputs, which needs a known brand for the number and
 * CVC lengths. It then puts all fields and the brand in a Bundle for
 * RegisterCreditCardAddressFragment, which replaces this fragment. The brand field is the state
 * that updateBrand, validateInputs and showAddressStep share.
 */
package com.zenmevo.android.paymentmethods.payworks.creditcard;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.zenmevo.android.R;
import com.zenmevo.android.paymentmethods.PaymentMethodBrands;
import com.zenmevo.android.paymentmethods.payworks.PayWorksController;
import com.zenmevo.android.ui.TabableFragment;
import com.zenmevo.android.util.IBANUtil;
import com.zenmevo.android.util.WidgetUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * First step of adding a credit card. It collects the card data, finds the brand from the leading
 * digits of the number and checks the lengths the brand asks for. The address step gets the data
 * as arguments and hands them back on back.
 */
public class RegisterCreditCardDetailsFragment extends TabableFragment {
    private ImageView amexIcon;
    private ImageView visaIcon;
    private ImageView mastercardIcon;
    EditText ownerField;
    EditText numberField;
    EditText cvcField;
    EditText monthField;
    EditText yearField;

    /**
     * Null while the first two digits match no prefix list. Read by validateInputs and passed on
     * to the address step.
     */
    PaymentMethodBrands brand;

    @Override
    protected int getLayoutId() {
        return R.layout.new_payment_creditcard_details;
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

        ownerField = (EditText) view.findViewById(R.id.owner_field);
        numberField = (EditText) view.findViewById(R.id.number_field);
        cvcField = (EditText) view.findViewById(R.id.cvc_field);
        monthField = (EditText) view.findViewById(R.id.month_field);
        yearField = (EditText) view.findViewById(R.id.year_field);

        // Back from the address step brings the entered data along.
        if (getArguments() != null) {
            // The keys are the ones showAddressStep writes, so a round trip restores each field. A
            // missing key gives null text, which leaves the field empty.
            ownerField.setText(getArguments().getString("CC_OWNER"));
            numberField.setText(getArguments().getString("CC_NUMBER"));
            cvcField.setText(getArguments().getString("CC_CVC"));
            monthField.setText(getArguments().getString("CC_VALIDMONTH"));
            yearField.setText(getArguments().getString("CC_VALIDYEAR"));
        }

        numberField.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs on every edit, so the brand and the icons follow the number as it is typed.
                updateBrand();
            }
        });
        // Called once after the fields are restored, so a number brought back from the address
        // step shows its brand at once.
        updateBrand();

        view.findViewById(R.id.submit_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
                if (validateInputs()) {
                    showAddressStep();
                }
            }
        });
    }

    /**
     * The brand whose prefixes hold the first two digits, or null.
     */
    static PaymentMethodBrands findBrandByNumber(String number) {
        PaymentMethodBrands found = null;
        // Input shorter than two characters never matches. For "12345", only "12" is looked up.
        if (number.length() >= 2) {
            String prefix = number.substring(0, 2);
            // The lists are checked in this order, so a prefix held by more than one list gets the
            // first brand.
            if (Arrays.asList(PayWorksController.amexPrefixes).contains(prefix)) {
                found = PaymentMethodBrands.AMERICANEXPRESS;
            } else if (Arrays.asList(PayWorksController.visaPrefixes).contains(prefix)) {
                found = PaymentMethodBrands.VISA;
            } else if (Arrays.asList(PayWorksController.mastercardPrefixes).contains(prefix)) {
                found = PaymentMethodBrands.MASTERCARD;
            }
        }
        return found;
    }

    private String getNumber() {
        // Spaces are removed, so "1234 5678" is checked as "12345678". Other separators stay in
        // and fail the digit check.
        return numberField.getText().toString().replace(" ", "");
    }

    /**
     * Only the icon of the found brand is shown at full opacity.
     */
    final void updateBrand() {
        brand = findBrandByNumber(getNumber());
        // Icons of other brands are dimmed to 0.3, and with no brand all three are dimmed.
        amexIcon.setAlpha(brand == PaymentMethodBrands.AMERICANEXPRESS ? 1f : 0.3f);
        visaIcon.setAlpha(brand == PaymentMethodBrands.VISA ? 1f : 0.3f);
        mastercardIcon.setAlpha(brand == PaymentMethodBrands.MASTERCARD ? 1f : 0.3f);
    }

    /**
     * Every field is checked, so each invalid one shows its error. The brand gives the number
     * length and the CVC length.
     */
    final boolean validateInputs() {
        // The list gathers each field's result, and the method returns true only if it holds no
        // false.
        List<Boolean> validationList = new ArrayList<>();
        validationList.add(WidgetUtil.isValidText(ownerField));

        // Casts the brand's getBrand result to CreditCardBrand to read the required lengths.
        CreditCardBrand cardBrand = brand != null ? (CreditCardBrand) brand.getBrand() : null;
        // Example: for a brand whose number length is 16, "1234567812345678" passes, while a
        // 15-digit number or one with a dash fails. With no brand the number always fails.
        boolean numberValid = cardBrand != null && getNumber().matches("\\d+") && getNumber().length() == cardBrand.getNumberLength();
        numberField.setError(numberValid ? null : getString(R.string.credit_card_number_invalid));
        validationList.add(numberValid);

        // Without a brand a length of 3 is used. Both length arguments get the same value, so only
        // that exact length is meant.
        int cvcLength = cardBrand != null ? cardBrand.getCvcLength() : 3;
        validationList.add(WidgetUtil.validateTextLength(cvcField, R.string.paij_input_invalid, cvcLength, cvcLength));

        // Accepts 1 to 12 with an optional leading zero: "7", "07" and "12" pass, while "0", "00"
        // and "13" fail.
        boolean monthValid = monthField.getText().toString().matches("0?[1-9]|1[0-2]");
        monthField.setError(monthValid ? null : getString(R.string.paij_input_invalid));
        validationList.add(monthValid);

        // Any two or four digits pass; the year is not compared with today.
        boolean yearValid = yearField.getText().toString().matches("\\d{2}|\\d{4}");
        yearField.setError(yearValid ? null : getString(R.string.paij_input_invalid));
        validationList.add(yearValid);
        // True only when no field failed.
        return !validationList.contains(false);
    }

    private void showAddressStep() {
        Bundle arguments = new Bundle();
        arguments.putString("CC_OWNER", ownerField.getText().toString());
        // The number is passed on without spaces.
        arguments.putString("CC_NUMBER", getNumber());
        arguments.putString("CC_CVC", cvcField.getText().toString());
        // The month is padded on the left to two characters by IBANUtil.padLeft before it is
        // passed on.
        arguments.putString("CC_VALIDMONTH", IBANUtil.padLeft(monthField.getText().toString(), 2));
        arguments.putString("CC_VALIDYEAR", yearField.getText().toString());
        // Stored as Serializable so the enum value survives in the Bundle.
        arguments.putSerializable("CC_BRAND", brand);

        TabableFragment fragment = new RegisterCreditCardAddressFragment();
        fragment.setArguments(arguments);
        // Replaces this fragment with the address step under the tag "NEW_CREDITCARD_ADDRESS".
        showFragmentReplacing(fragment, "NEW_CREDITCARD_ADDRESS", true);
    }
}
