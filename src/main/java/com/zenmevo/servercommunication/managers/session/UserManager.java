/*
 * Keeps the signed-in user's profile cached as JSON in the device account's user data under the
 * user key. Being logged in means only that an account exists. fetchUserProfile loads the profile
 * from the server and saves it, and loadCachedUser serves the cache, fetching when it cannot be
 * parsed. createMerchant posts a merchant, adds it to the cached user, stores the user again and
 * updates the role. The store helpers read the merchant's stores from that same cache.
 */
package com.zenmevo.servercommunication.managers.session;

import android.content.Context;

import com.google.gson.Gson;
import com.google.gson.JsonSyntaxException;
import com.zenmevo.core.util.PaijLog;
import com.zenmevo.servercommunication.ExecutorListener;
import com.zenmevo.servercommunication.RequestExecutor;
import com.zenmevo.servercommunication.managers.UserRoleManager;
import com.zenmevo.servercommunication.models.Merchant;
import com.zenmevo.servercommunication.models.Store;
import com.zenmevo.servercommunication.models.User;
import com.zenmevo.servercommunication.request.get.ShowUserProfileRequest;
import com.zenmevo.servercommunication.request.post.CreateMerchantRequest;
import com.zenmevo.servercommunication.response.CreateMerchantResponse;
import com.zenmevo.servercommunication.response.ShowUserProfileResponse;
import com.zenmevo.servercommunication.util.GsonUtil;
import com.zenmevo.servercommunication.util.SharedPrefsUtil;

public class UserManager extends AbstractSessionManager {
    static final String logTag = UserManager.class.getSimpleName();

    private static UserManager instance;

    private UserManager(Context context) {
        super(context);

        // Migrate preferences to accounts
        SharedPrefsUtil.migratePrefToAccount(appContext, "user_guid");
        SharedPrefsUtil.migratePrefToAccount(appContext, "merchant_slug");
        SharedPrefsUtil.migratePrefToAccount(appContext, "store_id");
        SharedPrefsUtil.migratePrefToAccount(appContext, "authorizations");
    }

    public static UserManager getInstance(Context context) {
        if (instance == null) {
            instance = new UserManager(context);
        }
        return instance;
    }

    /**
     * Only the presence of an account is checked, not whether its token is still valid.
     */
    public boolean isLoggedIn() {
        return accountManagerHelper.hasAccount();
    }

    public void createMerchant(Merchant merchant, final ExecutorListener<CreateMerchantResponse> listener) {
        // No cached user to keep the merchant on, or a merchant already on it, ends the call with
        // an error, and no request is sent.
        User cachedUser = getCachedUser();
        if (cachedUser == null) {
            if (listener != null) listener.onError("User is not cached.");
        } else if (cachedUser.getMerchant() != null) {
            if (listener != null) listener.onError("Merchant is already created.");
        } else {
            RequestExecutor.getInstance(appContext).execute(new CreateMerchantRequest(merchant), new ExecutorListener<CreateMerchantResponse>() {
                @Override
                public void onResponse(CreateMerchantResponse response) {
                    // A response without a merchant is passed to onError with a null message.
                    Merchant merchant = response.getMerchant();
                    if (merchant != null) {
                        // The user is read from the cache again when the response arrives, so it
                        // must still be cached at that point.
                        User user = getCachedUser();
                        user.setMerchant(merchant);

                        // Save new Merchant
                        storeUser(user);
                        // The role is updated after the user with the new merchant has been
                        // stored.
                        UserRoleManager.getInstance(appContext).updateMerchantRole(merchant);

                        if (listener != null) listener.onResponse(response);
                    } else {
                        onError(null);
                    }
                }

                @Override
                public void onError(String errorMessage) {
                    if (listener != null) listener.onError(errorMessage);
                }
            });
        }
    }

    public User getCachedUser() {
        User user = null;
        try {
            // Gson returns null for null input, so a missing user yields null; the caught
            // exceptions cover a missing account and malformed JSON, which also yield null.
            user = new Gson().fromJson(accountManager.getUserData(accountManagerHelper.getAccount(), "user"), User.class);
        } catch (NullPointerException e) {
            PaijLog.logWarning(logTag, "getCachedUserOrNull > NullPointerException");
        } catch (JsonSyntaxException e) {
            PaijLog.logWarning(logTag, "getCachedUserOrNull > JsonSyntaxException");
        } catch (IllegalArgumentException e) {
            PaijLog.logWarning(logTag, "getCachedUserOrNull > IllegalArgumentException");
        }
        return user;
    }

