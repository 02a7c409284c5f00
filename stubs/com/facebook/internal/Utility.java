// Stand-in for com.facebook.internal.Utility of the Facebook SDK (facebook-core): only the string check the app uses.
package com.facebook.internal;

public final class Utility {
    private Utility() {
    }

    public static boolean isNullOrEmpty(String s) {
        return s == null || s.length() == 0;
    }
}
