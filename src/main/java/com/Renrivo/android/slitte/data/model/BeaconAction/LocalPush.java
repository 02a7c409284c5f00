/*
 * Models a beacon-triggered local notification: title, text, location, attached beacon actions and
 * whether its beacon is currently found or was lost. show and overrideDisplayedPush turn these
 * fields into a push key model, build a click intent from the actions, pass everything to the
 * messaging service for posting, and start a timer thread that cancels the notification after
 * showDuration seconds. The static cancelTokens map is shared by every instance and keeps the
 * newest timer token per notification id, so showing again under the same id disarms older timers.
 */
package com.Renrivo.android.slitte.data.model.BeaconAction;

import android.content.Intent;
import android.os.Build;
import android.service.notification.StatusBarNotification;

import com.Renrivo.android.chayns.calls.data.push.JsonPushAModel;
import com.Renrivo.android.chayns.calls.data.push.JsonPushAPSModel;
import com.Renrivo.android.chayns.calls.data.push.JsonPushTp1Model;
import com.Renrivo.android.helpers.StaticMethods;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.json.push.JsonPushKeyModel;
import com.Renrivo.android.slitte.manager.Beacon.LocalPushManager;
import com.Renrivo.android.slitte.service.ChaynsFirebaseMessagingService;
import com.facebook.internal.Utility;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.renrivo.javaLogger.Log;

import java.util.HashMap;
import java.util.Map;

public class LocalPush extends BeaconAction
{
	private static final String TAG = "LocalPush";
	private static final int defaultDuration = 3600;

	private static final Gson gson = new Gson();

	// latest auto-close timer token per notification id
	private static final Map<Integer, Object> cancelTokens = new HashMap<>();

	private final Object syncIsReady = new Object();

	private int pushId;
	private int locationId;
	/**
	 * Set to true only after showNotificationInner returned without throwing, and read or written
	 * only while holding syncIsReady.
	 */
	private boolean wasShown = false;

	private String beaconId;
	private String text;
	private String title;

	/**
	 * Seconds until auto-close; show turns 0 into defaultDuration, and a negative value starts no
	 * timer.
	 */
	private int showDuration;

	private long creationTs;
	/**
	 * Milliseconds timestamp set by callers; 0 counts as never lost in
	 * beaconWasLostForMinDuration.
	 */
	private long lostBeaconTs;

	private boolean beaconFound;

	private JsonElement[] actions;

	public LocalPush()
	{
		creationTs = System.currentTimeMillis();
	}

	public String getText()
	{
		return text;
	}

	/**
	 * Copies by writing this object to JSON with Gson and reading it back, so only fields Gson
	 * serializes carry over; static fields such as cancelTokens are not copied.
	 */
	public LocalPush deepCopy() // deep copy without using Clonable
	{
		Gson gson = new Gson();
		String jsonStr = gson.toJson(this);
		JsonElement element = gson.fromJson(jsonStr, JsonElement.class);
		return gson.fromJson(element, LocalPush.class);
	}

	public boolean isReady()
	{
		synchronized (syncIsReady)
		{
			return wasShown;
		}
	}

	public String getBeaconId()
	{
		return beaconId;
	}

	public void mapBeaconId(String beaconId)
	{
		this.beaconId = beaconId;
	}

	public boolean isValid()  // is it allowed to display
	{
		return !(Utility.isNullOrEmpty(title) || Utility.isNullOrEmpty(text));
	}

	public long getCreationTs()
	{
		return creationTs;
	}

	public int getPushId()
	{
		return pushId;
	}

	public long getLostBeaconTs()
	{
		return lostBeaconTs;
	}

	public void setLostBeaconTs(long ts)
	{
		lostBeaconTs = ts;
	}

	public boolean beaconWasLostForMinDuration(int durationSeconds)
	{
		// True only while the beacon is not found, a loss time is set and StaticMethods.isTimeout
		// reports the span as elapsed; seconds are passed on as milliseconds, e.g. 30 becomes
		// 30000.
		return (!beaconFound && lostBeaconTs > 0 && StaticMethods.isTimeout(lostBeaconTs, durationSeconds * 1000));
	}

	public boolean isFromSameBeacon(LocalPush other)
	{
		return beaconId != null && other.beaconId != null && beaconId.equals(other.beaconId);
	}

	public boolean hasSameAppearance(LocalPush other)
	{
		// The isValid checks run first, so title and text are non-null before equals is called on
		// them.
		return isValid() && other.isValid() && this.title.equals(other.title) && this.text.equals(other.text) && this.locationId == other.locationId;
	}

	/**
	 * Searches the system's active notifications for pushId; below API 23 (Android M) that list is
	 * not read and the result is always false. The lock stays held during the query.
	 */
	public boolean isDisplayed()
	{
		synchronized (syncIsReady)
		{
			if (!wasShown)
			{
				return false;
			}

			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
			{
				StatusBarNotification[] notifications = LocalPushManager.getInstance().getNotificationManager().getActiveNotifications();
				for (StatusBarNotification notify : notifications)
				{
					if (notify.getId() == pushId)
					{
						return true;
					}
				}
			}
			return false;
		}
	}

	/**
	 * Shows again under the caller's id instead of a fresh one, which also replaces that id's
	 * cancel token, so an older auto-close timer for it does nothing when it wakes.
	 */
	public void overrideDisplayedPush(Integer pushId)
	{
		show(pushId);
	}

