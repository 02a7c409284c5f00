/*
 * Holds one slider image's url, description, title, data url and cache flag in final fields and
 * lets it pass between Android components as a Parcelable. The parcel constructor reads the values
 * in the same order that writeToParcel writes them, so the two methods must always be changed
 * together.
 */
package com.Renrivo.android.slitte.data.model;

import android.os.Parcel;
import android.os.Parcelable;

/** An image of the image slider: its url (or the cached file of a data url), title and description. */
public class SliderImage implements Parcelable {
    private final String url;
    private final String description;
    private final String title;
    private final String dataUrl;
    private final boolean preventCache;

    public SliderImage(String url, String description, String title, String dataUrl) {
        // The four-argument form leaves preventCache false, so the image goes through the image
        // cache unless a caller asks otherwise.
        this(url, description, title, dataUrl, false);
    }

    public SliderImage(String url, String description, String title, String dataUrl, boolean preventCache) {
        this.url = url;
        this.description = description;
        this.title = title;
        this.dataUrl = dataUrl;
        this.preventCache = preventCache;
    }

    protected SliderImage(Parcel in) {
        url = in.readString();
        description = in.readString();
        title = in.readString();
        dataUrl = in.readString();
        // The flag travels as an int, 1 for true and 0 for false, because this parcel format
        // writes no booleans for it. Any value other than 1 reads back as false.
        preventCache = in.readInt() == 1;
    }

    public static final Creator<SliderImage> CREATOR = new Creator<SliderImage>() {
        @Override
        public SliderImage createFromParcel(Parcel in) {
            return new SliderImage(in);
        }

        @Override
        public SliderImage[] newArray(int size) {
            return new SliderImage[size];
        }
    };

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(url);
        dest.writeString(description);
        dest.writeString(title);
        dest.writeString(dataUrl);
        // Must stay the last value written, matching the read order in the parcel constructor.
        dest.writeInt(preventCache ? 1 : 0);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public String getUrl() {
        return url;
    }

    public String getDescription() {
        return description;
    }

    public String getTitle() {
        return title;
    }

    public String getDataUrl() {
        return dataUrl;
    }

    /** Whether the image is loaded without the image cache. */
    public boolean isPreventCache() {
        return preventCache;
    }
}
