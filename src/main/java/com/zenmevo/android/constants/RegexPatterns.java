package com.zenmevo.android.constants;

/**
 * Regular expressions for input validation. Callers match the whole input with
 * Pattern.matches.
 */
public class RegexPatterns {

    private static final String EMAIL_PATTERN =
            "[a-zA-Z0-9+._%\\-]{1,256}@[a-zA-Z0-9][a-zA-Z0-9\\-]{0,64}(\\.[a-zA-Z0-9][a-zA-Z0-9\\-]{0,25})+";

    public static String getEmailPattern() {
        return EMAIL_PATTERN;
    }
}
