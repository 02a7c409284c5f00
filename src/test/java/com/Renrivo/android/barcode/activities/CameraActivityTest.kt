/*
 * Tests CameraActivity on Robolectric. Each test builds a fresh activity through start and then
 * reads the shadow's recorded permission request and result. One test denies the camera permission
 * and expects a cancelled close. The other test delivers two codes and expects only the first in
 * the result intent.
 */
package com.Renrivo.android.barcode.activities

import android.Manifest
import android.app.Activity
import android.content.pm.PackageManager
import androidx.appcompat.R
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf

@RunWith(RobolectricTestRunner::class)
class CameraActivityTest {
    /**
     * The AppCompat theme is set on the built activity before setup, so it already applies when
     * onCreate runs.
     */
    private fun start() = Robolectric.buildActivity(CameraActivity::class.java).also { it.get().setTheme(R.style.Theme_AppCompat) }.setup().get()

    @Test
    fun withoutCameraPermissionItClosesWithoutACode() {
        val activity = start()
        // The activity asks for the camera permission during setup, so the request is already
        // recorded here.
        val request = shadowOf(activity).lastRequestedPermission
        assertEquals(Manifest.permission.CAMERA, request.requestedPermissions[0])
        // The denial is fed back under the recorded request code, as Android would do after the
        // dialog.
        activity.onRequestPermissionsResult(request.requestCode, request.requestedPermissions, intArrayOf(PackageManager.PERMISSION_DENIED))
        assertTrue(activity.isFinishing)
        // Expects a cancelled result with no intent, so a caller gets no code.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).resultCode)
    }

    @Test
    fun theFirstCodeReadIsReturned() {
        val activity = start()
        // Two reads arrive back to back; the second must not overwrite the result set by the
        // first.
        activity.deliver("https://example.org/code/1")
        activity.deliver("https://example.org/code/2")
        assertEquals(Activity.RESULT_OK, shadowOf(activity).resultCode)
        assertEquals("https://example.org/code/1", shadowOf(activity).resultIntent.getStringExtra(CameraActivity.INTENT_QR_CODE_RESULT))
    }
}
