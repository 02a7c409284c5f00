package com.Renrivo.android.slitte.data.model;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.ArrayList;

/** A photo album of the site, passed to the album screen; its images are read from the database. */
public class Album implements Parcelable {
    private int id;
    private String name;
    private String description;
    private ArrayList<SliderImage> images;

    public Album(int id, String name, String description) {
        this.id = id;
        this.name = name;
        this.description = description;
    }

    protected Album(Parcel in) {
        id = in.readInt();
        name = in.readString();
        description = in.readString();
        images = in.createTypedArrayList(SliderImage.CREATOR);
    }

    public static final Creator<Album> CREATOR = new Creator<Album>() {
        @Override
        public Album createFromParcel(Parcel in) {
            return new Album(in);
        }

        @Override
        public Album[] newArray(int size) {
            return new Album[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(id);
        dest.writeString(name);
        dest.writeString(description);
        dest.writeTypedList(images);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getDescription() {
        return description;
    }

    public ArrayList<SliderImage> getImages() {
        return images;
    }

    public void setImages(ArrayList<SliderImage> images) {
        this.images = images;
    }
}
