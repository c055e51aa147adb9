/*
 * Checks location providers, showing a dialog when one is off, formats distances, and wraps a Play
 * Services LocationClient to fetch fixes. getLastLocation checks the provider, swaps in fresh
 * connection callbacks, and either returns the last known fix or starts a connection. On each
 * connection a FetchCoordinates task requests updates, may show a cancelable progress dialog, and
 * spins in the background until a non-zero fix arrives or stopping is flagged. The volatile
 * shouldStopUpdates flag is shared by the task, its update listener, the dialog's cancel handler
 * and stopLocationUpdates.
 */
package com.zenmevo.android.util;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.IntentSender;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.app.FragmentActivity;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.GooglePlayServicesClient;
import com.google.android.gms.location.LocationClient;
import com.google.android.gms.location.LocationListener;
import com.google.android.gms.location.LocationRequest;
import com.zenmevo.android.PaijApplication;
import com.zenmevo.android.R;
import com.zenmevo.android.ui.auxiliary.dialogs.NoGPSDialogFragment;
import com.zenmevo.android.ui.auxiliary.dialogs.NoWiFiDialogFragment;
import com.zenmevo.core.util.PaijLog;
import com.zenmevo.servercommunication.models.Address;
import com.zenmevo.servercommunication.util.BaseAsyncTask;
import com.zenmevo.servercommunication.util.PlayServicesUtil;

import java.text.NumberFormat;

public class LocationUtil
{
   final static String TAG = LocationUtil.class.getSimpleName();

   FragmentActivity activity;
   /**
    * volatile so the spinning loop in waitForLocation, on a background thread, sees writes made on
    * other threads, such as the one in the dialog's cancel handler.
    */
   volatile boolean shouldStopUpdates;
   LocationClient locationClient;
   private GooglePlayServicesClient.OnConnectionFailedListener connectionFailedListener;
   /**
    * Callbacks of the latest getLastLocation call, kept so the next call or stopLocationUpdates
    * can unregister them.
    */
   private GooglePlayServicesClient.ConnectionCallbacks connectionCallbacks;

   /**
    * Both this check and the GPS check show their dialog under the tag "fragment_nogps".
    */
   public static boolean checkNetworkOrShowDialog(FragmentActivity activity)
   {
      if(!isProviderEnabled(LocationManager.NETWORK_PROVIDER))
      {
         new NoWiFiDialogFragment().show(activity.getSupportFragmentManager(), "fragment_nogps");

         return false;
      }
      else
      {
         return true;
      }
   }

   public static boolean checkGpsOrShowDialog(FragmentActivity activity)
   {
      if(!isProviderEnabled(LocationManager.GPS_PROVIDER))
      {
         new NoGPSDialogFragment().show(activity.getSupportFragmentManager(), "fragment_nogps");

         return false;
      }
      else
      {
         return true;
      }
   }

   public static void openLocationSettings(Activity activity)
   {
      Intent settingsIntent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
      activity.startActivity(settingsIntent);
   }

   /**
    * Uses the application context, so no activity is needed.
    */
   public static boolean isProviderEnabled(String provider)
   {
      LocationManager locationManager = (LocationManager) PaijApplication.getInstance().getSystemService(Context.LOCATION_SERVICE);

      return locationManager.isProviderEnabled(provider);
   }

   /**
    * Returns null when the current location is unknown. Under 1000 m the result uses the Meters
    * string, otherwise Kilometers, with at most one decimal in the default locale; for example
    * 1534.27 m becomes "1.5" (or "1,5") kilometers.
    */
   public static String formatDistance(Location currentLocation, Address address)
   {
      String result = null;

      if(currentLocation != null)
      {
         float[] distance = new float[3];
         Location.distanceBetween(currentLocation.getLatitude(),
                                  currentLocation.getLongitude(),
                                  address.getLatitude(),
                                  address.getLongitude(),
                                  distance);

         NumberFormat numberFormat = NumberFormat.getInstance();
         numberFormat.setMaximumFractionDigits(1);

         if(distance[0] < 1000)
         {
            result = String.format(PaijApplication.getInstance()
                                              .getString(R.string.Meters), numberFormat.format(distance[0]));
         }
         else
         {
            result = String.format(PaijApplication.getInstance()
                                              .getString(R.string.Kilometers), numberFormat.format(distance[0] / 1000));
         }
      }

      return result;
   }

