/*
 * Maps each account role to the server requests that list, create and delete payment identities.
 * Each method switches on the constant: PRIVATE sends the user-level request, while MERCHANT sends
 * the store-level variant keyed by the merchant slug read from UserManager. Every request goes
 * through the RequestExecutor singleton, and the result reaches the caller's listener rather than
 * being returned. Create and delete read their inputs from the Bundle under fixed string keys, so
 * callers must fill those keys first.
 */
package com.zenmevo.servercommunication.constants;

import android.content.Context;
import android.os.Bundle;

import com.zenmevo.servercommunication.ExecutorListener;
import com.zenmevo.servercommunication.RequestExecutor;
import com.zenmevo.servercommunication.managers.session.UserManager;
import com.zenmevo.servercommunication.request.delete.DeletePaymentIdentityForStoreRequest;
import com.zenmevo.servercommunication.request.delete.DeletePaymentIdentityRequest;
import com.zenmevo.servercommunication.request.get.ListPaymentIdentitiesStoreRequest;
import com.zenmevo.servercommunication.request.get.ListPaymentIdentitiesUserRequest;
import com.zenmevo.servercommunication.request.post.CreatePaymentIdentityForStorePaypal;
import com.zenmevo.servercommunication.request.post.CreatePaymentIdentityPayPal;
import com.zenmevo.servercommunication.response.DefaultResponse;
import com.zenmevo.servercommunication.response.ListPaymentIdentitiesResponse;
import com.zenmevo.servercommunication.response.PaymentIdentityResponse;

public enum UserRole {
    MERCHANT,
    PRIVATE;



    public void listPaymentIdentities(final Context context, ExecutorListener<ListPaymentIdentitiesResponse> listener) {
        switch (this) {
            case PRIVATE:
                RequestExecutor.getInstance(context).execute(new ListPaymentIdentitiesUserRequest(), listener);
                break;
            case MERCHANT:
                // The merchant slug from the current session serves as the store id, so a MERCHANT
                // call lists the identities of the logged-in merchant's store.
                RequestExecutor.getInstance(context).execute(new ListPaymentIdentitiesStoreRequest(UserManager.getInstance(context).getMerchantSlug()), listener);
                break;
            default:
                // NOP
        }
    }

    public void createPaymentIdentity(final Context context, Bundle args, ExecutorListener<PaymentIdentityResponse> listener) {
        // Bundle.getString returns null for a missing key, and that null is passed on to the
        // request unchanged.
        final String paymentServiceProvider = args.getString("payment_service_provider");
        final String identificationHandle = args.getString("identification_handle");

        switch (this) {
            case PRIVATE:
                RequestExecutor.getInstance(context).execute(new CreatePaymentIdentityPayPal(paymentServiceProvider, identificationHandle), listener);
                break;
            case MERCHANT:
                // The merchant slug is read fresh on each call, so it follows whichever merchant
                // is logged in when the call is made.
                final String storeId = UserManager.getInstance(context).getMerchantSlug();
                RequestExecutor.getInstance(context).execute(new CreatePaymentIdentityForStorePaypal(storeId, paymentServiceProvider, identificationHandle), listener);
                break;
            default:
                // NOP
        }
    }

    public void deletePaymentIdentity(final Context context, Bundle args, ExecutorListener<DefaultResponse> listener) {
        // Both roles use the same "payment_identity_id" key; only MERCHANT adds the store id as
        // well.
        final String paymentIdentityId = args.getString("payment_identity_id");
        switch (this) {
            case PRIVATE:
                RequestExecutor.getInstance(context).execute(new DeletePaymentIdentityRequest(paymentIdentityId), listener);
                break;
            case MERCHANT:
                final String storeId = UserManager.getInstance(context).getMerchantSlug();
                RequestExecutor.getInstance(context).execute(new DeletePaymentIdentityForStoreRequest(storeId, paymentIdentityId), listener);
                break;
            default:
                // NOP
        }
    }

}
