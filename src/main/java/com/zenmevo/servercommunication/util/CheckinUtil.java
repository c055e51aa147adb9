package com.zenmevo.servercommunication.util;

import android.content.Context;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;

/**
 Utility methods to manage checkins in SharedPreferences.
 */
public class CheckinUtil {

      /**
       * Guards every load-modify-save of the stored map within this process. Prefs writes reach
       * memory at once, so the next load sees them.
       */
      private static final Object lock = new Object();

      /**
       This method stores a checkin ID and sets an expiry date (24 hours from now).
 @param context The context to access the SharedPreferences.
 @param id The checkin ID to add to the SharedPreferences.
       */
      public static void addCheckin(Context context, String id) {
            synchronized (lock) {
                  HashMap<String, String> checkinMap = loadCheckinMap(context);
                  checkinMap.put(id, newExpiryTimestamp());
                  saveCheckinMap(context, checkinMap);
            }
      }

      /**
       This method checks if a checkin is already in SharedPreferences and has not expired yet.
 @param context The context to access the SharedPreferences.
 @param id The checkin ID to check.
 @return True if the checkin is in SharedPreferences and has not expired.
       */
      public static boolean isCheckinValid(Context context, String id) {
            synchronized (lock) {
                  return !isExpired(context, id);
            }
      }

      /**
       This method removes a checkin by its ID.
 @param context The context to access the SharedPreferences.
 @param id The checkin ID.
       */
      public static void removeCheckin(Context context, String id) {
            synchronized (lock) {
                  HashMap<String, String> checkinMap = loadCheckinMap(context);
                  checkinMap.remove(id);
                  saveCheckinMap(context, checkinMap);
            }
      }

      /**
       This method removes all expired checkins.
 @param context The context to access the SharedPreferences.
 @return For counting, returns how many checkins were deleted.
       */
      public static int removeExpiredCheckins(Context context) {
            synchronized (lock) {
                  final HashMap<String, String> checkinMap = loadCheckinMap(context);
                  int expiredCheckinsCount = 0;

                  final ArrayList<String> expiredCheckins = new ArrayList<>();
                  // Expired IDs are collected first and removed afterwards, because removing while
                  // iterating keySet would throw ConcurrentModificationException. isExpired
                  // reloads the stored map for every key.
                  for (String checkinId : checkinMap.keySet()) {
                        if (isExpired(context, checkinId)) {
                              expiredCheckins.add(checkinId);
                        }
                  }

                  expiredCheckinsCount = expiredCheckins.size();
                  for (int i = 0; i < expiredCheckinsCount; i++) {
                        String expiredCheckinId = expiredCheckins.get(i);
                        checkinMap.remove(expiredCheckinId);
                  }

                  saveCheckinMap(context, checkinMap);

                  return expiredCheckinsCount;
            }
      }

      /**
       * Stored as JSON mapping checkin ID to expiry epoch millis in decimal. Malformed JSON yields
       * an empty map, and the next save writes over the stored value.
       */
      private static HashMap<String, String> loadCheckinMap(Context context) {
            String checkinMapAsJson = SharedPrefsUtil.getString(context, "list_of_checkin_ids", null);
            HashMap<String, String> checkinMap = new HashMap<>();

            if (checkinMapAsJson != null) {
                  try {
                        checkinMap = new Gson().fromJson(checkinMapAsJson, getMapType());
                  } catch (JsonSyntaxException e) {
                        e.printStackTrace();
                  }
            }

            return checkinMap;
      }

      private static void saveCheckinMap(Context context, HashMap<String, String> checkinMap) {
            String checkinMapAsJson = new Gson().toJson(checkinMap, getMapType());
            SharedPrefsUtil.putString(context, "list_of_checkin_ids", checkinMapAsJson);
      }

      private static Type getMapType() {
            return new CheckinMapTypeToken().getType();
      }

      /**
       * Example: now plus 86,400,000 ms, stored as a decimal string.
       */
      private static String newExpiryTimestamp() {
            // Current time plus 24 hours in milliseconds
            long expiryTimestamp = System.currentTimeMillis() + (24 * 60L * 60L * 1000L);
            return Long.toString(expiryTimestamp);
      }

      /**
       * A missing, empty or non-numeric timestamp parses to 0, which isExpired treats as expired.
       */
      private static long parseTimestamp(String timestamp) {
            long longTimestamp = 0;
            if (!TextUtils.isEmpty(timestamp)) {
                  try {
                        longTimestamp = Long.parseLong(timestamp);
                  } catch (NumberFormatException e) {
                        e.printStackTrace();
                  }
            }
            return longTimestamp;
      }

      private static boolean isExpired(Context context, String checkinId) {
            HashMap<String, String> checkinMap = loadCheckinMap(context);
            String expiryTimestamp = checkinMap.get(checkinId);
            long longTimestamp = parseTimestamp(expiryTimestamp);
            // Strictly greater, so a checkin is still valid at its exact expiry millisecond.
            // Unknown IDs count as expired.
            return System.currentTimeMillis() > longTimestamp;
      }

}
