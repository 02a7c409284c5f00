/*
 * Decides whether a device command may run by checking the user's booking, first locally and then,
 * if needed, against a backend. authenticateUser handles the no-network cases itself and reports
 * straight to the callback: no booking, no auth needed, a usable stored key, or no validation URL.
 * Otherwise requestAuthentification posts the booking JSON, module type and actions to the
 * validation URL on a new worker thread and blocks on a Volley future until the command's timeout.
 * A success builds a DeviceKey from the booking, and it is persisted only when the booking id
 * changed or the end time moved. The stored key lives in the "scooterKey" SharedPreferences and is
 * shared through DeviceKey's static methods.
 */
package com.renrivo.labs.deviceControlLibrary.Authentication;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.android.volley.AuthFailureError;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.Volley;
import com.google.gson.JsonElement;
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.DeviceBooking;
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.DeviceCommand;
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.Exception.DeviceException;
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.ProgressErrorType;
import com.renrivo.labs.deviceControlLibrary.DeviceControlModule;
import com.renrivo.labs.deviceControlLibrary.Util.BaseUtil;
import com.renrivo.labs.deviceControlLibrary.Util.LogUtil;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;
import org.json.JSONObject;

public class BackendAuthentication {

    private static final String TAG = BaseUtil.createTag(BackendAuthentication.class);
    /**
     * Supplies the Android context, the settings holding the validation URL, the module type and
     * the auth-policy checks used below.
     */
    private final DeviceControlModule deviceControlModule;

    public BackendAuthentication(DeviceControlModule deviceControlModule){
        this.deviceControlModule = deviceControlModule;
    }

    /**
     * get a previously saved key - will return null if no local key can be found
     * @return DeviceKey you previously saved or null if no saved key could be found.
     */
    public DeviceKey getKey(){
        // Reads the single stored entry; returns null when it is absent, empty or not parseable as
        // a booking, and marks a found key as saved.
        return DeviceKey.getExisting(deviceControlModule.getContext());
    }

    /**
     * delete an existing key
     * @throws DeviceException if the deletion was not successful
     */
    public void deleteKey() throws DeviceException {
        // Clears the whole "scooterKey" preference file rather than one entry, and throws
        // DELETE_KEY_ERROR if the commit reports failure.
        DeviceKey.delete(deviceControlModule.getContext());
    }

    /**
     *
     * @param checkUserBookingCallback receives onAuthenticated if the user is authorised, else onError.
     */
    public void authenticateUser(DeviceCommand deviceCommand, @NonNull CheckUserBookingCallback checkUserBookingCallback) throws DeviceException {
        DeviceBooking booking = deviceCommand.getBooking();
        String url = deviceControlModule.getSettings().getValidateBookingUrl();
        DeviceKey existingKey = getKey();

        // The branches are checked in order, so a missing booking is reported even when the
        // command needs no authentication.
        if(booking == null){
            LogUtil.Companion.w(TAG, "authenticateUser error no booking");
            checkUserBookingCallback.onError(new DeviceException(ProgressErrorType.INVALID_PARAMETER, "no booking object provided"));
        } else if (deviceControlModule.allActionsAreAllowedWithoutAuth(deviceCommand)){
            LogUtil.Companion.d(TAG, "authenticateUser --> no auth required");
            // Every local path passes true as the first argument; only the online success path
            // passes false. existingKey may be null here.
            checkUserBookingCallback.onAuthenticated(true, existingKey,false, false);
        } else if (!deviceCommand.getSettings().isForceAuthentificationRequest() && existingKey != null && useExistingKeyAllowed(existingKey, booking) && deviceControlModule.onlineAuthorizationRequired(deviceCommand) == false) {
                // Reached only when forcing is off, a key exists, it has the booking's id, it has
                // not expired, its end time is within 10 s of the booking's, and the module
                // demands no online authorization.
                LogUtil.Companion.d(TAG, "authenticateUser --> use locally stored key", existingKey.getLogData());
                checkUserBookingCallback.onAuthenticated(true, existingKey,false, false);
        } else if (url == null || url.length() <= 0) {
            LogUtil.Companion.d(TAG, "authenticateUser --> not executed because no url provided");
            // With no URL configured the command is let through with whatever key is stored,
            // possibly none.
            checkUserBookingCallback.onAuthenticated(true, existingKey,false, false);
        } else {
            //------------------------------------- execute a request ---------------------------------
            requestAuthentification(deviceCommand, existingKey, checkUserBookingCallback);
        }
    }

