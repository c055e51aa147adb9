/*
 * Backs a transactions list view and narrows it by direction. The constructor keeps the given list
 * both as the full source for filtering and as the list currently shown. The filter builds a new
 * list of matches from the full source and swaps it in. getView recycles row views through a
 * holder kept in the view tag and leaves colour, image, icon and counterparty name to
 * TransactionUtil.
 */
package com.zenmevo.android.ui.transactions;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import com.zenmevo.android.R;
import com.zenmevo.android.util.PriceUtil;
import com.zenmevo.android.util.TransactionUtil;
import com.zenmevo.servercommunication.managers.session.UserManager;
import com.zenmevo.servercommunication.models.Transaction;
import com.zenmevo.servercommunication.models.User;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import butterknife.ButterKnife;
import butterknife.InjectView;

/**
 * List adapter over transactions. getCount, getItem and getView read the `transactions` field, so
 * a published filter result changes what is shown.
 */
public class TransactionsAdapter extends ArrayAdapter implements Filterable {

    /**
     * performFiltering turns the constraint string back into one of these values with valueOf, so
     * a constraint must be exactly one of these names.
     */
    public static enum TransactionFilterType implements Serializable {
        ALL,
        INCOMING,
        OUTGOING;
    }

    private static final String TAG = TransactionsAdapter.class.getSimpleName();

    private int layoutResource;
    private final User currentUser;
    Context context;
    /**
     * The list that getCount, getItem and getView read; after a filter run it points at the match
     * list, not at allTransactions.
     */
    List<Transaction> transactions;
    private final List<Transaction> allTransactions;

    public TransactionsAdapter(Context context, int layoutResource, List transactions) {
        super(context, layoutResource, transactions);
        this.context = context;
        this.layoutResource = layoutResource;
        this.transactions = transactions;
        this.allTransactions = transactions;

        // The user is read once here and reused by every getView call, while the filter reads the
        // cached user again on each check.
        this.currentUser = UserManager.getInstance(this.context).getCachedUser();
    }

    @Override
    public void remove(Object object) {
        removeTransaction((Transaction) object);
    }

    /**
     * Removes the item through the base adapter and from the list currently shown; after filtering
     * these are different lists, so both removals are needed for the row to disappear.
     */
    public void removeTransaction(Transaction object) {
        super.remove(object);
        transactions.remove(object);
    }

    @Override
    public int getCount() {
        return transactions.size();
    }

    @Override
    public Object getItem(int position) {
        return transactions.get(position);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View v = convertView;
        TransactionViewHolder holder = null;
        LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // A null convertView means there is no row to recycle: inflate without attaching and store
        // a new holder in the tag; otherwise reuse the tagged holder and skip the view lookups.
        if(v == null) {
            v = inflater.inflate(layoutResource, parent, false);
            holder = new TransactionViewHolder(v);
            v.setTag(holder);
        } else {
            holder = (TransactionViewHolder)v.getTag();
        }

        final Transaction transaction = transactions.get(position);

        // For a null entry nothing is bound, so a recycled row keeps the texts and images of the
        // transaction it showed before.
        if (transaction != null) {
            String formattedPrice = null;
            // The amount is taken relative to the current user and also sets the text colour
            // through setAmountColor.
            double price = transaction.getAmountAndTipLogical(currentUser);
            formattedPrice = PriceUtil.formatPrice(price, transaction.getCurrencyCode());

            holder.description.setText(transaction.getDescription());
            holder.amount.setText(formattedPrice);

            TransactionUtil.setAmountColor(context, price, holder.amount);
            TransactionUtil.loadCounterpartyImage(context, currentUser, holder.image, transaction);
            TransactionUtil.showPaymentIdentityIcon(holder.paymentMethodIcon, transaction);
            TransactionUtil.setCounterpartyName(currentUser, transaction, holder.productName);
        }

        return v;
    }

    public static class TransactionViewHolder {
        @InjectView(R.id.tvTransactionProductName)
        TextView productName;
        @InjectView(R.id.tvTransactionAmount)
        TextView amount;
        @InjectView(R.id.tvTransactionDesc)
        TextView description;
        @InjectView(R.id.transactionImage)
        ImageView image;
        @InjectView(R.id.iv_transaction_collapsed_payment_method)
        ImageView paymentMethodIcon;

        public TransactionViewHolder(View view) {
            ButterKnife.inject(this, view);
        }
    }


    @Override
    public Filter getFilter() {
        // A new Filter is made on each call; Android runs performFiltering off the UI thread and
        // publishResults on it, so the field swap happens on the UI thread.
        return new Filter() {

            @Override
            protected void publishResults(CharSequence constraint, Filter.FilterResults results) {
                // This replaces the field with the matches. Later getCount and getView work on
                // this narrowed list; each filter run starts again from the full list.
                transactions = (List<Transaction>) results.values;
                notifyDataSetChanged();
            }

            @Override
            protected Filter.FilterResults performFiltering(CharSequence constraint) {
                List<Transaction> matchingTransactions = new ArrayList<Transaction>();
                for (Transaction transaction : allTransactions) {
                    // The constraint is parsed once per transaction, so an empty source list never
                    // parses it. Otherwise a null constraint, or one that names no enum value,
                    // throws. Example: with INCOMING and three transactions of which the user pays
                    // one, the other two match.
                    switch (TransactionFilterType.valueOf(constraint.toString())) {
                        case INCOMING:
                            if (!transaction.isUserPayer(UserManager.getInstance(context).getCachedUser()))
                                matchingTransactions.add(transaction);
                            break;
                        case OUTGOING:
                            if (transaction.isUserPayer(UserManager.getInstance(context).getCachedUser()))
                                matchingTransactions.add(transaction);
                            break;
                        case ALL:
                            matchingTransactions.add(transaction);
                            break;
                    }
                }

                // count mirrors the size of the match list; publishResults reads only values.
                Filter.FilterResults filterResults = new Filter.FilterResults();
                filterResults.count = matchingTransactions.size();
                filterResults.values = matchingTransactions;
                return filterResults;
            }
        };
    }
}
