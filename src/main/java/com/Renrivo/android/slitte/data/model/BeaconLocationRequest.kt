package com.Renrivo.android.slitte.data.model

/** The beacons the app detected, sent to the backend to learn which actions they trigger. */
class BeaconLocationRequest(val trigger: Trigger, val beacons: Array<Beacon>) {

    /** What made the app look for beacons. */
    enum class Trigger {
        /** The screen was switched on. */
        DISPLAY_ON,
        /** A page asked for a beacon search (detectBeacons call). */
        CHAYNS_CALL
    }

    /** A detected beacon: its id, whether it was entered, ranged or left, its distance and times (ms). */
    class Beacon(
        val beaconId: String,
        eventType: EventType,
        var distance: Double,
        var updatedTimestamp: Long,
        val enterTimestamp: Long
    ) {
        /** The [EventType.value] of the last event. */
        var eventType: Int = eventType.value

        val eventTypeString: String
            get() = EventType.entries.firstOrNull { it.value == eventType }?.name ?: eventType.toString()

        enum class EventType(val value: Int) {
            ENTER(0),
            EXIT(1),
            RANGE(2)
        }
    }
}
