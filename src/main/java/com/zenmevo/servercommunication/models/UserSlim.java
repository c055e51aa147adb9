/*
 * Holds the reduced user view, with guid, person and photo, that Gson maps from JSON for a
 * transaction's payer and receiver; Transaction.isUserPayer compares its guid with a full User's
 * guid.
 */
package com.zenmevo.servercommunication.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

public class UserSlim implements Serializable {
	private static final long serialVersionUID = 1L;
	@SerializedName(value = "guid")
	private String mGuid;
	@SerializedName(value = "person")
	private Person mPerson;
	@SerializedName(value = "photo")
	private Photo mPhoto;

	public String getGuid()
	{
		return mGuid;
	}
	
	public void setGuid(String guid) 
	{
		this.mGuid = guid;
	}
	
	public Person getPerson()
	{
		return mPerson;
	}
	
	public void setPerson(Person person)
	{
		mPerson = person; 
	}
	
	public Photo getPhoto()
	{
		return mPhoto;
	}
	
	public void setPhoto( Photo pPhoto )
	{
		mPhoto = pPhoto;
	}
}
