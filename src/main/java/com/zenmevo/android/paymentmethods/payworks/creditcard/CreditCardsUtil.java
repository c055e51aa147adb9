/*
 * Static helpers for card expiry dates. parseDate reads a yyyy-MM-dd string into a Calendar,
 * formatExpiry writes a Calendar as MM/yy, and buildExpiry joins a month with a two-digit year.
 * parseDate returns null for text it cannot parse, and formatExpiry turns a null Calendar into
 * null.
 */
package com.zenmevo.android.paymentmethods.payworks.creditcard;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

public class CreditCardsUtil {
    public static Calendar parseDate(String rawDate) {
        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());

        Calendar expiry = Calendar.getInstance();
        try {
            expiry.setTime(dateFormat.parse(rawDate));

        } catch (ParseException e) {
            expiry = null;
        }
        return expiry;
    }

    /**
     * The month is used as given and only the last two characters of the year are kept. For
     * example, month "7" and year "123" give "7/23", and a year shorter than two characters gives
     * null.
     */
    public static String buildExpiry(String month, String year) {
        if (year.length() >= 2) {
            return month + "/" + year.substring(year.length() - 2);
        } else {
            return null;
        }
    }

    public static String formatExpiry(Calendar cal) {
        SimpleDateFormat sdf = new SimpleDateFormat("MM/" + "yy", Locale.getDefault());
        return cal != null ? sdf.format(cal.getTime()) : null;
    }
}
