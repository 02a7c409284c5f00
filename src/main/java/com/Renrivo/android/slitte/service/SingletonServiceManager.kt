/*
 * Keeps one process-wide mutable Boolean flag for each listed service name. Every flag starts
 * false, and this object itself never changes or reads any of them.
 */
package com.Renrivo.android.slitte.service

object SingletonServiceManager {
    var locationTrackingService: Boolean = false
    var pushProcessorService: Boolean = false
    var detectBeaconService: Boolean = false
    var qrCodeUpdateService: Boolean = false
    var chaynsFirebaseMessagingService: Boolean = false
    var nfcRecognitionCheckService: Boolean = false
    var appStartAudioService: Boolean = false
    var audioStreamService: Boolean = false
    var resourceService: Boolean = false
    var slitteDataService: Boolean = false
    var bleServerService: Boolean = false
    var autostartBleServerService: Boolean = false
    var screenRecordService: Boolean = false
}
