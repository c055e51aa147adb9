/*
 * Person record that Gson maps with name, gender, title, nested address and photo, and that Java
 * serialization can write. equals and hashCode compare all six fields by value. toString prints
 * every field, and nested objects appear through their own toString. Merchant's equality relies on
 * this equals for its person field.
 */
package com.zenmevo.servercommunication.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;

/**
 * This class represents a person.
 * A merchant has a reference to one person.
 * For the serialisation process we use Gson.
 * Any property of this class, which should be part of the serialisation, needs
 * to have the #{link SerializedName} annotation.
 */
public class Person implements Serializable {

    /**
     * Fixed stream version for Java serialization; changing it breaks reading instances serialized
     * earlier.
     */
    private static final long serialVersionUID = 1L;

    @SerializedName(value = "first_name")
    private String mFirstName;

    @SerializedName(value = "last_name")
    private String mLastName;

    @SerializedName(value = "gender")
    private String mGender;

    @SerializedName(value = "title")
    private String mTitle;

    @SerializedName(value = "address")
    private Address mAddress;

    @SerializedName(value = "photo")
    private Photo mPhoto;

    /**
     * No setter, so inside this class the photo is filled only by reflection, as Gson and Java
     * deserialization do.
     */
    public Photo getPhoto() {
        return mPhoto;
    }

    public String getFirstName() {
        return mFirstName;
    }

    public void setFirstName(String firstName) {
        mFirstName = firstName;
    }

    public String getLastName() {
        return mLastName;
    }

    public void setLastName(String lastName) {
        mLastName = lastName;
    }

    public String getGender() {
        return mGender;
    }

    public void setGender(String gender) {
        mGender = gender;
    }

    public String getTitle() {
        return mTitle;
    }

    public void setTitle(String title) {
        mTitle = title;
    }

    public Address getAddress() {
        return mAddress;
    }

    public void setAddress(Address address) {
        mAddress = address;
    }

    /**
     * Uses the same six fields as equals, so equal persons hash alike. A null field adds 0 at its
     * step.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + ((mAddress == null) ? 0 : mAddress.hashCode());
        result = prime * result + ((mFirstName == null) ? 0 : mFirstName.hashCode());
        result = prime * result + ((mGender == null) ? 0 : mGender.hashCode());
        result = prime * result + ((mLastName == null) ? 0 : mLastName.hashCode());
        result = prime * result + ((mPhoto == null) ? 0 : mPhoto.hashCode());
        result = prime * result + ((mTitle == null) ? 0 : mTitle.hashCode());
        return result;
    }

    /**
     * Uses getClass instead of instanceof, so an instance of a subclass never equals a plain
     * Person. This differs from the check in Merchant.equals.
     */
    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        if (getClass() != obj.getClass()) {
            return false;
        }
        Person other = (Person) obj;
        // Delegates to Address.equals, so address equality is whatever that class defines.
        if (mAddress == null) {
            if (other.mAddress != null) {
                return false;
            }
        }
        else if (!mAddress.equals(other.mAddress)) {
            return false;
        }
        if (mFirstName == null) {
            if (other.mFirstName != null) {
                return false;
            }
        }
        else if (!mFirstName.equals(other.mFirstName)) {
            return false;
        }
        if (mGender == null) {
            if (other.mGender != null) {
                return false;
            }
        }
        else if (!mGender.equals(other.mGender)) {
            return false;
        }
        if (mLastName == null) {
            if (other.mLastName != null) {
                return false;
            }
        }
        else if (!mLastName.equals(other.mLastName)) {
            return false;
        }
        if (mPhoto == null) {
            if (other.mPhoto != null) {
                return false;
            }
        }
        else if (!mPhoto.equals(other.mPhoto)) {
            return false;
        }
        if (mTitle == null) {
            if (other.mTitle != null) {
                return false;
            }
        }
        else if (!mTitle.equals(other.mTitle)) {
            return false;
        }
        return true;
    }

    /**
     * String concatenation prints a null field as the text null instead of throwing.
     */
    @Override
    public String toString() {
        return "Person [mFirstName=" + mFirstName + ", mLastName=" + mLastName + ", mGender=" + mGender + ", mTitle="
                + mTitle + ", mAddress=" + mAddress + ", mPhoto=" + mPhoto + "]";
    }
}
