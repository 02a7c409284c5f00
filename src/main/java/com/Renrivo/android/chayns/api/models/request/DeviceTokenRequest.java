/*
 * Carries the new and previous push tokens and, only with the three-argument constructor, a reset
 * flag.
 */
package com.Renrivo.android.chayns.api.models.request;

/** Registers the device's push token with the server. */
public class DeviceTokenRequest {
    private String deviceToken;
    private String oldDeviceToken;
    /**
     * Boxed, so it stays null rather than false when the two-argument constructor is used.
     */
    private Boolean resetPushSettings;

    public DeviceTokenRequest(String deviceToken, String oldDeviceToken) {
        this.deviceToken = deviceToken;
        this.oldDeviceToken = oldDeviceToken;
    }

    public DeviceTokenRequest(String deviceToken, String oldDeviceToken, boolean resetPushSettings) {
        this(deviceToken, oldDeviceToken);
        this.resetPushSettings = resetPushSettings;
    }
}
