/*
 * Holds one push type's id plus its display, sound and vibration flags, each with a getter and a
 * setter.
 */
package com.Renrivo.android.chayns.api.models;

/** The user's choice for one push type. */
public class PushSetting {
    private int id;
    private boolean display;
    /**
     * Sound and vibration start true and display starts false when no value is set.
     */
    private boolean sound = true;
    private boolean vibration = true;

    public int getId() { return id; }

    public void setId(int id) { this.id = id; }

    public boolean isDisplay() { return display; }

    public void setDisplay(boolean display) { this.display = display; }

    public boolean isSound() { return sound; }

    public void setSound(boolean sound) { this.sound = sound; }

    public boolean isVibration() { return vibration; }

    public void setVibration(boolean vibration) { this.vibration = vibration; }
}
