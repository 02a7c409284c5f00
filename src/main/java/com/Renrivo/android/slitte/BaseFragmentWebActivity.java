/*
 * Hosts a NewURLFragment web view and connects it to back navigation, pull-to-refresh, NFC tags
 * and image or file upload options. onCreate creates a separate bus listener object. onResume
 * registers it on both EventBus instances; onPause unregisters it from the notification instance
 * and onStop from the main one. The listener's OnNFCEvent handler switches NFC foreground dispatch
 * on or off. Tag intents arrive through onNewIntent and are handled on a background task,
 * according to which NFC mode the web view reports. m_urlFragment is never assigned in this class,
 * and most methods treat it as optional.
 */
package com.Renrivo.android.slitte;

import android.app.Activity;
import android.app.PendingIntent;
import android.content.Intent;
import android.content.IntentFilter;
import android.nfc.NfcAdapter;
import android.nfc.tech.MifareUltralight;
import android.os.Bundle;
import android.os.Vibrator;
import android.view.MenuItem;
import android.view.View;

import com.Renrivo.android.chayns.calls.action.general.UploadImageCall;
import com.Renrivo.android.slitte.events.OnBackPressedEvent;
import com.Renrivo.android.slitte.events.OnNFCEvent;
import com.Renrivo.android.slitte.events.OnNFCReceivedFromSystemIntentEvent;
import com.Renrivo.android.slitte.events.OnProCardEvent;
import com.Renrivo.android.slitte.fragments.NewURLFragment;
import com.Renrivo.android.slitte.manager.NFCManager;
import com.Renrivo.android.slitte.service.NFCRecognitionCheckService;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.slitte.web.WebDialogWrapper;
import com.Renrivo.android.utils.thread.TaskExecutor;
import com.squareup.otto.Subscribe;
import com.renrivo.javaLogger.Log;
import com.renrivo.loggerInterface.LogData;

import java.util.Timer;
import java.util.TimerTask;

public class BaseFragmentWebActivity extends BaseFragmentActivity implements BaseFragmentActivity.IActivityResult
{
	private static final String TAG = "com.Renrivo.android.slitte.BaseFragmentWebActivity";

	/**
	 * The hosted web fragment; every web view access goes through it, and it may be null, so
	 * callers check it first.
	 */
	protected NewURLFragment m_urlFragment = null;
	protected Object m_busEventListener;

	@Override
	protected void onCreate(Bundle _savedInstanceState)
	{
		super.onCreate(_savedInstanceState);

		//Handle ActivityResult
		this.setActivityResultInterface(this);

		m_busEventListener = new Object()
		{

			// Otto calls this for each OnNFCEvent posted while the listener is registered.
			// Activate starts foreground dispatch for this activity; otherwise disableNFC is
			// asked, which may keep dispatch on.
			@Subscribe
			public void onNFCEvent(OnNFCEvent event)
			{
				if (event.isActivate())
				{
					enableNFC(BaseFragmentWebActivity.this);
				} else
				{
					disableNFC(BaseFragmentWebActivity.this);
				}
			}
		};
	}

	@Override
	protected void onResume()
	{
		Log.v(TAG, "onResume");

		super.onResume();
		// Registration happens on every resume, but the two unregistrations are split between
		// onPause and onStop, so between those two callbacks only the main bus still delivers
		// events.
		EventBus.getInstance().register(m_busEventListener);
		EventBus.getNotificationInstance().register(m_busEventListener);
	}
	@Override
	protected void onRestart()
	{
		super.onRestart();
		//onFocusEvent anstoßen
		if(m_urlFragment != null && m_urlFragment.getRefreshableView() != null && m_urlFragment.getRefreshableView().getRefreshView() != null){
			m_urlFragment.getRefreshableView().getRefreshView().getChaynsWebView().tappVisibilityChanged("onFocus");
		}
	}

