/*
 * Lists the cloud message types and maps each one to a path string; fromCommand turns an incoming
 * command string into a type by matching it against those paths.
 */
package com.zenmevo.servercommunication.cloudmessaging;

public enum CloudMessageTypes {
    TRANSACTION_CREATED, TRANSACTION_ASSUME, TRANSACTION_SUCCESS, TRANSACTION_CANCELED,TRANSACTION_PAID
    , CHECKIN_PLEASE_PAY, CHECKIN_THROWNOUT, USER_LOGOUT, USER_UPDATE;

    /**
     * @return Path segment for this type
     */
    public String getPath() {
        switch (this) {
            case TRANSACTION_CANCELED:
                return "transaction/canceled";
            case TRANSACTION_PAID:
                return "transaction/paid";
            case TRANSACTION_CREATED:
                return "transaction/created";
            case TRANSACTION_ASSUME:
                return "transaction/assume";
            case TRANSACTION_SUCCESS:
                return "transaction/success";
            case CHECKIN_PLEASE_PAY:
                // The path for this type is "checkin/success", so it does not follow the
                // constant's name.
                return "checkin/success";
            case CHECKIN_THROWNOUT:
                return "checkin/thrown_out";
            case USER_LOGOUT:
                return "user/logout";
            case USER_UPDATE:
                return "user/update";
        }
        // Every constant has a case above, so this is reached only by a constant that has no case.
        return "";
    }

    public static CloudMessageTypes fromCommand(String command) {
        if (command != null) {
            for (CloudMessageTypes t : CloudMessageTypes.values()) {
                // Matching ignores case, so "Transaction/Paid" gives TRANSACTION_PAID; a null or
                // unknown command gives null, which CloudMessageReceiver drops as a message
                // without a type.
                if (t.getPath().equalsIgnoreCase(command)) {
                    return t;
                }
            }
        }
        return null;
    }
}
