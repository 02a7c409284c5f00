package com.renrivo.labs.deviceControlLibrary.Authentication;

import com.renrivo.labs.deviceControlLibrary.DeviceCmd.Exception.DeviceException;

public interface CheckUserBookingCallback {
    /**
     * @param fromCache true if no request was made (a stored key or no check needed)
     */
    void onAuthenticated(boolean fromCache, DeviceKey deviceKey, boolean bookingWasUpdated, boolean endTimestampUpdated);

    void onError(DeviceException deviceException);
}
