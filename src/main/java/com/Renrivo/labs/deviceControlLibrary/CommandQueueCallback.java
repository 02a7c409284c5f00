/*
 * Listener for two queue events: a command was enqueued, and execution timed out.
 */
package com.renrivo.labs.deviceControlLibrary;

public interface CommandQueueCallback {
    void onCommandEnqueued();

    void onExecutionTimeout();
}
