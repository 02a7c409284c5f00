/*
 * Describes a lock-assembly request that carries a lock id, lock name, calling code and a callback
 * name. When call runs, the object hands itself to the call interface's assembleViansLock. The
 * AssembleViansLockResult that comes back, which may be null, goes to injectJavascript under that
 * callback name. The result reports keys, a progress code, device capabilities and an optional
 * exception.
 */
package com.Renrivo.android.chayns.calls.action.general

import com.Renrivo.android.chayns.calls.BaseCallsInterface
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired
import com.Renrivo.android.chayns.calls.data.Callback

class AssembleViansLockCall : BaseChaynsCall() {

    var lockId: String? = null
        private set
    var lockName: String? = null
        private set
    var callingCode: String? = null
        private set
    @JSONRequired var callback: String? = null
        private set

    override fun call(requestHandler: BaseCallsInterface) {
        requestHandler.callInterface.assembleViansLock(this,
            object : Callback<AssembleViansLockResult> {
                override fun callback(result: AssembleViansLockResult?) {
                    injectJavascript(requestHandler, callback, result)
                }
            })
    }

    class AssembleViansLockResult constructor() {

        var unlockKey: String? = null
        var authKey: String? = null
        /**
         * A plain int meant to match ProgressType.value, for example 3 for FOUND; nothing here
         * converts between the two.
         */
        var progressType: Int? = null
        var fingerprintSupported: Boolean? = null
        var nfcSupported: Boolean? = null
        var lockException: BleLockException? = null

        class BleLockException constructor(
            val exceptionType: Int,
            val message: String
        )

        /**
         * Here CONNECTED is 5, while BikeControlCall's enum of the same name gives CONNECTED the
         * value 4, so codes from the two calls cannot be mixed.
         */
        enum class ProgressType constructor(val value: Int) {
            ERROR(0),
            LOCK_CREATED(1),
            SEARCHING(2),
            FOUND(3),
            CONNECTING(4),
            CONNECTED(5),
            COMMAND_EXECUTED(6)
        }
    }
}
