/*
 * Wraps the push settings list in a success flag and a DeviceSettings data object, read through
 * the BaseResponse getters.
 */
package com.Renrivo.android.chayns.api.models.response;

import com.Renrivo.android.api.base.response.BaseResponse;
import com.Renrivo.android.chayns.api.models.PushSetting;

import java.util.List;

/** The server's answer: whether it succeeded, and its data. */
public class DeviceSettingsResponse implements BaseResponse<DeviceSettingsResponse.DeviceSettings> {
    private boolean success;
    private DeviceSettings data;

    /**
     * The list sits one level below data, so readers call getData().getPushSettings(), and either
     * step can be null.
     */
    public static class DeviceSettings {
        private List<PushSetting> pushSettings;

        public List<PushSetting> getPushSettings() { return pushSettings; }
    }

    public boolean isSuccess() { return success; }

    public DeviceSettings getData() { return data; }
}
