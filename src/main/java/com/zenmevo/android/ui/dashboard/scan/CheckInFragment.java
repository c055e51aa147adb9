/*
 * Checks the user in at the store found by a scanned check-in code, then waits for the server to
 * end the check-in, either by asking for payment or by throwing the user out. onCreate reads the
 * code from the arguments. loadStoreDetails fetches the store, and startCheckin then either opens
 * the store's last open transaction or checks in. onCheckinLoaded registers the check-in and
 * connects a cloud-messaging handler to its channel. Anything that arrives while the fragment is
 * paused is parked in a field or in shared preferences, and onResume replays it.
 */
package com.zenmevo.android.ui.dashboard.scan;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenmevo.android.R;
import com.zenmevo.android.managers.CheckinManager;
import com.zenmevo.android.ui.ViewPagerFragment;
import com.zenmevo.core.util.PaijLog;
import com.zenmevo.servercommunication.ExecutorListener;
import com.zenmevo.servercommunication.RequestExecutor;
import com.zenmevo.servercommunication.cloudmessaging.CheckinCloudMessageData;
import com.zenmevo.servercommunication.cloudmessaging.CloudMessageTypes;
import com.zenmevo.servercommunication.cloudmessaging.CloudMessagingHandler;
import com.zenmevo.servercommunication.cloudmessaging.ICloudMessageData;
import com.zenmevo.servercommunication.cloudmessaging.NotificationReceiver;
import com.zenmevo.servercommunication.models.Checkin;
import com.zenmevo.servercommunication.models.Store;
import com.zenmevo.servercommunication.models.Transaction;
import com.zenmevo.servercommunication.request.get.CheckinStoreDetailsRequest;
import com.zenmevo.servercommunication.response.CheckinResponse;
import com.zenmevo.servercommunication.response.StoreDetailsResponse;
import com.zenmevo.servercommunication.util.CheckinUtil;
import com.zenmevo.servercommunication.util.SharedPrefsUtil;

public class CheckInFragment extends ViewPagerFragment {

	static final String TAG = CheckInFragment.class.getSimpleName();

	/**
	 * Null until the store-details response arrives. onCreate loads only while it is null, and
	 * startCheckin reads it without a null check.
	 */
	Store mStore;
	/**
	 * Null until the check-in succeeds, so back pressed before that passes null to checkout, and
	 * onCreateView reconnects only once it is set.
	 */
	private Checkin mCheckin;
	private String checkinUri;
	private View mView;
	/**
	 * Set in onPause and cleared in onResume; decides whether a message or transaction is acted on
	 * now or saved for onResume.
	 */
	boolean paused = false;
	CloudMessagingHandler mCloudMessagingHandler;

	/**
	 * Guid of a transaction that showTransactionReview was asked to open while paused. onResume
	 * opens it, and opening it clears it.
	 */
	private String waitingTransactionGuid = null;

	@Override
	protected int getLayoutId() {
		return R.layout.fragment_checkin;
	}

	@Override
	protected int getTitleId() {
		return R.string.title_dashboard_scan_mobile;
	}

	/**
	 * The code is stored under "checkin_uri", the key onCreate reads; without it no store is
	 * loaded and no check-in starts.
	 */
	public static CheckInFragment newInstance(String code) {
		CheckInFragment checkinFragment = new CheckInFragment();
		Bundle arguments = new Bundle();
		arguments.putString("checkin_uri", code);
		checkinFragment.setArguments(arguments);
		return checkinFragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);

