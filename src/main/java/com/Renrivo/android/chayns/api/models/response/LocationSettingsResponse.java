package com.Renrivo.android.chayns.api.models.response;

import com.Renrivo.android.api.base.response.BaseResponse;
import com.Renrivo.android.chayns.api.models.LocationSettings;

/** The server's answer: whether it succeeded, and its data. */
public class LocationSettingsResponse implements BaseResponse<LocationSettings> {
    private boolean success;
    private LocationSettings data;

    public boolean isSuccess() { return success; }

    public LocationSettings getData() { return data; }
}
