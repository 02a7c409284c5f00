/*
 * Starts the whole app and sends page calls for screens, dialogs, tapp selection, the back button
 * and permissions through app.call. It then checks what Android was asked to do: the activity
 * started with its extras, the permission request, the dialog shown, or the script the page got
 * back. Dialog tests press or read the latest dialog through ShadowDialog. The error test
 * registers a listener first and checks that the failing call opens nothing.
 */
package com.Renrivo.android.slitte.web

import android.Manifest
import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.content.DialogInterface
import com.Renrivo.android.chayns.calls.action.base.ChaynsAction
import com.Renrivo.android.chayns.calls.data.Intercom
import com.Renrivo.android.slitte.AppStart
import com.Renrivo.android.slitte.AppTestRunner
import com.Renrivo.android.slitte.BarcodeActivity
import com.Renrivo.android.slitte.IntercomThreadActivity
import com.Renrivo.android.slitte.SlitteApp
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import java.util.Calendar

/** A tab's page calls the UI, UI action, dialog and QR code functions of the app through its bridge. */
@RunWith(AppTestRunner::class)
@Config(application = SlitteApp::class, qualifiers = "w411dp-h891dp")
class PageCallsUiTest {

    @get:Rule
    val app = AppStart()

    @Test
    fun aPageOpensACommunicationViewWithItsValues() {
        val activity = app.startApp()
        app.call(activity, ChaynsAction.OPEN_COMMUNICATION_VIEW,
            """{"viewId":"thread-7","url":"https://chat.example/7","header":{"backButtonAction":"close"}}""")
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(IntercomThreadActivity::class.java.name, intent.component?.className)
        val bundle = intent.getBundleExtra(IntercomThreadActivity.INTERCOM_BUNDLE)!!
        assertEquals("thread-7", bundle.getString(IntercomThreadActivity.VIEW_ID))
        assertEquals("https://chat.example/7", bundle.getString(IntercomThreadActivity.VIEW_URL))
        assertEquals("close", bundle.getParcelable<Intercom.IntercomHeader>("INTERCOM_HEADER")!!.backButtonAction)
    }

    /** The BLE group holds the location: with only what Android grants at install, the app asks for the rest. */
    @Test
    fun aPageAskingForTheBleGroupIsAskedForTheLocation() {
        val activity = app.startApp()
        shadowOf(activity.application).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.BLUETOOTH, Manifest.permission.BLUETOOTH_ADMIN)
        // Permission 10 asks for the BLE group. With only install-time permissions granted, the
        // app requests ACCESS_FINE_LOCATION, and the page is not answered while that request is
        // open. toString() keeps a null answer checkable.
        val js = app.call(activity, ChaynsAction.REQUEST_PERMISSION, """{"permission":10,"callback":"window.ble"}""")
        assertTrue(shadowOf(activity).lastRequestedPermission!!.requestedPermissions.contains(Manifest.permission.ACCESS_FINE_LOCATION))
        assertFalse(js.toString(), js.toString().startsWith("if (window.ble != undefined)"))
    }

    @Test
    fun aPageSelectsATappByItsShowName() {
        val activity = app.startApp()
        app.call(activity, ChaynsAction.SELECT_TAPP, """{"showName":"Calendar"}""")
        // The id asserted is the one the started app's data gives the tapp shown as Calendar.
        assertEquals(251441, activity.lastSelectedTappId)
    }

    @Test
    fun aPageThatListensToTheBackButtonGetsItInsteadOfTheScreen() {
        val activity = app.startApp()
        // The tapp before back is pressed, to check that back leaves it unchanged.
        val tappId = activity.lastSelectedTappId
        app.call(activity, ChaynsAction.BACK_BUTTON_LISTENER, """{"enabled":true,"callback":"window.back"}""")
        activity.onBackPressed()
        app.idle()
        // While the listener is on, back goes to the page's callback; the tapp stays and the
        // activity does not finish.
        assertTrue(shadowOf(app.page(activity)).lastEvaluatedJavascript.startsWith("if (window.back != undefined) { window.back("))
        assertEquals(tappId, activity.lastSelectedTappId)
        assertTrue(!activity.isFinishing)
    }

    @Test
    fun aPagesDateDialogAnswersThePickedDate() {
        val activity = app.startApp()
        // millis 1700000000000 is in ms. Pressing the positive button keeps the preset date, and
        // the answer gives 1700000000, the same moment in seconds.
        app.call(activity, ChaynsAction.SHOW_DATE_TIME_DIALOG, """{"callback":"window.date","millis":1700000000000,"title":"Day"}""")
        (ShadowDialog.getLatestDialog() as DatePickerDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        app.idle()
        val js = shadowOf(app.page(activity)).lastEvaluatedJavascript
        assertTrue(js, js.startsWith("if (window.date != undefined) { window.date({\"retVal\":1700000000});"))
    }

    @Test
    fun aPagesTimeDialogOpensAtItsTimeInItsHourFormat() {
        val activity = app.startApp()
        // type 1 asks for the time dialog, and use24hoursFormat false gives a 12-hour view.
        app.call(activity, ChaynsAction.SHOW_DATE_TIME_DIALOG, """{"callback":"window.time","type":1,"millis":1700000000000,"use24hoursFormat":false}""")
        val dialog = shadowOf(ShadowDialog.getLatestDialog() as TimePickerDialog)
        assertFalse(dialog.is24HourView)
        // The expected hour is computed in the default time zone, so the check does not depend on
        // where the test runs.
        assertEquals(Calendar.getInstance().apply { timeInMillis = 1700000000000 }.get(Calendar.HOUR_OF_DAY), dialog.hourOfDay)
    }

    @Test
    fun aPageShowsAQRCodeOfItsContent() {
        val activity = app.startApp()
        // The content goes unchanged into the barcode screen's intent as its QR data.
        app.call(activity, ChaynsAction.SHOW_QR_CODE, """{"content":"https://site.example/ticket/42"}""")
        val intent = shadowOf(activity).nextStartedActivity
        assertEquals(BarcodeActivity::class.java.name, intent.component?.className)
        assertEquals("https://site.example/ticket/42", intent.getStringExtra(BarcodeActivity.INTENT_QR_CODE_DATA))
    }

    @Test
    fun aCallWithoutItsRequiredFieldReachesThePagesErrorListener() {
        val activity = app.startApp()
        app.call(activity, ChaynsAction.REGISTER_ERROR_LISTENER, """{"callback":"window.onError"}""")
        // SHOW_VIDEO with an empty value lacks its required field. The error carries its ordinal
        // and errorCode 3, and no activity starts.
        val js = app.call(activity, ChaynsAction.SHOW_VIDEO, "{}")!!
        assertTrue(js, js.startsWith("if (window.onError != undefined)") &&
            js.contains(""""action":${ChaynsAction.SHOW_VIDEO.ordinal},"errorCode":3"""))
        assertNull(shadowOf(activity).nextStartedActivity)
    }
}
