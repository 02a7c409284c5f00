/*
 * Shows a pay-by-app card holding a QR image and a user name, both taken from intent extras. The
 * card is animated in by scaling up from nothing while it rotates from -90° to 0°. When that ends,
 * the container behind the card gets a background colour. Screen rotation follows SlitteApp's
 * setting and a rotation observer, registered in onCreate and unregistered in onDestroy. The
 * screen finishes as soon as it is paused, so it never stays behind another screen.
 */
package com.Renrivo.android.slitte

import android.app.Activity
import android.database.ContentObserver
import android.graphics.BitmapFactory
import android.graphics.Color
import android.os.Bundle
import android.view.animation.Animation
import android.view.animation.AnimationSet
import android.view.animation.RotateAnimation
import android.view.animation.ScaleAnimation
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import com.Renrivo.android.helpers.registerRotationSensor
import com.Renrivo.android.helpers.unregisterRotationObserver
import com.Renrivo.android.slitte.widgets.FontFitTextView
import com.renrivo.javaLogger.Log

class PayByAppCardActivity : Activity() {

    private var m_rlPayByAppContainer: RelativeLayout? = null
    private var m_rlPayByAppCard: LinearLayout? = null
    private var m_rlPBAIconUserNameContainer: RelativeLayout? = null

    private var m_ivQRCodeWidget: ImageView? = null
    private var m_tvQRCodeUserName: FontFitTextView? = null

    private var rotationObserver: ContentObserver? = null

    /**
     * {@inheritDoc}
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        SlitteApp.setActivityRotation(this)
        // The observer is kept so that onDestroy can unregister the same instance.
        rotationObserver = registerRotationSensor(this)

        super.onCreate(savedInstanceState)

        setContentView(R.layout.activity_paybyappcard)
        m_rlPayByAppCard = findViewById(R.id.rlPayByAppCard) as LinearLayout
        m_ivQRCodeWidget = findViewById(R.id.ivQRCodeWidget) as ImageView
        m_tvQRCodeUserName = findViewById(R.id.tvQRCodeUserName) as FontFitTextView

        m_rlPayByAppContainer = findViewById(R.id.rlPayByAppContainer) as RelativeLayout
        m_rlPBAIconUserNameContainer = findViewById(R.id.rlPBAIconUserNameContainer) as RelativeLayout

        // is_opening can only become true when the intent has no extras and its action matches
        // INTENT_PBA_CREATE, ignoring case.
        var is_opening = false

        val bundle = intent?.extras
        if (bundle != null) {
            if (intent.hasExtra(INTENT_QR_CODE_DATA)) {
                // The whole byte array is decoded into the bitmap shown on the card.
                val data = intent.getByteArrayExtra(INTENT_QR_CODE_DATA)!!
                val qrBitmap = BitmapFactory.decodeByteArray(data, 0, data.size)
                m_ivQRCodeWidget?.setImageBitmap(qrBitmap)
            }
            if (intent.hasExtra(INTENT_USERNAME_DATA)) {
                m_tvQRCodeUserName?.text = intent.getStringExtra(INTENT_USERNAME_DATA)
            }
        } else {

            val intent = intent
            val action = intent?.action

            if (intent != null &&
                    action != null &&
                    action.equals(INTENT_PBA_CREATE, ignoreCase = true)) {
                Log.e(TAG, "Generate QRCodeValue Generator")
                is_opening = true
            }
        }

        var m_animationDuration = 500L

        if (is_opening) {
            // While opening, the entrance animation takes 1 ms instead of 500 ms, so the card
            // appears almost at once.
            m_animationDuration = 1L
        }

        // A 1 ms rotation to -90° held by fillAfter. The set started below begins from the same
        // angle.
        val rotatePBA90degrees = RotateAnimation(0f, -90f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)
        rotatePBA90degrees.fillAfter = true
        rotatePBA90degrees.duration = 1
        m_rlPayByAppCard?.startAnimation(rotatePBA90degrees)

        // Scale and rotation run together for the set's duration, around the card's centre.
        val set = AnimationSet(true)
        set.duration = m_animationDuration
        set.fillAfter = true

        val sa = ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)

        val rotatePBA = RotateAnimation(-90f, 0f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f)

        set.addAnimation(sa)
        set.addAnimation(rotatePBA)

        set.setAnimationListener(object : Animation.AnimationListener {
            override fun onAnimationStart(animation: Animation) {

            }

            override fun onAnimationRepeat(animation: Animation) {

            }

            override fun onAnimationEnd(animation: Animation) {
                // The container background is set only after the card has finished appearing.
                m_rlPayByAppContainer!!.setBackgroundColor(Color.parseColor("#AA000000"))
            }
        })
        m_rlPayByAppCard?.startAnimation(set)
    }

    override fun onDestroy() {
        rotationObserver?.let {
            unregisterRotationObserver(this, it)
        }
        super.onDestroy()

    }

    override fun onResume() {
        super.onResume()
    }

    /**
     * Finishing on pause means the card shows only while it is in the foreground.
     */
    override fun onPause() {
        super.onPause()
        finish()
    }

    companion object {

        private const val TAG = "PayByAppCardActivity"

        /**
         * The action checked in onCreate and the extra keys for the QR bytes and the user name.
         */
        const val INTENT_PBA_CREATE = "INTENT_PBA_CREATE"

        const val INTENT_QR_CODE_DATA = "INTENT_QR_CODE_DATA"
        const val INTENT_USERNAME_DATA = "INTENT_USERNAME_DATA"
    }
}
