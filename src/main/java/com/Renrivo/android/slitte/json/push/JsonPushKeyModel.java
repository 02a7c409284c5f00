package com.Renrivo.android.slitte.json.push;

import com.Renrivo.android.chayns.calls.data.push.JsonPushAPSModel;
import com.Renrivo.android.chayns.calls.data.push.JsonPushTp1Model;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * A push message as it arrives in the payload ("t": "type;id" or "ShowTapp;name", "aps", "tp1",
 * "title"), with the notification id it is shown under and its index among the stored pushes.
 */
public class JsonPushKeyModel {
    private static final AtomicInteger NEXT_PUSH_ID = new AtomicInteger((int) (System.currentTimeMillis() / 1000 % 1_000_000_000));

    private int pushId;
    private int index;
    private String t;
    private String title;
    private JsonPushAPSModel aps;
    private JsonPushTp1Model tp1;

    /** Gives the push a new notification id. */
    public void setPushId() {
        pushId = NEXT_PUSH_ID.incrementAndGet();
    }

    public void setPushId(int pushId) {
        this.pushId = pushId;
    }

    public int getPushId() {
        return pushId;
    }

    public int getIndex() {
        return index;
    }

    public void setIndex(int index) {
        this.index = index;
    }

    public String getT() {
        return t;
    }

    public void setT(String t) {
        this.t = t;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public JsonPushAPSModel getAps() {
        return aps;
    }

    public void setAps(JsonPushAPSModel aps) {
        this.aps = aps;
    }

    public JsonPushTp1Model getTp1() {
        return tp1;
    }

    public void setTp1(JsonPushTp1Model tp1) {
        this.tp1 = tp1;
    }
}
