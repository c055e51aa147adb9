/*
 * Shows the user's saved payment identities as large cards and lets the user delete them. Lists
 * arrive through onPaymentIdentitiesReceived, which caches the list and sets dataLoaded. A
 * recreated view then redraws from the cache instead of showing the spinner, and
 * onIdentitiesCleared resets both. Cards are built by a PaymentIdentityLargeCardsAdapter with this
 * fragment as remove listener. onRemove asks the server to delete the identity and, on success,
 * hands the adapter's shortened list to the activity.
 */
package com.zenmevo.android.ui.paymentinfo;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.zenmevo.android.R;
import com.zenmevo.android.ui.TabableFragment;
import com.zenmevo.core.util.PaijLog;
import com.zenmevo.servercommunication.ExecutorListener;
import com.zenmevo.servercommunication.managers.UserRoleManager;
import com.zenmevo.servercommunication.managers.session.UserManager;
import com.zenmevo.servercommunication.models.PaymentIdentity;
import com.zenmevo.servercommunication.response.DefaultResponse;

import java.util.List;

public class ExistingPaymentsFragment extends TabableFragment implements PaymentIdentitiesReceiver,
        PaymentMethodsListAdapter.RemovePaymentIdentityListener {

  static final String TAG = ExistingPaymentsFragment.class.getSimpleName();
  /**
   * Rebuilt for every non-empty list; onRemove uses it to drop the deleted item and read the
   * remaining ones.
   */
  PaymentIdentityLargeCardsAdapter cardsAdapter;
  private List<PaymentIdentity> paymentIdentities;
  /**
   * True once any list, even null or empty, has been received, and false again after a clear.
   */
  private boolean dataLoaded = false;
  private LinearLayout cardsContainer;
  private TextView emptyView;
  private ProgressBar progressBar;

  @Override
  protected int getLayoutId() {
    return R.layout.fragment_paymentinfo_list;
  }

  @Override
  protected int getTitleId() {
    return R.string.existingpayments;
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = super.onCreateView(inflater, container, savedInstanceState);
    progressBar = (ProgressBar) view.findViewById(R.id.fragment_paymentinfo_progress_bar);
    cardsContainer = (LinearLayout) view.findViewById(R.id.fragment_paymentinfo_creditcard_list_container);
    emptyView = (TextView) view.findViewById(R.id.fragment_paymentinfo_list_empty);
    // A list received earlier, possibly while no view existed, is drawn again at once.
    if (dataLoaded) {
      onPaymentIdentitiesReceived(paymentIdentities);
    } else {
      // With no data yet, the container is emptied, the empty text hidden and the spinner shown
      // until a list arrives.
      cardsContainer.removeAllViews();
      emptyView.setVisibility(View.GONE);
      showProgress();
    }
    return view;
  }

  private void showProgress() {
    if (progressBar != null) {
      progressBar.setVisibility(View.VISIBLE);
    }
  }

  private void hideProgress() {
    if (progressBar != null) {
      progressBar.setVisibility(View.GONE);
    }
  }

  @Override
  public void onIdentitiesCleared() {
    dataLoaded = false;
    paymentIdentities = null;
    if (cardsContainer != null && emptyView != null) {
      cardsContainer.removeAllViews();
      emptyView.setVisibility(View.GONE);
    }
  }

  @Override
  public void onPaymentIdentitiesReceived(List<PaymentIdentity> paymentIdentities) {
    // Cached before the isAdded check so a later onCreateView can draw it.
    this.paymentIdentities = paymentIdentities;
    dataLoaded = true;
    if (!isAdded()) {
      return;
    }
    hideProgress();
    if (cardsContainer != null) {
      cardsContainer.removeAllViews();
    }
    if (this.paymentIdentities == null || this.paymentIdentities.isEmpty()) {
      if (emptyView != null) {
        emptyView.setVisibility(View.VISIBLE);
      }
    } else {
      if (emptyView != null) {
        emptyView.setVisibility(View.GONE);
      }
      if (cardsContainer != null) {
        // The adapter serves only as a view factory: each card is built with getView and no
        // convertView, then added in list order without recycling.
        cardsAdapter = new PaymentIdentityLargeCardsAdapter(getActivity(), R.layout.view_creditcard_large,
                paymentIdentities, this);
        for (int i = 0; i < paymentIdentities.size(); i++) {
          cardsContainer.addView(cardsAdapter.getView(i, null, null));
        }
      }
    }
  }

  @Override
  public void onRemove(final PaymentIdentity paymentIdentity) {
    if (baseActivity != null) {
      baseActivity.showLoadingDialog();
    }

    Bundle params = new Bundle();
    // The delete request is keyed by the identity ID and by the store ID, taken from the merchant
    // slug.
    params.putString("payment_identity_id", paymentIdentity.getId());
    params.putString("store_id", UserManager.getInstance(getActivity()).getMerchantSlug());


    UserRoleManager.getInstance(getActivity()).getRole().deletePaymentIdentity(getActivity(), params, new ExecutorListener<DefaultResponse>() {
      @Override
      public void onResponse(DefaultResponse response) {
        Activity activity = getActivity();
        if (activity == null || activity.isFinishing()) {
          return;
        }
        if (response.isSuccess()) {
          Toast.makeText(activity, getString(R.string.success_deleting_payment_identity), Toast.LENGTH_LONG).show();
          if (cardsAdapter != null) {
            // The remaining list goes to the activity only if it implements
            // PaymentIdentitiesReceiver; otherwise a warning is logged and this method does not
            // redraw the shown cards.
            cardsAdapter.removeItem(paymentIdentity);
            try {
              ((PaymentIdentitiesReceiver) activity).onPaymentIdentitiesReceived(cardsAdapter.getItems());
            } catch (ClassCastException e) {
              PaijLog.logWarning(TAG, "activity cannot be cast to PaymentIdentitiesReceiver");
            }
          }
        } else {
          // A failed response reuses onError to dismiss the loading dialog and toast the server
          // message.
          onError(response.getMessage());
        }
        if (baseActivity != null) {
          baseActivity.dismissLoadingDialog();
        }
      }

      @Override
      public void onError(String errorMessage) {
        if (baseActivity != null) {
          baseActivity.dismissLoadingDialog();
          Toast.makeText(baseActivity, errorMessage, Toast.LENGTH_LONG).show();
        }
      }
    });
  }
}
