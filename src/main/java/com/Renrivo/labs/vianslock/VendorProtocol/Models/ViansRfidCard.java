package com.renrivo.labs.vianslock.VendorProtocol.Models;

/** A paired card as listed by the lock (all fields as the lock's text). */
public class ViansRfidCard {
    private final String type;
    private final String id;
    private final String name;
    private final String position;

    public ViansRfidCard(String type, String id, String name, String position) {
        this.type = type;
        this.id = id;
        this.name = name;
        this.position = position;
    }

    public String getType() {
        return type;
    }

    public String getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getPosition() {
        return position;
    }
}
