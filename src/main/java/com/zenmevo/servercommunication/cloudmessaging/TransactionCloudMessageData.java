/*
 * Carries the payment details of a transaction push message. GCMBroadcastReceiver fills it through
 * the setters. The SerializedName annotations give the snake_case keys Gson uses when the object
 * is converted to or from JSON. Only the booking date has a getter here.
 */
package com.zenmevo.servercommunication.cloudmessaging;

import com.google.gson.annotations.SerializedName;

public class TransactionCloudMessageData extends CloudMessageData {

	/**
	 * Amounts are floats that stay 0 when never set. The receiver's parser also maps missing or
	 * unparseable values to 0.
	 */
	@SerializedName("tip_amount")
	private float tipAmount;

	@SerializedName("tax_amount")
	private float taxAmount;

	@SerializedName("tip_percent")
	private float tipPercent;
	@SerializedName("gross_amount")
	private float grossAmount;

	@SerializedName("currency_code")
	private String currencyCode;

	@SerializedName("name")
	private String name;

	@SerializedName("booking_date")
	private String bookingDate;

	public void setTipAmount(float tipAmount) {
		this.tipAmount = tipAmount;
	}

	public void setTaxAmount(float taxAmount) {
		this.taxAmount = taxAmount;
	}

	public void setTipPercent(float tipPercent) {
		this.tipPercent = tipPercent;
	}

	public void setGrossAmount(float grossAmount) {
		this.grossAmount = grossAmount;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getBookingDate() {
		return this.bookingDate;
	}

	public void setBookingDate(String bookingDate) {
		this.bookingDate = bookingDate;
	}

	public void setCurrencyCode(String currencyCode) {
		this.currencyCode = currencyCode;
	}

	@Override
	public String toString() {
		// Calls getType(), so the command set in the base class must resolve to a type before this
		// is printed.
		return "CloudMessageData [mTipAmount=" + this.tipAmount + ",mTaxAmount="
				+ this.taxAmount + "mTransactionGuid =" + getGuid() + ", tipPercent="
				+ this.tipPercent + ", mGrossAmount=" + this.grossAmount + ", mName="
				+ this.name + ", mCommand=" + getType().getPath() + "]";
	}

}
