/*
 * Inflates the app's layouts in a Robolectric context that has an AppCompat theme. Every binding
 * in the list is found by reflection from its name and inflated through its static inflate. A
 * wait-cursor binding is checked for its starting state, and widget and notification layouts are
 * applied as RemoteViews.
 */
package com.Renrivo.android.slitte.databinding

import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.RemoteViews
import com.Renrivo.android.slitte.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNotNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment

@RunWith(RobolectricTestRunner::class)
class BindingInflateTest {
    /**
     * The AppCompat theme lets layouts that use AppCompat attributes inflate in this context.
     */
    private val context = ContextThemeWrapper(RuntimeEnvironment.getApplication(), androidx.appcompat.R.style.Theme_AppCompat)
    private val inflater = LayoutInflater.from(context)

    // each binding's bind() throws "Missing required view" when its layout lacks a view it binds
    @Test
    fun everyBindingFindsItsViewsInItsLayout() {
        // The names leave out the Binding suffix. Each one is resolved to a class in this package,
        // so a misspelled name fails with ClassNotFoundException.
        val classes = listOf(
            "ActivityArSceneImageTracking", "ActivityDataPrivacyFrameOne", "ActivityDataPrivacyFrameTwo", "ActivityForcelogin",
            "ActivityPreference", "CustomToast", "ErrorLayoutImageSlider", "LayoutProgressDialog", "NativeDialog",
            "QrscannerActivityMain", "QrscannerErrorNoPermission", "QrscannerSwitchItemLayout", "ToggleSwitchButtonView",
            "UnityPlayerOverlay", "Waitcursor", "Widget1x1CertCircle", "Widget1x1CertSquare", "Widget1x1Greenpass",
            "Widget1x1Scanner", "Widget2x1CertSquare", "Widget3x1Cert", "Widget3x2Cert", "Widget4x2Cert", "WidgetToggleSwitch"
        )
        for (name in classes) {
            val cls = Class.forName("com.Renrivo.android.slitte.databinding.${name}Binding")
            // inflate(LayoutInflater, ViewGroup, boolean) is static, so invoke takes null as its
            // receiver, and passing false leaves the FrameLayout empty.
            val binding = cls.getMethod("inflate", LayoutInflater::class.java, ViewGroup::class.java, Boolean::class.javaPrimitiveType)
                .invoke(null, inflater, FrameLayout(context), false)
            // The name is the assertion message, so a failure shows which binding had no root.
            assertNotNull(name, cls.getMethod("getRoot").invoke(binding))
        }
        // a <merge> layout is inflated into its parent
        val parent = FrameLayout(context)
        // This two-argument inflate always attaches to the parent, and afterwards the parent holds
        // two children.
        ToggleSwitchButtonBinding.inflate(inflater, parent)
        assertEquals(2, parent.childCount)
    }

    @Test
    fun waitCursorStartsHiddenWithItsText() {
        val binding = WaitcursorBinding.inflate(inflater)
        // The root starts out GONE, and its text comes from the wait_cursor_text string resource.
        assertEquals(View.GONE, binding.rlWaitCursor.visibility)
        assertEquals(context.getString(R.string.wait_cursor_text), binding.tvWaitCursor.text.toString())
    }

    // home-screen widgets and notifications show their layouts as RemoteViews, which allow only some view classes
    @Test
    fun widgetAndNotificationLayoutsInflateAsRemoteViews() {
        val layouts = intArrayOf(
            R.layout.widget_1x1_cert_circle, R.layout.widget_1x1_cert_square, R.layout.widget_1x1_greenpass,
            R.layout.widget_1x1_scanner, R.layout.widget_2x1_cert_square, R.layout.widget_3x1_cert, R.layout.widget_3x2_cert,
            R.layout.widget_4x2_cert, R.layout.notification_message, R.layout.notification_group_message,
            R.layout.notification_collapsed_portrait, R.layout.notification_collapsed_landscape,
            R.layout.notification_expanded_portrait, R.layout.notification_expanded_landscape
        )
        for (layout in layouts) {
            // RemoteViews looks up the layout by package name and layout id, and apply inflates it
            // here in the test process, as the list's comment describes.
            val views = RemoteViews(context.packageName, layout)
            // The visibility action is applied together with the layout, so it also runs against
            // the view with id mainLayout.
            views.setViewVisibility(R.id.mainLayout, View.GONE)
            assertNotNull(views.apply(context, FrameLayout(context)))
        }
    }
}
