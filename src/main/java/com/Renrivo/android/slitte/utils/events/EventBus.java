package com.Renrivo.android.slitte.utils.events;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;

/**
 * The app's two Otto buses: the main one for app events and one for notification events. Subscribers
 * are screens, so an event posted from a worker thread is delivered on the main thread.
 */
public final class EventBus extends Bus {
    private static volatile EventBus instance;
    private static volatile EventBus notificationInstance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());

    private EventBus(String identifier) {
        super(com.squareup.otto.ThreadEnforcer.ANY, identifier);
    }

    public static EventBus getInstance() {
        if (instance == null) {
            synchronized (EventBus.class) {
                if (instance == null) instance = new EventBus("default");
            }
        }
        return instance;
    }

    public static EventBus getNotificationInstance() {
        if (notificationInstance == null) {
            synchronized (EventBus.class) {
                if (notificationInstance == null) notificationInstance = new EventBus("notification");
            }
        }
        return notificationInstance;
    }

    @Override
    public void post(final Object event) {
        if (Looper.myLooper() == Looper.getMainLooper()) {
            super.post(event);
        } else {
            mainHandler.post(() -> EventBus.super.post(event));
        }
    }
}
