package com.Renrivo.android.sdk.login.tobit.models;

/** A user group (UAC group) of the site the user belongs to. */
public class UACGroup {
    private int groupID;
    private String groupName;
    private boolean active;

    public UACGroup(int groupID, String groupName, boolean active) {
        this.groupID = groupID;
        this.groupName = groupName;
        this.active = active;
    }

    public int getGroupID() {
        return groupID;
    }

    public String getGroupName() {
        return groupName;
    }

    public boolean isActive() {
        return active;
    }
}
