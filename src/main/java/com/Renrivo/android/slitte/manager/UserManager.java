package com.Renrivo.android.slitte.manager;

import com.Renrivo.android.chayns.api.models.Suffix;
import com.Renrivo.android.slitte.data.model.Tab;

import java.util.ArrayList;

/**
 * The user's badge as the app shows it: the sum of the tapps' bubble suffixes (type 1), which the
 * push's badge is compared with to see whether the suffixes must be reloaded.
 */
public class UserManager {
    private static final int SUFFIX_TYPE_BUBBLE = 1;
    private static UserManager INSTANCE;

    public static synchronized UserManager getINSTANCE() {
        if (INSTANCE == null) {
            INSTANCE = new UserManager();
        }
        return INSTANCE;
    }

    public int getBadgeCount() {
        ArrayList<Tab> tapps = TabManager.getINSTANCE().getTappsFlat();
        int count = 0;
        if (tapps == null) {
            return count;
        }
        for (Tab tapp : tapps) {
            Suffix suffix = tapp == null ? null : tapp.getSuffix();
            if (suffix == null || suffix.getType() == null || suffix.getType() != SUFFIX_TYPE_BUBBLE || suffix.getText() == null) {
                continue;
            }
            try {
                count += Integer.parseInt(suffix.getText().getValue().trim());
            } catch (NumberFormatException | NullPointerException e) {
                // a bubble without a number ("!") adds nothing
            }
        }
        return count;
    }
}
