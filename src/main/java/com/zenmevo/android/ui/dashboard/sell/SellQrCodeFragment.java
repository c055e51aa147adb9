/*
 * Runs the sell checkout screen: it creates a sale transaction on the server, shows its QR code
 * downloaded as SVG, and waits for a cloud message saying the transaction succeeded before opening
 * the transactions screen. onAttach builds the message handler, and onCreateView either reuses a
 * transaction kept in saved state or creates a new one. Once a transaction exists, the handler
 * connects with its GUID and loadQrCode fetches the image on a background thread. Every failure
 * goes through showErrorDialog, whose retry repeats the failed step and whose cancel finishes the
 * fragment.
 */
package com.zenmevo.android.ui.dashboard.sell;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.larvalabs.svgandroid.SVG;
import com.larvalabs.svgandroid.SVGParser;
import com.zenmevo.android.R;
import com.zenmevo.android.managers.TransactionManager;
import com.zenmevo.android.ui.ViewPagerFragment;
import com.zenmevo.android.ui.auxiliary.dialogs.AlertDialogFragment;
import com.zenmevo.android.ui.transactions.TransactionsActivity;
import com.zenmevo.android.util.PriceUtil;
import com.zenmevo.android.widgets.SquaredImageView;
import com.zenmevo.core.util.PaijLog;
import com.zenmevo.servercommunication.BuildConfig;
import com.zenmevo.servercommunication.ExecutorListener;
import com.zenmevo.servercommunication.cloudmessaging.CloudMessageTypes;
import com.zenmevo.servercommunication.cloudmessaging.CloudMessagingHandler;
import com.zenmevo.servercommunication.cloudmessaging.ICloudMessageData;
import com.zenmevo.servercommunication.models.Transaction;
import com.zenmevo.servercommunication.response.CreateTransactionResponse;
import com.zenmevo.servercommunication.util.DataTrafficUtil;
import com.zenmevo.servercommunication.util.device.DeviceUtil;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Currency;

public class SellQrCodeFragment extends ViewPagerFragment {

    static final String TAG = SellQrCodeFragment.class.getSimpleName();
  /**
   * Replaced on each attach; it is connected only after a transaction exists, and is disconnected
   * on success, back press and detach.
   */
  CloudMessagingHandler messagingHandler;
  /**
   * Null until the server returns one. Its GUID is used both in the handler path and in the SVG
   * URL, and it is written to saved state so a rebuilt view does not create a second transaction.
   */
  Transaction transaction;
  SquaredImageView qrImageView;
  private TextView amountView;
  private TextView nameView;
  private ProgressBar progressBar;
  /**
   * Kept so the setup helpers can look up their views after the base class inflates the layout.
   */
  private View rootView;

  @Override
  protected int getLayoutId() {
    return R.layout.fragment_sell_qrcode;
  }

  @Override
  protected int getTitleId() {
    return R.string.checkout;
  }

  @Override
  public void onAttach(final Activity activity) {
    super.onAttach(activity);
    // A new handler is made on every attach and bound to that activity. It always returns false
    // from handleCloudMessage. The isAdded check keeps startActivity from running on a detached
    // fragment, where it would throw. onDetach disconnects it again.
    messagingHandler = new CloudMessagingHandler(activity) {
      @Override
      protected boolean handleCloudMessage(ICloudMessageData messageData) {
        PaijLog.logVerbose(SellQrCodeFragment.class, "On message " + messageData);
        if (isAdded() && CloudMessageTypes.TRANSACTION_SUCCESS.equals(messageData.getType())) {
          // Disconnecting first stops a repeated success message from starting the transactions
          // screen a second time.
          messagingHandler.disconnect();
          Intent intent = new Intent(activity, TransactionsActivity.class);
          intent.putExtra("data", messageData);
          intent.putExtra("transaction", transaction);
          // SINGLE_TOP lets an existing TransactionsActivity on top of the stack take the intent
          // instead of a new one stacking above it.
          intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
          startActivity(intent);
          onFragmentFinished();
        }
        return false;
      }
    };
  }

