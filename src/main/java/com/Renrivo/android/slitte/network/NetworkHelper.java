package com.Renrivo.android.slitte.network;

import android.content.Context;

import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Plain HTTP calls of the app outside the site API (e.g. a push button's POST url).
 */
public class NetworkHelper {
    public static final MediaType JSON = MediaType.get("application/json; charset=utf-8");
    private static final OkHttpClient client = new OkHttpClient();

    /**
     * POSTs the JSON body to the url; true when the server answers 2xx.
     */
    public static boolean POST(String url, String json, Context context) {
        Request request = new Request.Builder()
                .url(url)
                .header("User-Agent", context.getPackageName())
                .post(RequestBody.create(json, JSON))
                .build();
        try (Response response = client.newCall(request).execute()) {
            return response.isSuccessful();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }
}
