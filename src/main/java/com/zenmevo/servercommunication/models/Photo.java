package com.zenmevo.servercommunication.models;

import com.google.gson.annotations.SerializedName;

import java.io.Serializable;
import java.util.List;

/**
 * This class represents a photo.
 * The photo itself can contain an index (id), a path and a list of images.
 * For the serialisation process we use Gson.
 * Any property of this class, which should be part of the serialisation, needs
 * to have the #{link SerializedName} annotation.
 *
 */
public class Photo implements Serializable {

    private static final long serialVersionUID = 1L;

    @SerializedName(value = "id")
    private int mId;

    @SerializedName(value = "path")
    private String mPath;

    @SerializedName(value = "images")
    private List<Image> mImages;

    public int getId() {
        return mId;
    }

    public void setId(int id) {
        mId = id;
    }

    public String getPath() {
        return mPath;
    }

    public void setPath(String path) {
        mPath = path;
    }

    public List<Image> getImages() {
        return mImages;
    }

    public void setImages(List<Image> images) {
        mImages = images;
    }

    /**
     * Starting from 1, each field folds in as result * 31 + hash. For example id 5 with null
     * images and path gives 36, then 1116, then 34596.
     */
    @Override
    public int hashCode() {
        final int prime = 31;
        int result = 1;
        result = prime * result + mId;
        result = prime * result + ((mImages == null) ? 0 : mImages.hashCode());
        result = prime * result + ((mPath == null) ? 0 : mPath.hashCode());
        return result;
    }

    /**
     * The list comparison is order-sensitive, so the same images in a different order are not
     * equal.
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
        Photo other = (Photo) obj;
        if (mId != other.mId) {
            return false;
        }
        if (mImages == null) {
            if (other.mImages != null) {
                return false;
            }
        }
        else if (!mImages.equals(other.mImages)) {
            return false;
        }
        if (mPath == null) {
            if (other.mPath != null) {
                return false;
            }
        }
        else if (!mPath.equals(other.mPath)) {
            return false;
        }
        return true;
    }

}
