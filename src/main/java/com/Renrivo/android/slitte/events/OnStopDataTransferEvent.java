package com.Renrivo.android.slitte.events;

/** Asks all running data transfers to stop. */
public class OnStopDataTransferEvent {
    public OnStopDataTransferEvent() {
    }
}
