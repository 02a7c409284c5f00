/*
 * Holds a user's access groups, image, push settings, language, a web-access request flag and
 * guarded accounts. With no constructor or setter, these methods never change a field. Getters
 * return the stored lists themselves, not copies.
 */
package com.Renrivo.android.chayns.api.models;

import java.util.ArrayList;
import java.util.List;

public class User {
    /**
     * Null unless filled from outside this class.
     */
    private ArrayList<UACGroup> uacGroups;
    private Image image;
    private List<PushSetting> pushSettings;
    private String language;
    private boolean requestDavidWebAccess;
    private ArrayList<GuardedAccount> guardedAccounts;

    public ArrayList<UACGroup> getUacGroups() {
        return uacGroups;
    }

    public Image getImage() {
        return image;
    }

    public List<PushSetting> getPushSettings() {
        return pushSettings;
    }

    public String getLanguage() {
        return language;
    }

    public boolean isRequestDavidWebAccess() {
        return requestDavidWebAccess;
    }

    public ArrayList<GuardedAccount> getGuardedAccounts() {
        return guardedAccounts;
    }
}
