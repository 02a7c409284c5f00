/*
 * Revokes each given token off the main thread by POSTing it as JSON to an auth endpoint, and then
 * logs the user out unless the app mode disables logout. All invalidation requests finish before
 * any logout step starts. Logout runs in this order: session logout and push-token removal
 * (skipped when onlyFB is set), then the SDK logout, then postLogout and clearing of the stored
 * push data.
 */
package com.Renrivo.android.slitte.task;

import android.content.Context;
import android.os.AsyncTask;

import com.Renrivo.android.helpers.StaticMethods;
import com.Renrivo.android.sdk.login.facebook.NewFacebookManager;
import com.Renrivo.android.sdk.login.tobit.models.SessionV2;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.amazon.AmazonMessageJobBase;
import com.Renrivo.android.slitte.manager.FacebookSDKManager;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.Renrivo.android.slitte.manager.MyChaynsPushManager;
import com.Renrivo.android.slitte.manager.SettingsManager;
import com.Renrivo.android.slitte.service.HuaweiMessageService;
import com.renrivo.javaLogger.Log;
import com.renrivo.loggerInterface.LogData;

import org.json.JSONObject;

import java.io.BufferedOutputStream;
import java.io.BufferedWriter;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.lang.ref.WeakReference;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Objects;

public class InvalidateChaynsTokenTask extends AsyncTask<String, Void, Void> {

    private final String TAG = InvalidateChaynsTokenTask.class.getName();

    /**
     * Held weakly so a pending task does not keep the caller's context reachable; get() may return
     * null later.
     */
    private final WeakReference<Context> activityReference;
    /**
     * When true, the session logout and vendor push-token deletion are skipped, leaving the SDK
     * logout and shared cleanup.
     */
    private final boolean onlyFB;

    public InvalidateChaynsTokenTask(Context context, boolean onlyFB) {
        this.activityReference = new WeakReference<Context>(context);
        this.onlyFB = onlyFB;
    }

    @Override
    protected Void doInBackground(String... tokens) {

        // A null array ends the task before any logout, while an empty array skips invalidation
        // but still logs out.
        if (tokens == null) {
            return null;
        }

        for (String token : tokens) {
            invalidateToken(token);
        }

        //region facebook_logout
        try {
            if(!SlitteApp.Companion.getAppModeSettings().isDeactivateLogout()) {

                if (!onlyFB) {
                    SessionV2 chaynsSession = LoginManager.Companion.getInstance(activityReference.get()).getTobitSession();
                    // With no session, requireNonNull throws; the outer catch logs it and skips
                    // every later step, postLogout included.
                    Objects.requireNonNull(chaynsSession).logout();
                    try {
                        // Push tokens are removed only for forced-login app builds on devices
                        // without Google Play services. NoClassDefFoundError is caught on its own
                        // because it is an Error, which the Exception handler would miss.
                        if (SettingsManager.getINSTANCE(activityReference.get()).isForceLogin() && !SlitteApp.Companion.isGooglePlayServicesAvailable() && SlitteApp.Companion.isChaynsApp()) {
                            if (HuaweiMessageService.isHuaweiServicesAvailable()) {
                                HuaweiMessageService.deleteHuaweiToken();
                            } else if (AmazonMessageJobBase.isAmazonDevice()) {
                                AmazonMessageJobBase.deleteAmazonRegistrationId();
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } catch (NoClassDefFoundError e) {
                        e.printStackTrace();
                    }
                }

                if (activityReference.get() != null && FacebookSDKManager.INSTANCE.isInitialized()) {
                    NewFacebookManager.getINSTANCE().logout();
                }

                LoginManager.Companion.getInstance().postLogout();
                MyChaynsPushManager.getINSTANCE().clearChaynsPushDatas();
            }
        } catch (Exception e) {
            Log.e(TAG, e, "facebook_logout failed");
        }
        //endregion
        return null;
    }

    private void invalidateToken(String token) {
        if (token == null) {
            return;
        }

        if (token.isEmpty()) {
            return;
        }

        // quote escapes and wraps the token, so a"b becomes {"token": "a\"b"}.
        String parameters = "{\"token\": " + JSONObject.quote(token) + "}";

        HttpURLConnection urlConnection = null;
        try {
            URL url = new URL("https://auth.platform.example/v2/invalidtoken");
            urlConnection = (HttpURLConnection) url.openConnection();
            urlConnection.setRequestMethod("POST");
            urlConnection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
            try (OutputStream outputStream = new BufferedOutputStream(urlConnection.getOutputStream());
                 BufferedWriter writer = new BufferedWriter(new OutputStreamWriter(outputStream, StandardCharsets.UTF_8))) {
                writer.write(parameters);

                writer.flush();
            }

            // getOutputStream has already opened the connection, so this call has no further
            // effect.
            urlConnection.connect();

            int responseCode = urlConnection.getResponseCode();

            // Any status code, including error codes, is only logged and not treated as a failure.
            Log.v(TAG, "Token invalidated", new LogData().add("custom_number", responseCode));

        } catch (Exception e) {
            // Failures are logged and swallowed, so one bad token stops neither the loop nor the
            // logout.
            Log.e(TAG, e, "Failed to invalidate chayns-token", new LogData().add("token_data", StaticMethods.CutTokenSignature(token)));
        } finally {
            // Runs on success and on failure, so each token's connection is released.
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
        }

    }

}
