/*
 * Builds the PUT call that assumes an existing transaction on the receiving side. The path carries
 * the transaction's guid. The body nests the receiver's payment identity, both identity ids and
 * the tip amount under "transaction". The reply is judged only by its HTTP status. The constructor
 * rejects a null transaction, and getJsonBody rejects a missing handle or provider at the moment
 * the body is built.
 */
package com.zenmevo.servercommunication.request.put;

import com.android.volley.NetworkResponse;
import com.google.gson.JsonObject;
import com.zenmevo.servercommunication.models.Transaction;
import com.zenmevo.servercommunication.response.DefaultResponse;

public class AssumeTransactionRequest extends BasePutRequest<DefaultResponse> {

    private Transaction transaction;
    private String identificationHandle;
    private String paymentServiceProvider;
    private String senderPaymentIdentityId;
    private String receiverPaymentIdentityId;

    public AssumeTransactionRequest(String receiverPaymentIdentityId,
                                    String identificationHandle,
                                    String paymentServiceProvider,
                                    Transaction transaction,
                                    String senderPaymentIdentityId) {
        // Rejecting null here lets getPath and getJsonBody dereference the transaction without
        // further checks.
        if(transaction == null)
            throw new RuntimeException("Transaction is null");
        this.transaction = transaction;
        this.senderPaymentIdentityId = senderPaymentIdentityId;
        this.receiverPaymentIdentityId = receiverPaymentIdentityId;
        this.paymentServiceProvider = paymentServiceProvider;
        this.identificationHandle = identificationHandle;
    }

    @Override protected String getPath() {
        // A guid of abc gives user/transactions/abc/assume.json.
        return String.format("user/transactions/%s/assume.json", getTransaction().getGuid());
    }

    @Override
    protected String getJsonBody() {
        Transaction transaction = getTransaction();
        // Only these two values are checked; the two identity ids and the tip go into the body as
        // given.
        if(identificationHandle == null || paymentServiceProvider == null) {
            throw  new RuntimeException("Invalid payment identity.");
        }

        JsonObject jsonIdentityHandle = new JsonObject();
        jsonIdentityHandle.addProperty("identification_handle",identificationHandle);
        jsonIdentityHandle.addProperty("payment_service_provider",paymentServiceProvider);

        JsonObject jsonObject = new JsonObject();
        jsonObject.add("receiver_payment_identity", jsonIdentityHandle);
        jsonObject.addProperty("receiver_payment_identity_id", receiverPaymentIdentityId);
        jsonObject.addProperty("sender_payment_identity_id", senderPaymentIdentityId);
        jsonObject.addProperty("tip_amount", transaction.getTipAmount());

        // Resulting shape: {"transaction_id": guid, "transaction": {"receiver_payment_identity":
        // {handle, provider}, "receiver_payment_identity_id", "sender_payment_identity_id",
        // "tip_amount"}}.
        JsonObject jsonBodyObj = new JsonObject();
        jsonBodyObj.addProperty("transaction_id",transaction.getGuid());
        jsonBodyObj.add("transaction",jsonObject);

        return jsonBodyObj.toString();
    }


    @Override
    protected DefaultResponse parseResponse(NetworkResponse response) {
        return parseDefaultResponse(response);
    }


    protected DefaultResponse parseDefaultResponse(NetworkResponse response) {
        // Any 2xx status counts as success and the body is ignored: 204 gives true, while 301 or
        // 404 give false.
        boolean isSuccess = response.statusCode >= 200 && response.statusCode < 300;
        return new DefaultResponse(isSuccess);
    }


    protected Transaction getTransaction() {
        return transaction;
    }
}