  @Override
  public void onDetach() {
    super.onDetach();
    // The handler is bound to the activity being left. onAttach makes a new one for the next
    // activity, and onCreateView connects it again.
    messagingHandler.disconnect();
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    rootView = super.onCreateView(inflater, container, savedInstanceState);

    // The amount is parsed and shown even when a saved transaction is reused; it is only sent to
    // the server in the else branch below.
    double amount = setupAmount();

    String transactionName = setupTransactionName();

    // The currency argument must be present, because its currency code is read when a new
    // transaction is created.
    final Currency currency = (Currency) getArguments().getSerializable("currency");

    qrImageView = (SquaredImageView) rootView.findViewById(R.id.fragment_sell_qrcode_image);
    progressBar = (ProgressBar) rootView.findViewById(R.id.fragment_sell_qrcode_progressBar);
    // A fragment rebuilt from its saved state takes back the transaction it had created.
    if (transaction == null && savedInstanceState != null) {
      transaction = (Transaction) savedInstanceState.getSerializable("transaction");
    }
    // transaction is non-null when this fragment already created one and only the view is being
    // rebuilt. Reconnect and reload its QR rather than create a second transaction.
    if (transaction != null) {
      PaijLog.logVerbose(this, "Saved State");
      messagingHandler.connect("transactions/%s", transaction.getGuid());
      loadQrCode();
    } else {
      PaijLog.logVerbose(this, "No Saved State");
      createTransaction(amount, transactionName, currency.getCurrencyCode());
    }
    return rootView;
  }

  /**
   * Hides the name view when the argument is missing or empty; in that case it returns the empty
   * string and the transaction is created with that name.
   */
  private String setupTransactionName() {
    nameView = (TextView) rootView.findViewById(R.id.fragment_sell_qrcode_name);
    String transactionName = getArguments().getString("transaction_name", "");
    if (TextUtils.isEmpty(transactionName)) {
      nameView.setVisibility(View.GONE);
    } else {
      nameView.setText(transactionName);
    }
    return transactionName;
  }

  /**
   * Reads the amount as a string argument, parses it with PriceUtil, shows it formatted with the
   * currency, and returns the parsed value for transaction creation.
   */
  private double setupAmount() {
    amountView = ((TextView) rootView.findViewById(R.id.fragment_sell_qrcode_amount));
    String amountString = getArguments().getString("transaction_amount", "");
    Currency currency = (Currency) getArguments().getSerializable("currency");
    double amount = PriceUtil.parsePrice(amountString);
    amountView.setText(PriceUtil.formatPriceWithCurrency(amount, currency));
    return amount;
  }

  @Override
  public boolean handleBackPressed() {
    // Disconnecting before replacing the fragment keeps a late success message from opening the
    // transactions screen after the user has gone back.
    messagingHandler.disconnect();
    showFragmentReplacing(new SellProductFragment(), "DASHBOARD_SELL_PRODUCT", true);
    return super.handleBackPressed();
  }

  /**
   * The runnable calls this same method with the same arguments. It serves as the retry for both
   * the no-connection dialog and the error dialog, so each retry checks connectivity again.
   */
  private void createTransaction(final double amount, final String transactionName, final String currency) {
    if (!isAdded()) {
      return;
    }

    final Runnable runnable = new Runnable() {
      @Override
      public void run() {
        createTransaction(amount, transactionName, currency);
      }
    };

    if (!DataTrafficUtil.isConnected(getActivity())) {
      showErrorDialog(R.string.dialog_alert_no_connection, runnable);
      return;
    }

    // The progress bar stays visible until the QR image is shown or its load fails.
    setLoading(true);
    new TransactionManager().createTransaction(getActivity(), amount, currency, transactionName, new ExecutorListener<CreateTransactionResponse>() {
      @Override public void onResponse(CreateTransactionResponse response) {
        // The response can arrive after the fragment has left its activity; the callback then does
        // nothing.
        if (!isAdded()) {
          return;
        }
        if (response.isSuccess()) {
          // Stored before connecting and loading, since both read the transaction's GUID.
          transaction = response.getTransaction();
          messagingHandler.connect("transactions/%s", transaction.getGuid());
          loadQrCode();
        } else {
          setLoading(false);
          showErrorDialog(R.string.error_occurred, runnable);
        }
      }

      @Override
      public void onError(String msg) {
        if (!isAdded()) {
          return;
        }
        setLoading(false);
        showErrorDialog(R.string.error_occurred, runnable);
      }
    });
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    // Saved even when null; onCreateView restores it only if the field is still null.
    outState.putSerializable("transaction", transaction);
    super.onSaveInstanceState(outState);
  }

