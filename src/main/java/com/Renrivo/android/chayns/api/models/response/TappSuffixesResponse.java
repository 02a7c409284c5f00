/*
 * Holds a success flag and a list of tapp suffixes, read through the two BaseResponse getters.
 */
package com.Renrivo.android.chayns.api.models.response;

import com.Renrivo.android.api.base.response.BaseResponse;
import com.Renrivo.android.chayns.api.models.Suffix;

import java.util.ArrayList;

/** The server's answer: whether it succeeded, and its data. */
public class TappSuffixesResponse implements BaseResponse<ArrayList<Suffix>> {
    private boolean success;
    private ArrayList<Suffix> data;

    public boolean isSuccess() { return success; }

    public ArrayList<Suffix> getData() { return data; }
}
