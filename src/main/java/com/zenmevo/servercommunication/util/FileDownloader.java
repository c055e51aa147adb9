/*
 * Downloads one authenticated file to local storage on a background thread and reports progress,
 * completion and failure through a notification and toasts. The caller gives a base URL and
 * endpoint, an optional file name, a target directory, a notification ID and a SparseIntArray
 * mapping fixed keys to resource IDs. A user who is not logged in is logged out before any network
 * work starts. Otherwise an auth token is fetched for the stored account and sent as a Bearer
 * header on a pinned HTTPS GET. The response is streamed to disk, and the finished notification
 * opens the file through an app chooser.
 */
package com.zenmevo.servercommunication.util;

import android.accounts.Account;
import android.accounts.AccountManager;
import android.accounts.AccountManagerFuture;
import android.app.Activity;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.text.TextUtils;
import android.util.SparseIntArray;
import android.widget.Toast;

import com.zenmevo.core.util.PaijLog;
import com.zenmevo.servercommunication.BuildConfig;
import com.zenmevo.servercommunication.R;
import com.zenmevo.servercommunication.managers.auth.AccountManagerHelper;
import com.zenmevo.servercommunication.managers.session.LogoutManager;
import com.zenmevo.servercommunication.managers.session.UserManager;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import org.thoughtcrime.ssl.pinning.util.PinningHelper;

/**
 Helper class for downloading files such as receipts etc.
 */
public class FileDownloader {

      /**
       * Tag passed to every log call in this class.
       */
      public static final String TAG = FileDownloader.class.getSimpleName();

