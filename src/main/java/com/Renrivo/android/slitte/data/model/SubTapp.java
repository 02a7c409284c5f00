package com.Renrivo.android.slitte.data.model;

import android.os.Parcel;

import java.util.ArrayList;

/**
 * A tapp a page created at run time (createOrUpdateSubTapp). It belongs to its parent tapps; with
 * {@code replaceParent} it takes the parent's place in the menu, when {@code independent} it opens
 * in its own activity.
 */
public class SubTapp extends Tab {
    private String buttonText;
    private ArrayList<Integer> parentTappID;
    private boolean replaceParent;
    private boolean independent;
    private String color;
    private String colorText;
    private boolean boldText;

    public SubTapp(com.Renrivo.android.chayns.calls.data.Tapp tapp) {
        setTappID(tapp.getTappID());
        setText(tapp.getName());
        setUrl(tapp.getUrl());
        setIcon(tapp.getIcon());
        sortId = tapp.getSortID();
        buttonText = tapp.getButtonName();
        replaceParent = tapp.isReplaceParent();
        color = tapp.getColor();
        colorText = tapp.getColorText();
        boldText = tapp.isBoldText();
    }

    protected SubTapp(Parcel in) {
        super(in);
        buttonText = in.readString();
        if (in.readInt() == 1) {
            parentTappID = new ArrayList<>();
            in.readList(parentTappID, Integer.class.getClassLoader());
        }
        replaceParent = in.readInt() == 1;
        independent = in.readInt() == 1;
        color = in.readString();
        colorText = in.readString();
        boldText = in.readInt() == 1;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        super.writeToParcel(dest, flags);
        dest.writeString(buttonText);
        dest.writeInt(parentTappID == null ? 0 : 1);
        if (parentTappID != null) {
            dest.writeList(parentTappID);
        }
        dest.writeInt(replaceParent ? 1 : 0);
        dest.writeInt(independent ? 1 : 0);
        dest.writeString(color);
        dest.writeString(colorText);
        dest.writeInt(boldText ? 1 : 0);
    }

    public static final Creator<SubTapp> CREATOR = new Creator<SubTapp>() {
        @Override
        public SubTapp createFromParcel(Parcel in) {
            return new SubTapp(in);
        }

        @Override
        public SubTapp[] newArray(int size) {
            return new SubTapp[size];
        }
    };

    /** Whether the tapp {@code tappID} is one of this sub tapp's parents. */
    public boolean isMySubTapp(int tappID) {
        return parentTappID != null && parentTappID.contains(tappID);
    }

    /** Title of the sub tapp's screen. */
    public String getButtonText() {
        return buttonText;
    }

    public ArrayList<Integer> getParentTappID() {
        return parentTappID;
    }

    public void setParentTappID(ArrayList<Integer> parentTappID) {
        this.parentTappID = parentTappID;
    }

    public boolean isReplaceParent() {
        return replaceParent;
    }

    public boolean isIndependent() {
        return independent;
    }

    public void setIndependent(boolean independent) {
        this.independent = independent;
    }

    /** Background colour of the sub tapp's menu entry ("#rrggbb"), or null. */
    public String getColor() {
        return color;
    }

    /** Text colour of the sub tapp's menu entry, or null. */
    public String getColorText() {
        return colorText;
    }

    public boolean isBoldText() {
        return boldText;
    }
}
