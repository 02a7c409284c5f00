/*
 * Handles a broadcast that names a message index by finding that entry in the unsorted push list
 * that C2DMMessageManager stores. The entry's T text is split on semicolons, and its second part
 * is parsed as an app ID unless the first part is ShowTapp. The sound from aps is looked up only
 * when no ID results.
 */
package com.Renrivo.android.c2dm;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.Renrivo.android.slitte.json.push.JsonPushKeyModel;
import com.renrivo.javaLogger.Log;
import com.renrivo.loggerInterface.LogData;

import java.util.ArrayList;

public class ShowPrevNotificationBroadcastReceiver extends BroadcastReceiver {
	public static final String TAG = ShowNextNotificationBroadcastReceiver.class.getName();
public static final String INTENT_EXTRA_NOTIFICATION_ID = "intent_extra_notification_id";
	

	@Override
	public void onReceive(Context context, Intent intent) {
		Log.v(TAG, "onReceive");
		
		// Without the extra the index is -1, and the following check ends the call for any
		// negative value.
		int index = intent.getIntExtra(INTENT_EXTRA_NOTIFICATION_ID, -1);		
		
		if (index < 0) {
			Log.e(TAG, "Min. ein Intent Extra war null...");
			return;
		}
		
		Log.v(TAG, "onReceive", new LogData().add("index", index));
		
		ArrayList<JsonPushKeyModel> pushMessages = new ArrayList<JsonPushKeyModel>();		
		C2DMMessageManager c2dmMsgManager = C2DMMessageManager.getInstance();
		// The manager substitutes an empty list for missing or unparsable stored JSON, so the copy
		// here always has a source.
		pushMessages.addAll(c2dmMsgManager.getAllNotifications());	
		
		if (pushMessages.size() <= 0 && index < pushMessages.size()) {
			return;
		}
		
		JsonPushKeyModel  curPushBaseModel = null;
		// Every entry is checked without breaking, so the last message with a matching index is
		// the one kept.
		for (JsonPushKeyModel pushBaseModel : pushMessages) {
			if (pushBaseModel.getIndex() == index) {
				curPushBaseModel = pushBaseModel;
			}
		}
		
		if (curPushBaseModel == null) {
			return;
		}
		Log.v(TAG, "Prev Mail gefunden!");		
		try {
			String[] splitedProperties = null;
			if (curPushBaseModel.getT() != null) {
				splitedProperties = curPushBaseModel.getT().split(";");
			}
			long tappID = -1;
			// For example, "Foo;7" gives ID 7, whereas "ShowTapp;7", "Foo;x" or a single part
			// without a semicolon keeps the ID at -1.
			if (splitedProperties != null && splitedProperties.length >= 2) {
				if (splitedProperties[0].equalsIgnoreCase("ShowTapp")) {
					String tappIdText = splitedProperties[1];
				}
				else {
					try {
						tappID = Long.parseLong(splitedProperties[1]);
					} catch (NumberFormatException e) {
						e.printStackTrace();
					}
				}
			}
			
			String sound = null;
			
			if (tappID < 0) {
				sound = null;
				if (curPushBaseModel.getAps() != null && curPushBaseModel.getAps().getSound() != null) {
					sound = curPushBaseModel.getAps().getSound();
				}
				
				if (sound != null) {
					if (sound.equalsIgnoreCase("x.caf")) {
					} else if (sound.equalsIgnoreCase("y.caf")) {
					} else if (sound.equalsIgnoreCase("z.caf")) {
					}
				}
			}
			
			String action = splitedProperties[0];
		} catch (Exception ex) {
			Log.e(TAG, "Ausnahme 101_0002", new LogData().add("ex", ex));
		}
	}
}