   public LocationUtil(final FragmentActivity activity)
   {
      this.activity = activity;
      shouldStopUpdates = false;

      // A resolvable error launches the Play Services resolution on the activity with request code
      // 9000; any other error shows an error dialog for its code.
      connectionFailedListener = new GooglePlayServicesClient.OnConnectionFailedListener()
      {

         @Override
         public void onConnectionFailed(ConnectionResult result)
         {
            if(result.hasResolution())
            {
               try
               {
                  // Start an Activity that tries to resolve the error
                  result.startResolutionForResult(LocationUtil.this.activity, 9000);
               }
               catch(IntentSender.SendIntentException e)
               {
                  e.printStackTrace();
               }
            }
            else
            {
               PlayServicesUtil.getInstance().showErrorDialog(activity, result.getErrorCode());
            }
         }
      };

      // The callbacks passed here are empty. Work on connection is attached later through
      // getLastLocation or connectWithCallbacks.
      locationClient = new LocationClient(activity, new GooglePlayServicesClient.ConnectionCallbacks()
      {
         @Override
         public void onConnected(Bundle connectionHint)
         {

         }

         @Override
         public void onDisconnected()
         {

         }
      }, connectionFailedListener);
   }

   public void connect()
   {
      connectWithCallbacks(null);
   }

   /**
    * A non-null listener is registered in addition to the callbacks already on the client; then
    * the client connects.
    */
   public void connectWithCallbacks(GooglePlayServicesClient.ConnectionCallbacks listener)
   {
      PaijLog.logError(TAG, "connect, listener: " + listener);
      if(listener != null)
         locationClient.registerConnectionCallbacks(listener);
      locationClient.connect();
   }

   public void disconnect()
   {
      PaijLog.logError(TAG, "disconnect");
      locationClient.disconnect();
   }

   /**
    * Returns a fix only when the client is already connected, and otherwise null after starting a
    * connection whose onConnected begins a FetchCoordinates task that delivers fixes to the
    * listener. If the needed provider is off (network unless onlyGps, GPS when onlyGps), a dialog
    * is shown, onLocationError is called and null is returned, so the listener must be non-null.
    */
   public Location getLastLocation(boolean onlyGps, final PjLocationListener listener, final int priority, final boolean silentGPS)
   {
      Location result = null;

      if((!onlyGps && !checkNetworkOrShowDialog(activity)) || (onlyGps && !checkGpsOrShowDialog(activity)))
      {
         listener.onLocationError();

         return result;
      }

      // Cleared so a stop from an earlier request does not end the new task's loop at once.
      shouldStopUpdates = false;

      // The new request's callbacks replace the earlier ones, so only they start a fetch.
      if(connectionCallbacks != null)
      {
         locationClient.unregisterConnectionCallbacks(connectionCallbacks);
      }

      connectionCallbacks = new GooglePlayServicesClient.ConnectionCallbacks()
      {
         @Override
         public void onConnected(Bundle bundle)
         {
            PaijLog.logError(TAG, "Connected");
            // Each connection starts a new task; priority and silentGPS go to its LocationRequest
            // and dialog.
            new FetchCoordinates(LocationUtil.this, listener, priority, silentGPS).executeOnBestExecutor(new String[0]);
         }

         @Override
         public void onDisconnected()
         {
            // Display the connection status
            PaijLog.logError(TAG, "Disconnected. re-connecting...");

            // Reconnecting fires onConnected again, which starts another fetch task.
            if(locationClient != null)
            {
               locationClient.connect();
            }
         }
      };

      locationClient.registerConnectionCallbacks(connectionCallbacks);

      if(locationClient.isConnected())
      {
         PaijLog.logVerbose(TAG, "returning last known location");
         // A failure here is only logged and leaves the result null.
         try
         {
            result = locationClient.getLastLocation();
         }
         catch(IllegalArgumentException e)
         {
            PaijLog.logWarning(TAG, "IllegalArgumentException while calling getLastLocation()");
         }
      }
      else
      {
         PaijLog.logVerbose(TAG, "getLastLocation: mLocationClient not connected");
         connect();
      }

      return result;
   }

   /**
    * Runs only while the flag is clear: setting it ends the wait loop, makes the next update
    * remove the location listener, and both callbacks are unregistered; the client stays
    * connected.
    */
   public void stopLocationUpdates()
   {
      if(!shouldStopUpdates)
      {
         PaijLog.logVerbose(TAG, "stopLocationUpdates");

         shouldStopUpdates = true;

         if(connectionCallbacks != null)
         {
            locationClient.unregisterConnectionCallbacks(connectionCallbacks);
         }

         if(connectionFailedListener != null)
         {
            locationClient.unregisterConnectionFailedListener(connectionFailedListener);
         }
      }
   }

   public interface PjLocationListener extends LocationListener
   {
      void onLocationError();
   }

   /**
    * Fixes reach the callback straight from the listener; doInBackground only waits and returns
    * null, so onPostExecute just dismisses the dialog.
    */
   static class FetchCoordinates extends BaseAsyncTask
   {
      final LocationListener callback;
      final LocationUtil locationUtil;
      private boolean silent;
      private VeggsterLocationListener locationListener;
      volatile Location lastLocation;
      private LocationRequest locationRequest;
      private ProgressDialog progressDialog = null;

