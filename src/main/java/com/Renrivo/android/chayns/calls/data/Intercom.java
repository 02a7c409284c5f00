/*
 * Models the header a page gives an intercom view: back-button action, title, image, option
 * buttons and a border flag. The nested classes have no setters, apart from the header, so their
 * values come from the page's JSON. Only IntercomHeader is Parcelable. It travels as a single JSON
 * string made by Gson, so the nested classes need no Parcelable code of their own. Each round trip
 * builds a new Gson and returns a fresh copy, not the original object.
 */
package com.Renrivo.android.chayns.calls.data;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import java.util.ArrayList;

/** The header a page gives a communication (intercom) view. */
public class Intercom {

    public static class IntercomHeader implements Parcelable {
        private String backButtonAction;
        private ArrayList<IntercomOption> options;
        private IntercomTitle title;
        private IntercomImage image;
        /**
         * Boxed, so it stays null when the page sends no value, which is distinct from false.
         */
        private Boolean showBorder;

        public String getBackButtonAction() { return backButtonAction; }

        public void setBackButtonAction(String backButtonAction) { this.backButtonAction = backButtonAction; }

        public ArrayList<IntercomOption> getOptions() { return options; }

        public void setOptions(ArrayList<IntercomOption> options) { this.options = options; }

        public IntercomTitle getTitle() { return title; }

        public void setTitle(IntercomTitle title) { this.title = title; }

        public IntercomImage getImage() { return image; }

        public void setImage(IntercomImage image) { this.image = image; }

        public Boolean isShowBorder() { return showBorder; }

        public void setShowBorder(Boolean showBorder) { this.showBorder = showBorder; }

        @Override
        public int describeContents() {
            // No file descriptors are written, so the flags are 0.
            return 0;
        }

        /** The header travels through a bundle as its JSON. */
        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(new Gson().toJson(this));
        }

        public static final Creator<IntercomHeader> CREATOR = new Creator<IntercomHeader>() {
            @Override
            public IntercomHeader createFromParcel(Parcel source) {
                // Must mirror writeToParcel: one readString for its one writeString, or the parcel
                // would be read out of step.
                return new Gson().fromJson(source.readString(), IntercomHeader.class);
            }

            @Override
            public IntercomHeader[] newArray(int size) {
                return new IntercomHeader[size];
            }
        };
    }

    public static class IntercomTitle {
        private String text;
        private String subText;
        private String onClickAction;

        public String getText() { return text; }

        public String getSubText() { return subText; }

        public String getOnClickAction() { return onClickAction; }
    }

    public static class IntercomImage {
        private String url;
        private String onClickAction;
        /**
         * Starts as true, so images are round unless the page's JSON sets false.
         */
        private boolean imageRound = true;

        public String getUrl() { return url; }

        public String getOnClickAction() { return onClickAction; }

        public boolean isImageRound() { return imageRound; }
    }

    public static class IntercomOption {
        private String action;
        private IntercomButton button;

        public String getAction() { return action; }

        public IntercomButton getButton() { return button; }
    }

    public static class IntercomButton {
        public enum BUTTON_TYPE {
            ICON, NORMAL
        }

        /**
         * Kept as a raw int rather than BUTTON_TYPE; the caller of getType does any mapping.
         */
        private int type;
        private String text;

        public int getType() { return type; }

        public String getText() { return text; }
    }
}
