/*
 * Runnable that holds a view, the activity, a boolean flag and nine int references, and passes
 * them all unchanged to SlitteActivity.runLambda107 when run.
 */
package com.Renrivo.android.slitte

import android.view.View

import kotlin.jvm.internal.Ref

class SlitteActivityLambda107(val view: View, val activity: SlitteActivity, val flag: Ref.BooleanRef, val intRef1: Ref.IntRef, val intRef2: Ref.IntRef, val intRef3: Ref.IntRef, val intRef4: Ref.IntRef, val intRef5: Ref.IntRef, val intRef6: Ref.IntRef, val intRef7: Ref.IntRef, val intRef8: Ref.IntRef, val intRef9: Ref.IntRef) : Runnable {
    override fun run() {
        SlitteActivity.runLambda107(view, activity, flag, intRef1, intRef2, intRef3, intRef4, intRef5, intRef6, intRef7, intRef8, intRef9)
    }
}