      /**
       Downloads a file and shows the progress in a notification.
       The stringIds keys used: 21 notification title, 22 initial notification text, 23 small icon,
       24 toast message, 25 completion text, 26 chooser title.
       */
      public static void downloadFile(final Activity activity, final String baseUrl, final String endpointUrl, final String customFilename, final String targetDirString, final SparseIntArray stringIds, int notificationId) {

            // Without a logged-in user no token can be requested, so the session is ended and a
            // new login is asked for.
            if (!UserManager.getInstance(activity).isLoggedIn()) {
                  PaijLog.logInfo(TAG, "authorization needed, but not logged in. force logout.");
                  LogoutManager.getInstance(activity).logoutAndAskForNewLogin(true, null);
                  return;
            }

            final AccountManagerHelper accountManagerHelper = AccountManagerHelper.getInstance(activity);
            final Account account = accountManagerHelper.getAccount();

            // With no account the method returns without notification or toast.
            if (account != null) {

                  // getAuthToken returns a future at once, with notifyAuthFailure false and no
                  // callback. Its blocking getResult must not run on the main thread, which is why
                  // the rest runs on a new thread.
                  final AccountManagerFuture<Bundle> authToken = AccountManager.get(activity).getAuthToken(account, "Full access", null, false, null, null);

                  new Thread(new Runnable() {
                        @Override
                        public void run() {
                              try {
                                    // Waits at most 10 seconds; a timeout or account failure
                                    // throws and ends in the catch below.
                                    Bundle bundle = authToken.getResult(10000L, TimeUnit.MILLISECONDS);

                                    String errorMessage = bundle.getString(AccountManager.KEY_ERROR_MESSAGE);
                                    String token = bundle.getString(AccountManager.KEY_AUTHTOKEN);

                                    // An error message from the account manager skips the download
                                    // and is only logged, without a toast.
                                    if (TextUtils.isEmpty(errorMessage)) {

                                          if (TextUtils.isEmpty(token)) {
                                                PaijLog.logInfo(TAG, "no auth token received");
                                                // An empty token is turned into an exception so it
                                                // reaches the same failure toast as any other error.
                                                throw new Exception();
                                          }
                                          else {

                                                PaijLog.logError(TAG, "received token, adding to request header");

                                                // Stores the received token on the account under the
                                                // same "Full access" token type used to request it.
                                                AccountManager.get(activity).setAuthToken(account, "Full access", token);


                                                // The connection is pinned against
                                                // BuildConfig.pinHashes.
                                                HttpURLConnection con = PinningHelper.getPinnedHttpsURLConnection(activity, BuildConfig.pinHashes, new URL(baseUrl + endpointUrl));
                                                con.setRequestMethod("GET");
                                                con.addRequestProperty("Authorization", "Bearer " + token);
                                                con.connect();

                                                int mFileLength = 0;
                                                File targetDir = new File(targetDirString);

                                                if (!targetDir.exists()) {
                                                      targetDir.mkdirs();
                                                }

                                                // customFilename must not be null, because equals is
                                                // called on it; an empty name falls back to
                                                // endpointUrl as the file name inside targetDir.
                                                File outFile = new File(targetDir, !customFilename.equals("") ? customFilename : endpointUrl);

                                                PaijLog.logDebug(TAG, "downloading: " + baseUrl + endpointUrl + " \n to " + outFile.getAbsolutePath());

                                                // The answer is read first, so a refused download
                                                // leaves no output file open.
                                                InputStream is = con.getInputStream();
                                                FileOutputStream fos = new FileOutputStream(outFile);
                                                // The byte count the server declares, or -1 when
                                                // unknown; it becomes the progress maximum while
                                                // copying.
                                                mFileLength = con.getContentLength();

                                                byte[] buffer = new byte[1024];
                                                int cnt;
                                                int progress = 0;

                                                // prepare notification for user
                                                NotificationManager mNotifyManager = (NotificationManager) activity.getSystemService(Context.NOTIFICATION_SERVICE);
                                                // The notification starts at 0 of 100 and is posted
                                                // before any data is read, so it shows even if the
                                                // copy fails.
                                                final NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(activity)
                                                        .setContentTitle(activity.getString(stringIds.get(21)))
                                                        .setContentText(activity.getString(stringIds.get(22)))
                                                        .setSmallIcon(stringIds.get(23))
                                                        .setProgress(100, 0, false);
                                                mNotifyManager.notify(notificationId, mBuilder.build());

                                                // This code runs on the worker thread, and a toast
                                                // must be shown on the UI thread.
                                                activity.runOnUiThread(new Runnable() {
                                                      @Override
                                                      public void run() {
                                                            Toast.makeText(activity, stringIds.get(24), Toast.LENGTH_LONG).show();
                                                      }
                                                });

                                                try {
                                                      // Copies in chunks of up to 1024 bytes and reposts
                                                      // the notification after each one. A 5000-byte file
                                                      // takes five reads (four of 1024 and one of 904),
                                                      // giving five progress updates.
                                                      while ((cnt = is.read(buffer)) > 0) {
                                                            fos.write(buffer, 0, cnt);
                                                            progress += cnt;
                                                            mBuilder.setProgress(mFileLength, progress, false);
                                                            mNotifyManager.notify(notificationId, mBuilder.build());
                                                      }
                                                } finally {
                                                      // Released whether the copy ends or fails.
                                                      fos.close();
                                                      is.close();
                                                      con.disconnect();
                                                }

                                                PaijLog.logDebug(TAG, "download finished (" + mFileLength + "B)");
                                                // setProgress(0, 0, false) removes the progress bar,
                                                // and the text switches to the completion string.
                                                mBuilder.setContentText(activity.getString(stringIds.get(25))).setProgress(0, 0, false);
                                                mNotifyManager.notify(notificationId, mBuilder.build());

                                                // The MIME type comes from the file extension and
                                                // may be null when the extension is unknown.
                                                String mimeType = FileUtil.getMimeType(outFile.getAbsolutePath());
                                                PaijLog.logError(TAG, "mimetype: " + mimeType);

                                                Intent intent = new Intent();
                                                intent.setAction(Intent.ACTION_VIEW);
                                                intent.setDataAndType(Uri.fromFile(outFile), mimeType);

                                                // Tapping the notification opens a chooser for
                                                // viewing the file; FLAG_UPDATE_CURRENT keeps one
                                                // matching pending intent with the newest extras,
                                                // and auto-cancel removes the notification on tap.
                                                mBuilder.setContentIntent(PendingIntent.getActivity(activity, 0, Intent.createChooser(intent, activity.getString(stringIds.get(26))), PendingIntent.FLAG_UPDATE_CURRENT ));
                                                mBuilder.setAutoCancel(true);
                                                mNotifyManager.notify(notificationId, mBuilder.build());
                                          }
                                    }
                                    else {
                                          PaijLog.logWarning(TAG, errorMessage);
                                    }

                              } catch (Exception e) {
                                    // Every failure in the thread ends here, including timeouts,
                                    // I/O errors, a null file name and the empty-token exception.
                                    // The failure toast is posted to the UI thread.
                                    PaijLog.logWarning(TAG, "Exception while getting: " + baseUrl+endpointUrl);
                                    e.printStackTrace();
                                    activity.runOnUiThread(new Runnable() {
                                          @Override
                                          public void run() {
                                                Toast.makeText(activity, R.string.toast_cannot_download_receipt, Toast.LENGTH_LONG).show();
                                          }
                                    });
                              }
                        }
                  }).start();
            }
      }

}
