package com.zenmevo.servercommunication;

/**
 * Base interface for all server responses.
 */
public interface ServerResponse {

    /**
     * Whether the server reported success for this response.
     */
    public boolean isSuccess();
}
