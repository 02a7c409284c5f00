/*
 * Reports the device's connectivity: whether the active network is connected, read through the
 * system connectivity service, and a coarse connection kind. That kind is mapped from the
 * platform's connection type and mobile sub-type constants into an enum numbered 0 to 6. The
 * no-argument check reads the application context held by the app class.
 */
package com.Renrivo.android.helpers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.Renrivo.android.slitte.SlitteApp;

/** The device's network state as the web pages see it. */
public final class NetworkUtils {
    private NetworkUtils() {
    }

    public enum NETWORK_TYPE {
        NO_NETWORK(0), WIFI(1), MOBILE_2G(2), MOBILE_3G(3), MOBILE_4G(4), MOBILE_5G(5), OTHER(6);

        private final int value;

        NETWORK_TYPE(int value) {
            this.value = value;
        }

        public int getValue() {
            return value;
        }
    }

    /**
     * Null when the connectivity service is unavailable or there is no active network.
     */
    public static NetworkInfo getNetworkInfo(Context context) {
        ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return cm == null ? null : cm.getActiveNetworkInfo();
    }

    static boolean isNetworkAvailable(Context context) {
        NetworkInfo info = getNetworkInfo(context);
        // A network that is present but not connected counts as unavailable.
        return info != null && info.isConnected();
    }

    /** Whether the app's context has a connected network. */
    public static boolean isNetworkAvailable() {
        return isNetworkAvailable(SlitteApp.Companion.getAppContext());
    }

    /** The kind of connection for a ConnectivityManager type and TelephonyManager sub-type. */
    public static NETWORK_TYPE getType(int type, int subtype) {
        if (type == ConnectivityManager.TYPE_WIFI) return NETWORK_TYPE.WIFI;
        // Any type other than Wi-Fi or mobile gives OTHER, whatever the sub-type.
        if (type != ConnectivityManager.TYPE_MOBILE) return NETWORK_TYPE.OTHER;
        switch (subtype) {
            case TelephonyManager.NETWORK_TYPE_GPRS:
            case TelephonyManager.NETWORK_TYPE_EDGE:
            case TelephonyManager.NETWORK_TYPE_CDMA:
            case TelephonyManager.NETWORK_TYPE_1xRTT:
            case TelephonyManager.NETWORK_TYPE_IDEN:
            case TelephonyManager.NETWORK_TYPE_GSM:
                return NETWORK_TYPE.MOBILE_2G;
            case TelephonyManager.NETWORK_TYPE_LTE:
            case TelephonyManager.NETWORK_TYPE_IWLAN:
                return NETWORK_TYPE.MOBILE_4G;
            case TelephonyManager.NETWORK_TYPE_NR:
                return NETWORK_TYPE.MOBILE_5G;
            // Unlisted mobile sub-types, including the unknown one, fall into 3G, so such a code
            // reports MOBILE_3G with value 3.
            default:
                return NETWORK_TYPE.MOBILE_3G;
        }
    }
}
