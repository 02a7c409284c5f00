/*
 * Covers the main screen's sliding QR scanner. A widget tap routed through the splash screen
 * expands the panel with the scanner inside it, and a code read there goes either to the codes
 * view or to the page whose QR_SCAN opened the panel. tapScannerWidget starts the app, builds the
 * splash screen with the widget's extra and hands the intent the splash screen starts to the
 * running main screen as a new intent. Codes are fed straight to onCodeRead, and the answer is
 * read from the last JavaScript the target web view evaluated.
 */
package com.Renrivo.android.slitte

import android.Manifest
import android.content.Intent
import com.Renrivo.android.chayns.calls.action.base.ChaynsAction
import androidx.test.platform.app.InstrumentationRegistry
import com.Renrivo.android.slitte.qrscanner.SlidePanel.SlidingUpPanelLayout.PanelState
import com.Renrivo.android.slitte.widgets.appwidget.GreenPassWidgetBaseProvider
import org.junit.Assert.assertEquals
import org.junit.Assert.assertSame
import org.junit.Assert.assertTrue
import org.junit.Rule
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config

/** The main screen's sliding QR scanner, opened by the QR-scanner widget, and the codes view that resolves what it reads. */
@RunWith(AppTestRunner::class)
@Config(application = SlitteApp::class, qualifiers = "w411dp-h891dp")
class QrScannerPanelTest {

    @get:Rule
    val app = AppStart()

    /** The running app; the user taps the QR-scanner widget (its intent to the splash screen, which hands it on). */
    private fun tapScannerWidget(): SlitteActivity {
        val application = RuntimeEnvironment.getApplication()
        // The camera permission is granted before the app starts.
        shadowOf(application).grantPermissions(Manifest.permission.CAMERA)
        val main = app.startApp()
        val widget = Intent(application, SlitteSplashScreenActivity::class.java).putExtra(GreenPassWidgetBaseProvider.SCANNER_WIDGET_REQUEST_CODE, 1)
        val splash = Robolectric.buildActivity(SlitteSplashScreenActivity::class.java, widget).setup().get()
        app.idle()
        // The intent the splash screen started goes to the running main screen through onNewIntent
        // instead of starting a second main screen.
        InstrumentationRegistry.getInstrumentation().callActivityOnNewIntent(main, shadowOf(splash).nextStartedActivity)
        app.idle()
        return main
    }

    @Test
    fun theScannerWidgetOpensThePanelWithItsScanner() {
        val panel = tapScannerWidget().slidingQRScannerLayout!!
        assertEquals(PanelState.EXPANDED, panel.panelState)
        // The scanner dialog must sit directly inside the panel's view.
        assertSame(panel.panel, panel.qrScannerDialog!!.parent)
    }

    @Test
    fun aCodeReadInThePanelReachesTheCodesView() {
        val main = tapScannerWidget()
        // The code is handed in as if the scanner had read it; after idling, the codes view must
        // pass it to qrCodeScannerChaynsCallback, and the panel must be collapsed.
        main.slidingQRScannerLayout!!.qrScannerDialog!!.onCodeRead("https://chayns.cc/A1B2")
        app.idle()
        val js = shadowOf(main.chaynsCodesWebView).lastEvaluatedJavascript
        assertTrue(js, js.contains("qrCodeScannerChaynsCallback({\"retVal\":{\"qrCode\":\"https://chayns.cc/A1B2\""))
        assertEquals(PanelState.COLLAPSED, main.slidingQRScannerLayout!!.panelState)
    }

    @Test
    fun aCodeReadInThePanelReachesThePageThatAskedForIt() {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA)
        val main = app.startApp()
        // Since the sliding scanner is not turned off here, the page's QR_SCAN expands the panel
        // instead of opening a camera screen.
        app.call(main, ChaynsAction.QR_SCAN, """{"callback":"window.qr"}""")
        assertEquals(PanelState.EXPANDED, main.slidingQRScannerLayout!!.panelState)
        main.slidingQRScannerLayout!!.qrScannerDialog!!.onCodeRead("https://example.org/code/9")
        app.idle()
        val js = shadowOf(app.page(main)).lastEvaluatedJavascript
        // This scan was the page's, so the code must reach the page's window.qr, guarded by a
        // check that window.qr is defined.
        assertTrue(js, js.startsWith("if (window.qr != undefined) { window.qr(") && js.contains("https://example.org/code/9"))
    }
}
