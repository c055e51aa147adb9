/*
 * Launches dial, website and map intents from an activity, each under one request code, and picks
 * a QR-code URI out of an incoming intent by its scheme. Dialing and map launches first check that
 * some activity resolves the intent and show a toast when none does.
 */
package com.zenmevo.android.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.zenmevo.android.R;
import com.zenmevo.core.util.PaijLog;

import java.util.Locale;

public class IntentUtil
{
   private final static String TAG = IntentUtil.class.getSimpleName();

   /**
    * Every launch here uses this code, so their results all come back under 998.
    */
   private static final int REQUEST_PROFILE_ACTION = 998;

   private IntentUtil()
   {

   }

   public static void dialPhone(String number, final Activity activity)
   {
      Uri numberUri = Uri.parse(String.format("tel:%s", number));

      Intent intent = new Intent(Intent.ACTION_DIAL);

      intent.setData(numberUri);

      if(ActivityUtil.canResolveIntent(intent))
      {
         activity.startActivityForResult(intent, REQUEST_PROFILE_ACTION);
      }
      else
      {
         Toast.makeText(activity, R.string.common_cannot_resolve_intent, Toast.LENGTH_LONG).show();
      }
   }

   public static void openWebsite(String url, final Activity activity)
   {
      if(!(url.startsWith("http://") || url.startsWith("https://")))
      {
         url = "http://" + url;
      }

      Uri webSiteUri = Uri.parse(url);

      Intent intent = new Intent(Intent.ACTION_VIEW, webSiteUri);
      activity.startActivityForResult(intent, REQUEST_PROFILE_ACTION);
   }

   public static void openMap(float latitude, float longitude, String address, final Activity activity)
   {
      // Locale.US keeps '.' as the decimal separator. In a comma locale, 52.5 would format as
      // "52,500000" and break the geo URI. %f always gives six decimals. The address is encoded,
      // so a '#' or ')' in it stays part of the label.
      Uri geoUri = Uri.parse(String.format(Locale.US, "geo:%f,%f?q=%f,%f(%s)", latitude, longitude, latitude, longitude, Uri.encode(address)));

      Intent intent = new Intent(Intent.ACTION_VIEW);

      intent.setData(geoUri);

      if(ActivityUtil.canResolveIntent(intent))
      {
         activity.startActivityForResult(intent, REQUEST_PROFILE_ACTION);
      }
      else
      {
         // Web fallback URL; String.valueOf always writes '.' as the separator, so 52.5f gives
         // "52.5". No address label is passed on this path.
         Uri googleMapsUrl = Uri.parse(String.format("http://maps.google.com/maps?daddr=%s,%s", String.valueOf(latitude), String.valueOf(longitude)));

         // The same intent keeps ACTION_VIEW and only its data URI is replaced before the second
         // resolve check.
         intent.setData(googleMapsUrl);

         if(ActivityUtil.canResolveIntent(intent))
         {
            activity.startActivityForResult(intent, REQUEST_PROFILE_ACTION);
         }
         else
         {
            Toast.makeText(activity, R.string.common_cannot_resolve_intent, Toast.LENGTH_LONG).show();
         }
      }
   }

   /**
    * Returns the intent's data URI only when its scheme equals the app's qr_code_scheme string;
    * missing data or any other scheme yields null.
    */
   public static Uri getQRCodeUri(Context context, Intent intent)
   {
      PaijLog.logError(TAG, "checkForQRCodeIntent");

      Uri data = intent.getData();

      if(data != null && context.getString(R.string.qr_code_scheme).equals(data.getScheme()))
      {
         PaijLog.logDebug(TAG, "checkForQRCodeIntent > found qr code intent: " + data.getHost());
      }
      else
      {
         data = null;
      }

      return data;
   }
}
