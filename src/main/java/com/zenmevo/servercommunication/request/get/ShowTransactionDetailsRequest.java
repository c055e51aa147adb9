/*
 * Fetches one transaction by id, checks the status code before parsing, and parses the body into a
 * ShowTransactionDetailsResponse.
 */
package com.zenmevo.servercommunication.request.get;

import com.android.volley.NetworkResponse;
import com.zenmevo.servercommunication.ServerResponse;
import com.zenmevo.servercommunication.response.ShowTransactionDetailsResponse;
import com.zenmevo.servercommunication.util.IOUtil;

public class ShowTransactionDetailsRequest extends BaseGetRequest {

    private String transactionId;

    @Override
    protected ServerResponse parseResponse(NetworkResponse networkResponse) {
        return parseShowTransactionDetailsResponse(networkResponse);
    }

    public ShowTransactionDetailsRequest(String transactionId) {
        this.transactionId = transactionId;
    }

    protected ShowTransactionDetailsResponse parseShowTransactionDetailsResponse(NetworkResponse response) {
        ShowTransactionDetailsResponse result;

        // Only an exact 200 is parsed; a 201, a 204 or any error status skips parsing and gives
        // Invalid transaction, so the two failure messages separate a bad status from a bad body.
        if (response.statusCode == 200) {
            try {
                result = IOUtil.parseResponse(response, ShowTransactionDetailsResponse.class);
            } catch (Exception e) {
                e.printStackTrace();
                // A 200 whose body cannot be parsed is printed and reported as Parse error.
                result = new ShowTransactionDetailsResponse("Parse error");
            }
        } else {
            result = new ShowTransactionDetailsResponse("Invalid transaction");
        }

        return result;
    }

    @Override
    protected String getPath() {
        // Transaction "42" gives transactions/42.json.
        return String.format("transactions/%s.json", transactionId);
    }

}
