/*
 * Resolves an OnSelectTapEvent to a Tab on an IO coroutine and then applies it on the main thread.
 * selectTappTask looks the Tab up by event type through getResultFromType. If nothing is found it
 * falls back to the first tapp of the general group, and it records the chosen id and time in
 * TabManager's currentTappId and currentTappSelected. Login, exclusive-view and SubTapp results
 * are handled right there and come back as null, so postSelectTappTask runs only for ordinary
 * tabs. That step schedules a QR scanner check, parks the event while the activity is paused, and
 * otherwise selects the tab through the navigation manager and TabManager.
 */
package com.Renrivo.android.slitte.task

import android.content.Intent
import android.net.Uri
import android.os.Handler
import android.os.Looper
import android.text.TextUtils
import com.Renrivo.android.chayns.api.models.LayoutOptions
import com.Renrivo.android.slitte.R
import com.Renrivo.android.slitte.SlitteActivity
import com.Renrivo.android.slitte.SlitteApp
import com.Renrivo.android.slitte.WebActivity
import com.Renrivo.android.slitte.data.model.SubTapp
import com.Renrivo.android.slitte.data.model.Tab
import com.Renrivo.android.slitte.events.OnSelectTapEvent
import com.Renrivo.android.slitte.manager.LoginManager
import com.Renrivo.android.slitte.manager.TabManager
import com.Renrivo.android.slitte.utils.events.EventBus
import com.renrivo.javaLogger.Log
import com.renrivo.loggerInterface.LogData
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import org.json.JSONObject

/**
 * Loads the Tab/Tapp selected by an [OnSelectTapEvent] in the background and
 * selects it on the main thread in the [SlitteActivity].
 * @param context activity context
 * @param event event
 */
class SelectTappTaskV2(context: SlitteActivity, event: OnSelectTapEvent) {

   /**
    * Log tag used for the timing entries written by selectTappTask.
    */
   private val TAG = SelectTappTaskV2::class.java.simpleName


   init {
      // The lookup runs off the main thread, and only a non-null result is switched to
      // Dispatchers.Main for the UI step.
      CoroutineScope(Dispatchers.IO).launch {
         val result = selectTappTask(context, event)
         if (result != null) {
            withContext(Dispatchers.Main) {
               postSelectTappTask(context, event, result)
            }
         }
      }
   }


