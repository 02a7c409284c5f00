/*
 * Shows an in-app toast inside an activity's content view. The toast has a colored rounded
 * background, an optional icon, an optional close button and an optional link. It closes in one of
 * three ways: a horizontal duration bar, a circular countdown with seconds, or a plain countdown.
 * A setup call inflates the layout once, stores the options in fields, and applies colors, text,
 * click handlers, link placement and animators; it then posts the reveal after a short delay, and
 * the reveal starts the animator or countdown whose end hides the toast and fires the close
 * callback. Views are looked up lazily and cached in fields by whichever setter first needs them,
 * and view changes are pushed through runOnUiThread. The companion keeps one instance per activity
 * and routes color refresh, pause, resume and teardown to it.
 */
package com.Renrivo.android.slitte.widgets

import android.animation.Animator
import android.animation.AnimatorListenerAdapter
import android.animation.ValueAnimator
import android.app.Activity
import android.content.res.ColorStateList
import android.graphics.Color
import android.graphics.Typeface
import android.graphics.drawable.Drawable
import android.graphics.drawable.GradientDrawable
import android.graphics.drawable.LayerDrawable
import android.os.CountDownTimer
import android.os.Handler
import android.os.Looper
import android.text.Spannable
import android.text.SpannableStringBuilder
import android.text.style.TypefaceSpan
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.core.view.OneShotPreDrawListener

import com.Renrivo.android.chayns.calls.action.general.ShowToast
import com.Renrivo.android.colors.ColorManager
import com.Renrivo.android.icons.iconify.FAIcon
import com.Renrivo.android.icons.iconify.FAIconManager
import com.Renrivo.android.icons.iconify.Iconify
import com.Renrivo.android.slitte.R
import com.Renrivo.android.slitte.SlitteActivity
import com.Renrivo.android.slitte.SlitteApp
import com.Renrivo.android.slitte.typeface.CustomTypefaceSpan
import com.Renrivo.android.slitte.utils.callbacks.ICallback

/**
 * Holds one reusable toast view per activity; each new setup reconfigures the same inflated view
 * rather than creating another.
 */
class CustomToast(private val activity: Activity) {
  /**
   * The inflated root, null until the first setCustomToast call; every lazy findViewById below
   * goes through it, so those views stay null until then.
   */
  private var customToast: View? = null
  private var containerView: ConstraintLayout? = null
  private var textView: TextView? = null
  private var fakeTextView: TextView? = null
  private var linkView: TextView? = null
  private var cancelView: ImageView? = null
  private var iconView: ImageView? = null
  private var timerProgressTextView: TextView? = null
  private var durationProgressView: ProgressBar? = null
  private var timerProgressView: ProgressBar? = null
  private var showDurationBar: Boolean = false
  private var showDurationTimer: Boolean = false
  private var showCloseIcon: Boolean = false
  /**
   * Set from the show argument of setCustomToast; setToastColor skips unforced calls while it is
   * false.
   */
  private var showToast: Boolean = false
  /**
   * True only between the delayed reveal and the next hide; it gates pause, resume and the
   * companion's color refresh.
   */
  private var isToastVisible: Boolean = false
  private var permanent: Boolean = false
  private var duration: Long = DURATION_DEFAULT
  /**
   * Milliseconds left at the last countdown tick, so a resumed countdown restarts with the
   * remainder; it is reset to 0 on each reveal.
   */
  private var countdownProgress: Long = 0L
  private var isPaused = false
  private var progressAnimator: ValueAnimator? = null
  private var progressTimerAnimator: ValueAnimator? = null
  private var countDownTimer: CountDownTimer? = null
  private var closeCallback: ICallback? = null
  private var linkCallback: ICallback? = null
  /**
   * Built by setCallbacks and posted when the countdown finishes.
   */
  private var closeRunnable: Runnable? = null
  private val showHandler = Handler(Looper.getMainLooper())
  private var colorType: ShowToast.ToastTypes = ShowToast.ToastTypes.NEUTRAL
  private var icon: String? = null
  /**
   * Dark-mode state the colors were last applied for; starting as null makes the first
   * setToastColor call differ from either Boolean and apply colors.
   */
  private var isToastDarkMode: Boolean? = null

