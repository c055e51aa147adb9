/*
 * Answers whether the device has a connected active network by asking Android's
 * ConnectivityManager for the active network's info.
 */
package com.zenmevo.servercommunication.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

/**
 Utility methods about the data connection.
 */
public class DataTrafficUtil {

      private DataTrafficUtil() {
      }

      /**
       Checks if the device has a network connection that can carry data.
 @param context The context to reach the connectivity service.
 @return True if the active network is connected.
       */
      public static boolean isConnected(Context context) {
            ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // A missing connectivity service and a missing active network both give false instead
            // of a NullPointerException.
            NetworkInfo networkInfo = connectivityManager != null ? connectivityManager.getActiveNetworkInfo() : null;
            return networkInfo != null && networkInfo.isConnected();
      }

}
