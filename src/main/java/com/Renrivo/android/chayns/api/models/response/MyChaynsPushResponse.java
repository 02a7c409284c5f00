/*
 * Holds an array of per-site push entries and a success flag, plus a long timestamp that lies
 * outside the BaseResponse getters.
 */
package com.Renrivo.android.chayns.api.models.response;

import com.Renrivo.android.api.base.response.BaseResponse;
import com.Renrivo.android.chayns.api.models.MyChaynsPushContents;

/** The server's answer: whether it succeeded, and its data. */
public class MyChaynsPushResponse implements BaseResponse<MyChaynsPushContents[]> {
    private boolean success;
    private MyChaynsPushContents[] data;
    /**
     * A long here, while TappsResponse keeps its timestamp as an int.
     */
    private long timestamp;

    public long getTimestamp() { return timestamp; }

    public boolean isSuccess() { return success; }

    public MyChaynsPushContents[] getData() { return data; }
}
