/*
 * Opens a bike garage door by sending an authorized POST to a fixed door-action URL and reports
 * the outcome through OpenDoorCallback. The one-argument openBikeGarageDoor reads the current
 * token and fails at once with NO_TOBIT_AT when it is missing. Otherwise it runs a blocking Volley
 * request on a new background thread and maps HTTP 401/403, 503 and all other failures to error
 * codes. The two-argument overload wraps the caller's callback and schedules another attempt with
 * one fewer try after 3000 ms on a main-looper Handler. The lazily created singleton owns that
 * Handler and a shared RequestQueue, so cancelRemainingOpenDoorRequests can drop every scheduled
 * retry.
 */
package com.Renrivo.android.helpers;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.Volley;
import com.facebook.internal.Utility;
import com.renrivo.javaLogger.Log;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

/**
 * Helper class for opening Bike Garages
 */
public class BikeGarageRequestHelper
{
    private static final String TAG = BikeGarageRequestHelper.class.getSimpleName();

    /**
     * Interface for open door callback
     * On success or fail open door callback instances are called
     */
    public interface OpenDoorCallback
    {
        /**
         * Invoked from the background request thread, not the main thread, once a response arrives
         * within the 5000 ms timeout.
         */
        void onSuccess();

        /**
         * NO_TOBIT_AT is delivered synchronously on the thread that called openBikeGarageDoor;
         * every other code comes from the background request thread.
         */
        void onFailed(OpenDoorErrorCode errorCode);
    }

    /**
     * Error codes for open door error scenarios
     */
    public enum OpenDoorErrorCode
    {
        /**
         * Reported when the current token is null or empty; the retrying overload passes it
         * straight to the caller because another try could not succeed.
         */
        NO_TOBIT_AT,
        /**
         * Mapped from HTTP 401 or 403.
         */
        UNAUTHORIZED,
        /**
         * Mapped from HTTP 503.
         */
        SERVICE_UNAVAILABLE,
        /**
         * Covers any other HTTP status, a failure with no network response, a timeout, an
         * interruption or an exception in the request thread.
         */
        REQUEST_FAILED
    }

    /**
     * Bound to the main looper, so delayed retries run on the main thread; removing its messages
     * cancels every scheduled retry at once.
     */
    private final Handler openDoorHandler;

    /**
     * Created on first use by getRequestQueue and reused for every later request.
     */
    private RequestQueue requestQueue;

    /**
     * Synchronized because each request runs on its own thread, and two threads could otherwise
     * create two queues.
     */
    private synchronized RequestQueue getRequestQueue(Context context)
    {
        if (requestQueue == null)
        {
            requestQueue = Volley.newRequestQueue(context);
        }
        return requestQueue;
    }

    /**
     * Every door request goes to this one endpoint; no per-call values are added to it.
     */
    private static final String openGarageDoorUrl = "https://webapi.example/eSharingBackend/v2.0/100000/vehicleAction/00000000-0000-0000-0000-000000000000/door";

    /**
     * Lock that guards the lazy creation of instance.
     */
    private static final Object syncInstance = new Object();

    private static BikeGarageRequestHelper instance;

    /**
     * Private constructor of BikeGarageRequestHelper
     */
    private BikeGarageRequestHelper()
    {
        // Passes the main looper explicitly, so the constructor works on a thread that has no
        // looper of its own.
        this.openDoorHandler = new Handler(Looper.getMainLooper());
    }

    /**
     * Gets an instance of BikeGarageRequestHelper
     *
     * @return {@link BikeGarageRequestHelper} instance
     */
    public static BikeGarageRequestHelper getInstance()
    {
        // Check and creation happen together under the lock, so concurrent first calls get the
        // same instance.
        synchronized (syncInstance)
        {
            if (instance == null)
            {
                instance = new BikeGarageRequestHelper();
            }

            return instance;
        }
    }

    /**
     * Opens the bike garage door and retries on failure
     *
     * @param tryCount tries which should be made by this bike door opener instance
     * @param callback called on open success or failed
     */
    public void openBikeGarageDoor(final int tryCount, final OpenDoorCallback callback)
    {
        try
        {
            this.openBikeGarageDoor(new OpenDoorCallback()
            {
                @Override
                public void onSuccess()
                {
                    //call on success on callback
                    if (callback != null)
                    {
                        callback.onSuccess();
                    }
                }

                @Override
                public void onFailed(OpenDoorErrorCode errorCode)
                {
                    // A retry happens only while more than one try remains. For example, tryCount
                    // 3 failing with REQUEST_FAILED posts a call with 2, then one with 1, and the
                    // caller then sees a single onFailed after three attempts.
                    if (tryCount > 1 && errorCode != OpenDoorErrorCode.NO_TOBIT_AT)
                    {
                        //if calls should be retried try again
                        cancelRemainingOpenDoorRequests();
                        // Pending retries are cleared just before this post, so at most one retry
                        // is queued. The retry runs on the main thread and re-enters this
                        // overload, so the same wrapper logic applies with one fewer try.
                        openDoorHandler.postDelayed(new Runnable()
                        {
                            @Override
                            public void run()
                            {
                                //try open door again
                                BikeGarageRequestHelper.this.openBikeGarageDoor(tryCount - 1, callback);
                            }
                        }, 3000);
                        // Returning here keeps intermediate failures away from the caller's
                        // callback.
                        return;
                    }

                    if (callback != null)
                    {
                        callback.onFailed(errorCode);
                    }
                }
            });
        }
        catch (Exception e)
        {
            // Exceptions thrown synchronously by the inner call are only logged, and the callback
            // is not invoked.
            Log.w(TAG, e, "garage door, unhandled exception");
        }
    }

