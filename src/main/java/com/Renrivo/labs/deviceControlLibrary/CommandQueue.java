/*
 * Serializes device commands so that one runs at a time. enqueue records a command in a bounded
 * list, blocks its caller until no other command is current, then marks it current and schedules a
 * timeout callback on the main looper. dequeue is called once a command finishes: it cancels that
 * timeout, drops the head of the list, clears the current command and wakes a waiting enqueue.
 * Three separate locks guard the list, the current-command slot and the timeout setup. Callers
 * must pair each successful enqueue with one dequeue, or later callers stay blocked.
 */
package com.renrivo.labs.deviceControlLibrary;

import android.os.Handler;
import android.os.Looper;

import com.renrivo.labs.deviceControlLibrary.DeviceCmd.DeviceCommand;
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.Exception.DeviceException;
import com.renrivo.labs.deviceControlLibrary.DeviceCmd.ProgressErrorType;
import com.renrivo.labs.deviceControlLibrary.Util.BaseUtil;
import com.renrivo.labs.deviceControlLibrary.Util.LogUtil;

import java.util.ArrayList;
import java.util.List;

public class CommandQueue {

    private static final String TAG = BaseUtil.createTag(CommandQueue.class);

    private final Object syncCmdsWaitObject;
    private final Object syncExecutionObject;
    private final Object syncExecutionTimeout;
    /**
     * Holds the running command as well as the waiting ones, because entries are removed only in
     * dequeue.
     */
    private final List<DeviceCommand> queuedCommands;
    private final Handler fallbackHandler;
    private DeviceCommand currentCommand;
    private Runnable executionCmdTimeoutRunnable;
    private int executionTimeout;

    public CommandQueue(int executionTimeout) {
        this.executionTimeout = executionTimeout;
        this.syncCmdsWaitObject = new Object();
        this.syncExecutionObject = new Object();
        this.syncExecutionTimeout = new Object();
        this.queuedCommands = new ArrayList<>();
        this.fallbackHandler = new Handler(Looper.getMainLooper());
        this.currentCommand = null;
        this.executionCmdTimeoutRunnable = null;
    }

    /**
     * Example: with a maximum of 3, one running command plus two waiting ones give a size of 3, so
     * a fourth call throws COMMAND_QUEUE_TOO_BIG without adding the command or notifying the
     * callback.
     */
    public void enqueue(final DeviceCommand cmd, final CommandQueueCallback callback) throws DeviceException{
        int maxCmdQueueSize = cmd.getSettings().getMaxCommandQueueSize();

        synchronized (syncExecutionObject) {
            if(queuedCommands.size() >= maxCmdQueueSize) {
                LogUtil.Companion.w(TAG, "new command --> queue too big!",
                        LogUtil.Companion.createLogData("executionCmdList.size(): " + queuedCommands.size() + ", maxsize: " + maxCmdQueueSize));

                throw new DeviceException(ProgressErrorType.COMMAND_QUEUE_TOO_BIG, "executionCmdList.size() = " + queuedCommands.size() + ", maxsize = " + maxCmdQueueSize);
            }

            queuedCommands.add(cmd);
            callback.onCommandEnqueued();
        }

        // An interrupt does not abort the wait; it is remembered and the thread's interrupt flag
        // is restored once the command has taken the slot.
        boolean interrupted = false;
        synchronized (syncCmdsWaitObject) {
            while (currentCommand != null) {
                try {
                    LogUtil.Companion.d(TAG, "new command --> wait until last cmd finished...", LogUtil.Companion.createLogData("(queuedCommands.size() = " + queuedCommands.size() + ")"));
                    syncCmdsWaitObject.wait();
                } catch (Exception e) {
                    interrupted |= e instanceof InterruptedException;
                    LogUtil.Companion.e(TAG, e, "executionWaitObj wait error");
                }
            }
            currentCommand = cmd;
        }
        if (interrupted) {
            Thread.currentThread().interrupt();
        }

        // The delay is the timeout value at posting time, so a later setExecutionTimeout only
        // affects commands enqueued afterwards.
        synchronized (syncExecutionTimeout) {
            executionCmdTimeoutRunnable = new Runnable() {
                @Override
                public void run() {
                    LogUtil.Companion.w(TAG, "execute command --> execution timeout", LogUtil.Companion.createLogData("after " + executionTimeout + "ms"));
                    callback.onExecutionTimeout();
                }
            };

            fallbackHandler.postDelayed(executionCmdTimeoutRunnable, executionTimeout);
        }
    }

    public void dequeue() {
        // Only the most recently posted timeout is cancelled, so a command that finished in time
        // gets no onExecutionTimeout.
        if (executionCmdTimeoutRunnable != null) {
            try {
                fallbackHandler.removeCallbacks(executionCmdTimeoutRunnable);
            } catch (Exception e) {
                LogUtil.Companion.w(TAG, e, "commandExecutionFinished --> removeCallbacks error", LogUtil.Companion.createLogData("e.getMessage():" + e.getMessage()));
            }
        }

        int cmdQueueSize = 0;

        synchronized (syncExecutionObject) {
            if (queuedCommands.size() > 0) {
                try {
                    queuedCommands.remove(0);
                    cmdQueueSize = queuedCommands.size();
                } catch (Exception e) {
                    LogUtil.Companion.e(TAG, e, "executionCmdList.remove(0) error");
                }
            }
        }

        synchronized (syncCmdsWaitObject) {
            currentCommand = null;

            try {
                // Wakes one blocked enqueue, which rechecks currentCommand in its loop before
                // claiming the slot.
                syncCmdsWaitObject.notify();
            } catch (Exception e) {
                LogUtil.Companion.e(TAG, e, "executionWaitObj wait error");
            }
        }


        LogUtil.Companion.v(TAG, "dequeued command finished", LogUtil.Companion.createLogData("new cmdQueueSize: " + cmdQueueSize));
    }

    public int getExecutionTimeout() {
        return executionTimeout;
    }

    public void setExecutionTimeout(int executionTimeout) {
        synchronized (syncExecutionTimeout) {
            this.executionTimeout = executionTimeout;
        }
    }
}
