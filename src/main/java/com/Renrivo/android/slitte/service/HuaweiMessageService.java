package com.Renrivo.android.slitte.service;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.Renrivo.android.slitte.Globals;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.utils.Preferences;
import com.huawei.hms.aaid.HmsInstanceId;
import com.huawei.hms.push.HmsMessageService;
import com.huawei.hms.push.RemoteMessage;

/**
 * Push over Huawei Mobile Services, used on devices without Google Play services.
 */
public class HuaweiMessageService extends HmsMessageService {
    private static final String HMS_CORE_PACKAGE = "com.huawei.hwid";
    private static final String HMS_TOKEN_SCOPE = "HCM";

    private final ChaynsFirebaseMessagingService pushHandling = new ChaynsFirebaseMessagingService();

    /** True when HMS Core is installed and enabled. */
    public static boolean isHuaweiServicesAvailable() {
        try {
            return SlitteApp.Companion.getAppContext().getPackageManager()
                    .getApplicationInfo(HMS_CORE_PACKAGE, 0).enabled;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    public static int getHuaweiServicesVersionCode() throws PackageManager.NameNotFoundException {
        PackageInfo info = SlitteApp.Companion.getAppContext().getPackageManager().getPackageInfo(HMS_CORE_PACKAGE, 0);
        return info.versionCode;
    }

    /** Unregisters the device from Huawei push and forgets the token. */
    public static void deleteHuaweiToken() throws Exception {
        Context context = SlitteApp.Companion.getAppContext();
        HmsInstanceId.getInstance(context).deleteToken(context.getPackageName(), HMS_TOKEN_SCOPE);
        Preferences.removePreference(context, Globals.PREFERENCES_HUAWEI_TOKEN);
    }

    /** A push: its data carries the same payload as Firebase's, handled the same way. */
    @Override
    public void onMessageReceived(RemoteMessage message) {
        pushHandling.handlePayload(getApplicationContext(), message.getDataOfMap().get("payload"));
    }

    @Override
    public void onNewToken(String token) {
        Preferences.setPreference(getApplicationContext(), Globals.PREFERENCES_HUAWEI_TOKEN, token);
        try {
            startService(SlitteDataService.DataIntentFactory.createDataRequestIntent(Globals.eDataTypes.PushRegistration));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