  //we need these values to check, if a link should be shown underneath a toast
  internal var lineCount: Int = -1
  /**
   * -1 means not measured yet, and both counts must be measured before setLinkText places the
   * link. lineCount is for the text alone; lineCountFake is for the text plus the link in the
   * hidden measuring view.
   */
  internal var lineCountFake: Int = -1

  /**
   * function to set a custom Toast
   *
   * @param title                text for bold title
   * @param description          optional description text
   * @param linkText             text for the optional link
   * @param icon                 optional icon
   * @param type                 ToastType for color
   * @param showDurationBar      shows the duration bar
   * @param showDurationTimer    shows the timer
   * @param showCloseIcon        to display the close icon
   * @param permanent            if the toast is not closing to time but shown permanently
   * @param show                 if the toast should be hiding or shown
   * @param duration             duration where the toast should be shown
   * @param callback             optional callback when the link is pressed
   * @param onCloseCallback      if the toast is finishing to close
   */
  fun setCustomToast(
    title: String?,
    description: String?,
    linkText: String?,
    icon: String?,
    type: ShowToast.ToastTypes = ShowToast.ToastTypes.NEUTRAL,
    showDurationBar: Boolean = false,
    showDurationTimer: Boolean = false,
    showCloseIcon: Boolean = false,
    permanent: Boolean = false,
    show: Boolean = true,
    duration: Long = DURATION_DEFAULT,
    callback: ICallback?,
    onCloseCallback: ICallback?
  ) {

    // The layout is inflated once per instance and attached to the activity's content view; if the
    // content view is missing, the call returns silently and nothing is shown.
    if (customToast == null) {
      val parent = activity.findViewById<ViewGroup>(android.R.id.content) ?: return
      customToast = activity.layoutInflater.inflate(R.layout.custom_toast, null, false) ?: return
      activity.runOnUiThread {
        parent.addView(customToast)
      }
    }

    //when the toast is hidden, we don't need to set anything else
    if (!show) {
      closeImmediately()
      closeCallback = null
      return
    }

    //close a toast that is already visible
    if (isToastVisible) {
      // Cancels the current toast's timers and animators and fires its close callback before the
      // fields are overwritten, so the old callback is neither lost nor called for the new toast.
      closeImmediately()
    }

    this.showCloseIcon = showCloseIcon
    this.showDurationBar = showDurationBar
    this.showDurationTimer = showDurationTimer
    this.duration = duration
    this.showToast = show
    this.permanent = permanent
    this.icon = icon
    this.colorType = type
    this.closeCallback = onCloseCallback
    this.linkCallback = callback

    //all elements are set up before the toast is shown
    setToastColor(true)
    // Resets both line counts to -1, so the following setLinkText call returns early; the link is
    // placed later by the pre-draw listeners once the texts are measured.
    setDescription(title, description, linkText)
    setCallbacks()
    setLinkText(linkText)
    // Builds the animators and the countdown but does not start them; showToast starts them after
    // the delay.
    setTimer()

    //we delay the toast to show, so the user can see all set changes
    showHandler.postDelayed({
      showToast(true)
    }, 200)
  }

  /**
   * Shortcut for a toast with the circular seconds timer and no duration bar, icon or permanent
   * mode; all other options pass through to setCustomToast.
   */
  fun setQRTimer(
    title: String?,
    description: String?,
    linkText: String?,
    type: ShowToast.ToastTypes = ShowToast.ToastTypes.NEUTRAL,
    showCloseIcon: Boolean = false,
    show: Boolean = true,
    duration: Long = DURATION_DEFAULT,
    callback: ICallback? = null,
    onCloseCallback: ICallback? = null
  ) {
    setCustomToast(
      title = title,
      description = description,
      linkText = linkText,
      icon = null,
      type = type,
      showDurationBar = false,
      showDurationTimer = true,
      showCloseIcon = showCloseIcon,
      permanent = false,
      show = show,
      duration = duration,
      callback = callback,
      onCloseCallback = onCloseCallback
    )
  }

