/*
 * Plays a video from the URL in the launching intent full screen, with a media controller, and
 * hides the system bars some time after playback starts or after each touch. If the URL extra is
 * missing, onCreate finishes at once. Otherwise the loading spinner stays visible until onPrepared
 * starts playback. The activity registers itself on both buses in onResume; it leaves the
 * notification bus in onPause and the main bus in onStop.
 */
package com.Renrivo.android.slitte;

import android.content.Intent;
import android.graphics.PorterDuff;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.widget.MediaController;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.VideoView;

import com.Renrivo.android.colors.ColorManager;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.renrivo.javaLogger.Log;
import com.renrivo.loggerInterface.LogData;

public class FullScreenVideoActivity extends BaseActivity implements MediaPlayer.OnPreparedListener
{
	public static final String	TAG="com.Renrivo.android.slitte.FullScreenVideoActivity";
	/**
	 * Delay in ms before the bars are hidden after a touch; onPrepared uses 5000*2/5 = 2000 ms.
	 */
	private static final int		TIME_OUT	= 5000;

	public static final String	INTENT_EXTRA_URL	= "INTENT_EXTRA_URL";

	private VideoView					m_videoView;
	private MediaController				m_mediaController;
	private ProgressBar					m_pbLoading;
	private RelativeLayout				m_rlContainer;

	@Override
	protected void onCreate(Bundle _savedInstanceState)
	{
		Log.v(TAG, "onCreate");

		// Window features must be requested before any content is set, so this comes ahead of
		// super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_ACTION_BAR_OVERLAY);

		super.onCreate(_savedInstanceState);
		setContentView(R.layout.activity_fullscreen_video);

		m_pbLoading=findViewById(R.id.pbLoading);
		m_pbLoading.getIndeterminateDrawable().setColorFilter(ColorManager.getINSTANCE().getWaitcursor(), PorterDuff.Mode.SRC_ATOP);

		if (getIntent()!=null&&getIntent().hasExtra(INTENT_EXTRA_URL))
		{
			m_mediaController=new MediaController(this);
			m_rlContainer=findViewById(R.id.rlFullScreenVideoContainer);
			m_rlContainer.setOnTouchListener(new View.OnTouchListener()
			{

				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
					// Each touch posts a fresh HideTask, so several quick touches queue several
					// hides. Returning false lets the touch still reach the view and the
					// controller.
					v.postDelayed(new HideTask(), TIME_OUT);
					return false;
				}
			});
			m_videoView=findViewById(R.id.vvFullscreenVideo);
			m_videoView.setMediaController(m_mediaController);
			m_videoView.setOnPreparedListener(this);
			m_videoView.setKeepScreenOn(true);
			m_videoView.setOnTouchListener(new View.OnTouchListener()
			{

				@Override
				public boolean onTouch(View v, MotionEvent event)
				{
					v.postDelayed(new HideTask(), TIME_OUT);
					return false;
				}
			});
			// Setting the URI starts preparing the video asynchronously; onPrepared is called
			// later, when playback can begin.
			m_videoView.setVideoURI(Uri.parse(getIntent().getStringExtra(INTENT_EXTRA_URL)));
		}
		else
		{
			finish();
		}

	}



	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
	{
		Log.v(TAG, "onActivtyResult", new LogData().add("requestCode", requestCode).add("resultCode", resultCode));

		super.onActivityResult(requestCode, resultCode, data);
	}


	@Override
	protected void onResume()
	{
		Log.v(TAG, "onResume");

		super.onResume();

		// As in the web activities, the two unregistrations are split between onPause and onStop.
		EventBus.getInstance().register(this);
		EventBus.getNotificationInstance().register(this);
	}


	@Override
	protected void onStart()
	{
		Log.v(TAG, "onStart");

		super.onStart();
	}


	@Override
	protected void onStop()
	{
		Log.v(TAG, "onStop");

		super.onStop();
		// Unregistering is wrapped in a try because the bus may throw, for example when this
		// activity is not registered.
		try
		{
			EventBus.getInstance().unregister(this);
		} catch (Exception e)
		{
			e.printStackTrace();
		}
	}


	@Override
	protected void onPause()
	{
		Log.v(TAG, "onPause");

		super.onPause();
		try
		{
			EventBus.getNotificationInstance().unregister(this);
		} catch (Exception e)
		{
			e.printStackTrace();
		}

	}


	@Override
	protected void onDestroy()
	{
		Log.v(TAG, "onDestroy");

		super.onDestroy();
	}


	@Override
	protected void onSaveInstanceState(Bundle _outState)
	{
		Log.v(TAG, "onSaveInstanceState");

		super.onSaveInstanceState(_outState);

	}


	@Override
	public boolean onOptionsItemSelected(MenuItem _item)
	{
		Log.v(TAG, "onOptionItemSelected");

		switch (_item.getItemId())
		{
			case android.R.id.home:
				onBackPressed();
				break;

			default:
				break;
		}
		return super.onOptionsItemSelected(_item);
	}


	@Override
	public void onPrepared(MediaPlayer mp)
	{
		Log.v(TAG, "onPrepared");

		// Playback starts only if the player is not already playing, which keeps a second prepare
		// callback from restarting it. The bars are hidden after 2000 ms.
		if (mp!=null)
		{
			if (!mp.isPlaying())
			{
				m_pbLoading.setVisibility(View.GONE);
				mp.start();
				m_videoView.postDelayed(new HideTask(), TIME_OUT*2/5);
			}
		}
	}

	private class HideTask implements Runnable
	{
		@Override
		public void run()
		{
            // On API 16 and above, immersive and layout flags are set together with fullscreen and
            // hidden navigation. On API 11 to 15 only fullscreen and hidden navigation are set,
            // and on lower versions nothing changes.
            if (Build.VERSION.SDK_INT >= 16) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_IMMERSIVE
                        | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                        | View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                        | View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            } else if (Build.VERSION.SDK_INT >= 11) {
                getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
                        | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION);
            }
		}

	}
}
