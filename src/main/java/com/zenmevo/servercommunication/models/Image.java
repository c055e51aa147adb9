/*
 * A read-only, Gson-mapped image rendition: a size name and a relative path. Equality compares
 * both values, so the same rendition parsed twice is treated as one.
 */
package com.zenmevo.servercommunication.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.Objects;

/**
 * This class represents one rendition of a photo, e.g. its "large" size.
 * The path is relative to the image host.
 * For the serialisation process we use Gson.
 * Any property of this class, which should be part of the serialisation, needs
 * to have the #{link SerializedName} annotation.
 */
public class Image implements Serializable {

    /**
     * Fixed at 1 for Java serialisation.
     */
    private static final long serialVersionUID = 1L;

    @SerializedName(value = "size")
    private String mSize;

    @SerializedName(value = "path")
    private String mPath;

    public String getSize() {
        return mSize;
    }

    public String getPath() {
        // Relative, so it has to be joined with the image host before it can be loaded.
        return mPath;
    }

    @Override
    public int hashCode() {
        // Uses the same two fields as equals, so equal images collapse into one entry in sets and
        // map keys.
        return Objects.hash(mSize, mPath);
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        Image other = (Image) obj;
        // Two images match only when both the size name and the path match; null matches null.
        return Objects.equals(mSize, other.mSize) && Objects.equals(mPath, other.mPath);
    }
}
