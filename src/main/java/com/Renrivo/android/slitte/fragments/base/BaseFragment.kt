package com.Renrivo.android.slitte.fragments.base

import android.graphics.Color
import android.os.Bundle
import android.view.View

import androidx.fragment.app.Fragment

import com.Renrivo.android.c2dm.C2DMMessageManager
import com.Renrivo.android.slitte.data.model.Tab

/**
 * This base class should be used for all fragments of this app. In addition to the nomal
 * functionalites of a fragments a [BaseFragment] provides the [Tab] which this fragment belongs to.
 */
open class BaseFragment : Fragment() {

    /**
     * The [Tab] which this fragment belongs to.
     */
    var tab: Tab? = null
        protected set

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        view.setBackgroundColor(Color.TRANSPARENT)
    }

    override fun onDestroy() {
        if ((tab?.tappID ?: -1) > 0) {
            C2DMMessageManager.getInstance()
                .getAndRemoveGroupedNotifications(tab!!.tappID.toString())
        }
        super.onDestroy()
    }
}