    /**
     * Cancels remaining open door requests
     */
    public void cancelRemainingOpenDoorRequests()
    {
        // A null token removes every runnable and message on this Handler, which here are the
        // retries posted by the retrying overload.
        this.openDoorHandler.removeCallbacksAndMessages(null);
    }

    /**
     * Opens the bike garage door
     *
     * @param callback called on open success or failed
     */
    public void openBikeGarageDoor(final OpenDoorCallback callback)
    {
        try
        {
            // A direct attempt cancels any retry still scheduled, so a manual call and a pending
            // retry do not both fire.
            this.cancelRemainingOpenDoorRequests();

            // Read on the calling thread and captured as final for the Authorization header that
            // the request thread builds later.
            final String tobitAt = LoginManager.Companion.getInstance().getCurrentToken();

            if (Utility.isNullOrEmpty(tobitAt))
            {
                Log.w(TAG, "openBikeGarageDoor failed, no tobitAt");

                if (callback != null)
                {
                    callback.onFailed(OpenDoorErrorCode.NO_TOBIT_AT);
                }
                return;
            }

            // A separate thread is needed because future.get blocks for up to 5 seconds; each call
            // starts its own thread.
            Thread openDoorThread = new Thread()
            {
                @Override
                public void run()
                {
                    try
                    {
                        // Used only to report elapsed time in the failure log messages.
                        long requestStartTime = System.currentTimeMillis();
                        try
                        {
                            Context appContext = SlitteApp.Companion.getAppContext();
                            if (appContext == null)
                            {
                                Log.e(TAG, "openBikeGarageDoor - Missing AppContext");
                                // The thread ends here without calling either callback method.
                                return;
                            }

                            RequestQueue queue = getRequestQueue(appContext);
                            // The future serves as both the success listener and the error
                            // listener, so get() blocks until Volley delivers one or the other.
                            RequestFuture<JSONObject> future = RequestFuture.newFuture();
                            // A null body makes this a POST without a JSON payload.
                            JsonObjectRequest jsonRequest = new JsonObjectRequest(Request.Method.POST, openGarageDoorUrl, null, future, future)
                            {
                                @Override
                                public Map<String, String> getHeaders()
                            {
                                Map<String, String> params = new HashMap<String, String>();
                                params.put("Authorization", "Bearer " + tobitAt);

                                return params;
                            }
                            };

                            queue.add(jsonRequest);

                            // A timeout throws TimeoutException, which the generic catch maps to
                            // REQUEST_FAILED. The response body is not inspected, so any
                            // successful response counts as an opened door.
                            JSONObject result = future.get(5000, TimeUnit.MILLISECONDS);

                            Log.i(TAG, "eBike door opened by ble service");

                            if (callback != null)
                            {
                                callback.onSuccess();
                            }
                        }
                        catch (ExecutionException ex)
                        {
                            // Volley errors arrive wrapped in ExecutionException. httpStatusCode
                            // stays -1 when there is no network response, for example on a
                            // connection failure, and that value selects the log message below.
                            Throwable error = ex.getCause();
                            int httpStatusCode = -1;

                            if (error != null && VolleyError.class.isAssignableFrom(error.getClass()))
                            {
                                VolleyError volleyError = (VolleyError) error;
                                if (volleyError.networkResponse != null)
                                {
                                    httpStatusCode = volleyError.networkResponse.statusCode;

                                    // Returning early keeps REQUEST_FAILED from being reported as
                                    // well.
                                    if (httpStatusCode == 401 || httpStatusCode == 403)
                                    {
                                        Log.w(TAG, "open garage door failed, unauthorized (httpStatus: " + httpStatusCode + ")");
                                        if (callback != null)
                                        {
                                            callback.onFailed(OpenDoorErrorCode.UNAUTHORIZED);
                                        }
                                        return;
                                    }
                                    else if (httpStatusCode == 503)
                                    {
                                        Log.w(TAG, "open garage door failed, server is unavailable (httpStatus: " + httpStatusCode + ")");
                                        if (callback != null)
                                        {
                                            callback.onFailed(OpenDoorErrorCode.SERVICE_UNAVAILABLE);
                                        }
                                        return;
                                    }
                                }
                            }

                            if (httpStatusCode >= 0)
                            {
                                Log.w(TAG, ex, "garage door, authenticateUser error, httpStatus: " + httpStatusCode + ", execTime: " + " " +
                                        (System.currentTimeMillis() - requestStartTime) + " ms");
                            }
                            else
                            {
                                Log.w(TAG, ex, "garage door, authenticateUser error, execTime: " + " " +
                                        (System.currentTimeMillis() - requestStartTime) + " ms");
                            }

                            if (callback != null)
                            {
                                callback.onFailed(OpenDoorErrorCode.REQUEST_FAILED);
                            }
                        }
                        catch (Exception ex)
                        {
                            // Covers TimeoutException, InterruptedException and any other
                            // exception from building or sending the request; all of them report
                            // REQUEST_FAILED.
                            Log.w(TAG, ex, "garage door, request failed, execTime: " + " " + (System.currentTimeMillis() - requestStartTime) + " ms");

                            if (callback != null)
                            {
                                callback.onFailed(OpenDoorErrorCode.REQUEST_FAILED);
                            }
                        }
                    }
                    catch (Exception e)
                    {
                        // Catches anything that escapes the inner handlers.
                        Log.w(TAG, e, "garage door, unhandled exception");

                        if (callback != null)
                        {
                            callback.onFailed(OpenDoorErrorCode.REQUEST_FAILED);
                        }
                    }
                }
            };

            openDoorThread.start();
        }
        catch (Exception e)
        {
            // Exceptions while reading the token or starting the thread are only logged, and no
            // callback is made.
            Log.w(TAG, e, "garage door, unhandled exception (outer)");
        }
    }
}
