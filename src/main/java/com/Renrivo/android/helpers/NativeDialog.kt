package com.Renrivo.android.helpers

import android.app.Activity
import android.app.Dialog
import android.content.Context
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.Icon
import android.graphics.drawable.LayerDrawable
import android.os.Build
import android.os.CountDownTimer
import android.util.TypedValue
import android.view.ContextThemeWrapper
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.LinearLayout

import androidx.core.content.ContextCompat
import androidx.core.view.children

import com.Renrivo.android.colors.ColorManager
import com.Renrivo.android.slitte.R
import com.Renrivo.android.slitte.SlitteActivity
import com.Renrivo.android.slitte.SlitteApp
import com.Renrivo.android.slitte.databinding.NativeDialogBinding
import com.Renrivo.android.slitte.web.WebDialogWrapper
import com.google.android.material.bottomsheet.BottomSheetDialog
import com.renrivo.javaLogger.Log
import com.renrivo.loggerInterface.LogData

import kotlin.math.roundToInt

/**
 * Custom alert dialog class.
 *
 * The dialog is customizable through various methods inside [Builder].
 *
 * @see Builder
 *
 * @param context Can be either Activity or Application Context, however an Activity Context is recommended
 *
 * @property binding containing all views of the dialog, for further customization
 */
class NativeDialog private constructor(
    context: Context,
    private val binding: NativeDialogBinding,
    private val builder: Builder
) : BottomSheetDialog(context) {

    private var isUpdatingProgress = false
    private val progressQueue = ArrayList<Int>()

    /**
     * Sets the progress bar to the given percentage without animation.
     *
     * @param percentage the percentage of the progress bar
     * @param onFinish will be called when the percentage equals the max value of the progress bar
     */
    fun updateProgressBar(percentage: Int, onFinish: (() -> Unit)? = null) {
        binding.progressBar.progress = percentage

        if (percentage == binding.progressBar.max)
            onFinish?.invoke()
    }

    /**
     * Updates the progress bar in an animated way.
     *
     * @param activity the activity that is used to display the progress bar
     * @param percentage the percentage of the progress bar
     * @param onFinish will be called when the progess bar reach its max value
     * @param fromQueue whether the percentage is already queued, so it is not added to the queue again
     */
    fun updateProgressBar(
        activity: Activity,
        percentage: Int,
        onFinish: (() -> Unit)? = null,
        fromQueue: Boolean = false
    ) {
        if (activity.isFinishing || binding.progressBar.visibility != View.VISIBLE)
            return

        activity.runOnUiThread {
            if (!fromQueue)
                progressQueue.add(percentage)

            if (isUpdatingProgress)
                return@runOnUiThread

            isUpdatingProgress = true
            val progress = progressQueue[0]
            progressQueue.removeFirst()

            if (progress <= 0) {
                binding.progressBar.progress = 0
                progressQueue.clear()
            }

            var finalProgress = 0

            val timeInMillis = 10L
            object : CountDownTimer(progress * timeInMillis, timeInMillis) {
                override fun onTick(millisUntilFinished: Long) {
                    finalProgress += 1
                    binding.progressBar.incrementProgressBy(1)
                }

                override fun onFinish() {
                    isUpdatingProgress = false
                    val toAdd = progress - finalProgress
                    if (toAdd > 0)
                        binding.progressBar.incrementProgressBy(toAdd)

                    if (binding.progressBar.progress >= binding.progressBar.max) {
                        onFinish?.invoke()
                    } else {
                        if (progressQueue.size >= 1) {
                            updateProgressBar(activity, progressQueue[0], onFinish, true)
                        }
                    }
                }
            }.start()
        }
    }

    /**
     * Shows the dialog.
     *
     */
    override fun show() {
        // If a WebDialog is already shown. Close it before the new one is opened.
        WebDialogWrapper.instance?.dismissIfWebDialogShown(null, false)

        // Only one dialog can be open at any time
        if (visibleDialog != null) {
            visibleDialog?.dismiss()
        }

        val baseContext = (context as? ContextThemeWrapper)?.baseContext
        when (baseContext) {
            is Activity -> {
                if (baseContext.isFinishing || baseContext.isDestroyed) {
                    Log.w(
                        TAG,
                        "NativeDialoge activity is finishing",
                        LogData().add("activity", baseContext.localClassName)
                    )
                    return
                }
            }
        }

        super.show()

        visibleDialog = this
    }

    /**
     * Dismiss the dialog.
     *
     */
    override fun dismiss() {
        super.dismiss()

        visibleDialog = null
    }

    override fun onDetachedFromWindow() {
        super.onDetachedFromWindow()

        if (visibleDialog === this)
            visibleDialog = null
    }

    class Builder(val context: Context) {
        private val binding = NativeDialogBinding.inflate(LayoutInflater.from(context))
        private var dialog = NativeDialog(context, binding, this)
        private var isCancelable = true
        private var dismissListener: (() -> Unit)? = null
        private val displayHelper = DisplayHelper(context)

        private var wasCanceled = false

        /**
         * Builder method that sets the title of the dialog.
         * This method must be called when [setMessage] is not called before.
         * @see [setMessage]
         *
         * @param title the title of this dialog
         *
         * @return this builder object
         */
        fun setTitle(title: String): Builder {
            binding.tvNativeDialogTitle.text = title
            binding.tvNativeDialogTitle.visibility = View.VISIBLE

            return this
        }


        /**
         * Builder method that sets the message of the dialog.
         * This method must be called if [setTitle] has not been called before.
         * @see [setTitle]
         *
         * @param message the message of this dialog
         *
         * @return this builder object
         */
        fun setMessage(message: String): Builder {
            binding.tvNativeDialogText.text = message
            binding.tvNativeDialogText.visibility = View.VISIBLE

            return this
        }

        /**
         * Builder method to set an icon that is displayed in the top left corner of the dialog.
         *
         * @param icon can be a drawable resource identifier returned from [R.drawable]
         *
         * @return this builder object
         */
        fun setIcon(icon: Int): Builder {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                binding.ivNativeDialogIcon.setImageIcon(Icon.createWithResource(context, icon))
            } else {
                binding.ivNativeDialogIcon.setImageResource(icon)
            }
            binding.ivNativeDialogIcon.visibility = View.VISIBLE

            return this
        }

        /**
         * Builder method to set an action that is triggered when the alert dialog is dismissed.
         *
         * @param listener is called after the alert dialog has been dismissed
         *
         * @return this builder object
         */
        fun setDismissListener(listener: () -> Unit): Builder {
            dismissListener = listener

            return this
        }

        /**
         * Builder method that displays a progress bar at the top of the dialog.
         *
         * @return this builder object
         */
        fun showProgressBar(): Builder {
            val buttonColor = ContextCompat.getColor(context, R.color.nativeDialog_dark_buttonBackground)
            val hexString = Integer.toHexString(buttonColor)
            val progressBarBackgroundColor = Color.parseColor("#26${hexString.substring(2)}")
            val progressBar = binding.progressBar
            progressBar.progressTintList = ColorStateList.valueOf(buttonColor)
            progressBar.progressBackgroundTintList = ColorStateList.valueOf(progressBarBackgroundColor)
            progressBar.visibility = View.VISIBLE

            return this
        }

        /**
         * Builder method that can be used to add a button to the dialog.
         * All buttons are aligned next to each other in a horizontal manner.
         *
         * @param buttonText the text that is displayed on the button
         * @param onClick is called with the dialog when the button is clicked
         *
         * @return this builder object
         */
        fun addButton(
            buttonText: String,
            onClick: ((dialog: NativeDialog) -> Unit)? = null
        ): Builder {
            val button = Button(context)
            val params = LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            params.setMargins(
                button.context.resources.getDimension(R.dimen.nativeDialog_button_marginLeftRight).roundToInt(),
                button.context.resources.getDimension(R.dimen.nativeDialog_button_marginTopBottom).roundToInt(),
                button.context.resources.getDimension(R.dimen.nativeDialog_button_marginLeftRight).roundToInt(),
                button.context.resources.getDimension(R.dimen.nativeDialog_button_marginTopBottom).roundToInt()
            )
            button.layoutParams = params
            button.setPadding(
                button.context.resources.getDimension(R.dimen.nativeDialog_button_paddingLeftRight)
                    .roundToInt(),
                button.context.resources.getDimension(R.dimen.nativeDialog_button_paddingTopBottom)
                    .roundToInt(),
                button.context.resources.getDimension(R.dimen.nativeDialog_button_paddingLeftRight)
                    .roundToInt(),
                button.context.resources.getDimension(R.dimen.nativeDialog_button_paddingTopBottom)
                    .roundToInt()
            )
            button.setTextSize(
                TypedValue.COMPLEX_UNIT_PX,
                button.context.resources.getDimension(R.dimen.nativeDialog_textSize_button)
            )
            button.text = buttonText
            button.isAllCaps = false
            button.elevation = button.context.resources.getDimension(R.dimen.nativeDialog_button_shadowSize)
            button.minWidth = button.context.resources.getDimension(R.dimen.nativeDialog_button_minWidth).roundToInt()
            button.minHeight = button.context.resources.getDimension(R.dimen.nativeDialog_button_minHeight).roundToInt()
            button.setOnClickListener {
                onClick?.invoke(dialog)

                return@setOnClickListener
            }

            binding.rlButtons.visibility = View.VISIBLE
            binding.rlCenteredButtons.addView(button)

            return this
        }

        /**
         * Sometimes it may be necessary to manually execute the ColorRecode logic for visual elements,
         * e.g. when a context other than the Activity context is used to display the NativeDialog
         */
        fun forceViewRecolor() {
            binding.llNativeDialog.setBackgroundColor(
                if (isDarkMode()) ContextCompat.getColor(context, R.color.nativeDialog_dark_background) else Color.WHITE
            )

            binding.tvNativeDialogTitle.setTextColor(
                if (isDarkMode()) ContextCompat.getColor(context, R.color.nativeDialog_dark_title) else ContextCompat.getColor(context, R.color.nativeDialog_light_title)
            )

            binding.tvNativeDialogText.setTextColor(
                if (isDarkMode()) ContextCompat.getColor(context, R.color.nativeDialog_dark_message) else ContextCompat.getColor(context, R.color.nativeDialog_light_message)
            )

            for (child in binding.rlCenteredButtons.children) {
                if (child !is Button)
                    continue

                child.background =
                    if (isDarkMode()) ContextCompat.getDrawable(context, R.drawable.native_dialog_button_bg_dark_mode)
                    else ContextCompat.getDrawable(context, R.drawable.native_dialog_button_bg)

                child.setTextColor(ContextCompat.getColor(context, R.color.nativeDialog_buttonText))
            }

            setNavigationBarColor(dialog)
        }

        fun build(): NativeDialog {
            dialog.apply {
                setOnCancelListener {
                    wasCanceled = true
                }
                setOnDismissListener {
                    /*
                     * Cancel listener is only called when dismiss is called with cancel is allowed.
                     * DismissListener is called in any case -> need to check if cancelListener has been called before.
                     */
                    if (wasCanceled)
                        dismissListener?.invoke()

                    wasCanceled = false
                }
                setCanceledOnTouchOutside(isCancelable)

                forceViewRecolor()

                setContentView(binding.root)

                return dialog
            }
        }

        private fun setNavigationBarColor(dialog: Dialog) {
            // Only change navigation bar on API 27 and above
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.O_MR1) {
                return
            }

            val window = dialog.window
            val (_, navigationBarHeight) = displayHelper.dimensions

            // Draws a bar in the dialog's background color behind the android navigation bar
            val bars = arrayOf(
                GradientDrawable(),
                GradientDrawable().apply {
                    shape = GradientDrawable.RECTANGLE
                    setColor(
                        if (isDarkMode()) ContextCompat.getColor(context, R.color.nativeDialog_dark_background) else Color.WHITE
                    )
                }
            )

            val layerDrawable = LayerDrawable(bars).apply { setLayerInsetTop(1, navigationBarHeight) }
            window?.setBackgroundDrawable(layerDrawable)

            // Lets the layout extend behind the navigation bar
            window?.decorView?.systemUiVisibility = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
        }
    }

    companion object {
        private const val TAG = "NativeDialog"

        private fun isDarkMode(): Boolean {
            when {
                SlitteApp.isChaynsApp -> {
                    val context: Context? = SlitteActivity.instance

                    if (SlitteApp.isDarkModeOn(context)) {
                        return true
                    }
                    if (SlitteActivity.instance?.locationColorMode == ColorManager.MODE.DARK) {
                        return true
                    }
                }
                !SlitteApp.isChaynsApp -> {
                    if (ColorManager.getINSTANCE()?.mode == ColorManager.MODE.DARK)
                        return true
                }
            }

            return false
        }

        private var visibleDialog: NativeDialog? = null

        fun isDialogOpen() = visibleDialog != null

        /**
         * @see Builder.forceViewRecolor
         */
        fun forceViewRecolor() {
            visibleDialog?.builder?.forceViewRecolor()
        }

        /**
         * Dismisses the visible NativeDialog.
         */
        fun dismiss() {
            visibleDialog?.dismiss()
        }
    }
}
