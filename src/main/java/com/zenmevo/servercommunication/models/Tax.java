/*
 * A Gson-mapped tax rate: a name, a boxed percentage and a net flag. Value equality covers all
 * three, with no accessors.
 */
package com.zenmevo.servercommunication.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Objects;

/**
 * This class represents a tax rate a merchant can apply, e.g. a value added tax.
 * For the serialisation process we use Gson.
 * Any property of this class, which should be part of the serialisation, needs
 * to have the #{link SerializedName} annotation.
 */
public class Tax implements Serializable {

    /**
     * Fixed at 1 for Java serialisation.
     */
    private static final long serialVersionUID = 1L;

    @SerializedName(value = "name")
    private String mName;

    /**
     * Boxed, so a missing percent stays null instead of becoming 0. Equality tells the two apart.
     */
    @SerializedName(value = "percent")
    private Float mPercent;

    /**
     * Whether the amounts are net, i.e. the tax is added on top.
     */
    @SerializedName(value = "net")
    private boolean mNet;

    /**
     * Objects.hash boxes mNet, so the hash uses the same three values as equals.
     */
    @Override
    public int hashCode() {
        return Objects.hash(mName, mPercent, mNet);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        Tax other = (Tax) obj;
        // The percentages are compared as Float objects, so null matches only null, and mNet is
        // compared as a primitive.
        return Objects.equals(mName, other.mName) && Objects.equals(mPercent, other.mPercent) && mNet == other.mNet;
    }
}
