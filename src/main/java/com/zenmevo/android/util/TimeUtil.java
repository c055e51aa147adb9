/*
 * Turns a server timestamp into a Calendar by trying each pattern in turn and returning the first
 * one that parses. A fresh SimpleDateFormat for each attempt avoids sharing that class's mutable
 * state between threads.
 */
package com.zenmevo.android.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * Parses the server's ISO 8601 timestamps, e.g. "2015-03-12T10:15:30.000+01:00" or
 * "2015-03-12T10:15:30Z".
 */
public class TimeUtil {

    /**
     * Order matters: a text without a fraction, like the Z example, fails the first pattern and is
     * taken by the second. XXX accepts both Z and +01:00.
     */
    private static final String[] PATTERNS = {
            "yyyy-MM-dd'T'HH:mm:ss.SSSXXX", "yyyy-MM-dd'T'HH:mm:ssXXX"
    };

    public static Calendar parseCalendar(String text) throws ParseException {
        if (text == null) {
            throw new ParseException("no date", 0);
        }
        ParseException failure = null;
        for (String pattern : PATTERNS) {
            try {
                Calendar calendar = Calendar.getInstance();
                calendar.setTime(new SimpleDateFormat(pattern, Locale.US).parse(text));
                return calendar;
            } catch (ParseException e) {
                failure = e;
            }
        }
        // PATTERNS is never empty, so when every pattern fails, failure holds the exception of the
        // last one.
        throw failure;
    }
}
