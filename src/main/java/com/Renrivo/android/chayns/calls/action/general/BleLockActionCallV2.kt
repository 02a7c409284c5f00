/*
 * Describes a BLE lock action request: a lock id, name and type, plus flags and values for unlock,
 * history, card and fingerprint operations. When call runs, the object passes itself to the call
 * interface's sendBleLockActionV2. The result, typed as BleLockActionCall.BleLockActionResult,
 * goes to injectJavascript under the callback name. Card and fingerprint edits use small nested
 * index-and-name holders.
 */
package com.Renrivo.android.chayns.calls.action.general

import com.Renrivo.android.chayns.calls.BaseCallsInterface
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired
import com.Renrivo.android.chayns.calls.data.Callback

class BleLockActionCallV2 : BaseChaynsCall() {

    var lockId: String? = null
        private set
    var lockName: String? = null
        private set
    /**
     * Both lockType and multiSearchType default to 0 when they are not set.
     */
    var lockType: Int = 0
        private set
    @JSONRequired var callback: String? = null
        private set
    var multiSearchType: Int = 0
        private set
    var disconnect: Boolean = false
        private set
    var setUnlockKey: Boolean = false
        private set
    var unlock: Boolean = false
        private set
    /**
     * The nullable flags and indexes stay null when absent, while the plain Booleans default to
     * false.
     */
    var autoUnlockOnLowBattery: Boolean? = null
        private set
    var getOpenedHistory: Int? = null
        private set
    var startCardPairing: Boolean? = null
        private set
    var getCardList: Boolean? = null
        private set
    var deleteAllCards: Boolean? = null
        private set
    var deleteCardIndex: Int? = null
        private set
    var updateCard: UpdateCard? = null
        private set
    var addFingerprint: String? = null
        private set
    var getFingerprintList: Boolean = false
        private set
    var deleteFingerprint: Int? = null
        private set
    var replaceFingerprint: ReplaceFingerprint? = null
        private set
    var updateFingerprintName: UpdateFingerprintName? = null
        private set
    var getStatus: Boolean = false
        private set
    var deleteAllFingerprints: Boolean = false
        private set
    var qa: Boolean = false
        private set
    /**
     * Typed as String here, whereas BikeControlCall declares its requestBody as Any?.
     */
    var requestBody: String? = null
        private set

    override fun call(requestHandler: BaseCallsInterface) {
        // Reuses the result type nested in BleLockActionCall rather than declaring its own result
        // class.
        requestHandler.callInterface.sendBleLockActionV2(this,
            object : Callback<BleLockActionCall.BleLockActionResult> {
                override fun callback(result: BleLockActionCall.BleLockActionResult?) {
                    injectJavascript(requestHandler, callback, result)
                }
            })
    }

    /**
     * Here index and name start as null and have private setters. ReplaceFingerprint and
     * UpdateCard have the same shape.
     */
    class UpdateFingerprintName {
        var index: Int? = null
            private set
        var name: String? = null
            private set
    }

    class ReplaceFingerprint {
        var index: Int? = null
            private set
        var name: String? = null
            private set
    }

    class UpdateCard {
        var index: Int? = null
            private set
        var name: String? = null
            private set
    }
}
