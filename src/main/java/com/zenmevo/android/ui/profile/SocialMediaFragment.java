package com.zenmevo.android.ui.profile;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.Toast;

import com.zenmevo.android.PaijApplication;
import com.zenmevo.android.R;
import com.zenmevo.android.ui.TabableFragment;
import com.zenmevo.core.util.PaijLog;
import com.zenmevo.servercommunication.ExecutorListener;
import com.zenmevo.servercommunication.RequestExecutor;
import com.zenmevo.servercommunication.managers.session.UserManager;
import com.zenmevo.servercommunication.models.Store;
import com.zenmevo.servercommunication.models.User;
import com.zenmevo.servercommunication.request.put.UpdateStoreRequest;
import com.zenmevo.servercommunication.response.UpdateStoreResponse;
import com.zenmevo.servercommunication.util.StringUtil;

public class SocialMediaFragment extends TabableFragment {
    // ===========================================================
    // Constants
    // ===========================================================

    public static final String TAG = SocialMediaFragment.class.getSimpleName();

    // ===========================================================
    // Fields
    // ===========================================================

    private EditText facebookInput;
    private EditText twitterInput;
    private EditText googleInput;

    /**
     * The baselines are kept in the stripped form that populateFields produces, so they can be
     * compared directly with the input text.
     */
    String facebookUrl;
    String twitterUrl;
    String googleUrl;

    /**
     * The first store of the cached merchant; it stays null when the lookup in onCreateView fails.
     */
    private Store store;


    // ===========================================================
    // Application fields
    // ===========================================================

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_social_media;
    }

    @Override
    protected int getTitleId() {
        return R.string.tab_social_media;
    }

    /**
     * saveSocialMedia returns true on every path, because it does no validation, so this always
     * defers to the parent class.
     */
    @Override
    protected boolean isFinishOnBack() {
        if (saveSocialMedia()) {
            return super.isFinishOnBack();
        }

        return false;
    }

    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        View view = super.onCreateView(inflater, container, savedInstanceState);

        facebookInput = (EditText) view.findViewById(R.id.txt_facebook);
        twitterInput = (EditText) view.findViewById(R.id.txt_twitter);
        googleInput = (EditText) view.findViewById(R.id.txt_google);
        // A null anywhere in this chain, or an empty store list, skips populateFields, leaving the
        // baselines null and the inputs empty.
        try {
            store = UserManager.getInstance(getActivity()).getCachedUser().getMerchant().getStores().get(0);
            populateFields();
        } catch (NullPointerException | IndexOutOfBoundsException e) {
        }
        return view;
    }

    private boolean saveSocialMedia() {
        // A detached fragment reports success so leaving is not blocked.
        if (!isAdded()) return true;

        final String facebook = facebookInput.getText().toString();
        final String twitter = twitterInput.getText().toString();
        final String google = googleInput.getText().toString();

        // A request is sent only when at least one of the three inputs differs from its baseline.
        if (StringUtil.equalsOrBothEmpty(facebookUrl, facebook) && StringUtil.equalsOrBothEmpty(twitterUrl, twitter) && StringUtil.equalsOrBothEmpty(googleUrl, google)) {
            PaijLog.logError(TAG, "no changes for:  facebook, twitter, google");
            return true;
            // no need to save
        }

        Store store = new Store();
        store.setFacebookURL("http://" + getString(R.string.hint_facebook) + facebook);
        store.setTwitterURL("http://" + getString(R.string.hint_twitter) + twitter);
        store.setGoogleURL("http://" + getString(R.string.hint_google_plus) + google);
        // True is returned whatever the request's outcome; an error only shows a toast.
        RequestExecutor.getInstance(getActivity()).execute(new UpdateStoreRequest(UserManager.getInstance(getActivity()).getMerchantSlug(), store), new ExecutorListener<UpdateStoreResponse>() {
            @Override
            public void onResponse(final UpdateStoreResponse defaultResponse) {
                Toast.makeText(PaijApplication.getAppContext(), R.string.update_successful_message, Toast.LENGTH_SHORT).show();
                // The stripped input values become the new baselines, matching the form that
                // populateFields would give for the URLs just sent.
                facebookUrl = facebook;
                twitterUrl = twitter;
                googleUrl = google;
                User user = UserManager.getInstance(getActivity()).getCachedUser();
                if (user != null) {
                    // userStore is the cached user's first store. The URLs are copied from the
                    // local request Store, so the cache holds exactly the full URLs that were
                    // sent.
                    Store userStore = UserManager.getFirstStore(user);
                    if (userStore != null) {
                        userStore.setFacebookURL(store.getFacebookURL());
                        userStore.setGoogleURL(store.getGoogleURL());
                        userStore.setTwitterURL(store.getTwitterURL());
                        UserManager.getInstance(getActivity()).saveUser(user);
                        baseActivity.sendBroadcast(new Intent("com.zenmevo.android.RECEIVE_UPDATE_STORE_INFORMATION_CHANGED"));
                    }
                }
            }

            @Override
            public void onError(final String cause) {
                Toast.makeText(PaijApplication.getAppContext(), R.string.update_failed_message, Toast.LENGTH_SHORT).show();
            }
        });

        return true;
    }

    /**
     * A null URL leaves its baseline null and its input empty. String.replace removes every
     * occurrence of the prefix, and a URL with any other prefix is shown whole.
     */
    private void populateFields() {
        // Strip the URL prefix so only the account part is shown.
        facebookUrl = store.getFacebookURL() == null ? null : store.getFacebookURL().replace("http://" + getString(R.string.hint_facebook),"");
        twitterUrl = store.getTwitterURL() == null ? null : store.getTwitterURL().replace("http://" + getString(R.string.hint_twitter),"");
        googleUrl = store.getGoogleURL() == null ? null : store.getGoogleURL().replace("http://" + getString(R.string.hint_google_plus),"");

        facebookInput.setText(facebookUrl);
        twitterInput.setText(twitterUrl);
        googleInput.setText(googleUrl);
    }
}
