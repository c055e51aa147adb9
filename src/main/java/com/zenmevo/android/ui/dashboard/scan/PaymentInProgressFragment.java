/*
 * Runs a payment for a transaction behind a progress dialog and reports the outcome. onCreate
 * restores the payment method, the transaction and both payment identity ids from saved state or
 * from the arguments. It then connects a cloud-messaging handler to the transaction's channel and
 * calls processPayment. Once the server accepts that request, startPayment hands the transaction
 * to the payment method. Success can come from the method's listener or from a paid or success
 * message, and both go through finishWithSuccess; failures go through finishWithError.
 */
package com.zenmevo.android.ui.dashboard.scan;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenmevo.android.R;
import com.zenmevo.android.managers.TransactionManager;
import com.zenmevo.android.paymentmethods.PaymentMethods;
import com.zenmevo.android.paymentmethods.controller.OnProcessPaymentListener;
import com.zenmevo.android.ui.AbstractDialogFragment;
import com.zenmevo.android.ui.transactions.TransactionsActivity;
import com.zenmevo.core.util.PaijLog;
import com.zenmevo.servercommunication.ExecutorListener;
import com.zenmevo.servercommunication.cloudmessaging.CloudMessagingHandler;
import com.zenmevo.servercommunication.cloudmessaging.ICloudMessageData;
import com.zenmevo.servercommunication.cloudmessaging.TransactionCloudMessageData;
import com.zenmevo.servercommunication.models.PaymentIdentity;
import com.zenmevo.servercommunication.models.Transaction;
import com.zenmevo.servercommunication.response.DefaultResponse;

public class PaymentInProgressFragment extends AbstractDialogFragment {

	static final String TAG = PaymentInProgressFragment.class.getSimpleName();

	/**
	 * Told SUCCESSFUL after the transactions screen is started, and ERROR from finishWithError
	 * even when the fragment is no longer added.
	 */
	public interface PayWithDialogListener {
		public enum PaymentResult {
			SUCCESSFUL, ERROR
		};

		void onPaymentResult(PaymentResult result);
	}

	private PayWithDialogListener payWithDialogListener;

	private PaymentMethods paymentMethods;
	Transaction transaction;
	private String senderPaymentIdentityId, receiverPaymentIdentityId;
	private TransactionManager transactionManager;

	private View view;
	CloudMessagingHandler cloudMessagingHandler;
	/**
	 * Guid last let through by isAlreadyProcessed, so a second success signal for the same
	 * transaction does nothing.
	 */
	private String processedTransactionGuid = null;