   private suspend fun selectTappTask(context: SlitteActivity?, mEvent: OnSelectTapEvent?): Tab? {
      val started = System.currentTimeMillis()
      try {
         val tabManager = TabManager.getINSTANCE()

         // An event without a type cannot be resolved, so nothing is selected.
         if (mEvent == null || mEvent.type == null) {
            return null
         }
         tabManager.checkSubTapps()

         var result = getResultFromType(context, mEvent)
         // The default is used only when the lookup failed, the event allows a default, and
         // resources are reachable through the activity.
         if (result == null && !mEvent.isNoDefaultSelect && context != null) {
            result = tabManager.findFirstTappInGroup(context.resources.getInteger(R.integer.general_group_tappid))
            if (result != null && result.subTapp != null) {
               tabManager.currentTappSelected = System.currentTimeMillis()
               tabManager.currentTappId = result.subTapp.tappID
               result.subTapp.isSelected = true
            }
         }

         if (result == null) {
            return null
         }

         // Removing before adding means the event's params replace any params stored earlier for
         // this tapp instead of joining them.
         if (!TextUtils.isEmpty(mEvent.params)) {
            SlitteApp.removeTappURLParam(result.tappID)
            SlitteApp.addTappURLParam(result.tappID, mEvent.params)
         }

         run {
            val currentTappId = TabManager.getINSTANCE().currentTappId
            if (currentTappId != 0) {
               // The time between the previous selection and the start of this one is logged, for
               // example started 5000 minus selected 3000 gives passedTime 2000.
               val passedTime = started - TabManager.getINSTANCE().getCurrentTappSelected()
               Log.v(TAG, "Tapp changed", LogData().add("passedTime", passedTime)
                  .add("currentTappId", currentTappId)
                  .add("nextTappID", result.getTappID())
               )
            }
         }

         // The event goes into the activity history before any branch, including the branches that
         // return null below.
         context!!.addToHistory(mEvent)
         tabManager.currentTappSelected = System.currentTimeMillis()
         if (result.subTapp != null) {
            tabManager.currentTappId = result.subTapp.tappID
            result.subTapp.isSelected = true
         } else {
            tabManager.currentTappId = result.tappID
         }
         // A result with tappID -500 and non-null text starts the login flow and is returned.
         // postSelectTappTask then stops early on the same id.
         if (result.text != null && result.tappID == -500) {
            //Hier die LoginView öffnen
            LoginManager.getInstance().login(context, false)
         } else if (result.layoutOptions.viewMode == LayoutOptions.ViewModes.EXCLUSIVE) {
            // Exclusive views are opened here, and the null return skips the normal selection
            // step.
            context.navigationManager.startExclusiveView(context, result)
            return null
         } else if (result is SubTapp) {
            // Only the first parent id is used, and a TAPPID select event for it is posted on the
            // EventBus.
            val integer = result.parentTappID?.get(0)
            var parentEvent: OnSelectTapEvent? = null

            if (integer != null) {
               parentEvent = OnSelectTapEvent(integer, null, OnSelectTapEvent.TapEventType.TAPPID, false)
            }
            EventBus.getInstance().post(parentEvent)

            val i = Intent(SlitteApp.appContext, WebActivity::class.java)
            i.putExtra("INTENT_EXTRA_TAPP", result)

            // The activity start and the TabManager update run on the UI thread, so currentTappId
            // ends up as the SubTapp's own tappID.
            context.runOnUiThread {
               context.startActivity(i)
               tabManager.currentTappSelected = System.currentTimeMillis()
               tabManager.currentTappId = result.tappID
            }
            return null
         }
         return result
      } finally {
         // Runs on every exit path, including the early null returns and thrown exceptions, so
         // each call logs its duration.
         val duration = System.currentTimeMillis() - started
         Log.v(TAG, "SelectTapp finished", LogData().add("duration", duration))
      }
   }

