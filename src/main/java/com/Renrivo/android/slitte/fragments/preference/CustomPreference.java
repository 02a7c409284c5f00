package com.Renrivo.android.slitte.fragments.preference;

import android.content.Context;
import android.preference.Preference;

/**
 * A plain entry of the settings screens.
 */
public class CustomPreference extends Preference {
    public CustomPreference(Context context) {
        super(context);
    }
}
