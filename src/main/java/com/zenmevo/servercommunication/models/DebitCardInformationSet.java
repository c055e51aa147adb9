/*
 * A read-only, Gson-mapped view of a direct debit account: a masked number and a bank name, filled
 * only by deserialisation.
 */
package com.zenmevo.servercommunication.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * This class represents the account data of a direct debit payment identity.
 * Only a masked number is known to the client.
 * For the serialisation process we use Gson.
 * Any property of this class, which should be part of the serialisation, needs
 * to have the #{link SerializedName} annotation.
 */
public class DebitCardInformationSet implements Serializable {

    /**
     * Fixed at 1 for Java serialisation.
     */
    private static final long serialVersionUID = 1L;

    @SerializedName(value = "masked_number")
    private String mMaskedNumber;

    @SerializedName(value = "bank_name")
    private String mBankName;

    public String getMaskedNumber() {
        return mMaskedNumber;
    }

    public String getBankName() {
        return mBankName;
    }
}
