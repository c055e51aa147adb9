/*
 * A Gson- and Serializable-mapped postal address with optional coordinates. Its value equality
 * compares all five fields, with the coordinates compared in boxed form.
 */
package com.zenmevo.servercommunication.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Objects;

/**
 * This class represents an address of a person, a store or a transaction.
 * For the serialisation process we use Gson.
 * Any property of this class, which should be part of the serialisation, needs
 * to have the #{link SerializedName} annotation.
 */
public class Address implements Serializable {

    /**
     * Fixed at 1, so the serialised form stays compatible only as long as the fields keep their
     * names and types.
     */
    private static final long serialVersionUID = 1L;

    @SerializedName(value = "street")
    private String mStreet;

    @SerializedName(value = "zip_code")
    private String mZipCode;

    @SerializedName(value = "city")
    private String mCity;

    /**
     * Boxed, so that an address edited on the device is sent without coordinates and the server
     * keeps its own.
     */
    @SerializedName(value = "lat")
    private Double mLatitude;

    @SerializedName(value = "lng")
    private Double mLongitude;

    public String getStreet() {
        return mStreet;
    }

    public void setStreet(String street) {
        mStreet = street;
    }

    public String getZipCode() {
        return mZipCode;
    }

    public void setZipCode(String zipCode) {
        mZipCode = zipCode;
    }

    public String getCity() {
        return mCity;
    }

    public void setCity(String city) {
        mCity = city;
    }

    /**
     * 0 when the server sent no latitude.
     */
    public double getLatitude() {
        // Unboxes with a default, so callers never get a NullPointerException. They also cannot
        // tell a missing latitude from a real 0.
        return mLatitude != null ? mLatitude : 0;
    }

    /**
     * 0 when the server sent no longitude.
     */
    public double getLongitude() {
        return mLongitude != null ? mLongitude : 0;
    }

    /**
     * Hashes the boxed coordinates, in line with equals, so a missing coordinate and 0.0 give
     * different hashes.
     */
    @Override
    public int hashCode() {
        return Objects.hash(mStreet, mZipCode, mCity, mLatitude, mLongitude);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        Address other = (Address) obj;
        // Compares the coordinates as Double objects: an address without coordinates does not
        // equal one with 0.0, even though both getters return 0 for each.
        return Objects.equals(mStreet, other.mStreet) && Objects.equals(mZipCode, other.mZipCode)
                && Objects.equals(mCity, other.mCity) && Objects.equals(mLatitude, other.mLatitude)
                && Objects.equals(mLongitude, other.mLongitude);
    }
}
