package com.Renrivo.android.chayns.calls.data;

/** A page's booking of a device (lock, plug, scooter, vehicle): which device, its key and when it is valid. */
public class DeviceBooking {
    private String bookingId;
    private String deviceId;
    private String key;
    private long validFrom;
    private long validTo;
}