	public void show()
	{
		show(null);
	}

	private void show(Integer pushId)
	{
		if (Utility.isNullOrEmpty(text) || Utility.isNullOrEmpty(title))
		{
			// abort
			return;
		}

		JsonPushAPSModel jsonPushAPSModel = new JsonPushAPSModel();
		jsonPushAPSModel.setAlert(text);

		JsonPushKeyModel jsonPushKeyModel = new JsonPushKeyModel();
		if (pushId == null)
		{
			jsonPushKeyModel.setPushId();  // create a new push id
		}
		else
		{
			jsonPushKeyModel.setPushId(pushId); // reuse the given push id
		}
		jsonPushKeyModel.setAps(jsonPushAPSModel);
		jsonPushKeyModel.setTitle(title);
		this.pushId = jsonPushKeyModel.getPushId();

		String type = "";
		Intent intentOnClick = null;

		boolean actionOpenLocationAdded = false;

		for (JsonElement action : actions)
		{
			int actionType = BeaconAction.getActionType(action);

			// Any action other than no-action, local-push or open-location makes a click carry the
			// whole action list as JSON plus the beacon id; every qualifying action rebuilds the
			// same intent.
			if (actionType != BeaconAction.Type.NO_ACTION.getValue() && actionType != BeaconAction.Type.LOCAL_PUSH.getValue() && actionType != Type.OPEN_CHAYNS_LOCATION.getValue())
			{
				intentOnClick = new Intent();
				intentOnClick.putExtra("beacon_actionContent", gson.toJson(actions));  // elaborated BeaconAction list
				intentOnClick.putExtra("beacon_actionBeaconId", this.beaconId);
			}

			// Only the first open-location action is applied, and only that case sets type to
			// "ShowTapp".
			if (actionType == BeaconAction.Type.OPEN_CHAYNS_LOCATION.getValue() && !actionOpenLocationAdded)
			{
				this.addOpenLocationAction(jsonPushKeyModel, this.locationId, action);
				type = "ShowTapp";
				actionOpenLocationAdded = true;
			}
		}

		try
		{
			LocalPushManager instance = LocalPushManager.getInstance();
			ChaynsFirebaseMessagingService.showNotificationInner(SlitteApp.Companion.getAppContext(), instance.getNotificationManager(), gson, jsonPushKeyModel, type, -1L, "", true, true
					, this.locationId, true, intentOnClick, true);
			synchronized (syncIsReady)
			{
				wasShown = true;
			}

			// Example: showDuration 0 becomes 3600, so the timer sleeps 3,600,000 ms, one hour.
			if (showDuration == 0)
			{
				showDuration = defaultDuration;
			}

			final int shownId = this.pushId;
			final Object cancelToken = new Object();
			// A fresh token marks this call as the newest for shownId; a negative duration removes
			// the entry, so no pending timer for that id can cancel it.
			synchronized (cancelTokens)
			{
				if (showDuration > 0)
				{
					cancelTokens.put(shownId, cancelToken);
				}
				else
				{
					cancelTokens.remove(shownId);
				}
			}

			// automatically close notification after duration
			if (showDuration > 0)
			{
				new Thread(new Runnable()
				{
					@Override
					public void run()
					{
						com.renrivo.javaLogger.Log.d(TAG, "cancel notification after " + showDuration + " s");
						try
						{
							Thread.sleep(showDuration * 1000);
							synchronized (cancelTokens)
							{
								// Cancels only if no later show replaced the token. Example: id 7
								// shown at t=0 for 3600 s, then overridden at t=1000 s; the first
								// timer wakes at 3600 s, sees the newer token and skips, the
								// second cancels at 4600 s.
								if (cancelTokens.get(shownId) == cancelToken)
								{
									cancelTokens.remove(shownId);
									LocalPushManager.getInstance().getNotificationManager().cancel(shownId);
								}
							}
						}
						catch (Exception e)
						{
							com.renrivo.javaLogger.Log.w(TAG, e, "cancel notification failed");
						}

					}
				}).start();
			}
		}
		catch (Exception e)
		{
			com.renrivo.javaLogger.Log.w(TAG, e, "showNotificationInner failed");
		}
	}

	private void addOpenLocationAction(JsonPushKeyModel pushKeyModel, int locationId, JsonElement elementAction)
	{
		JsonPushAModel jsonPushAModel = new JsonPushAModel();
		jsonPushAModel.setActionType(1);
		jsonPushAModel.setButtonId(-1);

		JsonPushAModel[] actionsArray = {jsonPushAModel};

		ChaynsLocation action = parseAction(elementAction, ChaynsLocation.class);

		JsonPushTp1Model jsonPushTp1Model = new JsonPushTp1Model();
		jsonPushTp1Model.setActions(actionsArray);
		jsonPushTp1Model.setLocationId(locationId + "");
		jsonPushTp1Model.setSiteId(action.getSiteId());
		// A tapp id of 0 or less sets neither the tapp id nor the T field; tapp id 12 gives T
		// "ShowTapp;12".
		if (action.getTappId() > 0)
		{
			jsonPushTp1Model.setTappId(action.getTappId() + "");
			pushKeyModel.setT("ShowTapp;" + action.getTappId());
		}
		pushKeyModel.setTp1(jsonPushTp1Model);
	}

	public boolean isBeaconFound()
	{
		return this.beaconFound;
	}

	public void setBeaconFound(boolean found)
	{
		this.beaconFound = found;
	}
}
