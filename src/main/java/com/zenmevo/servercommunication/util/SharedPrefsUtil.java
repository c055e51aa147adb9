/*
 * Wraps one private SharedPreferences file with typed getters and setters. Each write opens its
 * own editor. Most writes use apply, but remove uses a blocking commit. migratePrefToAccount moves
 * a stored string into the current account's user data and then drops it from the file.
 */
package com.zenmevo.servercommunication.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.zenmevo.servercommunication.managers.auth.AccountManagerHelper;

/**
 Utility methods to handle shared preferences.
 */
public class SharedPrefsUtil {

      /**
       * SHARED PREFERENCES
       */

      private static final String SHARED_PREFERENCES = "paij_shared_preferences";

      /**
       * Every method goes through here, so all of them read and write the same file.
       */
      public static SharedPreferences getPrefs(Context context) {
            return context.getSharedPreferences(SHARED_PREFERENCES, Context.MODE_PRIVATE);
      }

      public static void putBoolean(Context context, String key, Boolean value) {
            SharedPreferences.Editor editor = getPrefs(context).edit();
            editor.putBoolean(key, value);
            // apply updates the in-memory values at once and writes to disk in the background.
            editor.apply();
      }

      public static void putString(Context context, String key, String value) {
            SharedPreferences.Editor editor = getPrefs(context).edit();
            editor.putString(key, value);
            editor.apply();
      }

      public static void putInt(Context context, String key, Integer value) {
            SharedPreferences.Editor editor = getPrefs(context).edit();
            editor.putInt(key, value);
            editor.apply();
      }

      /**
       * The Boolean default is unboxed, so a null defaultValue throws NullPointerException; getInt
       * behaves the same way.
       */
      public static boolean getBoolean(Context context, String key, Boolean defaultValue) {
            return getPrefs(context).getBoolean(key, defaultValue);
      }

      public static String getString(Context context, String key, String defaultValue) {
            return getPrefs(context).getString(key, defaultValue);
      }

      public static Integer getInt(Context context, String key, Integer defaultValue) {
            return getPrefs(context).getInt(key, defaultValue);
      }

      public static void remove(Context context, String key) {
            // commit writes synchronously and blocks the caller until the write finishes.
            getPrefs(context).edit().remove(key).commit();
      }

      public static boolean contains(Context context, String key) {
            return getPrefs(context).contains(key);
      }

      public static void clear(Context context) {
            SharedPreferences.Editor editor = getPrefs(context).edit();
            editor.clear();
            editor.apply();
      }

      /**
       * With no account or an empty key nothing changes. Otherwise the value, or null if absent,
       * is copied to the account, and putString with null removes the key from the file.
       */
      public static void migratePrefToAccount(Context context, String key) {
            Account account = AccountManagerHelper.getInstance(context).getAccount();
            if (account != null && !TextUtils.isEmpty(key)) {
                  AccountManager accountManager = AccountManager.get(context);
                  accountManager.setUserData(account, key, getString(context, key, null));
                  putString(context, key, null);
            }
      }

}
