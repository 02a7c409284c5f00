/*
 * Forwards the selected entry name to the native selectSmartClientEntry and returns no result to
 * the page.
 */
package com.Renrivo.android.chayns.calls.action.general

import com.Renrivo.android.chayns.calls.BaseCallsInterface
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired

class SelectSmartClientEntryCall : BaseChaynsCall() {

    @JSONRequired
    private var entry: String? = null

    override fun call(_requestHandler: BaseCallsInterface) {
        // A null entry is silently ignored and nothing is forwarded.
        entry?.let { nonNullEntry ->
            _requestHandler.callInterface.selectSmartClientEntry(
                nonNullEntry
            )
        }
    }

    /**
     * entry is forwarded as a raw string and is not checked against these names.
     */
    enum class SmartClientEntry {
        inbox,
        outbox,
        drafts,
        trash,
        calendar
    }
}
