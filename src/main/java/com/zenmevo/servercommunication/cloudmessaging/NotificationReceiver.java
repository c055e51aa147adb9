/*
 * Posts a system notification for cloud-message broadcasts unless a foreground handler has already
 * consumed the message. The static enabled flag is shared with CloudMessagingHandler:
 * setEnabled(false) there makes the next onReceive here skip once and re-arm itself. Every
 * notification uses the same id, so a new one replaces the previous one and dismissNotification
 * removes whichever is shown.
 */
package com.zenmevo.servercommunication.cloudmessaging;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.media.RingtoneManager;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;

import com.zenmevo.core.util.PaijLog;
import com.zenmevo.servercommunication.R;

public class NotificationReceiver extends BroadcastReceiver {

	private static final String TAG = NotificationReceiver.class.getSimpleName();

	/**
	 * Process-wide. A false value suppresses exactly one following broadcast, whichever message
	 * that broadcast carries.
	 */
	public static boolean enabled = true;

	@Override
	public void onReceive(Context context, Intent intent) {

		if (!enabled) {

			// Re-armed before returning, so only a single notification is suppressed.
			enabled = true;
			return;
		}

		ICloudMessageData data = (ICloudMessageData) intent.getSerializableExtra("data");
		if (data == null || data.getType() == null) {

			PaijLog.logWarning(getClass(), "Received message without data or type!");
			return;
		}

		CloudMessageTypes type = data.getType();
		switch (type) {

		case CHECKIN_PLEASE_PAY:

			// Reads the "data" extra again and casts it to the concrete checkin type. This assumes
			// CHECKIN_PLEASE_PAY only arrives with CheckinCloudMessageData.
			CheckinCloudMessageData cData = (CheckinCloudMessageData) intent
					.getSerializableExtra("data");
			String message = cData.getBody();
			Intent i = new Intent(context.getString(R.string.ACTION_CHECKIN));
			i.putExtra("transaction_guid", cData.getTransaction().getGuid());
			i.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			showNotification(context, message, i);
			break;

		case CHECKIN_THROWNOUT:

			// The forced-checkout notice uses fixed resource texts and carries no transaction
			// guid.
			Intent intentCO = new Intent(context.getString(R.string.ACTION_CHECKIN));
			intentCO.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			String messageCO = context.getString(R.string.dialog_msg_checkout_forced);
			String titleCO = context.getString(R.string.dialog_title_checkout);

			showNotificationWithTitle(context, titleCO, messageCO, intentCO);
			break;

		default:
			break;
		}
		PaijLog.logVerbose(TAG, "Got a notification message yay");
	}

	public static void showNotification(Context context, String message, Intent intent) {
		showNotificationWithTitle(context, context.getString(R.string.app_name), message, intent);
	}

	public static void showNotificationWithTitle(Context context, String title, String message,
			Intent intent) {
		// Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent for matching intents
		// and replaces its extras, so the shown notification always opens with the latest
		// transaction_guid.
		PendingIntent pIntent = PendingIntent.getActivity(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		if (TextUtils.isEmpty(message)) {
			message = "Just another acmepay-notification";
		}
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context)
				.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION)).setDefaults(Notification.DEFAULT_ALL)
				.setAutoCancel(true).setSmallIcon(R.drawable.ic_action_notification).setContentTitle(title).setContentText(message)
				.setContentIntent(pIntent);

		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);
		// Fixed id 20 is the same id that dismissNotification cancels.
		notificationManager.notify(20, builder.build());
	}

	public static void setEnabled(boolean isEnabled) {

		enabled = isEnabled;
	}

	public static void dismissNotification(Context context) {

		PaijLog.logDebug(TAG, "dismissNotification");
		NotificationManager notificationManager = (NotificationManager) context
				.getSystemService(Context.NOTIFICATION_SERVICE);

		notificationManager.cancel(20);
	}

}
