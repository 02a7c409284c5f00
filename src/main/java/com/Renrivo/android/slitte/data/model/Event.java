package com.Renrivo.android.slitte.data.model;

/** A calendar event a page asks to save; start and end are seconds since the epoch. */
public class Event {
    private String name;
    private String location;
    private String description;
    private int startTimeInt;
    private int endTimeInt;

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public String getLocation() {
        return location;
    }

    public void setLocation(String location) {
        this.location = location;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public int getStartTimeInt() {
        return startTimeInt;
    }

    public void setStartTimeInt(int startTimeInt) {
        this.startTimeInt = startTimeInt;
    }

    public int getEndTimeInt() {
        return endTimeInt;
    }

    public void setEndTimeInt(int endTimeInt) {
        this.endTimeInt = endTimeInt;
    }
}
