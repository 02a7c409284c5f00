package com.Renrivo.android.slitte.utils.events;

import android.os.Handler;
import android.os.Looper;

import com.squareup.otto.Bus;

import java.util.Collections;
import java.util.IdentityHashMap;
import java.util.Set;

/**
 * The app's two Otto buses: the main one for app events and one for notification events. Subscribers
 * are screens, so an event posted from a worker thread is delivered on the main thread.
 */
public final class EventBus extends Bus {
    private static volatile EventBus instance;
    private static volatile EventBus notificationInstance;

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Set<Object> registered = Collections.newSetFromMap(new IdentityHashMap<>());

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

    /** A second registration of the same object is a no-op (screens register in onCreate and again in onResume). */
    @Override
    public synchronized void register(Object object) {
        if (!registered.contains(object)) {
            super.register(object);
            registered.add(object);
        }
    }

    @Override
    public synchronized void unregister(Object object) {
        registered.remove(object);
        super.unregister(object);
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