		// The returned flag is true only when a thrown-out or pay message is handled while not
		// paused; a null message or any other type gives false.
		mCloudMessagingHandler = new CloudMessagingHandler(activity) {
			@Override
			protected boolean handleCloudMessage(ICloudMessageData msg) {
				boolean dismiss = false;
				PaijLog.logVerbose(TAG, "On message " + msg);
				if (msg != null) {
					switch (msg.getType()) {
					case CHECKIN_THROWNOUT:
						// Each handled type stops listening on the check-in channel before acting
						// on the message.
						mCloudMessagingHandler.disconnect();

						CheckinCloudMessageData checkinMsg = (CheckinCloudMessageData) msg;
						// The check-in is removed whether or not the fragment is paused; only the
						// dialog is deferred.
						CheckinUtil.removeCheckin(getActivity(), checkinMsg.getGuid());
						if (!paused) {
							showThrownOutDialog();
						} else {
							// The type's name is saved so onResume can turn it back with valueOf
							// and show the dialog then.
							SharedPrefsUtil.putString(getActivity(), "saved_checkin_state", msg.getType().name());
						}
						dismiss = !paused;
						break;

					case CHECKIN_PLEASE_PAY:
						mCloudMessagingHandler.disconnect();

						CheckinCloudMessageData transactionMessage = (CheckinCloudMessageData) msg;
						Transaction transaction = transactionMessage.getTransaction();
						// A pay message without a transaction or guid shows nothing and saves
						// nothing, yet the handler is still disconnected.
						if (transaction != null && transaction.getGuid() != null) {
							if (!paused)
								showTransactionReview(transactionMessage.getTransaction().getGuid());
							else {
								// Show transaction on resume
								SharedPrefsUtil.putString(getActivity(), "saved_checkin_state", msg.getType().name());
								// Both keys are read and then cleared together in onResume.
								SharedPrefsUtil.putString(getActivity(), "saved_guid", transactionMessage.getTransaction()
										.getGuid());
							}
						}
						dismiss = !paused;
						break;
					default:
						break;
					}
				}
				return dismiss;
			}
		};
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Assumes the fragment was made by newInstance; a null arguments bundle would throw here.
		checkinUri = getArguments().getString("checkin_uri");

