/*
 * Fills transaction list views: amount color, counterparty name and image, payment identity icon,
 * booking date and time, and it also starts a receipt PDF download. The name and image methods
 * both use getTransactionType, which classifies a transaction by whether the given user is the
 * payer and whether a store is attached, so the two always pick the same counterparty. Date text
 * comes from TimeUtil parsing the booking date. The download passes a URL, a file name and a
 * target folder to FileDownloader.
 */
package com.zenmevo.android.util;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.Environment;
import android.util.SparseIntArray;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenmevo.android.R;
import com.zenmevo.servercommunication.BuildConfig;
import com.zenmevo.servercommunication.constants.IOConfig;
import com.zenmevo.servercommunication.imageloader.ImageLoaderExecutor;
import com.zenmevo.servercommunication.models.Transaction;
import com.zenmevo.servercommunication.models.User;
import com.zenmevo.servercommunication.util.FileDownloader;
import com.zenmevo.servercommunication.util.device.DeviceUtil;

import java.util.Calendar;
import java.util.Date;

public class TransactionUtil {

    /**
     * Direction of a transaction as seen by the viewing user; only getTransactionType produces it.
     */
    enum TransactionType {
        OUTGOING_STORE, OUTGOING_PRIVATE, INCOMING
    }

    public static void setAmountColor(Context context, double amount, TextView textView) {
        // Zero counts as non-negative and gets the brand color; only amounts below zero are shown
        // in error red.
        textView.setTextColor(amount >= 0
                ? context.getResources().getColor(R.color.paij_brand_vibrant)
                : context.getResources().getColor(R.color.paij_error_red));
    }

    public static void setCounterpartyName(User user, Transaction transaction, TextView textView) {
        switch (getTransactionType(user, transaction)) {
            case OUTGOING_PRIVATE:
                // For a private outgoing payment the counterparty is the receiver, shown as first
                // and last name joined by one space.
                textView.setText(transaction.getReceiver().getPerson().getFirstName() + " " + transaction.getReceiver().getPerson().getLastName());
                break;
            case OUTGOING_STORE:
                textView.setText(transaction.getStore().getName());
                break;
            case INCOMING:
                // An incoming transaction may have no payer; the text is then set empty rather
                // than left as it was.
                if (transaction.getPayer() != null) {
                    textView.setText(transaction.getPayer().getPerson().getFirstName() + " " + transaction.getPayer().getPerson().getLastName());
                } else {
                    textView.setText("");
                }
                break;
            // Not reached, since getTransactionType always returns one of the three constants.
            default:
                // ignore
                break;
        }
    }

    public static void loadCounterpartyImage(Context context, User user, ImageView imageView, Transaction transaction) {
        switch (getTransactionType(user, transaction)) {
            case OUTGOING_STORE:
                // load merchant image
                ImageLoaderExecutor.getInstance(context).loadMerchantImage(transaction.getMerchant(), null, imageView, IOConfig.defaultStoreImage);
                break;

            case OUTGOING_PRIVATE:
                // user gray image
                ImageLoaderExecutor.getInstance(context).loadUserImage(transaction.getReceiver(), null, imageView, IOConfig.defaultUserGrayImage);
                break;

            case INCOMING:
                // user gray image
                ImageLoaderExecutor.getInstance(context).loadUserImage(transaction.getPayer(), null, imageView, IOConfig.defaultUserGrayImage);
                break;

            default:
                // ignore
                break;
        }
    }

    public static void showPaymentIdentityIcon(ImageView imageView, Transaction transaction) {
        // A result of -1 means there is no icon; in that case neither the image nor the visibility
        // is changed, so the view keeps whatever state it had.
        int iconResId = PaymentIdentityUtil.getIconResId(transaction.getReceiverPaymentIdentity());
        if (iconResId != -1) {
            // The icon is tinted light gray with a multiply filter.
            Drawable drawable = WidgetUtil.getTintedDrawable(iconResId, R.color.paij_gray_light);
            if (drawable != null) {
                imageView.setImageDrawable(drawable);
                imageView.setVisibility(View.VISIBLE);
            } else {
                imageView.setVisibility(View.GONE);
            }
        }
    }

    public static void setBookingDateTime(TextView dateTextView, TextView timeTextView, Transaction transaction) {
        try {
            Calendar calendar = TimeUtil.parseCalendar(transaction.getBookingDate());
            Date bookingDate = calendar.getTime();
            // The date uses the default locale's default date style and the time uses its short
            // style, both from the same parsed instant.
            dateTextView.setText(java.text.DateFormat.getDateInstance().format(bookingDate));
            timeTextView.setText(java.text.DateFormat.getTimeInstance(java.text.DateFormat.SHORT).format(bookingDate));
        } catch (java.text.ParseException ex) {
            ex.printStackTrace();
        }
    }



    public static void downloadReceipt(Activity activity, Transaction transaction) {
        // A null activity makes the call do nothing.
        if (activity != null) {
            // The base is the backend transactions endpoint plus the transaction GUID and a
            // trailing slash; the file name and device id query go into a separate parameter
            // string.
            String baseURL = BuildConfig.backend("https://api.wallet.example/api/v2/user/transactions/") + transaction.getGuid() + "/";
            String parameter = "receipt.pdf?device_id=";
            parameter += DeviceUtil.getGuid(activity);
            // This table is handed to FileDownloader as is.
            SparseIntArray icons = new SparseIntArray();
            icons.append(21, 2131427621);
            icons.append(22, 2131427619);
            icons.append(23, 2130837685);
            icons.append(24, 2131427675);
            icons.append(25, 2131427618);
            icons.append(26, 2131427620);
            // The saved file is named from the app name string, a hyphen, the unique receipt
            // number and ".pdf", and goes into a wallet folder at the root of external storage.
            FileDownloader.downloadFile(activity, baseURL, parameter, activity.getString(R.string.paij) + "-" + transaction.getUniqueReceiptNumber() + ".pdf", Environment.getExternalStorageDirectory().getAbsolutePath() + "/wallet/", icons, 10);
        }
    }

    private static TransactionType getTransactionType(User user, Transaction transaction) {
        // The payer with a store gives OUTGOING_STORE and the payer without one gives
        // OUTGOING_PRIVATE; any user who is not the payer gives INCOMING, even one who is not the
        // receiver either.
        if (transaction.isUserPayer(user)) {
            return transaction.getStore() != null ? TransactionType.OUTGOING_STORE : TransactionType.OUTGOING_PRIVATE;
        } else {
            return TransactionType.INCOMING;
        }
    }
}
