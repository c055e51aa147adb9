package com.zenmevo.servercommunication.cloudmessaging;

import java.io.Serializable;

/**
 * Interface for all cloud message data objects.
 */
public interface ICloudMessageData extends Serializable {

	/**
	 * Returns the guid each cloud message data must have.
	 * 
	 * @return the guid
	 */
	public String getGuid();

	/**
	 * Returns the type of the cloud message data.
	 * 
	 * @return the type
	 */
	public CloudMessageTypes getType();

}
