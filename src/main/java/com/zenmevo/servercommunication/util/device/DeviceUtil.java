/*
 * Registers this device for push messages in two stages: createDevice fetches a GCM registration
 * id on a worker thread and passes it to the main thread, then registerDevice sends it to the
 * server and stores the returned guid in shared preferences. getGuid reads that guid back under
 * the same "device_guid" key, so the two must keep using the same key.
 */
package com.zenmevo.servercommunication.util.device;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.zenmevo.core.util.PaijLog;
import com.zenmevo.servercommunication.ExecutorListener;
import com.zenmevo.servercommunication.RequestExecutor;
import com.zenmevo.servercommunication.request.post.CreateDeviceRequest;
import com.zenmevo.servercommunication.response.CreateDeviceResponse;
import com.zenmevo.servercommunication.util.SharedPrefsUtil;

import java.io.IOException;

/**
 Utility methods for the device registered with the server for the logged-in user.
 */
public class DeviceUtil {

      private static final String TAG = DeviceUtil.class.getSimpleName();

      /**
       The GCM sender id: the project number of the push backend.
       */
      private static final String GCM_SENDER_ID = "000000000000";

      private DeviceUtil() {
      }

      /**
       The guid the server gave this device, sent as device_id; null before a device was created.
       */
      public static String getGuid(Context context) {
            return SharedPrefsUtil.getString(context, "device_guid", null);
      }

      /**
       Gets a GCM registration id off the main thread, registers the device with it and keeps the
       guid of the created device. The callback runs on the main thread.
       */
      public static void createDevice(Context context, final CreateDeviceCallback callback) {
            // The application context is used so that the worker thread and the network listener
            // do not keep an activity alive after it has finished.
            final Context appContext = context.getApplicationContext();
            new Thread(new Runnable() {
                  @Override
                  public void run() {
                        String registrationId = null;
                        try {
                              // register does blocking network work, which is why it runs on its
                              // own thread rather than on the caller's.
                              registrationId = GoogleCloudMessaging.getInstance(appContext).register(GCM_SENDER_ID);
                        } catch (IOException e) {
                              // A failed registration is only logged; registrationId stays null,
                              // and the empty check below turns that into onFailure.
                              PaijLog.logWarning(TAG, "GCM registration failed: " + e.getMessage());
                        }
                        // A final copy is needed because the inner Runnable can only capture
                        // effectively final locals, and registrationId is reassigned in the try.
                        final String gcmRegistrationId = registrationId;

                        new Handler(Looper.getMainLooper()).post(new Runnable() {
                              @Override
                              public void run() {
                                    // TextUtils.isEmpty treats both null and "" as no id, so
                                    // neither one reaches the server.
                                    if (TextUtils.isEmpty(gcmRegistrationId)) {
                                          callback.onFailure();
                                    } else {
                                          registerDevice(appContext, gcmRegistrationId, callback);
                                    }
                              }
                        });
                  }
            }).start();
      }

      private static void registerDevice(final Context context, String registrationId, final CreateDeviceCallback callback) {
            RequestExecutor.getInstance(context).execute(new CreateDeviceRequest(registrationId), new ExecutorListener<CreateDeviceResponse>() {
                  @Override
                  public void onResponse(CreateDeviceResponse response) {
                        // The guid is saved before onSuccess is called, so the callback can
                        // already read it through getGuid.
                        SharedPrefsUtil.putString(context, "device_guid", response.getDevice().getGuid());
                        callback.onSuccess();
                  }

                  @Override
                  public void onError(String data) {
                        PaijLog.logWarning(TAG, "device not created: " + data);
                        callback.onFailure();
                  }
            });
      }

      public interface CreateDeviceCallback {
            void onFailure();

            void onSuccess();
      }

}
