/*
 * Holds the data of one scanned code as plain mutable properties, with no logic of its own.
 * Properties marked @JvmField appear to Java as public fields without getters. The properties with
 * private setters can be read from outside but not assigned there.
 */
package com.Renrivo.android.slitte.qrscanner

/**
 * ChaynsCode
 */
class ChaynsCode {

    var id: Int = 0
    @JvmField
    var tappId: Int = 0
    /**
     * Reading this before it is assigned throws UninitializedPropertyAccessException.
     */
    lateinit var description: String
    var code: String? = null
    var url: String? = null
    var messageBefore: String? = null
    var messageSuccess: String? = null
    var messageFailure: String? = null
    @JvmField
    var siteId: String? = null
    @JvmField
    var type: Int = 0
    var typeString: String? = null
    var name: String? = null
    var trackingState: Int = 0
    var trackingStateString: String? = null
    var useLastAction: Boolean = false
    var requestUrl: String? = null
    var requestBody: String? = null
    var unityModel: String? = null
        private set
    var forceWeb: Boolean = false
        private set
    var responseCode: Int? = null
    var redirectMode: Int = 0
    var dialogIframeUrl: String? = null
        private set
    var dialogIframeConfig: String? = null
        private set
    var personId: String? = null
        private set
    @JvmField
    var locationInfo: LocationInfo? = null
    var urlParameter: String? = null
}
