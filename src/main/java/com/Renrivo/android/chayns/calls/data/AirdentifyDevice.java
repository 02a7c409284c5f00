/*
 * Holds one found device's values, all set once by the constructor. No methods expose them, so
 * they are read only through the object's fields, for example when it is serialized.
 */
package com.Renrivo.android.chayns.calls.data;

/** A device found by the Bluetooth LE person/device search, as answered to the page. */
public class AirdentifyDevice {
    private String id;
    private int state;
    /**
     * Signal, average signal, battery, OS and distance are boxed and may be null, whereas state
     * and type always hold a number.
     */
    private Integer signal;
    private Integer avgSignal;
    private String name;
    private int type;
    private Integer battery;
    private Integer os;
    private Float distance;

    public AirdentifyDevice(String id, int state, Integer signal, Integer avgSignal, String name, int type, Integer battery,
                            Integer os, Float distance) {
        this.id = id;
        this.state = state;
        this.signal = signal;
        this.avgSignal = avgSignal;
        this.name = name;
        this.type = type;
        this.battery = battery;
        this.os = os;
        this.distance = distance;
    }
}
