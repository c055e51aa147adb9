package com.zenmevo.servercommunication.util;

import android.content.Context;
import android.os.Build;

import com.zenmevo.core.util.PaijLog;
import com.zenmevo.servercommunication.BuildConfig;
import com.zenmevo.servercommunication.R;

import java.util.Locale;

/**
 Utility methods for URLs, the user agent and the locale.
 */
public class PaijURIUtil {

      private static final String TAG = PaijURIUtil.class.getSimpleName();

      /**
       Checks if the given URL starts with one of the API URLs.
       @param url The URL or endpoint being checked.
       @return True if it is found within that list, False otherwise.
       */
      public static boolean isApiUrl(String url) {

            // Plain prefix match against each configured base, and url must not be null. A
            // relative endpoint matches only if it is listed in that form.
            for (String apiUrl : BuildConfig.apiUrls) {
                  PaijLog.logVerbose(TAG, "isApiURL ? | " + apiUrl);
                  if (url.startsWith(apiUrl)) {
                        return true;
                  }
            }
            return false;
      }

      /**
       Checks if the given URL starts with one of the WEB URLs.
       @param url The URL or endpoint being checked.
       @return True if it is found within that list, False otherwise.
       */
      public static boolean isWebUrl(String url) {

            for (String webUrl : BuildConfig.webUrls) {
                  if (url.startsWith(webUrl)) {
                        return true;
                  }
            }
            return false;
      }

      /**
       Builds the user agent string of the app.
       */
      public static String getUserAgent(Context context) {

            // Shape: mobileclient (MODEL; Android RELEASE) ACCOUNT_TYPE/1.0.0 (1). The version
            // parts are fixed in code.
            return String.format("%s (%s; Android %s) %s/%s (%s)",
                    "mobileclient",
                    Build.MODEL,
                    Build.VERSION.RELEASE,
                    context.getString(R.string.ACCOUNT_TYPE),
                    "1.0.0",
                    1
            );
      }

      /**
       * Locale.toString uses underscores, as in de_DE, not the hyphenated language-tag form.
       */
      public static String getLocaleString() {
            return Locale.getDefault().toString();
      }

}
