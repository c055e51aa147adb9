/*
 * Shows a list of transactions as one tab of a sticky-tab activity and passes the scrolling and
 * touches of the list to the host's ScrollViewListener. Every resume first shows any transaction
 * given in the start intent of the activity, then reloads the whole list. The request depends on
 * the current role, a fresh TransactionsAdapter is built from the response, and its filter is
 * given the name of getFilterType. Subclasses change the title and the filter by overriding
 * getTitleId and getFilterType.
 */
package com.zenmevo.android.ui.transactions;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.zenmevo.android.R;
import com.zenmevo.android.ui.StickyTabActivity;
import com.zenmevo.android.ui.StickyTabWithListViewActivity;
import com.zenmevo.android.ui.TabableFragment;
import com.zenmevo.servercommunication.ExecutorListener;
import com.zenmevo.servercommunication.RequestExecutor;
import com.zenmevo.servercommunication.constants.UserRole;
import com.zenmevo.servercommunication.managers.UserRoleManager;
import com.zenmevo.servercommunication.managers.session.UserManager;
import com.zenmevo.servercommunication.models.Transaction;
import com.zenmevo.servercommunication.request.get.BaseGetRequest;
import com.zenmevo.servercommunication.request.get.ListTransactionsStoreRequest;
import com.zenmevo.servercommunication.request.get.ListTransactionsUserRequest;
import com.zenmevo.servercommunication.request.get.ShowTransactionDetailsRequest;
import com.zenmevo.servercommunication.response.ListTransactionsResponse;
import com.zenmevo.servercommunication.response.ShowTransactionDetailsResponse;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * Tab fragment listing the transactions of the user, or of the merchant's first store, with the
 * ALL filter type. A row opens the transaction details. A transaction handed to the screen in its
 * start intent (after a payment or a sale) is shown in the details at once.
 */
public class TransactionsFragment extends TabableFragment implements StickyTabWithListViewActivity.StickyTabListViewFragment {

    private ListView listView;
    private View emptyView;
    private View progressBar;
    /**
     * The host sets this through setScrollListener, and it may still be null when the list first
     * scrolls or is touched, hence the null checks.
     */
    private StickyTabActivity.ScrollViewListener scrollListener;