	public void forceRerenderWebview(){
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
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

		// This notifies the web view of the visibility change with no argument, before
		// super.onStop runs.
		if(m_urlFragment != null && m_urlFragment.getRefreshableView() != null && m_urlFragment.getRefreshableView().getRefreshView() != null){
			m_urlFragment.getRefreshableView().getRefreshView().getChaynsWebView().tappVisibilityChanged();
		}

		super.onStop();

		// Unregistering is wrapped in a try because the bus may throw, for example when the
		// listener is not registered; the error is only printed.
		try
		{
			EventBus.getInstance().unregister(m_busEventListener);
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
			EventBus.getNotificationInstance().unregister(m_busEventListener);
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
		Log.v(TAG, "onOptionsItemSelected");

		// The action bar home button acts like the back key, and the item is still passed on to
		// super afterwards.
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
	public void onBackPressed()
	{
		Log.v(TAG, "onBackPressed");
		// The order of choices: an open web dialog receives the back press as a bus event;
		// otherwise the web view steps back in its history; otherwise the activity finishes.
		if (WebDialogWrapper.Companion.getInstance() != null && WebDialogWrapper.Companion.getInstance().isWebDialogShown()) {
			EventBus.getInstance().post(new OnBackPressedEvent());
		} else {
			// m_urlFragment is dereferenced here without a null check, so it must be set whenever
			// the back path reaches this branch.
			if (m_urlFragment.getWebView() != null && m_urlFragment.getWebView().canGoBack()) {
				m_urlFragment.getWebView().goBack();
			} else {
				finish();
			}
		}
	}

	@Override
	protected void onNewIntent(final Intent intent)
	{
		super.onNewIntent(intent);
		// These literal strings match the NfcAdapter action constants. NDEF_DISCOVERED is accepted
		// here too, although enableNFC registers only tag and tech filters.
		if (intent != null && intent.getAction() != null && (("android.nfc.action.TECH_DISCOVERED").equals(intent.getAction()) || ("android.nfc.action.TAG_DISCOVERED").equals(intent.getAction()) || ("android.nfc.action.NDEF_DISCOVERED").equals(intent.getAction())))
		{
			// The system intent is wrapped in the event object and handled directly, not posted on
			// the bus.
			onNFCReceivedFromService(new OnNFCReceivedFromSystemIntentEvent(intent));
		}
	}

	public void pulltoRefresh(final boolean _on)
	{
		// This does nothing when there is no refreshable view. The view change is posted to the UI
		// thread because callers may be on other threads, and _on is passed through unchanged.
		if (m_urlFragment == null || m_urlFragment.getRefreshableView() == null) return;
		runOnUiThread(new Runnable()
		{

			@Override
			public void run()
			{
				m_urlFragment.getRefreshableView().disablePullToRefresh(_on);
			}
		});
	}

	public boolean isPTREnabled()
	{
		// Reports false whenever the fragment or its refreshable view is missing.
		if (m_urlFragment == null || m_urlFragment.getRefreshableView() == null) return false;
		else
		{
			return m_urlFragment.getRefreshableViewEnabled();
		}
	}


	/** Turns the NFC foreground dispatch on: the activity gets the tags in onNewIntent (also the main screen, SlitteActivity). */
	static void enableNFC(Activity activity)
	{
		Log.v(TAG, "enableNFC");

		try
		{
			// TAG_DISCOVERED is matched with the default category. TECH_DISCOVERED is limited by
			// the tech list below to tags that expose MifareUltralight.
			IntentFilter tagDetected = new IntentFilter(NfcAdapter.ACTION_TAG_DISCOVERED);
			tagDetected.addCategory(Intent.CATEGORY_DEFAULT);
			IntentFilter tagTechDetected = new IntentFilter(NfcAdapter.ACTION_TECH_DISCOVERED);
			IntentFilter[] intentFilters = new IntentFilter[]{tagDetected, tagTechDetected};

			// Targets the calling activity's own class with SINGLE_TOP, so a running instance
			// receives the tag in onNewIntent instead of a new instance being started.
			Intent newIntent = new Intent(activity, activity.getClass());
			newIntent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);

			PendingIntent pendingIntent = PendingIntent.getActivity(activity, 0, newIntent, 0);

			String[][] techList = new String[][]{new String[]{MifareUltralight.class.getName()}};

			NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(activity);

			// Devices without NFC return a null adapter, and then nothing happens. Failures such
			// as calling this while the activity is not in the foreground are caught and logged.
			if (nfcAdapter != null) nfcAdapter.enableForegroundDispatch(activity, pendingIntent, intentFilters, techList);
		} catch (Exception e)
		{
			e.printStackTrace();
			Log.e(TAG, "enableNFC", new LogData().add("ex_message", e.getMessage()));
		}
	}


	static void disableNFC(Activity activity)
	{
		Log.v(TAG, "disableNFC");

		// When the app mode keeps NFC always enabled, dispatch is left running and the call does
		// nothing.
		if (!SlitteApp.Companion.getAppModeSettings().isNFCAlwaysEnabled())
		{
			NfcAdapter nfcAdapter = NfcAdapter.getDefaultAdapter(activity);

			if (nfcAdapter != null)
			{
				try
				{
					nfcAdapter.disableForegroundDispatch(activity);
				} catch (Exception e)
				{
					e.printStackTrace();
				}
			}
		}
	}

	private void onNFCReceivedFromService(final OnNFCReceivedFromSystemIntentEvent _event)
	{
		Log.v(TAG, "onNFCReceivedFromService");

		// The whole handling runs asynchronously. Recognition mode starts the service and returns
		// early. Otherwise the RFID and person-ID modes are each checked, and both may run for one
		// tag.
		TaskExecutor.executeAsynchronous(new Runnable()
		{
			@Override
			public void run()
			{
				if (m_urlFragment == null) return;
				if (m_urlFragment.getWebView() != null)
				{
					//Wenn die NFC-Erkennung aktiv ist
					if(m_urlFragment.getWebView().isNFCRecognitionOn())
					{
						//Starte Service für PersonNFC Erkennung
						try
						{
							// The service receives the original tag intent plus the interval and
							// vibrate settings taken from the web view.
							Intent intent = new Intent(SlitteApp.Companion.getAppContext(), NFCRecognitionCheckService.class);
							intent.putExtra("INTENT_EXTRA_NFC_DATA", _event.getIntent());
							intent.putExtra("INTENT_EXTRA_INTERVAL", m_urlFragment.getWebView().getChaynsWebView().getNFCRecognitionInterval());
							intent.putExtra("INTENT_EXTRA_VIBRATE", m_urlFragment.getWebView().getChaynsWebView().getNFCRecognitionVibrate());
							try{
								SlitteApp.Companion.getAppContext().startService(intent);
							} catch(Exception e){
								e.printStackTrace();
							}
						}
						catch (Exception ex)
						{
							ex.printStackTrace();
						}
						// Clears the activity's intent so getIntent no longer returns this tag
						// intent.
						setIntent(null);
						return;
					}


					//Wenn wir im RFID Modus sind der RFID parsen und übergeben
					if(m_urlFragment.getWebView().isNFCRfidCallbackOn())
					{
						// The RFID is read at once, but the OnProCardEvent is posted 300 ms later
						// on the Timer's own thread; the timer cancels itself after this single
						// run.
						final String rfid = NFCManager.getInstance().getRFID(_event.getIntent(), true);
						final Timer timer = new Timer();
						timer.schedule(new TimerTask(){
							@Override
							public void run(){
								EventBus.getInstance().post(new OnProCardEvent(rfid));
								timer.cancel();
							}
						}, 300);

					}

					//Wenn wir im Card erstellen Modus sind weiterleiten!!
					if(m_urlFragment.getWebView().isNFCPersonIDCallbackOn())
					{
						checkIntentAndInitNewCard(_event.getIntent());
					}
				}

				setIntent(null);
			}
		});
	}

	private void checkIntentAndInitNewCard(Intent intent)
	{
		Log.v(TAG, "checkIntentAndInitNewCard");

		if (intent != null)
		{
			String action = intent.getAction();

			if (NfcAdapter.ACTION_TECH_DISCOVERED.equals(action) || NfcAdapter.ACTION_TAG_DISCOVERED.equals(action) || NfcAdapter.ACTION_NDEF_DISCOVERED.equals(action))
			{
				// Pattern in milliseconds: wait 0, vibrate 150, pause 100, vibrate 150, pause 100;
				// repeat index -1 plays it once.
				Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
				vibrator.vibrate(new long[]{
						0L,
						150L,
						100L,
						150L,
						100L,
				}, -1);

				Log.e(TAG, "Call NFCReader Post OnProCardEvent");

			}
		}
	}

	/**
	 * This implementation of the interface
     * takes the options of the web view to upload an image
	 */
	@Override
	public UploadImageCall.Options getImageOptions() {
		// Returns null when no web view is available, so callers must handle a missing options
		// object.
		if (m_urlFragment != null && m_urlFragment.getWebView() != null)
			return m_urlFragment.getWebView().getChaynsWebView().getImageOptions();

		return null;
	}

	/**
	 * Implementation of the {@link BaseFragmentActivity.IActivityResult} Interface,
	 * takes the file upload server url of the web view
	 */
	@Override
	public String getFileUploadServer() {
		// Like getImageOptions, this yields null without a fragment or web view.
		if (m_urlFragment != null && m_urlFragment.getWebView() != null)
			return m_urlFragment.getWebView().getChaynsWebView().getFileUploadServerUrl();

		return null;
	}

	@Override
	public View getSnackbarContainer() {
		// findViewById returns null if the current layout has no vSnackbarContainer.
		return findViewById(R.id.vSnackbarContainer);
	}
}
