/*
 * Turns a beacon location request into JSON with Gson, posts it through the shared certificate
 * HTTP client, and hands the decoded array of answers to the caller's Callback. The call is
 * enqueued, so the callback runs on an OkHttp worker thread rather than on the caller's thread. A
 * network error, a failed status, a missing body, and unreadable or null JSON each end in a
 * warning log and onError.
 */
package com.Renrivo.android.slitte.manager.Beacon;

import com.Renrivo.android.helpers.OkHttpClientHelper;
import com.Renrivo.android.slitte.data.model.BeaconLocationRequest;
import com.Renrivo.android.slitte.data.model.BeaconLocationResponse;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.google.gson.Gson;
import com.renrivo.javaLogger.Log;
import com.renrivo.loggerInterface.LogData;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.MediaType;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/** Sends the beacons seen to the beacon backend, which answers with the actions to take for them. */
public class BeaconLocationRequestHandler {
    private static final String TAG = "BeaconLocationRequestHandler";
    /** The beacon backend that BeaconAdministrationApi also calls. */
    static final String URL = "https://api.backend.example/BeaconAdministration/v1/BeaconLocation";
    private static final MediaType JSON = MediaType.parse("application/json; charset=utf-8");

    public interface Callback {
        void onSuccess(BeaconLocationResponse[] response);

        void onError();
    }

    /**
     * One Gson instance both encodes requests and decodes answers.
     */
    private final Gson gson = new Gson();

    /** Posts the request (with the user's token when asked and logged in); the answer goes to the callback. */
    public void sendDetectedBeacons(final BeaconLocationRequest request, boolean withToken, final Callback callback) {
        Request.Builder builder = new Request.Builder()
                .url(URL)
                .post(RequestBody.create(gson.toJson(request), JSON));
        LoginManager loginManager = LoginManager.getInstance();
        // If the caller did not ask for the token or no user is logged in, the request goes out
        // with no Authorization header.
        if (withToken && loginManager.isLoggedIn()) {
            builder.header("Authorization", "Bearer " + loginManager.getCurrentToken());
        }
        OkHttpClientHelper.INSTANCE.getCertificateClient().newCall(builder.build()).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                Log.w(TAG, e, "sendDetectedBeacons failed");
                callback.onError();
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                // An OkHttp body can be read only once, so it is read here into a string before
                // any check uses it.
                String body = response.body() == null ? null : response.body().string();
                if (!response.isSuccessful() || body == null) {
                    Log.w(TAG, "sendDetectedBeacons: no answer", new LogData().add("code", response.code()));
                    callback.onError();
                    return;
                }
                BeaconLocationResponse[] responses;
                try {
                    // Gson reports malformed JSON with a runtime exception, which is caught below.
                    responses = gson.fromJson(body, BeaconLocationResponse[].class);
                } catch (RuntimeException e) {
                    Log.w(TAG, e, "sendDetectedBeacons: unreadable answer");
                    callback.onError();
                    return;
                }
                // Gson yields null for an empty body, which would otherwise reach the loop below.
                if (responses == null) {
                    Log.w(TAG, "sendDetectedBeacons: empty answer");
                    callback.onError();
                    return;
                }
                // Each answer gets the trigger of the request it belongs to before the callback
                // sees it.
                for (BeaconLocationResponse r : responses) r.setTrigger(request.getTrigger());
                callback.onSuccess(responses);
            }
        });
    }
}
