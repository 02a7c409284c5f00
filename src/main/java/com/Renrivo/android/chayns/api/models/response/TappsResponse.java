/*
 * Holds a success flag, the list of tapps and an int timestamp that lies outside the BaseResponse
 * getters.
 */
package com.Renrivo.android.chayns.api.models.response;

import com.Renrivo.android.api.base.response.BaseResponse;
import com.Renrivo.android.chayns.api.models.Tapp;

import java.util.ArrayList;

/** The server's answer: whether it succeeded, and its data. */
public class TappsResponse implements BaseResponse<ArrayList<Tapp>> {
    private boolean success;
    private ArrayList<Tapp> data;
    /**
     * Read through getTimestamp; it is not part of BaseResponse.
     */
    private int timestamp;

    public int getTimestamp() { return timestamp; }

    public boolean isSuccess() { return success; }

    public ArrayList<Tapp> getData() { return data; }
}
