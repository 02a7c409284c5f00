/*
 * Listener that receives each ExternalRideServerStatus value through onChange.
 */
package com.renrivo.labs.ride

interface ExternalRideServerStatusCallback {
    fun onChange(status: ExternalRideServerStatus)
}