      FetchCoordinates(LocationUtil locationUtil, LocationListener callback, int priority, boolean silent)
      {
         this.locationUtil = locationUtil;
         this.callback = callback;
         this.silent = silent;

         PaijLog.logVerbose(TAG, "new FetchCordinates, silent: " + silent + ", activity: " + locationUtil.activity.getLocalClassName());

         // Updates every 500 ms, accepted as often as every 100 ms, at the caller's priority.
         locationRequest = LocationRequest.create();
         locationRequest.setPriority(priority);
         locationRequest.setInterval(500L);
         locationRequest.setFastestInterval(100L);
      }

      @Override
      protected Object doInBackground(Object[] params)
      {
         return waitForLocation((String[]) params);
      }

      @Override
      protected void onPostExecute(Object json)
      {
         onFetched((String) json);
      }

      @Override
      protected void onPreExecute()
      {
         PaijLog.logError(TAG, "FetchCoordinates onPreExecute");

         // When the client is not connected, no updates are requested and the background loop
         // waits until the stop flag is set.
         if(locationUtil.locationClient.isConnected())
         {
            PaijLog.logVerbose(TAG, "mLocationClient is connected, getting location updates");
            locationListener = new FetchCoordinates.VeggsterLocationListener(this);
            locationUtil.locationClient.requestLocationUpdates(locationRequest, locationListener);

            // Created even when silent, but shown only when not silent.
            progressDialog = new ProgressDialog(locationUtil.activity);

            if(!silent)
            {
               PaijLog.logError(TAG, "showing progress dialog");

               progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener()
               {
                  public void onCancel(DialogInterface dialog)
                  {
                     locationUtil.shouldStopUpdates = true;
                  }
               });

               progressDialog.setMessage(locationUtil.activity.getResources().getString(R.string.location_progress_message));
               progressDialog.setIndeterminate(true);
               progressDialog.setCancelable(true);
               progressDialog.show();
            }
         }
      }

      protected String waitForLocation(String... params)
      {
         // Spins without pausing until a stored fix has non-zero latitude and longitude, or the
         // stop flag is set; a fix lying exactly on latitude or longitude 0 therefore keeps it
         // waiting.
         while((lastLocation == null || lastLocation.getLatitude() == 0 || lastLocation.getLongitude() == 0))
         {
            if(locationUtil.shouldStopUpdates)
            {
               break;
            }
         }
         return null;
      }

      protected void onFetched(String json)
      {
         dismissProgressDialog();
      }

      private void dismissProgressDialog()
      {
         if(progressDialog != null)
         {
            progressDialog.dismiss();
         }
      }

      /**
       * Called by the listener once the stop flag is seen; updates are removed only if the client
       * is still connected.
       */
      private void stopLocationService()
      {
         PaijLog.logError(TAG, "stopLocationService");

         dismissProgressDialog();

         if(locationUtil.locationClient.isConnected())
         {
            locationUtil.locationClient.removeLocationUpdates(locationListener);
         }
      }

      private static class VeggsterLocationListener implements LocationListener
      {
         final FetchCoordinates fetchCoordinates;
         /**
          * Counts updates skipped in a row as less precise; once it reaches three, the next update
          * is accepted whatever its accuracy.
          */
         private int worseAccuracyCount;

         VeggsterLocationListener(FetchCoordinates fetchCoordinates)
         {
            this.fetchCoordinates = fetchCoordinates;
            worseAccuracyCount = 0;
         }

         @Override
         public void onLocationChanged(Location location)
         {
            PaijLog.logError(TAG, "update received:" + location);
            if(!fetchCoordinates.locationUtil.shouldStopUpdates)
            {
               // Example: the previous fix has accuracy 20 m; a new fix with accuracy 25 m lying
               // 10 m away is skipped, while one 30 m away or with accuracy 15 m replaces it and
               // resets the count. The first update is always taken because lastLocation is null.
               if(worseAccuracyCount < 3 && fetchCoordinates.lastLocation != null && (location.getAccuracy() >= fetchCoordinates.lastLocation.getAccuracy() && location.distanceTo(fetchCoordinates.lastLocation) < fetchCoordinates.lastLocation.getAccuracy()))
               {
                  PaijLog.logError(TAG, "Accuracy got worse and we are still within the accuracy range.. Not updating");
                  worseAccuracyCount++;
               }
               else
               {
                  // Storing the fix also lets waitForLocation's loop finish when its coordinates
                  // are non-zero.
                  fetchCoordinates.lastLocation = location;
                  fetchCoordinates.callback.onLocationChanged(fetchCoordinates.lastLocation);

                  worseAccuracyCount = 0;
               }
            }
            else
            {
               PaijLog.logError(TAG, "shouldStopUpdates is true, dismissing update");
               fetchCoordinates.stopLocationService();
            }
         }
      }
   }
}