	public static PaymentInProgressFragment newInstance(final PaymentMethods paymentMethods, Transaction transaction,
			String senderPaymentIdentityId, String receiverPaymentIdentityId) {

		// Only the payment method is checked here; a null transaction is caught in onCreate, which
		// finishes with an error.
		if (paymentMethods == null) {
			throw new RuntimeException("Invalid payment handler.");
		}

		PaymentInProgressFragment fragment = new PaymentInProgressFragment();
		Bundle arguments = new Bundle();
		arguments.putSerializable("payment_method", paymentMethods);
		arguments.putSerializable("transaction", transaction);
		arguments.putString("sender_payment_identity_id", senderPaymentIdentityId);
		arguments.putString("receiver_payment_identity_id", receiverPaymentIdentityId);
		fragment.setArguments(arguments);

		fragment.setStyle(STYLE_NO_FRAME, R.style.PaijTheme);
		return fragment;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		transactionManager = new TransactionManager();

		cloudMessagingHandler = new CloudMessagingHandler(getActivity()) {
			@Override
			protected boolean handleCloudMessage(ICloudMessageData msg) {
				PaijLog.logVerbose(TAG, "On cloud message " + msg);
				// A null type is ignored; any other type besides success or paid ends the payment
				// with an error. The handler always returns false.
				if (msg.getType() != null) {
					switch (msg.getType()) {
					case TRANSACTION_SUCCESS:
					case TRANSACTION_PAID:
						cloudMessagingHandler.disconnect();

						TransactionCloudMessageData tmsg = (TransactionCloudMessageData) msg;
						// The booking date goes onto the transaction that finishWithSuccess puts
						// in the intent.
						transaction.setBookingDate(tmsg.getBookingDate());

						PaijLog.logDebug(TAG, "handleMessage > received TRANSACTION_SUCCESS or TRANSACTION_PAID");
						finishWithSuccess();
						break;
					default:
						cloudMessagingHandler.disconnect();

						finishWithError();
						break;
					}
				}

				return false;
			}
		};

		try {
			// Saved state wins over the arguments, so a recreated fragment uses what
			// onSaveInstanceState stored.
			if (savedInstanceState != null) {
				this.paymentMethods = (PaymentMethods) savedInstanceState.getSerializable("payment_method");

				this.transaction = (Transaction) savedInstanceState.getSerializable("transaction");
				this.senderPaymentIdentityId = savedInstanceState.getString("sender_payment_identity_id");
				this.receiverPaymentIdentityId = savedInstanceState.getString("receiver_payment_identity_id");
			} else {
				this.paymentMethods = (PaymentMethods) getArguments().getSerializable("payment_method");
				this.transaction = (Transaction) getArguments().getSerializable("transaction");
				this.senderPaymentIdentityId = getArguments().getString("sender_payment_identity_id");
				this.receiverPaymentIdentityId = getArguments().getString("receiver_payment_identity_id");
			}
		} catch (ClassCastException e) {
			// A bad cast ends with an error, before anything is connected or requested.
			finishWithError();
			return;
		}

		if (this.transaction == null) {
			finishWithError();
		} else {
			// The transaction's channel is connected before the payment request is sent.
			cloudMessagingHandler.connect("transactions/%s", transaction.getGuid());
			processPayment();
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The keys onCreate reads back when the fragment is recreated.
		outState.putSerializable("payment_method", paymentMethods);
		outState.putSerializable("transaction", transaction);
		outState.putString("sender_payment_identity_id", senderPaymentIdentityId);
		outState.putString("receiver_payment_identity_id", receiverPaymentIdentityId);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		view = inflater.inflate(R.layout.fragment_dialog_payment_in_progress, container);
		TextView text = (TextView) view.findViewById(R.id.payment_in_progress_label);
		text.setText(R.string.payment_in_progress);
		return view;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		cloudMessagingHandler.disconnect();
		// Pending transaction-manager requests are cancelled along with the subscription.
		transactionManager.cancelRequests(getActivity());
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		PaijLog.logDebug(this, "Coming trough on activity result");
		// The payment method received this fragment in startPayment, so results delivered here are
		// passed back to it.
		this.paymentMethods.handleActivityResult(requestCode, resultCode, data);
	}

	public void setPayWithDialogListener(PayWithDialogListener payWithDialogListener) {
		this.payWithDialogListener = payWithDialogListener;
	}

	private void startPayment() {
		// The listener is set before startPayment so the method's outcome reaches
		// finishWithSuccess or finishWithError.
		paymentMethods.setProcessPaymentListener(new OnProcessPaymentListener() {

			@Override
			public void onProcessCompleted() {
				PaijLog.logDebug(TAG, "onPaymentSuccess");
				finishWithSuccess();
			}

			@Override
			public void onProcessFailed(String errorMessage) {
				finishWithError();
			}

		});

		PaijLog.logDebug(this, "processPayment, activity: " + getActivity());
		this.paymentMethods.startPayment(this, transaction);
	}

	/**
	 * all ok, just go on triggering processing the payment method
	 */
	protected void onRequestSucceeded() {
		startPayment();
	}

	protected void onRequestFailed() {
		finishWithError();
	}

	protected void finishWithSuccess() {
		// A fragment no longer added, e.g. the one before a turn of the screen, leaves the payment to
		// the fragment that replaced it.
		if (isAdded() && !isAlreadyProcessed()) {
			Intent intent = new Intent(getActivity(), TransactionsActivity.class);
			intent.putExtra("transaction", transaction);
			intent.putExtra("TRANSACTION_SHOW_WITH_EXISTING_DATA", true);
			// SINGLE_TOP means a transactions screen already on top gets the intent instead of a
			// new instance.
			intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
			startActivity(intent);

			if (payWithDialogListener != null) {
				payWithDialogListener.onPaymentResult(PayWithDialogListener.PaymentResult.SUCCESSFUL);
			}

			dismiss();
		}
	}

	protected void finishWithError() {
		// The error dialog and dismiss need an added fragment, but the listener is told of the
		// error in any case.
		if (isAdded()) {
			new AlertDialog.Builder(getActivity()).setTitle(R.string.error).setMessage(getErrorMessageId())
					.setPositiveButton(android.R.string.ok, null).create().show();

			dismiss();
		}

		if (payWithDialogListener != null) {
			payWithDialogListener.onPaymentResult(PayWithDialogListener.PaymentResult.ERROR);
		}
	}

	protected int getErrorMessageId() {
		return R.string.error_unknown_desc;
	}
	
	
	/**
	 * do a request and handle its result as payment
	 */
	protected void processPayment() {
		// The payment method comes from the receiver's identity and may be null if no identity
		// matches that id.
		transactionManager.requestPayment(getActivity(), receiverPaymentIdentityId,
				getPaymentMethodForIdentity(), transaction, senderPaymentIdentityId,
				new ExecutorListener<DefaultResponse>() {

					@Override
					public void onResponse(DefaultResponse response) {
						onRequestSucceeded();
					}

					@Override
					public void onError(String errorMessage) {
						onRequestFailed();
					}
				});
	}
	
	/**
	 * Trace: first call for "A" stores "A" and returns false; a second call for "A" returns true;
	 * a call for "B" after that resets to null and returns false, so the next "B" call stores "B"
	 * and also returns false.
	 */
	private boolean isAlreadyProcessed() {
		boolean alreadyProcessed = false;
		if (processedTransactionGuid == null) {
			processedTransactionGuid = transaction.getGuid();
		} else {
			if (processedTransactionGuid.equals(transaction.getGuid())) {
				alreadyProcessed = true;
			} else { // other than previous transaction received, reset
				processedTransactionGuid = null;
			}
		}
		return alreadyProcessed;
	}
	
	private PaymentMethods getPaymentMethodForIdentity() {
		PaymentIdentity paymentIdentity = transaction
				.getPaymentIdentityById(receiverPaymentIdentityId);
		// The identity's payment type code picks the PaymentMethods value.
		return paymentIdentity != null ? PaymentMethods.findByCode(paymentIdentity.getPaymentType()) : null;
	}
}
