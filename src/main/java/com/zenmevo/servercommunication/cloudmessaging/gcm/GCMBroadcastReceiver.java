/*
 * Entry point for Google Cloud Messaging intents. A registration reply is rebroadcast with its id.
 * Every other message is classified by its "command" extra and turned into a typed data object
 * that is broadcast to the rest of the app. Checkin and transaction commands go out on one
 * package-restricted action, while user updates go out on separate actions chosen by the "klass"
 * extra. Numeric transaction fields arrive as strings and are parsed with a zero fallback.
 */
package com.zenmevo.servercommunication.cloudmessaging.gcm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.zenmevo.core.util.PaijLog;
import com.zenmevo.servercommunication.cloudmessaging.CheckinCloudMessageData;
import com.zenmevo.servercommunication.cloudmessaging.CloudMessageData;
import com.zenmevo.servercommunication.cloudmessaging.CloudMessageTypes;
import com.zenmevo.servercommunication.cloudmessaging.TransactionCloudMessageData;
import com.zenmevo.servercommunication.models.Transaction;
import com.zenmevo.servercommunication.util.GsonUtil;

/**
 * Extend BroadcastReceiver to receive and broadcast GCM messages to the rest
 * of the application
 */

public class GCMBroadcastReceiver extends BroadcastReceiver {

	private static final String logTag = GCMBroadcastReceiver.class
			.getSimpleName();

	/** {@inheritDoc} */
	public void onReceive(Context context, Intent intent) {

		PaijLog.logDebug(logTag, "GCM PUSH-INCOMING");

		// A non-empty registration_id marks a registration result rather than a push message, and
		// such an intent never reaches dispatchMessage.
		String regId = intent.getStringExtra("registration_id");
		if (!TextUtils.isEmpty(regId)) {
			PaijLog.logError(logTag, "obtained GCM registration ID");
			context.sendBroadcast(new Intent("com.zenmevo.android.RECEIVED_GCM_REG_ID")
					.putExtra("data", regId));
		} else {
			dispatchMessage(context, intent);
		}

	}

	private void dispatchMessage(Context context, Intent intent) {

		GoogleCloudMessaging gcm = GoogleCloudMessaging.getInstance(context);
		// The getMessageType() intent parameter must be the intent you received
		// in your BroadcastReceiver.
		String messageType = gcm.getMessageType(intent);

		// Both stay null for the send-error and deleted-message types, so execution continues to
		// fromCommand with a null command.
		String command = null;
		String klass = null;
		if (GoogleCloudMessaging.MESSAGE_TYPE_SEND_ERROR.equals(messageType)) {
			PaijLog.logWarning(logTag, "Send error: "
					+ intent.getExtras().toString());
		} else if (GoogleCloudMessaging.MESSAGE_TYPE_DELETED
				.equals(messageType)) {
			PaijLog.logWarning(logTag, "Deleted messages on server"
					+ intent.getExtras().toString());
		} else {
			PaijLog.logVerbose(logTag,
					"Received: " + intent.getExtras().toString());
			klass = intent.getExtras().getString("klass");
			command = intent.getExtras().getString("command");
			// A normal message without a command is dropped here, before any type lookup.
			if (command == null) {
				return;
			}
		}

		CloudMessageTypes type = CloudMessageTypes.fromCommand(command);
		// Commands that CloudMessageTypes does not recognise end here without any broadcast.
		if (type == null) {
			return;
		}

		Intent i = new Intent("com.zenmevo.android.RECEIVE_ALL_CLOUDMESSAGE_ACTION");
		// Setting the package delivers this broadcast only to receivers inside this app.
		i.setPackage(context.getPackageName());
		switch (type) {

		case CHECKIN_PLEASE_PAY:
		case CHECKIN_THROWNOUT:
			i.putExtra("data", buildCheckinData(intent));
			context.sendBroadcast(i);
			break;
		case TRANSACTION_SUCCESS:
		case TRANSACTION_PAID:
		case TRANSACTION_CREATED:
		case TRANSACTION_ASSUME:
		case TRANSACTION_CANCELED:
			i.putExtra("data", buildTransactionData(intent));
			context.sendBroadcast(i);
			break;
		case USER_UPDATE:
			// The two klass checks are independent. A USER_UPDATE with any other klass value sends
			// nothing.
			if ("Person".equals(klass) || "Address".equals(klass)) {
				Intent userIntent = new Intent(
						"com.zenmevo.android.RECEIVE_UPDATE_USER_ACTION");
				userIntent.putExtra("data", buildCommandData(intent));
				context.sendBroadcast(userIntent);
			}
			if ("Store".equals(klass)) {
				Intent storeIntent = new Intent(
						"com.zenmevo.android.RECEIVE_UPDATE_STORE_ACTION");
				storeIntent.putExtra("data", buildCommandData(intent));
				context.sendBroadcast(storeIntent);
			}
			break;
		case USER_LOGOUT:
			i.putExtra("data", buildCommandData(intent));
			context.sendBroadcast(i);
			break;
		default:
			break;
		}
	}

