package com.Renrivo.android.chayns.calls.data;

/** A page's booking of a scooter. */
public class ZimoScooterBooking extends DeviceBooking {
}
