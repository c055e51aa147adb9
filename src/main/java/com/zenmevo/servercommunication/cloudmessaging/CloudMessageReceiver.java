/*
 * Receives broadcasts carrying an ICloudMessageData extra named "data", drops those with no data
 * or no recognised type, and forwards the rest as an ordered broadcast limited to this app's
 * package. Repeats are suppressed per guid: two static maps, one for transaction messages and one
 * for checkin messages, remember the last forwarded type for each guid. A message is forwarded
 * only if its type differs from the stored one. Checkin messages are also forwarded only when
 * CheckinUtil reports the checkin as valid, and that checkin is removed first. All of this work
 * runs under one static lock.
 */
package com.zenmevo.servercommunication.cloudmessaging;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.zenmevo.core.util.PaijLog;
import com.zenmevo.servercommunication.util.CheckinUtil;

import java.util.HashMap;

/**
 * Receives generic CloudMessages and forwards them after some analysis to our apps specific messagereceiver.
 * A message of the same type and guid is forwarded only once.
 */
public class CloudMessageReceiver extends BroadcastReceiver {

    /**
     * Keyed by message guid; each value is the last type forwarded for that guid.
     */
    private static HashMap<String, CloudMessageTypes> lastCheckinTypes = new HashMap<>();
    private static HashMap<String, CloudMessageTypes> lastTransactionTypes = new HashMap<>();

    /**
     * Static, so every receiver instance shares it, and the check followed by the put on the maps
     * is never interleaved.
     */
    private static final Object lock = new Object();

    @Override
    public void onReceive(Context context, Intent intent) {
        synchronized (lock) {
            ICloudMessageData data = (ICloudMessageData) intent.getSerializableExtra("data");
            if (data == null) {
                PaijLog.logWarning(getClass(), "Received message without data!");
                return;
            }

            CloudMessageTypes type = data.getType();
            String guid = data.getGuid();
            if (type == null) {
                PaijLog.logWarning(getClass(), "Received message without type!");
                return;
            }

            PaijLog.logError(getClass(), "CloudMessageReceiver > received message, type: " + type);
            // USER_LOGOUT and USER_UPDATE match no case here, so they are logged but never
            // forwarded.
            switch (type) {
                case TRANSACTION_CANCELED:
                case TRANSACTION_PAID:
                case TRANSACTION_CREATED:
                case TRANSACTION_ASSUME:
                case TRANSACTION_SUCCESS:
                    // A repeat of the same type for a guid is skipped, while a different type
                    // replaces the entry; for example, CREATED, then PAID, then PAID forwards
                    // twice.
                    if (!(type.equals(lastTransactionTypes.get(guid)))) {
                        lastTransactionTypes.put(guid, type);
                        forward(context, intent);
                    }
                    break;
                case CHECKIN_PLEASE_PAY:
                    if (!(type.equals(lastCheckinTypes.get(guid)))) {
                        PaijLog.logError(getClass(), "CloudMessageReceiver > checkin success > guid: " + guid);
                        // The extra is read again and cast to the checkin subclass, so the data
                        // must really be a CheckinCloudMessageData or the cast throws.
                        CheckinCloudMessageData checkinCloudMessageData = (CheckinCloudMessageData) intent.getSerializableExtra("data");
                        // The guid is recorded only when the message is forwarded, so a please-pay
                        // message that fails these checks can still go through if it arrives again
                        // once they pass.
                        if (CheckinUtil.isCheckinValid(context, checkinCloudMessageData.getGuid())
                                && (checkinCloudMessageData.getTransaction() != null) && (checkinCloudMessageData.getTransaction().getGuid() != null)) {
                            CheckinUtil.removeCheckin(context, checkinCloudMessageData.getGuid());
                            PaijLog.logError(getClass(), "CloudMessageReceiver > checkin success > sending broadcast");
                            lastCheckinTypes.put(guid, type);
                            forward(context, intent);
                        }
                    }
                    break;
                case CHECKIN_THROWNOUT:
                    // Shares lastCheckinTypes with please-pay, so please-pay followed by
                    // thrown-out for the same guid forwards both, while a second thrown-out is
                    // skipped.
                    if (!(type.equals(lastCheckinTypes.get(guid)))) {
                        CheckinCloudMessageData checkinThrownout = (CheckinCloudMessageData) intent.getSerializableExtra("data");
                        if (CheckinUtil.isCheckinValid(context, checkinThrownout.getGuid())) {
                            CheckinUtil.removeCheckin(context, checkinThrownout.getGuid());
                            lastCheckinTypes.put(guid, type);
                            forward(context, intent);
                        }
                    }
                    break;
            }
            PaijLog.logVerbose(getClass(),"Got a message yay");

        }
    }

    public void forward(Context context, Intent forwardedIntent) {
        // The new intent copies every extra of the incoming one, "data" included.
        Intent i = new Intent("com.zenmevo.android.RECEIVE_CLOUDMESSAGE_ACTION");
        i.setPackage(context.getPackageName());
        i.putExtras(forwardedIntent);
        context.sendOrderedBroadcast(i, null);
    }
}
