/*
 * Helpers for activities: checking, through the application's package manager, whether any
 * installed activity can handle an intent, and hiding the soft keyboard for the focused view.
 */
package com.zenmevo.android.util;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

import com.zenmevo.android.PaijApplication;

public class ActivityUtil
{
   public static boolean canResolveIntent(Intent intent)
   {
      PackageManager packageManager = PaijApplication.getInstance().getPackageManager();

      ComponentName info = intent.resolveActivity(packageManager);

      return info != null;
   }

   public static void hideKeyboard(Activity activity)
   {
      InputMethodManager imm = (InputMethodManager) activity.getSystemService(Activity.INPUT_METHOD_SERVICE);

      View currentFocus = activity.getCurrentFocus();

      // With no focused view there is no window token to pass, so nothing is hidden.
      if(currentFocus != null)
      {
         imm.hideSoftInputFromWindow(currentFocus.getWindowToken(), InputMethodManager.HIDE_IMPLICIT_ONLY);
      }
   }
}