  /**
   * Runs on the UI thread. A reveal resets progress and the paused state, then starts either the
   * duration bar animator or the timer animator plus the countdown; a hide only makes the view
   * invisible and clears isToastVisible, leaving the animators to the caller.
   */
  private fun showToast(show: Boolean) {
    customToast?.let { toast ->
      activity.runOnUiThread {
        if (show) {
          //on showing the toast, reset the progress
          countdownProgress = 0
          durationProgressView?.progress = 0
          timerProgressView?.progress = 0
        }
        toast.visibility = if (show) {
          isPaused = false
          isToastVisible = true
          View.VISIBLE
        } else {
          isToastVisible = false
          // INVISIBLE keeps the toast's layout space reserved, unlike GONE.
          View.INVISIBLE
        }
        if (show) {
          if (showDurationBar) {
            progressAnimator?.start()
          } else {
            progressTimerAnimator?.start()
            countDownTimer?.start()
          }
        }
      }
    }
  }

  /**
   * function to set a new color of a toast and its elements
   *
   * @param force if the color should be set forcefully, even if no toast is shown
   */
  fun setToastColor(force: Boolean = false) {
    // Unforced calls, such as those from setNewColor, repaint only when dark mode has flipped
    // since the last application; forced calls always repaint.
    if (!showToast && !force) return

    //TODO: what if the text is set with a background image (lighter or darker)
    var toastBackground: Int = ContextCompat.getColor(activity, R.color.neutral_102)
    var toastStroke: Int = ContextCompat.getColor(activity, R.color.neutral_109)
    var toastLine: Int = ContextCompat.getColor(activity, R.color.neutral_109)

    //check, if the toast has to be darkMode on. Conditions for darkMode:
    //-app in DARKMODE
    //-system dark mode set
    val isDarkMode =
      SlitteActivity.instance?.locationColorMode == ColorManager.MODE.DARK || SlitteApp.isDarkModeOn(
        activity
      )


    if (isToastDarkMode != isDarkMode) {
      isToastDarkMode = isDarkMode
    } else if (!force) return

    val textColor = if (isDarkMode) {
      Color.WHITE
    } else {
      Color.BLACK
    }

    // Each type picks a background, a stroke and a line color; in dark mode the line color is
    // always white, and it is used for the icons, link, progress and timer text.
    when (colorType) {
      ShowToast.ToastTypes.NEUTRAL -> {
        if (isDarkMode) {
          //dark mode
          toastBackground = ContextCompat.getColor(activity, R.color.neutral_1)
          toastStroke = ContextCompat.getColor(activity, R.color.neutral_2)
          toastLine = Color.WHITE
        } else {
          //light mode
          toastBackground = ContextCompat.getColor(activity, R.color.neutral_102)
          toastStroke = ContextCompat.getColor(activity, R.color.neutral_109)
          toastLine = ContextCompat.getColor(activity, R.color.neutral_109)
        }
      }

      ShowToast.ToastTypes.SUCCESS -> {
        if (isDarkMode) {
          //dark mode
          toastBackground = ContextCompat.getColor(activity, R.color.green_1)
          toastStroke = ContextCompat.getColor(activity, R.color.green_2)
          toastLine = Color.WHITE
        } else {
          //light mode
          toastBackground = ContextCompat.getColor(activity, R.color.green_4)
          toastStroke = ContextCompat.getColor(activity, R.color.green_1)
          toastLine = ContextCompat.getColor(activity, R.color.green_1)
        }
      }

      ShowToast.ToastTypes.WARNING -> {
        if (isDarkMode) {
          //dark mode
          toastBackground = ContextCompat.getColor(activity, R.color.yellow_1)
          toastStroke = ContextCompat.getColor(activity, R.color.yellow_2)
          toastLine = Color.WHITE
        } else {
          //light mode
          toastBackground = ContextCompat.getColor(activity, R.color.yellow_4)
          toastStroke = ContextCompat.getColor(activity, R.color.yellow_1)
          toastLine = ContextCompat.getColor(activity, R.color.yellow_1)
        }
      }

      ShowToast.ToastTypes.ERROR -> {
        if (isDarkMode) {
          //dark mode
          toastBackground = ContextCompat.getColor(activity, R.color.red_1)
          toastStroke = ContextCompat.getColor(activity, R.color.red_2)
          toastLine = Color.WHITE
        } else {
          //light mode
          toastBackground = ContextCompat.getColor(activity, R.color.red_4)
          toastStroke = ContextCompat.getColor(activity, R.color.red_1)
          toastLine = ContextCompat.getColor(activity, R.color.red_1)
        }
      }
    }

    // Each setter also caches its view and sets its visibility from the current show flags, so
    // this one block configures both the colors and which parts are visible.
    setToastBackgroundDrawable(toastBackground, toastStroke)
    setCancelIcon(toastLine)
    setIcon(toastLine)
    setLinkColor(toastLine)
    setDurationProgressColor(toastLine)
    setProgressTimerTextColor(toastLine)
    setProgressTimerColor(toastLine)
    setDescriptionTextColor(textColor)
  }

