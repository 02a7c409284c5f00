/*
 * Holds the model files and placement settings for one AR view request, tagged with a random UUID
 * by default.
 */
package com.Renrivo.android.slitte.ar

import com.Renrivo.android.chayns.calls.action.general.OpenARViewCall
import java.io.File
import java.util.UUID

data class ArCoreDTO(
    var models: List<File>,
    val positionType: Int,
    val positionValue: OpenARViewCall.PositionValue,
    val uniqueId:UUID = UUID.randomUUID()
) {


}