	private CloudMessageData buildCommandData(Intent intent) {

		CloudMessageData data = null;
		String command = intent.getExtras().getString("command");
		data = new CloudMessageData();
		data.setCommand(command);
		return data;
	}

	private CheckinCloudMessageData buildCheckinData(Intent intent) {

		CheckinCloudMessageData data = null;
		String command = intent.getExtras().getString("command");
		String guid = intent.getExtras().getString("guid");
		String body = intent.getExtras().getString("body");
		// The transaction arrives in the extras as a JSON string and is converted to a Transaction
		// by GsonUtil.
		Transaction t = GsonUtil.fromJson(intent.getExtras()
				.getString("transaction"), Transaction.class);

		data = new CheckinCloudMessageData();
		data.setBody(body);
		data.setGuid(guid);
		data.setCommand(command);
		data.setTransaction(t);
		return data;
	}

	private TransactionCloudMessageData buildTransactionData(Intent intent) {

		TransactionCloudMessageData data = null;
		String command = intent.getExtras().getString("command");
		String name = intent.getExtras().getString("name");
		String bookingDate = intent.getExtras().getString("booking_date");
		String currencyCode = intent.getExtras().getString("currency_code");
		String grossAmount = intent.getExtras().getString("gross_amount");
		String tipAmount = intent.getExtras().getString("tip_amount");
		String tipPercent = intent.getExtras().getString("tip_percent");
		String taxAmount = intent.getExtras().getString("tax_amount");
		String guid = intent.getExtras().getString("guid");

		// Each amount falls back to 0. For example, gross_amount "12.50" becomes 12.5f, while a
		// missing or "n/a" tip_amount becomes 0.
		Float gross = GCMBroadcastReceiver.parseFloatOrZero(grossAmount);
		Float tip = GCMBroadcastReceiver.parseFloatOrZero(tipAmount);
		Float tipP = GCMBroadcastReceiver.parseFloatOrZero(tipPercent);
		Float tax = GCMBroadcastReceiver.parseFloatOrZero(taxAmount);

		data = new TransactionCloudMessageData();
		data.setCommand(command);
		data.setBookingDate(bookingDate);
		data.setName(name);
		data.setGrossAmount(gross);
		data.setTipAmount(tip);
		data.setTipPercent(tipP);
		data.setCurrencyCode(currencyCode);
		data.setTaxAmount(tax);
		data.setGuid(guid);
		return data;
	}

	/**
	 * Returns a boxed value that is never null. Null input keeps the 0f default, and a
	 * NumberFormatException is printed and swallowed, so callers cannot tell a real 0 from a bad
	 * value.
	 */
	private static Float parseFloatOrZero(String str) {

		Float val = 0f;
		if (str != null) {
			try {
				val = Float.valueOf(str);
			} catch (NumberFormatException nfe) {
				nfe.printStackTrace();
			}
		}

		return val;
	}

}
