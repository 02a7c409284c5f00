package com.Renrivo.android.utils.thread;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/** Runs work off the main thread: each asynchronous task at once, synchronous tasks one after another. */
public final class TaskExecutor {
    private static final ExecutorService POOL = Executors.newCachedThreadPool();
    private static final ExecutorService SERIAL = Executors.newSingleThreadExecutor();

    private TaskExecutor() {
    }

    public static void executeAsynchronous(Runnable task) {
        POOL.execute(task);
    }

    /** Queues the task behind the synchronous tasks handed in before it. */
    public static void executeSynchronous(Runnable task) {
        SERIAL.execute(task);
    }
}