		if (checkinUri != null && mStore == null) {
			loadStoreDetails();
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		this.mView = super.onCreateView(inflater, container, savedInstanceState);

		// Tapping the progress area ends the fragment, whatever state the check-in is in.
		mView.findViewById(R.id.progress_wrapper).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onFragmentFinished();
			}
		});
		// A check-in kept over a new activity listens again through the handler made for that
		// activity.
		if (mCheckin != null) {
			mCloudMessagingHandler.connect("checkins/%s", mCheckin.getGuid());
		}

		return mView;
	}

	@Override
	public boolean handleBackPressed() {
		// Back stops listening and checks out, which also covers a check-in still in flight since
		// mCheckin may be null.
		mCloudMessagingHandler.disconnect();
		CheckinManager.checkout(mCheckin, null);

		return super.handleBackPressed();
	}

	/*
	 * Restore a state saved while paused
	 */
	@Override
	public void onResume() {
		super.onResume();

		paused = false;

		// Covers transactions parked by showTransactionReview, e.g. the last open transaction
		// found by startCheckin while paused.
		if (waitingTransactionGuid != null) {
			PaijLog.logDebug(TAG, "onResume | transactionWaiting: " + waitingTransactionGuid);
			showTransactionReview(waitingTransactionGuid);
		}

		// State written by handleCloudMessage while paused. E.g. "CHECKIN_PLEASE_PAY" with
		// saved_guid "g1" opens the review for g1.
		String sharedCheckinState = SharedPrefsUtil.getString(getActivity(), "saved_checkin_state", null);
		if (sharedCheckinState != null) {
			try {
				// An unknown name throws IllegalArgumentException; finally clears both keys either
				// way, so a saved state is replayed at most once.
				CloudMessageTypes savedCheckinState = CloudMessageTypes.valueOf(sharedCheckinState);
				switch (savedCheckinState) {
				case CHECKIN_PLEASE_PAY:
					String transactionGuid = SharedPrefsUtil.getString(getActivity(), "saved_guid", null);
					if (transactionGuid != null) {
						showTransactionReview(transactionGuid);
					}
					break;
				case CHECKIN_THROWNOUT:
					showThrownOutDialog();
					break;
				}

			} catch (IllegalArgumentException e) {
				e.printStackTrace();
			} finally {
				SharedPrefsUtil.putString(getActivity(), "saved_checkin_state", null);
				SharedPrefsUtil.putString(getActivity(), "saved_guid", null);
			}
		}

	}

	@Override
	public void onPause() {
		super.onPause();
		paused = true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stops listening once the fragment is destroyed.
		mCloudMessagingHandler.disconnect();
	}

	@Override
	public void onDetach() {
		super.onDetach();
		// The handler is bound to the activity being left. onAttach makes a new one for the next
		// activity, and onCreateView connects it again.
		mCloudMessagingHandler.disconnect();
	}

	private void loadStoreDetails() {
		// The lock is released by startCheckin's open-transaction path, by onCheckinLoaded or by
		// showErrorDialog.
		lockActivity();
		// From onCreate the store is always null, so the request path runs; the other branch
		// applies only when a store is already loaded.
		if (mStore != null) {
			startCheckin();
		} else {
			RequestExecutor.getInstance(getActivity()).execute(new CheckinStoreDetailsRequest(checkinUri),
					new ExecutorListener<StoreDetailsResponse>() {
						@Override
						public void onResponse(StoreDetailsResponse response) {
							mStore = response.getStore();
							startCheckin();
						}

						@Override
						public void onError(String errorMessage) {
							showErrorDialog();
						}
					});
		}
	}

	final void startCheckin() {
		// An open transaction comes first: the user goes straight to its review and no new
		// check-in is made.
		Transaction lastOpenTransaction = mStore.getLastOpenTransaction();
		if (lastOpenTransaction != null) {
			unlockActivity();
			showTransactionReview(lastOpenTransaction.getGuid());
		} else {
			CheckinManager.checkin(mStore.getId(), new CheckinManager.CheckinHandler() {
				@Override
				public void onCheckinSuccess(CheckinResponse response) {
					onCheckinLoaded(response.getCheckin());
				}

				@Override
				public void onCheckinError() {
					showErrorDialog();
				}
			});
		}
	}

	private void showTransactionReview(String guid) {

		// While paused no fragment is replaced; the guid waits for onResume.
		if (!paused) {
			waitingTransactionGuid = null;

			NotificationReceiver.dismissNotification(getActivity());
			PaijLog.logDebug(TAG, "showTransactionReview > mPaused false -> open transaction to pay");

			showFragmentReplacing(
					PreviewTransactionFragment.newInstance(guid, true),
					"DASHBOARD_TRANSACTION_PREVIEW", true);
		} else {
			PaijLog.logDebug(TAG, "showTransactionReview > mPaused true -> set transaction to wait");
			waitingTransactionGuid = guid;
		}
	}

	final void showThrownOutDialog() {
		NotificationReceiver.dismissNotification(getActivity());
		// OK and cancel both finish the fragment, so leaving the dialog by back also ends the
		// check-in screen.
		new AlertDialog.Builder(getActivity()).setTitle(R.string.title_checkin_end_dialog_thrown_out)
				.setMessage(R.string.checkin_end_dialog_thrown_out).setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						onFragmentFinished();
					}
				}).setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						onFragmentFinished();
					}
				}).create().show();
	}

	private void onCheckinLoaded(Checkin checkin) {
		// Set before the isAdded check so the checkout in the else branch has the check-in to end.
		mCheckin = checkin;
		// If the response arrives after the fragment is no longer added, the activity is unlocked
		// and the check-in is checked out again, as back does. Registering and connecting need the
		// activity and the view.
		if (isAdded()) {
			// Pairs with the removeCheckin done when a thrown-out message arrives.
			CheckinUtil.addCheckin(getActivity(), checkin.getGuid());

			unlockActivity();

			mView.findViewById(R.id.checkin_progress_icon).setVisibility(View.VISIBLE);
			mCloudMessagingHandler.connect("checkins/%s", mCheckin.getGuid());
		} else {
			unlockActivity();
			CheckinManager.checkout(mCheckin, null);
		}
	}

	final void showErrorDialog() {
		unlockActivity();
		// Once the fragment is gone there is no activity for the dialog, and it is finished already.
		if (!isAdded()) {
			return;
		}
		new AlertDialog.Builder(getActivity()).setTitle(R.string.title_checkin_error_dialog)
				.setMessage(R.string.checkin_error_dialog).setPositiveButton(android.R.string.ok, null).create().show();
		// The fragment finishes right away; the dialog is not waited on.
		onFragmentFinished();
	}
}