    private boolean useExistingKeyAllowed(DeviceKey deviceKey, DeviceBooking booking) {
        try {
            // Example: same id, key end 100000 ms, booking end 105000 ms gives a difference of
            // 5000, under 10000, so the key is reused if its end is still in the future.
            if(deviceKey != null && deviceKey.fits(booking) && !deviceKey.isExpired() && ! deviceKey.endTimeHasUpdated(booking)){
                return true;
            }
        } catch (Exception ex){
            // Any exception from these checks counts as "not allowed", which sends the caller on
            // to the online request unless no URL is set.
            LogUtil.Companion.w(TAG, ex, "get locally cached key failed, force request authentification...");
        }
        return false;
    }

    private void requestAuthentification(final DeviceCommand deviceCommand, @Nullable DeviceKey existingKey, final CheckUserBookingCallback checkUserBookingCallback) throws DeviceException {
        final DeviceBooking booking = deviceCommand.getBooking();
        final String validateBookingUrl = deviceControlModule.getSettings().getValidateBookingUrl();
        final JSONObject jsonBody;

        // booking is non-null here because authenticateUser rejects a null booking before calling
        // this method.
        jsonBody = booking.getJsonBody();
        if (jsonBody == null) {
            LogUtil.Companion.w(TAG, "authenticateUser error, no payload", LogUtil.Companion.createLogData(booking.toString()));
            checkUserBookingCallback.onError(new DeviceException(ProgressErrorType.AUTHENTICATE_ERROR, "error while getting jsonBody of booking: " + booking.getLogString()));
            return;
        }
        try {
            jsonBody.put("moduleType", deviceControlModule.getModuleType().getNumVal());
            // Actions are serialized with Gson and re-parsed so they are sent as a JSON array, not
            // as a quoted string.
            jsonBody.put("actions", new JSONArray(BaseUtil.gson.toJson(deviceCommand.getActions())));
        } catch (Exception ex){
            // This failure is thrown synchronously to the authenticateUser caller, unlike later
            // failures, which arrive through the callback.
            throw new DeviceException(ProgressErrorType.UNHANDLED_EXCEPTION, "error while create jsonBody", ex);
        }

        LogUtil.Companion.d(TAG, "request authentication...");
        // A separate thread is needed because future.get blocks; every callback from here on runs
        // on this worker thread, not the caller's.
        new Thread(){
            @Override
            public void run() {
                try {
                    long nowTs = System.currentTimeMillis();
                    RequestQueue requestQueue = null;
                    try {
                        // A fresh queue is created per request and stopped in the finally block so
                        // its threads do not linger.
                        requestQueue = Volley.newRequestQueue(deviceControlModule.getContext());
                        RequestFuture<JSONObject> future = RequestFuture.newFuture();

                        // The future acts as both success and error listener, so Volley errors
                        // surface as an ExecutionException from get.
                        JsonObjectRequest request = new JsonObjectRequest(Request.Method.POST, validateBookingUrl, jsonBody, future, future) {
                            @Override
                            public Map<String, String> getHeaders() throws AuthFailureError {
                                return new HashMap<>();
                            }
                        };

                        requestQueue.add(request);

                        // A timeout or interrupt here falls through to the generic catch and is
                        // reported as AUTHENTICATE_ERROR.
                        JSONObject json = future.get(deviceCommand.getSettings().getAuthenticateTimeoutMs(), TimeUnit.MILLISECONDS);
                        JsonElement jsonElement = BaseUtil.gson.fromJson(json.toString(), JsonElement.class);
                        CheckUserBookingResult authenticatedResult = BaseUtil.gson.fromJson(jsonElement, CheckUserBookingResult.class);

                        // A response that maps to null is treated as an error rather than as a
                        // denial.
                        if (authenticatedResult == null) {
                            checkUserBookingCallback.onError(new DeviceException(ProgressErrorType.AUTHENTICATE_ERROR, "authenticatedResult is null"));
                            return;
                        }
                        String logString = "execTime:  " + (System.currentTimeMillis() - nowTs) + " ms" +
                                ", forceRequest: " + deviceCommand.getSettings().isForceAuthentificationRequest() +
                                ", request booking: " + booking.toString() +
                                ", CheckUserBookingResult: " + authenticatedResult.getLogString();

                        if (authenticatedResult.isSuccess()) {
                            LogUtil.Companion.d(TAG, logString);
                            // The returned key always comes from the new booking, even when it is
                            // not saved.
                            DeviceKey deviceKey = new DeviceKey(deviceControlModule.getContext(), booking);
                            // Example: stored key null gives true/false and a save; same id with
                            // ends 20 s apart gives false/true and a save; same id with ends 3 s
                            // apart gives false/false, so nothing is written and the callback gets
                            // an unsaved key.
                            boolean bookingWasUpdated = existingKey == null || existingKey.fits(booking) == false;
                            boolean endTimeStampUpdated = existingKey != null && existingKey.fits(booking) && existingKey.endTimeHasUpdated(booking);
                            if (bookingWasUpdated || endTimeStampUpdated) {
                                // The boolean result of save is not checked here; a failed save is
                                // only logged inside DeviceKey.
                                deviceKey.save();
                            }
                            checkUserBookingCallback.onAuthenticated(false, deviceKey, bookingWasUpdated, endTimeStampUpdated);
                        } else {
                            LogUtil.Companion.w(TAG, "online auth denied: " + logString);
                            // A success flag of false in a well-formed response maps to
                            // UNAUTHORIZED, the same type as HTTP 401 or 403.
                            checkUserBookingCallback.onError(new DeviceException(ProgressErrorType.UNAUTHORIZED, "unauthorized: " + logString));
                        }
                    } catch (ExecutionException executionExc) {
                        // 500 is the default reported when the cause is not a VolleyError or
                        // carries no network response, as on connection failures.
                        int httpStatusCode = 500;
                        if (executionExc.getCause() != null && VolleyError.class.isAssignableFrom(executionExc.getCause().getClass())) {
                            VolleyError volleyError = (VolleyError) executionExc.getCause();
                            if (volleyError.networkResponse != null) {
                                httpStatusCode = volleyError.networkResponse.statusCode;
                                // 401 and 403 become UNAUTHORIZED without the exception attached;
                                // 503 becomes AUTHENTICATE_ERROR with it; any other status falls
                                // through to the generic report below.
                                if (httpStatusCode == 401 || httpStatusCode == 403) {
                                    LogUtil.Companion.w(TAG, "unauthorized (httpStatus: " + httpStatusCode + "): ");
                                    checkUserBookingCallback.onError(new DeviceException(ProgressErrorType.UNAUTHORIZED, "unauthorized, (httpStatus: " + httpStatusCode + ")"));
                                    return;
                                } else if (httpStatusCode == 503) {
                                    LogUtil.Companion.w(TAG, "server is unavailable (can't exec auth)");
                                    checkUserBookingCallback.onError(new DeviceException(ProgressErrorType.AUTHENTICATE_ERROR, "error while authenticating, server is unavailable (httpStatus: " + httpStatusCode + ")", executionExc));
                                    return;
                                }
                            }
                        }
                        LogUtil.Companion.w(TAG, executionExc, "authenticateUser error , executionException", LogUtil.Companion.createLogData("execTime:  " + (System.currentTimeMillis() - nowTs) + " ms" +
                                ", booking: " + booking.toString() +
                                ", httpStatusCode: " + httpStatusCode +
                                ", forceRequest: " + deviceCommand.getSettings().isForceAuthentificationRequest()));
                        checkUserBookingCallback.onError(new DeviceException(ProgressErrorType.AUTHENTICATE_ERROR, "error while authenticating (httpStatus: " + httpStatusCode + ")", executionExc));
                    } catch (Exception ex) {
                        LogUtil.Companion.w(TAG, ex, "authenticateUser error", LogUtil.Companion.createLogData("execTime:  " + (System.currentTimeMillis() - nowTs) + " ms" +
                                ", booking: " + booking.toString() +
                                ", forceRequest: " + deviceCommand.getSettings().isForceAuthentificationRequest()));
                        checkUserBookingCallback.onError(new DeviceException(ProgressErrorType.AUTHENTICATE_ERROR, "error while authenticating", ex));
                    } finally {
                        // requestQueue stays null if Volley.newRequestQueue itself threw.
                        if (requestQueue != null) {
                            requestQueue.stop();
                        }
                    }
                } catch (Exception ex) {
                    // Catches anything thrown from the inner handlers or the finally block,
                    // including a throwing onError, so that nothing escapes the worker thread.
                    LogUtil.Companion.e(TAG, ex, "authenticateUser error , unhandled exception");
                    checkUserBookingCallback.onError(new DeviceException(ProgressErrorType.AUTHENTICATE_ERROR, "unhandled error while authenticating", ex));
                }
            }
        }.start();
    }
}
