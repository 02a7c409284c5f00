/*
 * Reads the battery state once, at construction, from the sticky battery-changed broadcast. Every
 * getter except getCurrent reads that one snapshot, so the values do not change later; create a
 * new instance to refresh them. getCurrent queries BatteryManager live on each call.
 */
package com.Renrivo.android.slitte.broadcast;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

/**
 * Snapshot of the battery, read from the sticky ACTION_BATTERY_CHANGED broadcast.
 */
public class BatteryState {
    private final Intent battery;
    private final BatteryManager batteryManager;

    public BatteryState(Context context) {
        // Passing a null receiver returns the sticky intent without registering anything.
        Intent sticky = context.registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
        // If no sticky intent exists, an empty intent makes every getter return its default.
        battery = sticky != null ? sticky : new Intent();
        batteryManager = (BatteryManager) context.getSystemService(Context.BATTERY_SERVICE);
    }

    /** 0 = on battery, else BatteryManager.BATTERY_PLUGGED_AC/USB/WIRELESS. */
    public int getPluggedType() {
        return battery.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0);
    }

    /** Millivolts. */
    public int getVoltage() {
        return battery.getIntExtra(BatteryManager.EXTRA_VOLTAGE, 0);
    }

    /** Tenths of a degree Celsius. */
    public int getTemperature() {
        return battery.getIntExtra(BatteryManager.EXTRA_TEMPERATURE, 0);
    }

    public int getLevel() {
        // Returns -1 when the snapshot has no level; getScale does the same for the scale.
        return battery.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
    }

    public int getScale() {
        return battery.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
    }

    /** True while the battery is being charged. */
    public boolean getChargingEnabled() {
        int status = battery.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
        // A full battery counts as charging as well.
        return status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
    }

    /** Instantaneous battery current in microamperes (0 if unknown). */
    public int getCurrent() {
        if (batteryManager == null) {
            return 0;
        }
        int current = batteryManager.getIntProperty(BatteryManager.BATTERY_PROPERTY_CURRENT_NOW);
        // Integer.MIN_VALUE is what getIntProperty returns when the property is not supported, so
        // it is mapped to 0.
        return current == Integer.MIN_VALUE ? 0 : current;
    }

    public String getStatusString() {
        switch (battery.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN)) {
            case BatteryManager.BATTERY_STATUS_CHARGING:
                return "charging";
            case BatteryManager.BATTERY_STATUS_DISCHARGING:
                return "discharging";
            case BatteryManager.BATTERY_STATUS_NOT_CHARGING:
                return "not charging";
            case BatteryManager.BATTERY_STATUS_FULL:
                return "full";
            default:
                return "unknown";
        }
    }
}
