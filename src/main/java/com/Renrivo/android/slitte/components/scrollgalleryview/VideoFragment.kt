/*
 * Plays one gallery video in a VideoView, with a play icon overlay and a MediaController that is
 * created once rendering starts. While the fragment is resumed, a main-thread handler polls the
 * view every 500 ms and pushes the playing state into VideoViewModel. Attaching or detaching the
 * controller pushes control visibility there too. Two observers combine both flags to toggle the
 * icon and notify the click listener. setMediaInfo must be called before the view is created,
 * because the URI is read only there.
 */
package com.Renrivo.android.slitte.components.scrollgalleryview

import android.os.Bundle
import android.os.Handler
import android.os.Looper
import android.view.LayoutInflater
import android.view.MotionEvent
import android.view.View
import android.view.ViewGroup
import android.widget.IconTextView
import android.widget.MediaController
import android.widget.VideoView
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import com.Renrivo.android.icons.IconManager
import com.Renrivo.android.slitte.R

class VideoFragment : Fragment() {

    internal lateinit var videoView: VideoView
    private var mediaInfo: MediaInfo? = null
    private var onVideoClickListener: ScrollGalleryView.OnVideoClickListener? = null
    private lateinit var mediaController: MediaController
    internal lateinit var viewModel: VideoViewModel
    /**
     * Runs on the main looper, so the polling runnable touches videoView on the UI thread; onPause
     * clears every message it holds.
     */
    internal val isRunningTester = Handler(Looper.getMainLooper())
    /**
     * Being lazy, this is a single runnable that reposts itself every 500 ms, so polling continues
     * until onPause removes it.
     */
    private val isRunningRunnable by lazy {
        object : Runnable {
            override fun run() {
                viewModel.setIsPlaying(videoView.isPlaying)
                isRunningTester.postDelayed(this, 500)
            }
        }
    }

    fun setVideoClickListener(onVideoClickListener: ScrollGalleryView.OnVideoClickListener) {
        this.onVideoClickListener = onVideoClickListener
    }

    /**
     * A null mediaInfo leads to a null URI being passed to setVideoURI in onCreateView.
     */
    fun setMediaInfo(mediaInfo: MediaInfo?) {
        this.mediaInfo = mediaInfo
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        super.onCreate(savedInstanceState)
        viewModel = ViewModelProvider(this).get(VideoViewModel::class.java)
        val view = inflater.inflate(R.layout.scrollgalleryview_video_fragment, container, false)
        videoView = view.findViewById(R.id.videoView)

        val ivPlayBtn = view.findViewById<IconTextView>(R.id.ivPlayBtn)
        ivPlayBtn.setText(IconManager.getINSTANCE().getFontAwesomeIcon("fa-play"))
        ivPlayBtn.setOnClickListener {
            videoView.start()
        }

        // Example: playing true hides the icon and reports controls visible; playing false with
        // controls hidden shows the icon and reports them hidden; playing false with controls
        // shown changes nothing.
        viewModel.isPlaying.observe(viewLifecycleOwner, {
            if (it == true) {
                onVideoClickListener?.onControlsVisible()
                ivPlayBtn.visibility = View.GONE
            } else if (viewModel.areControlsVisible().value == false) {
                ivPlayBtn.visibility = View.VISIBLE
                onVideoClickListener?.onControlsHidden()
            }
        })

        // Mirrors the isPlaying observer, so whichever flag changes last re-evaluates the same
        // combined rule.
        viewModel.areControlsVisible().observe(viewLifecycleOwner, {
            if (it == true) {
                onVideoClickListener?.onControlsVisible()
                ivPlayBtn.visibility = View.GONE
            } else if (viewModel.isPlaying.value == false) {
                ivPlayBtn.visibility = View.VISIBLE
                onVideoClickListener?.onControlsHidden()
            }
        })

        videoView.setOnInfoListener { _, what, _ ->
            // Video rendering has started
            if (what == 3) {
                // The prepared listener has already started playback, so this stops on the first
                // rendered frame and rewinds to the start.
                videoView.pause()
                videoView.seekTo(0)
                mediaController = MediaController(videoView.context)

                mediaController.setAnchorView(mediaController)
                // Visibility is tracked through window attach and detach rather than through show
                // and hide calls.
                mediaController.addOnAttachStateChangeListener(object : View.OnAttachStateChangeListener {
                    override fun onViewAttachedToWindow(v: View?) {
                        viewModel.setAreControlsVisible(true)
                    }

                    override fun onViewDetachedFromWindow(v: View?) {
                        viewModel.setAreControlsVisible(false)
                    }

                })
                videoView.setMediaController(mediaController)

            }

            // Returns true, so every touch is consumed; ACTION_UP toggles the controller, and
            // touches before it exists do nothing.
            videoView.setOnTouchListener { _, motionEvent ->
                if (motionEvent.action == MotionEvent.ACTION_UP && ::mediaController.isInitialized) {
                    if (mediaController.isShowing) {
                        mediaController.hide()
                    } else {
                        mediaController.show()
                    }
                }
                true
            }
            // Returning false leaves the info event unhandled.
            false
        }

        // Starts playback as soon as the video is prepared; the info listener then pauses at the
        // first rendered frame.
        videoView.setOnPreparedListener {
            videoView.start()
        }


        videoView.setVideoURI(mediaInfo?.loader?.uri)
        return view
    }

    override fun onResume() {
        super.onResume()
        // Polling starts 500 ms after resume.
        isRunningTester.postDelayed(isRunningRunnable, 500)
    }

    override fun onPause() {
        super.onPause()
        // The null token removes all pending callbacks, which stops the repeating poll.
        isRunningTester.removeCallbacksAndMessages(null)
        if (::mediaController.isInitialized) {
            mediaController.hide()
        }
        videoView.pause()
    }
}