    public void loadCachedUser(UserUpdateListener listener) {
        try {
            // A missing value parses to null and reaches onUserUpdated as null without a fetch.
            // The try also covers the listener call, so one of these exceptions thrown by
            // onUserUpdated starts a fetch as well.
            listener.onUserUpdated(new Gson().fromJson(accountManager.getUserData(accountManagerHelper.getAccount(), "user"), User.class));
        } catch (NullPointerException e) {
            PaijLog.logWarning(logTag, "getCachedUserOrNull > NullPointerException");
            fetchUserProfile(listener);
        } catch (JsonSyntaxException e) {
            PaijLog.logWarning(logTag, "getCachedUserOrNull > JsonSyntaxException");
            fetchUserProfile(listener);
        } catch (IllegalArgumentException e) {
            PaijLog.logWarning(logTag, "getCachedUserOrNull > IllegalArgumentException");
            fetchUserProfile(listener);
        }
    }

    public void fetchUserProfile(final UserUpdateListener listener) {
        PaijLog.logDebug(logTag, "updateCachedUser");
        RequestExecutor.getInstance(appContext).execute(new ShowUserProfileRequest(), new ExecutorListener<ShowUserProfileResponse>() {
            @Override
            public void onResponse(ShowUserProfileResponse response) {
                // Only a successful response updates the cache and the listener; an unsuccessful
                // one calls neither listener method.
                if (response.isSuccess()) {
                    PaijLog.logVerbose(logTag, "updateCachedUser > isSuccessful");
                    PaijLog.logError(logTag, "updateCachedUser > isSuccessful > user: " + response.getUser());
                    // saveUser ignores a null user, so the listener can still receive null here.
                    saveUser(response.getUser());
                    if (listener != null)
                        listener.onUserUpdated(response.getUser());
                }
            }

            @Override
            public void onError(String errorMessage) {
                if (listener != null)
                    listener.onUserUpdateFailed();
            }
        });
    }

    /**
     * user must not be null, since its merchant is read directly.
     */
    public static Store getFirstStore(User user) {
        // Only the first store counts. The result is null when there is no merchant or no store.
        return user.getMerchant() != null && user.getMerchant().getStores() != null && !user.getMerchant().getStores().isEmpty() ? user.getMerchant().getStores().get(0) : null;
    }

    public String getMerchantSlug() {
        String slug = null;
        try {
            // The slug of the first store; null whenever the user, merchant or store is missing.
            slug = getCachedUser().getMerchant().getStores().get(0).getSlug();
        } catch (NullPointerException | IndexOutOfBoundsException e) {
            // Well. There just isn't any cached merchant or store yet
        }
        return slug;
    }

    /**
     * False when no user, merchant or store list is cached. A null storeId with stores present
     * throws in equals, which is caught, so it also gives false.
     */
    public boolean hasStore(String storeId) {
        boolean hasStore = false;
        try {
            for (Store store : getCachedUser().getMerchant().getStores()) {
                if (storeId.equals(store.getId())) {
                    hasStore = true;
                    break;
                }
            }
        } catch (NullPointerException e) {
            // Well. There just isn't any cached merchant or store yet
        }
        return hasStore;
    }

    /**
     * The whole user is serialised with GsonUtil and overwrites the user key; getCachedUser and
     * loadCachedUser read it back with a plain Gson.
     */
    final void storeUser(User user) {
        accountManager.setUserData(accountManagerHelper.getAccount(), "user", GsonUtil.toJsonTree(user).toString());
    }

    /**
     * Null is ignored; otherwise the user is stored first, then its authorizations.
     */
    public void saveUser(User user) {
        if (user != null) {
            storeUser(user);
            SocialAuthorizationManager.getInstance(appContext).saveAuthorizations(user.getAuthorizations());
        }
    }

    /**
     * Called with the fetched or cached user, or without a user when the server request fails.
     */
    public interface UserUpdateListener {
        void onUserUpdated(User user);

        void onUserUpdateFailed();
    }
}
