package com.zenmevo.servercommunication.util;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.util.Log;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesUtil;
import com.zenmevo.core.util.PaijLog;

public class PlayServicesUtil {

      /**
       * SINGLETON
       */

      private static PlayServicesUtil instance;
      Dialog errorDialog;
      private int errorCode;

      private PlayServicesUtil() {
      }

      public static PlayServicesUtil getInstance() {
            if (instance == null) {
                  instance = new PlayServicesUtil();
            }
            return instance;
      }

      /**
       Check if the Google Play services are available.
 @param activity The currently visible activity. Is passed to the showErrorDialog method.
 @return True, if the Google Play services were found, False otherwise.
       */
      public boolean checkPlayServices(Activity activity) {

            int resultCode = GooglePlayServicesUtil.isGooglePlayServicesAvailable(activity);

            // Every failure returns false. Only an unrecoverable one also finishes the activity.
            if (resultCode != ConnectionResult.SUCCESS) {
                  if (GooglePlayServicesUtil.isUserRecoverableError(resultCode)) {
                        showErrorDialog(activity, resultCode);
                  } else {
                        Log.w("PlayServicesHelper", "checkPlayServices > This device is not supported.");
                        activity.finish();
                  }
                  return false;
            } else {
                  Log.v("PlayServicesHelper", "checkPlayServices > ConnectionResult.SUCCESS");
                  return true;
            }
      }

      /**
       Helper method to show an error dialog.
       */
      public void showErrorDialog(final Activity activity, int resultCode) {

            PaijLog.logInfo("PlayServicesHelper", "showErrorDialog > PlayServices error without resolution! resultCode: " + resultCode);

            // The dialog is cached and reused while resultCode is unchanged. Dismissing it, by its
            // button or by cancelling, clears it, so the next call builds a new one.
            if (this.errorDialog == null || this.errorCode != resultCode) {

                  PaijLog.logError("PlayServicesHelper", "showErrorDialog > creating new error dialog");
                  this.errorCode = resultCode;
                  // 9000 is the request code delivered to the activity's onActivityResult after
                  // the resolution flow.
                  this.errorDialog = GooglePlayServicesUtil.getErrorDialog(resultCode, activity, 9000);

                  // Cancel finishes the activity captured when this dialog was built, which is not
                  // necessarily the one passed on later calls.
                  this.errorDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
                        @Override
                        public void onCancel(DialogInterface dialog) {
                              PaijLog.logError("PlayServicesHelper", "showErrorDialog > canceled errorDialog - finishing activity");
                              errorDialog = null;
                              activity.finish();
                        }
                  });
                  this.errorDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                        @Override
                        public void onDismiss(DialogInterface dialog) {
                              errorDialog = null;
                        }
                  });
            }

            PaijLog.logError("PlayServicesHelper", "showErrorDialog > errorDialog: " + errorDialog);

            // Not shown on a finishing activity, which can no longer host the window.
            if (this.errorDialog != null && !activity.isFinishing()) {
                  this.errorDialog.show();
            }
      }

}