  private fun setDescriptionTextColor(textColor: Int) {
    if (textView == null) {
      textView = customToast?.findViewById(R.id.toast_text)
    }

    textView?.let {
      activity.runOnUiThread {
        it.setTextColor(textColor)
      }
    }
  }

  /**
   * Builds the visible text and a second text with the link appended for the hidden measuring
   * view. It then records both line counts after layout so setLinkText can decide whether the link
   * fits on the last text line.
   */
  private fun setDescription(title: String?, description: String?, linkText: String?) {
    lineCount = -1
    lineCountFake = -1

    if (textView == null) {
      textView = customToast?.findViewById(R.id.toast_text)
    }

    if (fakeTextView == null) {
      fakeTextView = customToast?.findViewById(R.id.toast_text_fake)
    }

    textView?.let { textView ->
      val text = "${title ?: ""}${if (title != null) " " else ""}${description ?: ""}"
      val textSpan = SpannableStringBuilder(text)
      //to check if a link should be shown inline, we count the lines of the text together with the link
      //if it needs no more lines than the text alone, the link is moved up next to the text
      val textWithLink = "${title ?: ""}${if (title == null) "" else " "}${description ?: ""} ${linkText ?: ""}"
      val textWithLinkSpan = SpannableStringBuilder(textWithLink)
      title?.let {
        //the title is always bold
        val boldFont: Typeface = Typeface.DEFAULT_BOLD
        // Bold covers index 0 up to the title length, for example 0 to 5 for "Saved", and the
        // sans-serif span covers the rest.
        textSpan.setSpan(CustomTypefaceSpan("", boldFont), 0, title.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        textWithLinkSpan.setSpan(CustomTypefaceSpan("", boldFont), 0, title.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)

        //the description has a different type to the title
        val font = TypefaceSpan("sans-serif")
        textSpan.setSpan(font, title.length, textSpan.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        textWithLinkSpan.setSpan(TypefaceSpan("sans-serif"), title.length, textWithLinkSpan.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
      } ?: run {
        //when no title is set, the text should be not bold
        val font = TypefaceSpan("sans-serif")
        textSpan.setSpan(font, 0, textSpan.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
        textWithLinkSpan.setSpan(TypefaceSpan("sans-serif"), 0, textWithLinkSpan.length, Spannable.SPAN_EXCLUSIVE_INCLUSIVE)
      }

      //we shift the text a bit to the right when the timer is visible
      var layoutParams: LinearLayout.LayoutParams? = null
      val lp = textView.layoutParams
      if (lp is LinearLayout.LayoutParams) {
        layoutParams = lp
      }
      // With the timer shown and density 2.0, the text moves down 16 px and right 84 px to leave
      // room for the circle; otherwise both margins are 0. This applies only when the layout
      // params are LinearLayout.LayoutParams.
      layoutParams?.topMargin = if (showDurationTimer) (8 * activity.resources.displayMetrics.density).toInt() else 0
      layoutParams?.marginStart = if (showDurationTimer) (42 * activity.resources.displayMetrics.density).toInt() else 0

      activity.runOnUiThread {
        layoutParams?.let {
          textView.layoutParams = it
        }
        textView.text = textSpan
        fakeTextView?.text = textWithLinkSpan
        //we need to wait until the text is finished drawn, to get the correct line count
        OneShotPreDrawListener.add(textView) {
          lineCount = textView.lineCount
          setLinkText(linkText)
        }
        fakeTextView?.let {
          OneShotPreDrawListener.add(it) {
            lineCountFake = it.lineCount
            setLinkText(linkText)
          }
        }
      }
    }
  }

  /**
   * Places the link either inline on the text's last line or on its own line below, depending on
   * the two measured line counts.
   */
  internal fun setLinkText(text: String?) {
    // Returns until both pre-draw listeners have stored their counts, so the early calls from
    // setCustomToast and the first listener do nothing.
    if (lineCount == -1 || lineCountFake == -1) return

    //if no link text is set, don't show a link
    if (text == null) {
      activity.runOnUiThread {
        linkView?.visibility = View.GONE
      }
      return
    }

    if (linkView == null) {
      linkView = customToast?.findViewById(R.id.toast_link)
    }

    var layoutParams: LinearLayout.LayoutParams? = null
    val lp = linkView?.layoutParams
    if (lp is LinearLayout.LayoutParams) {
      layoutParams = lp
    }

    // Equal counts mean adding the link needed no extra line: for example, 2 lines for the text
    // and 2 for text plus link pulls the link up by one line height to sit beside the end of the
    // text. 2 versus 3 lines leaves the margin at 0.
    val inlineText = (lineCount != -1 && lineCountFake != -1) && lineCount == lineCountFake
    val marginTop = if (inlineText) -1 * (linkView?.lineHeight ?: 0) else 0
    layoutParams?.setMargins(0, marginTop, 0, 0)

    activity.runOnUiThread {
      linkView?.let {
        it.text = text
        it.visibility = View.VISIBLE
        layoutParams?.let {
          linkView?.layoutParams = it
        }
      }
    }
  }

  /**
   * There are two closing paths. With the duration bar, the bar animator's end hides the toast;
   * otherwise a countdown timer does it, and the optional circle animator only draws progress.
   */
  private fun setTimer() {
    if (showDurationBar) {
      if (durationProgressView == null) {
        durationProgressView = customToast?.findViewById(R.id.toast_progress)
      }

      durationProgressView?.let {
        it.max = PROGRESS_MAX
        // The animator runs from 0 to PROGRESS_MAX over the toast duration, so progress advances
        // in 1000 steps whatever the duration.
        progressAnimator = ValueAnimator.ofInt(0, it.max)
        progressAnimator?.let {
          it.duration = this.duration
          it.addUpdateListener { valueAnimator ->
            durationProgressView?.progress = valueAnimator.animatedValue as Int
          }
          it.addListener(
            object : AnimatorListenerAdapter() {
              // cancel() also triggers onAnimationEnd, which is why closeImmediately removes
              // listeners before cancelling; permanent toasts stay open when the bar completes.
              override fun onAnimationEnd(animation: Animator) {
                super.onAnimationEnd(animation)
                if (!permanent) {
                  showToast(false)
                  closeCallback?.callback()
                  closeCallback = null
                }
              }
            }
          )
        }
      }
    } else {
      if (showDurationTimer) {
        // Integer division truncates: 5000 ms shows 5 and 2500 ms shows 2.
        val durationSeconds = (duration / 1000).toInt()
        activity.runOnUiThread {
          timerProgressTextView?.text = durationSeconds.toString()
        }

        // timerProgressView is looked up only in setProgressTimerColor, so it is non-null here
        // only if setToastColor ran first.
        timerProgressView?.let {
          it.max = PROGRESS_MAX
          progressTimerAnimator = ValueAnimator.ofInt(0, it.max)
          progressTimerAnimator?.let {
            it.duration = this.duration
            it.addUpdateListener { valueAnimator ->
              timerProgressView?.progress = valueAnimator.animatedValue as Int
            }
          }
        }
      }

      // The countdown is created for every path without the bar, including when neither bar nor
      // timer is shown, and it closes the toast in onFinish.
      setCountDownTimer(duration)
    }
  }

  /**
   * A new timer is created each time because CountDownTimer cannot be paused; resume calls this
   * again with the remaining milliseconds.
   */
  private fun setCountDownTimer(timerDuration: Long) {
    countDownTimer = object : CountDownTimer(timerDuration, 1000) {
      override fun onTick(millisUntilFinished: Long) {
        countdownProgress = millisUntilFinished
        if (showDurationTimer) {
          // Rounds rather than truncates because ticks arrive slightly late; for example, 3980 ms
          // left shows 4.
          val durationSeconds: Int = Math.round(millisUntilFinished / 1000.0).toInt()
          activity.runOnUiThread {
            timerProgressTextView?.text = durationSeconds.toString()
          }
        }
      }

      override fun onFinish() {
        // Posts the close to the main looper; closeRunnable is set in setCallbacks, which runs
        // before the reveal starts the timer.
        closeRunnable?.let {
          Handler(Looper.getMainLooper()).post(it)
        }
      }
    }
  }

  private fun setDurationProgressColor(color: Int) {
    if (durationProgressView == null) {
      durationProgressView = customToast?.findViewById(R.id.toast_progress)
    }

    durationProgressView?.let {
      if (!showDurationBar) {
        activity.runOnUiThread {
          it.visibility = View.GONE
        }
        return
      }
      val alpha = "26"
      // Keeps the color's RGB hex digits and replaces its alpha digits with the alpha constant for
      // a faint track. For example, 0xFF112233 gives "ff112233", then "112233", then "#26112233".
      val durationColor: Int = Color.parseColor("#" + alpha + Integer.toHexString(color).substring(2))
      activity.runOnUiThread {
        it.progressTintList = ColorStateList.valueOf(color)
        it.progressBackgroundTintList = ColorStateList.valueOf(durationColor)
        it.visibility = View.VISIBLE
      }
    }
  }

  private fun setProgressTimerColor(color: Int) {
    if (timerProgressView == null) {
      timerProgressView = customToast?.findViewById(R.id.toast_progress_circle)
    }

    timerProgressView?.let {
      if (!showDurationTimer) {
        activity.runOnUiThread {
          it.visibility = View.GONE
        }
        return
      }
      val alpha = "26"
      val durationColor: Int = Color.parseColor("#" + alpha + Integer.toHexString(color).substring(2))
      activity.runOnUiThread {
        it.progressTintList = ColorStateList.valueOf(color)
        it.progressBackgroundTintList = ColorStateList.valueOf(durationColor)
        it.visibility = View.VISIBLE
      }
    }
  }

  private fun setProgressTimerTextColor(textColor: Int) {
    if (timerProgressTextView == null) {
      timerProgressTextView = customToast?.findViewById(R.id.toast_timer)
    }

    timerProgressTextView?.let {
      if (!showDurationTimer) {
        activity.runOnUiThread {
          it.visibility = View.GONE
        }
        return
      }
      activity.runOnUiThread {
        it.setTextColor(textColor)
        it.visibility = View.VISIBLE
      }
    }
  }

  private fun setLinkColor(color: Int) {
    if (linkView == null) {
      linkView = customToast?.findViewById(R.id.toast_link)
    }
    linkView?.let { linkView ->
      val dashLayer: Drawable? = ContextCompat.getDrawable(activity, R.drawable.dashed_underline)
      val layerDrawable: LayerDrawable? = dashLayer as? LayerDrawable
      activity.runOnUiThread {
        linkView.setTextColor(color)
        val itemDrawable: Drawable? = layerDrawable?.findDrawableByLayerId(R.id.dashed_line)
        if (itemDrawable is GradientDrawable) {
          itemDrawable.setStroke(activity.resources.displayMetrics.density.times(STROKE_WIDTH_DP).toInt(), color)
        }
        layerDrawable?.let {
          linkView.background = it
        }
      }
    }
  }

  /**
   * The countdown's close action and the click handlers are rebuilt for each setup, so they read
   * the current permanent flag and callbacks.
   */
  private fun setCallbacks() {
    // Permanent toasts ignore the countdown end. They close only through closeImmediately, such as
    // from the close button, the link, a new setup or destroyToast.
    closeRunnable = Runnable {
      if (!permanent) {
        showToast(false)
        closeCallback?.callback()
        closeCallback = null
      }
    }

    if (cancelView == null) {
      cancelView = customToast?.findViewById(R.id.toast_cancel)
    }
    activity.runOnUiThread {
      cancelView?.setOnClickListener {
        closeImmediately()
      }
    }

    if (linkView == null) {
      linkView = customToast?.findViewById(R.id.toast_link)
    }
    activity.runOnUiThread {
      // The link callback runs first, and closing then fires the close callback as well.
      linkView?.setOnClickListener {
        linkCallback?.callback()
        closeImmediately()
      }
    }
  }

  /**
   * Stops every way the toast could later reveal or close itself, hides it, and fires the close
   * callback once, clearing it so later paths cannot call it again.
   */
  private fun closeImmediately() {
    // Drops a reveal still pending from setCustomToast, so a hide right after a setup does not
    // show the toast 200 ms later.
    showHandler.removeCallbacksAndMessages(null)
    countDownTimer?.cancel()
    // Listeners are removed before cancel because cancel triggers onAnimationEnd, which would
    // otherwise hide the toast and call back a second time.
    progressAnimator?.removeAllListeners()
    progressAnimator?.cancel()
    progressTimerAnimator?.removeAllListeners()
    progressTimerAnimator?.cancel()
    showToast(false)
    closeCallback?.callback()
    closeCallback = null
  }

  private fun setToastBackgroundDrawable(backgroundColor: Int, strokeColor: Int) {
    if (containerView == null) {
      containerView = customToast?.findViewById(R.id.toast_container)
    }

    containerView?.let {
      val backgroundShape = GradientDrawable()
      backgroundShape.shape = GradientDrawable.RECTANGLE
      backgroundShape.setColor(backgroundColor)
      backgroundShape.setStroke(
        activity.resources.displayMetrics.density.times(STROKE_WIDTH_DP).toInt(), strokeColor
      )
      // The corner radius is CORNER_RADIUS_DP scaled by density, so 5 dp at density 3.0 is 15 px;
      // the stroke is STROKE_WIDTH_DP scaled the same way and truncated to whole pixels.
      backgroundShape.cornerRadius = activity.resources.displayMetrics.density * CORNER_RADIUS_DP
      activity.runOnUiThread { it.background = backgroundShape }
    }
  }

  private fun setCancelIcon(color: Int) {
    if (cancelView == null) {
      cancelView = customToast?.findViewById(R.id.toast_cancel)
    }

    cancelView?.let { cancel ->
      if (!showCloseIcon) {
        activity.runOnUiThread {
          cancel.visibility = View.GONE
        }
        return
      }
      // If the icon lookup returns null, the cancel view keeps whatever drawable and visibility it
      // had.
      val icon: FAIcon? = FAIconManager.getInstance(SlitteApp.appContext).getFAIcon(CANCEL_ICON)
      icon?.let {
        // The icon is drawn square at CANCEL_ICON_SIZE_DP scaled by density, so 15 dp at density
        // 3.0 gives 45 px.
        val dr = FAIconManager.getInstance(SlitteApp.appContext).getIconDrawable(
          SlitteApp.appContext, it, Iconify.FAIconStyle.REGULAR,
          (activity.resources.displayMetrics.density * CANCEL_ICON_SIZE_DP).toInt(),
          (activity.resources.displayMetrics.density * CANCEL_ICON_SIZE_DP).toInt(),
          color, false, 0
        )
        var layoutParams: ConstraintLayout.LayoutParams? = null
        val lp = cancel.layoutParams
        if (lp is ConstraintLayout.LayoutParams) {
          layoutParams = lp
        }
        // Moves the close button down 8 dp when the timer is shown, matching the text's top shift.
        layoutParams?.topMargin = if (showDurationTimer) (8 * activity.resources.displayMetrics.density).toInt() else 0

        activity.runOnUiThread {
          layoutParams?.let { l ->
            cancel.layoutParams = l
          }
          cancel.setImageDrawable(dr)
          cancel.visibility = View.VISIBLE
        }
      }
    }
  }

  /**
   * Uses the icon name from the last setup; a null name hides the view, and a name the icon
   * manager cannot resolve leaves the view unchanged.
   */
  private fun setIcon(color: Int) {
    if (iconView == null) {
      iconView = customToast?.findViewById(R.id.toast_icon)
    }

    iconView?.let { view ->
      if (icon == null) {
        activity.runOnUiThread {
          view.visibility = View.GONE
        }
        return
      }
      val faIcon: FAIcon? = FAIconManager.getInstance(SlitteApp.appContext).getFAIcon(icon)
      faIcon?.let {
        val dr = FAIconManager.getInstance(SlitteApp.appContext).getIconDrawable(
          SlitteApp.appContext, it, Iconify.FAIconStyle.REGULAR,
          (activity.resources.displayMetrics.density * CANCEL_ICON_SIZE_DP).toInt(),
          (activity.resources.displayMetrics.density * CANCEL_ICON_SIZE_DP).toInt(),
          color, false, 0
        )

        activity.runOnUiThread {
          view.setImageDrawable(dr)
          view.visibility = View.VISIBLE
        }
      }
    }
  }

  /**
   * Acts only on a visible, paused toast; animators resume from where they paused, and the
   * countdown is recreated with the remaining time from its last tick.
   */
  private fun resume() {
    if (!isToastVisible) return
    if (!isPaused) return

    isPaused = false
    var originalProgress = 0
    if (showDurationBar) {
      originalProgress = progressAnimator?.animatedValue as? Int ?: 0
    } else if (showDurationTimer) {
      originalProgress = progressTimerAnimator?.animatedValue as? Int ?: 0
    } else {
      originalProgress = ((1L - countdownProgress / duration) * 1000).toInt()
    }
    // The duration bar path has no countdown, since its animator ends the toast.
    if (!showDurationBar) {
      setCountDownTimer(countdownProgress)
    }
    activity.runOnUiThread {
      if (showDurationTimer) {
        timerProgressView?.progress = originalProgress
        progressTimerAnimator?.resume()
      } else if (showDurationBar) {
        durationProgressView?.progress = originalProgress
        progressAnimator?.resume()
      }
      // The remaining time comes from the last tick, so up to one tick interval of time already
      // elapsed is counted again after resuming.
      if (!showDurationBar) {
        countDownTimer?.start()
      }
    }
  }

  /**
   * The countdown is cancelled rather than paused, which is why resume needs countdownProgress;
   * the animators keep their values and resume in place.
   */
  private fun pause() {
    if (!isToastVisible) return
    if (isPaused) return

    isPaused = true
    activity.runOnUiThread {
      countDownTimer?.cancel()
      progressAnimator?.pause()
      progressTimerAnimator?.pause()
    }
  }

  companion object {
    private const val TAG = "CustomToast"
    private const val CORNER_RADIUS_DP = 5
    private const val CANCEL_ICON = "fa-times"
    private const val CANCEL_ICON_SIZE_DP = 15
    private const val STROKE_WIDTH_DP = 1
    private const val DASH_WIDTH_DP = 2
    private const val DASH_GAP_DP = 3
    private const val TIMER_STROKE_WIDTH_DP = 4
    /**
     * Progress bars use a range of 0 to this value, so the animation resolution does not depend on
     * the duration.
     */
    private const val PROGRESS_MAX = 1000

    private const val DURATION_DEFAULT = 5000L

    /**
     * Shared across activities; entries are removed only by destroyToast.
     */
    private val toastList: ArrayList<CustomToast> = arrayListOf()

    /**
     * Matches by activity, so repeated calls for the same activity reuse one toast and one
     * inflated view.
     */
    fun getCustomToast(activity: Activity): CustomToast {
      toastList.forEach {
        //to make sure, we only create a max of 1 toast per activity
        if (it.activity == activity) {
          return it
        }
      }
      val newToast = CustomToast(activity)
      toastList.add(newToast)
      return newToast
    }

    /**
     * Only visible toasts repaint, and with force false a toast repaints only if dark mode changed
     * since its colors were applied.
     */
    fun setNewColor(force: Boolean = false) {
      toastList.forEach {
        if (it.isToastVisible) {
          it.setToastColor(force)
        }
      }
    }

    fun pauseToast(activity: Activity) {
      toastList.find { it.activity == activity }?.pause()
    }

    fun resumeToast(activity: Activity) {
      toastList.find { it.activity == activity }?.resume()
    }

    /**
     * Removes the entry first so later lookups create a fresh toast, then closes the old one on
     * the UI thread, which still fires its close callback.
     */
    fun destroyToast(activity: Activity) {
      val toast = toastList.find { it.activity == activity }
      toastList.removeAll { it.activity == activity }
      activity.runOnUiThread {
        toast?.closeImmediately()
      }
    }
  }
}