    @Override
    protected int getTitleId() {
        return R.string.fragment_transactions_all;
    }

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_transactions;
    }

    protected TransactionsAdapter.TransactionFilterType getFilterType() {
        // The filter is applied by name, so ALL reaches the adapter's filter as the string "ALL".
        return TransactionsAdapter.TransactionFilterType.ALL;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);
        listView = (ListView) view.findViewById(R.id.transactions_list);
        emptyView = view.findViewById(R.id.transactions_empty);
        progressBar = view.findViewById(R.id.transactions_progress);

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The object of the row is cast to Transaction; showDetails ignores a null one.
                showDetails((Transaction) parent.getItemAtPosition(position));
            }
        });
        listView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView view, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                if (scrollListener != null) {
                    // Every scroll callback is passed on, whatever the visible range, so the host
                    // can work out the list's position itself.
                    scrollListener.onScroll(view);
                }
            }
        });
        listView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (scrollListener != null) {
                    switch (event.getActionMasked()) {
                        case MotionEvent.ACTION_DOWN:
                            scrollListener.onTouchDown();
                            break;
                        case MotionEvent.ACTION_CANCEL:
                        case MotionEvent.ACTION_UP:
                            scrollListener.onTouchUp();
                            break;
                    }
                }
                // Returning false leaves the event to the list, so it still scrolls and gets
                // clicks. The listener only observes down, and up or cancel.
                return false;
            }
        });
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // The start transaction is handled first, so its details open even if the list request
        // fails, and its extras are gone before any later resume.
        showStartTransaction();
        loadTransactions();
    }

    @Override
    public void setScrollListener(StickyTabActivity.ScrollViewListener listener) {
        scrollListener = listener;
    }

    @Override
    public View getContentView() {
        // The host reads this view to follow scrolling for its sticky tab.
        return listView;
    }

    /**
     * Shows the transaction of the start intent once. The extras are removed, so a later resume or
     * another tab does not show it again. A complete copy (TRANSACTION_SHOW_WITH_EXISTING_DATA) is
     * shown as it is; otherwise the details are the server's.
     */
    private void showStartTransaction() {
        Intent intent = getActivity().getIntent();
        // A missing extra, or one of another type, gives nothing to show.
        Serializable extra = intent.getSerializableExtra("transaction");
        if (extra instanceof Transaction) {
            boolean complete = intent.getBooleanExtra("TRANSACTION_SHOW_WITH_EXISTING_DATA", false);
            // The extras are removed before the request goes out, so a resume while it is running
            // does not send a second one.
            intent.removeExtra("transaction");
            intent.removeExtra("TRANSACTION_SHOW_WITH_EXISTING_DATA");
            if (complete) {
                showDetails((Transaction) extra);
                return;
            }
            RequestExecutor.getInstance(getActivity()).execute(new ShowTransactionDetailsRequest(((Transaction) extra).getGuid()),
                    new ExecutorListener<ShowTransactionDetailsResponse>() {
                @Override
                public void onResponse(ShowTransactionDetailsResponse response) {
                    // No isAdded check is needed here, because showDetails makes it and drops the
                    // dialog when the fragment has gone.
                    showDetails(response.getTransaction());
                }

                @Override
                public void onError(String data) {
                    if (isAdded()) {
                        Toast.makeText(getActivity(), R.string.error_occurred, Toast.LENGTH_SHORT).show();
                    }
                }
            });
        }
    }

    private void showDetails(Transaction transaction) {
        if (transaction != null && isAdded()) {
            // isAdded guards both the click path and late network responses, since the fragment
            // manager and the activity are only there while the fragment is attached.
            TransactionDetailsDialog.newInstance(transaction).show(getFragmentManager(), "TRANSACTION_DETAILS");
        }
    }

    /**
     * Private users list their own transactions, any other role those of the first store.
     */
    final void loadTransactions() {
        BaseGetRequest request;
        if (UserRoleManager.getInstance(getActivity()).getRole() == UserRole.PRIVATE) {
            request = new ListTransactionsUserRequest();
        } else {
            request = new ListTransactionsStoreRequest(UserManager.getInstance(getActivity()).getMerchantSlug());
        }
        // The bar shows on every resume, even over a list already filled, until the request ends
        // either way.
        progressBar.setVisibility(View.VISIBLE);

        RequestExecutor.getInstance(getActivity()).execute(request, new ExecutorListener<ListTransactionsResponse>() {
            @Override
            public void onResponse(ListTransactionsResponse response) {
                // A response that arrives after the fragment was detached is dropped, since its
                // views and activity can no longer be used.
                if (!isAdded()) {
                    return;
                }
                progressBar.setVisibility(View.GONE);
                // The list can be null even for a successful response.
                List<Transaction> transactions = response.getTransactions() != null
                        ? response.getTransactions() : new ArrayList<Transaction>();
                // A new adapter is built on every load and replaces the earlier one, together with
                // its rows and its filter state.
                TransactionsAdapter adapter = new TransactionsAdapter(getActivity(), R.layout.item_transaction, transactions);
                listView.setAdapter(adapter);
                // The empty view is attached only after data arrives, so it does not flash while
                // the first request runs.
                listView.setEmptyView(emptyView);
                adapter.getFilter().filter(getFilterType().name());
            }

            @Override
            public void onError(String data) {
                if (!isAdded()) {
                    return;
                }
                progressBar.setVisibility(View.GONE);
                // With no adapter set, the list counts as empty and shows the empty view. After an
                // earlier success, the old adapter and its rows stay.
                listView.setEmptyView(emptyView);
                Toast.makeText(getActivity(), R.string.error_occurred, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
