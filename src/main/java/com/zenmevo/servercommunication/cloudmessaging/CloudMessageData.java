/*
 * Holds a cloud message's command string and guid, which Gson fills from the JSON keys "command"
 * and "guid"; the message type is derived from the command each time it is asked for.
 */
package com.zenmevo.servercommunication.cloudmessaging;

import com.google.gson.annotations.SerializedName;

/**
 * Field class for cloudmessage
 */
public class CloudMessageData implements ICloudMessageData {

    @SerializedName("command")
    private String command;

    @SerializedName("guid")
    private String guid;

    @Override
    public CloudMessageTypes getType() {
        // Gives null when the command matches no type path; for example "checkin/success" gives
        // CHECKIN_PLEASE_PAY.
        return CloudMessageTypes.fromCommand(command);
    }

    @Override
    public String getGuid() {
        return guid;
    }

    public void setCommand(String command) {
        this.command = command;
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }
}