  /**
   * Network and parsing run on a new thread and only the view update goes back to the UI thread.
   * Requires a non-null transaction; each call, retries included, starts a fresh thread and
   * request.
   */
  final void loadQrCode() {
    new Thread(new Runnable() {
      @Override
      public void run() {
        HttpURLConnection urlConnection = null;
        InputStream inputStream = null;
        try {
          // The URL takes the device GUID first and the transaction GUID second, under the backend
          // base URL.
          String urlString = String.format(BuildConfig.backend("https://api.payments.example") + "/api/v2/devices/%s/transactions/%s.svg",
                  DeviceUtil.getGuid(getActivity()), transaction.getGuid());
          PaijLog.logDebug(TAG, "SVG request: " + urlString);
          URL url;
          url = new URL(urlString);
          urlConnection = (HttpURLConnection) url.openConnection();
          urlConnection.setRequestMethod("GET");
          urlConnection.connect();
          inputStream = urlConnection.getInputStream();
          final SVG svg = SVGParser.getSVGFromInputStream(inputStream);
          // The image is applied only while the fragment is still attached; otherwise the parsed
          // SVG is dropped.
          if (isAdded()) {
            getActivity().runOnUiThread(new Runnable() {
              @Override
              public void run() {
                qrImageView.setImageDrawable(svg.createPictureDrawable());
                // PictureDrawable content is drawn through a software layer, because
                // hardware-accelerated canvases on older Android versions do not draw Picture
                // objects.
                qrImageView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
                setLoading(false);
              }
            });
          }
        } catch (MalformedURLException e) {
          // MalformedURLException is a subclass of IOException; both lead to the same retry
          // dialog.
          PaijLog.logWarning(TAG, "MalformedURLException");
          onQrLoadFailed();
        } catch (IOException e) {
          PaijLog.logWarning(TAG, "IOException");
          onQrLoadFailed();
        } finally {
          // The stream and the connection are released on every outcome, failures and retries
          // included.
          if (inputStream != null) {
            try {
              inputStream.close();
            } catch (IOException e) {
            }
          }
          if (urlConnection != null) {
            urlConnection.disconnect();
          }
        }
      }
    }).start();
  }

  /**
   * Called from the loader thread, so it switches to the UI thread first; once the fragment is gone
   * it does nothing. Retry reloads the image only and reuses the existing transaction.
   */
  final void onQrLoadFailed() {
    if (!isAdded()) {
      return;
    }
    getActivity().runOnUiThread(new Runnable() {
      @Override
      public void run() {
        setLoading(false);
        showErrorDialog(R.string.error_occurred, new Runnable() {
          @Override
          public void run() {
            loadQrCode();
          }
        });
      }
    });
  }

  final void setLoading(boolean isLoading) {
    progressBar.setVisibility(isLoading ? View.VISIBLE : View.GONE);
  }

  /**
   * The positive button runs the given retry; the negative button finishes the fragment. All
   * errors share one dialog tag, and an activity must be attached to show it.
   */
  private void showErrorDialog(int errorMessageRes, Runnable retryRunnable) {
    AlertDialogFragment.newInstance().setMessageResId(errorMessageRes)
            .setPositiveButton(R.string.dialog_notconnected_retrybutton, retryRunnable)
            .setNegativeButton(android.R.string.cancel, new Runnable() {
              @Override public void run() {
                onFragmentFinished();
              }
            })
            .show(getActivity().getSupportFragmentManager(), "DIALOG_NOT_CONNECTED");
  }
}
