/*
 * A profile tab where the merchant edits the name and description of the shop. onCreateView reads
 * the first store of the cached user into the inputs and into savedName and savedDescription,
 * which hold the last loaded or saved values. When isFinishOnBack is asked, saveShopInfo checks
 * both inputs and keeps the tab open if either check fails. If a value differs from its saved
 * value, it sends an update request. A successful response updates the saved values, writes the
 * new values into the cached user's first store, persists the user and sends a store-changed
 * broadcast.
 */
package com.zenmevo.android.ui.profile;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

import com.zenmevo.android.PaijApplication;
import com.zenmevo.android.R;
import com.zenmevo.android.ui.TabableFragment;
import com.zenmevo.android.util.ImageSelector.ImageChooserCallback;
import com.zenmevo.android.util.WidgetUtil;
import com.zenmevo.core.util.PaijLog;
import com.zenmevo.servercommunication.ExecutorListener;
import com.zenmevo.servercommunication.RequestExecutor;
import com.zenmevo.servercommunication.managers.session.UserManager;
import com.zenmevo.servercommunication.models.Store;
import com.zenmevo.servercommunication.models.User;
import com.zenmevo.servercommunication.request.put.UpdateStoreRequest;
import com.zenmevo.servercommunication.response.UpdateStoreResponse;
import com.zenmevo.servercommunication.util.BitmapUtil;
import com.zenmevo.servercommunication.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements ImageChooserCallback so that a chosen image path arrives at onImageChosen.
 */
public class ShopInfoFragment extends TabableFragment implements ImageChooserCallback {

    // ===========================================================
    // Constants
    // ===========================================================

    public static final String TAG = ShopInfoFragment.class.getSimpleName();

    // ===========================================================
    // Fields
    // ===========================================================

    private EditText shopNameInput;
    private EditText descriptionInput;
    private EditText websiteInput;
    private ImageView logoView;
    /**
     * savedName and savedDescription hold the values last loaded or last saved. saveShopInfo
     * compares the inputs with them to decide whether a request is needed, and they stay null when
     * no store was found.
     */
    String savedName;
    String savedDescription;
    /**
     * Set only by onImageChosen, and only when the chosen file decodes to a bitmap.
     */
    private String imagePath;
    /**
     * The first store of the cached merchant, assigned in onCreateView; it stays null when that
     * lookup fails.
     */
    private Store store;

    // ===========================================================
    // Application fields
    // ===========================================================

    @Override
    protected int getLayoutId() {
        return R.layout.fragment_shop_info;
    }

    @Override
    protected int getTitleId() {
        return R.string.tab_shop;
    }

    /**
     * Returns false, which keeps the tab, only when saveShopInfo rejects the input. In every other
     * case the save has already been started and the parent class decides.
     */
    @Override
    protected boolean isFinishOnBack() {
        if (saveShopInfo()) {
            return super.isFinishOnBack();
        }
        return false;
    }

    // ===========================================================
    // Application lifecycle
    // ===========================================================

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedState) {
        View view = super.onCreateView(inflater, container, savedState);
        shopNameInput = (EditText) view.findViewById(R.id.txt_shop_name);
        descriptionInput = (EditText) view.findViewById(R.id.txt_shop_description);
        websiteInput = (EditText) view.findViewById(R.id.txt_shop_website);
        logoView = (ImageView) view.findViewById(R.id.img_shop_logo);
        view.findViewById(R.id.btn_shop_logo_upload).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {
            }
        });
        view.findViewById(R.id.container_add_shop_logo).setVisibility(View.GONE);

        try {
            // A null anywhere in this chain, or no store, leaves store unset and the inputs and
            // baselines empty. populateFields runs only once the first store is found.
            store = UserManager.getInstance(getActivity()).getCachedUser().getMerchant().getStores().get(0);
            populateFields();
            afterLoad();
        } catch (NullPointerException | IndexOutOfBoundsException e) {
        }
        return view;
    }

    private boolean saveShopInfo() {
        // A detached fragment reports success so leaving is never blocked; without an attached
        // activity, getActivity and the inputs are not usable.
        if (!isAdded()) return true;

        final String shopName = shopNameInput.getText().toString();
        final String shopDescription = descriptionInput.getText().toString();
        final String website = websiteInput.getText().toString();
        // Both checks are stored in a list before it is tested, so each check runs even when the
        // first one fails, unlike a short-circuit &&.
        final List<Boolean> validity = new ArrayList<>();
        validity.add(WidgetUtil.isValidText(shopNameInput));
        validity.add(WidgetUtil.isValidText(descriptionInput));
        if (validity.contains(false)) {
            PaijLog.logInfo(TAG, "invalid data: shopname, description, website");
            return false;
        }

        // When both inputs match their saved values, no request is sent and the method still
        // returns true.
        if (StringUtil.equalsOrBothEmpty(savedName, shopName) && StringUtil.equalsOrBothEmpty(savedDescription, shopDescription)) {
            PaijLog.logError(TAG, "no changes for:  shopName, shopDescription");
            // no need to save
        } else {
            // The request payload is a new Store holding only the name and description. It is not
            // the field store, which this local variable shadows.
            Store store = new Store();
            store.setName(shopName);
            store.setDescription(shopDescription);
            // The outcome of the request does not change the return value. True is returned once
            // the request is handed to the executor, and a failure only shows a toast.
            RequestExecutor.getInstance(getActivity()).execute(new UpdateStoreRequest(UserManager.getInstance(getActivity()).getMerchantSlug(), store), new ExecutorListener<UpdateStoreResponse>() {
                @Override
                public void onResponse(final UpdateStoreResponse defaultResponse) {
                    Toast.makeText(PaijApplication.getAppContext(), R.string.update_successful_message, Toast.LENGTH_SHORT).show();
                    // The saved values move to the sent values only on success. After an error,
                    // the next save compares against the old values again and resends.
                    savedName = shopName;
                    savedDescription = shopDescription;
                    // The new values are copied into the cached user's first store and persisted
                    // so that screens reading the cache see them. The broadcast goes out only when
                    // both a cached user and a first store exist.
                    User user = UserManager.getInstance(getActivity()).getCachedUser();
                    if (user != null) {
                        Store store = UserManager.getInstance(getActivity()).getFirstStore(user);
                        if (store != null) {
                            store.setDescription(shopDescription);
                            store.setName(shopName);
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
        }
        return true;
    }

    private void populateFields() {
        savedName = store.getName();
        savedDescription = store.getDescription();
        shopNameInput.setText(store.getName());
        descriptionInput.setText(store.getDescription());
    }

    private void afterLoad() {
    }

    @Override
    public void onImageChosen(final String chosenImagePath, final int chooseType) {
        // The image is decoded at a sample size fitted to the logo view's current width and
        // height. A null bitmap leaves both the shown image and imagePath unchanged.
        Bitmap bitmap = BitmapUtil.decodeSampledBitmap(chosenImagePath, logoView.getWidth(), logoView.getHeight());
        if (bitmap != null) {
            logoView.setImageBitmap(bitmap);
            imagePath = chosenImagePath;
        }
    }
}