   /**
    * Maps the event type to a lookup and returns null when the activity is null or no lookup
    * matches.
    */
   private fun getResultFromType(slitteActivity: SlitteActivity?, mEvent: OnSelectTapEvent): Tab? {
      var result: Tab? = null

      if (slitteActivity != null) {
         when (mEvent.type) {
            OnSelectTapEvent.TapEventType.NAME -> {
               if (TabManager.getINSTANCE() != null) {
                  //Tab mit Namen aus Event suchen
                  result = TabManager.getINSTANCE().getTapp(mEvent.name)
               }
            }
            OnSelectTapEvent.TapEventType.TEXT -> {
               if (TabManager.getINSTANCE() != null) {
                  result = TabManager.getINSTANCE().getTappByShowName(mEvent.text)
               }
            }
            OnSelectTapEvent.TapEventType.TAPPID -> {
               if (SlitteApp.isChaynsApp) {
                  if (TabManager.getINSTANCE() != null) {
                     result = TabManager.getINSTANCE().getTapp(mEvent.tappID)
                  }
               } else {
                  // Tab finden, der angezeigt werden soll
                  result = slitteActivity.getBottomTabById(mEvent.tappID)
                  // For tappID 42 and params "a=1" this gives
                  // javascript:window.chayns.selectTapp({"id":42}, "a=1"). The bottom tab then
                  // loads that script URL instead of its own.
                  val url = "javascript:window.chayns.selectTapp({\"id\":" + mEvent.tappID + "}, " + JSONObject.quote(mEvent.params) + ")"
                  result?.url = url
               }
            }
            OnSelectTapEvent.TapEventType.FIRSTTAPP -> {
               //Erstes Tab auswählen
               if (TabManager.getINSTANCE() == null) {
                  return null
               }

               result = TabManager.getINSTANCE().findFirstTappInGroup(
                  slitteActivity.resources.getInteger(R.integer.general_group_tappid))
               if (!SlitteApp.isChaynsApp && result != null) {
                  // A pending push URL takes precedence over the site URL, which joins two string
                  // resources with a hyphen.
                  if (slitteActivity.pushUrl == null) {
                     result!!.url = "https://chayns.net/" + (slitteActivity.resources.getString(R.string.site_id1) + "-" + SlitteApp.appContext!!.resources.getString(R.string.site_id2))
                  } else {
                     result!!.url = slitteActivity.pushUrl
                     // The push URL is cleared so that it is used for only one FIRSTTAPP
                     // selection.
                     slitteActivity.pushUrl = null
                  }
               }
            }
            OnSelectTapEvent.TapEventType.POSITION -> {
               //Tapp basierend auf Position auswählen
               result = slitteActivity.getBottomTabByPosition(mEvent.position)
            }
            OnSelectTapEvent.TapEventType.UNKNOWN -> {
               if (TabManager.getINSTANCE() == null) {
                  return null
               }

               // The searches are tried in order (id, name, show text, position), and the first
               // non-null match wins.
               result = TabManager.getINSTANCE().getTapp(mEvent.tappID) //Nach einer Tapp mit bestimmer id suchen
               if (result == null) {
                  result = TabManager.getINSTANCE().getTapp(mEvent.name) //Versuche den anzuzeigenden Tab mit dem übergebenen Namen zu finden
               }
               //TODO: Das Suchen über die showTapName, ist Mumpitz
               if (result == null) {
                  result = TabManager.getINSTANCE().getTappByShowName(mEvent.text) //Versuche den anzuzeigenden Tab mit seinem Text zu finden
               }
               if (result == null) {
                  result = slitteActivity.getBottomTabByPosition(mEvent.position) //Versuche den anzuzeigenden Tab an der übergebenen Position zu finden
               }
            }
            else -> {
               //Do nothing
            }
         }
      }
      return result
   }

   /*
    * Postausführung des Einspringens eines neuen Tapps
    */
   internal fun postSelectTappTask(slitteActivity: SlitteActivity?, mEvent: OnSelectTapEvent, result: Tab) {


      // This id was already routed to the login flow in selectTappTask, so no tab selection
      // follows.
      if (result.tappID == -500) {
         return
      }

      if (slitteActivity == null) {
         return
      }

      // Open the QR scanner when the tapp url requests it
      Handler(Looper.getMainLooper()).postDelayed({
         // Runs 250 ms later whether or not the activity is paused. A tappAction value such as
         // SCAN_QR also matches, because the comparison ignores case, and parse failures are only
         // printed.
         try {
            val uri = Uri.parse(result.url)
            val key = uri.getQueryParameter("tappAction")
            if (key != null) {
               if (key.equals("scan_qr", ignoreCase = true)) {
                  //scan qr einleiten:
                  slitteActivity.showSlidingQRScanner()
               }
            }
         } catch (e: Exception) {
            e.printStackTrace()
         }
      }, 250)


      // While paused, the event is handed back to the activity to replay later, and no selection
      // happens now.
      if (slitteActivity.activityPaused) {
         slitteActivity.setOutStandingTappSelectEvent(mEvent)
         return
      }

      val navigationManager = slitteActivity.navigationManager
      // The navigation manager selects the tab with the event's params before TabManager records
      // it.
      navigationManager.selectTapp(result, mEvent.params, mEvent.isUiChoosen)
      TabManager.getINSTANCE().selectTapp(result)
      if (mEvent.params != null) {
         // This check looks at the event params rather than the tab URL. It waits 1000 ms and sets
         // the shortcut flag before opening the scanner.
         if (mEvent.params!!.contains("tappAction=scan_qr")) {
            val finalSlitteActivity1 = slitteActivity
            Handler(Looper.getMainLooper()).postDelayed({
               finalSlitteActivity1.openScannerWithShortcut = true
               finalSlitteActivity1.openSlidingQRScanner()
            }, 1000)
         }
      }
   }


}
