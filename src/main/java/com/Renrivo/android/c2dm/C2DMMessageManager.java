package com.Renrivo.android.c2dm;

import com.Renrivo.android.chayns.calls.data.push.JsonPushEventModel;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.json.push.JsonPushKeyModel;
import com.Renrivo.android.slitte.utils.Preferences;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.renrivo.javaLogger.Log;
import com.renrivo.loggerInterface.LogData;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;

/**
 *
 * Klasse verwaltet die Pushbenachrichtigungen der App- Speicher fuer die einzelnen Push- Nachrichten (Infos) und erhoeht bzw. veringert die Push- Benachrichtigung Anzeige unten in der Statusleiste
 * Due einzelnen Pushnachrichten werden (im Json Format) in den Preferences ("PREFERENCES_NOTIFICATION_MESSAGES") gespeichert
 * 
 */
public class C2DMMessageManager {

	private static final String TAG = C2DMMessageManager.class.getName();
	private static C2DMMessageManager m_c2dmMessageManager;
	private Gson gson = new Gson();
	
	private C2DMMessageManager() {
		
	}
	
	public static C2DMMessageManager getInstance() {
		Log.v(TAG, "getInstance");
		if (m_c2dmMessageManager == null) {
			m_c2dmMessageManager = new C2DMMessageManager();
		}
		return m_c2dmMessageManager;
	}

	/**
	 * Erhoeht den Zaehler von Push- Benachrichtigungen um eins
	 */
	public void addNotificationCounter() {
		int currentNotifications = getNotificationCounter();
		currentNotifications++;
		
		Preferences.setPreference(SlitteApp.Companion.getAppContext(), "PREFERENCES_NOTIFICATION_COUNTER", currentNotifications);
	}
	
	/**
	 * Erniedrigt den Zaehler von Push- Benachrichtigungen um eins
	 */
	public void removeNotificationCounter() {
		int currentNotifications = getNotificationCounter();
		if (currentNotifications > 0) {
			currentNotifications--;
		}
		
		Preferences.setPreference(SlitteApp.Companion.getAppContext(), "PREFERENCES_NOTIFICATION_COUNTER", currentNotifications);
	}
	
	/**
	 * Loescht den Zaehler fuer Push- Benachrichtigungen im Speicher
	 */
	public void clearNotificationCounter() {
		Preferences.setPreference(SlitteApp.Companion.getAppContext(), "PREFERENCES_NOTIFICATION_COUNTER", 0);
	}
	
	/**
	 * Liest die aktuelle Anzahl der Push- Benachrichtigungen aus dem Speicher
	 */
	public int getNotificationCounter() {
		return Preferences.getPreference(SlitteApp.Companion.getAppContext(), "PREFERENCES_NOTIFICATION_COUNTER", 0);
	}
	
	/**
	 * Gibt alle im Speicher gespeicherten Push- Nachrichten zurueck (ungroupiert)
	 * @return Pushnachrichten List
	 */
	public ArrayList<JsonPushKeyModel> getAllNotifications() {
		Log.v(TAG, "getAllNotifications");
		ArrayList<JsonPushKeyModel> arrayList = null;
		try {
			arrayList = gson.fromJson(Preferences.getPreference(SlitteApp.Companion.getAppContext(), "PREFERENCES_NOTIFICATION_MESSAGES", "[]"), new TypeToken<ArrayList<JsonPushKeyModel>>() { }.getType());
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		if (arrayList == null) {
			arrayList = new ArrayList<JsonPushKeyModel>();
		}
		return arrayList;
	}
	
	/**
	 * Gibt alle Push- Nachrichten aus den Preferences zurueck (groupiert nach TAPP IDs)
	 * 
	 * @return Hashmap, wo der Apps- Name als Key verwendet wird und als Inhalt eine Liste mit den Pushnachrichten dieser App
	 */
	private HashMap<String, ArrayList<JsonPushEventModel>> getGroupedNotifications() {
		Log.v(TAG, "getGroupedNotifications");
		HashMap<String, ArrayList<JsonPushEventModel>> arrayList  = null;
		try {
			arrayList = gson.fromJson(Preferences.getPreference(SlitteApp.Companion.getAppContext(), "PREFERENCES_NOTIFICATION_MESSAGES_GROUPED", null), new TypeToken<HashMap<String, ArrayList<JsonPushEventModel>>>() { }.getType());
		} catch (Exception e) {
			e.printStackTrace();
		}
		return arrayList;
	}
	
	/**
	 * Gibt alle Pushnachrichten der angegebenen App- Namens zurueck
	 * 
	 * @param tappId App- Name
	 * @return Liste mit allen Pushnachrichten der uebergebenen App
	 */
	public ArrayList<JsonPushEventModel> getGroupedNotifications(String tappId) {
		Log.v(TAG, "getGroupedNotifications", new LogData().add("tappId", tappId));
		ArrayList<JsonPushEventModel> notifications = null;
		HashMap<String, ArrayList<JsonPushEventModel>> groupedNotifications = getGroupedNotifications();
		if (groupedNotifications != null && groupedNotifications.size() > 0) {
			notifications = getGroupedNotifications().get(tappId);
		}
		return notifications;
	}
	
	/**
	 * Gibt alle Pushnachrichten der angegebenen App- Namens zurueck und loescht diese anschliessend im Speicher
	 * 
	 * @param tappId App- Name
	 * @return Liste mit allen Pushnachrichten der uebergebenen App
	 */
	public ArrayList<JsonPushEventModel> getAndRemoveGroupedNotifications(String tappId) {
		Log.v(TAG, "getAndRemoveGroupedNotifications", new LogData().add("tappId", tappId));
		ArrayList<JsonPushEventModel> notifications = null;
		HashMap<String, ArrayList<JsonPushEventModel>> groupedNotifications = getGroupedNotifications();
		if (groupedNotifications != null && groupedNotifications.size() > 0) {
			notifications = getGroupedNotifications().get(tappId);
			
			removePushMessageGroup(tappId);
		}
		return notifications;
	}
	
	
	/**
	 * Schreibt eine Pushnachricht in der Liste mit ungroupierten Pushnachrichten mit in den Speicher
	 * 
	 * @param pushBaseModel Pushnachricht
	 */
	public void addPushMessages(JsonPushKeyModel pushBaseModel) {
		ArrayList<JsonPushKeyModel> pushBaseModels = getAllNotifications();
		
		if(pushBaseModels == null){
			pushBaseModels = new ArrayList<>();
		}
		
		pushBaseModels.add(pushBaseModel);
		
		try {
			Preferences.setPreference(SlitteApp.Companion.getAppContext(), "PREFERENCES_NOTIFICATION_MESSAGES", gson.toJson(pushBaseModels));
		} catch (Exception e) {
			e.printStackTrace();
			Log.e(TAG,e,"addPushMessages",new LogData().add("pushBaseModels", gson.toJson(pushBaseModels)));
		}
	}
	
	/**
	 * Suche eine Pushmeldung in der Liste der Ungroupierten Pushmeldungen anhand der uebergebenen PushID
	 * 
	 * @param id PushID
	 */
	public void removePushMessageByKey(int id) {
		
		ArrayList<JsonPushKeyModel> pushMessages = getAllNotifications();
		if(pushMessages != null){
			Iterator<JsonPushKeyModel> iterator = pushMessages.iterator();
			while (iterator.hasNext()) {
				if (iterator.next().getPushId() == id) {
					iterator.remove();
				}
			}
			
			Preferences.setPreference(SlitteApp.Companion.getAppContext(), "PREFERENCES_NOTIFICATION_MESSAGES", gson.toJson(pushMessages));
		
		}
	}
	
	
	/**
	 * Fuegt eine Pushnachricht zur Liste mit groupierten Pushnachrichten Liste hinzu
	 * 
	 * @param pushBaseModel Pushnachricht
	 * @param tappId App- ID
	 */
	public void addGroupedPushMessage(JsonPushEventModel pushBaseModel, String tappId) {
		HashMap<String, ArrayList<JsonPushEventModel>> pushBaseModels = getGroupedNotifications();
		if(pushBaseModels == null){
			pushBaseModels = new HashMap<>();
		}
		
		ArrayList<JsonPushEventModel> tappPushMessages = pushBaseModels.remove(tappId);
		if(tappPushMessages==null){
			tappPushMessages = new ArrayList<>();
		}
		tappPushMessages.add(pushBaseModel);
		pushBaseModels.put(tappId, tappPushMessages);
		Preferences.setPreference(SlitteApp.Companion.getAppContext(), "PREFERENCES_NOTIFICATION_MESSAGES_GROUPED", gson.toJson(pushBaseModels));
	}
	
	/**
	 * Loescht eine App- Nachricht aus der groupierten Pushnachrichten Liste anhand des uebergebenen App- Namens
	 * 
	 * @param tappId App- Name 
	 */
	private void removePushMessageGroup(String tappId) {
		HashMap<String, ArrayList<JsonPushEventModel>> pushBaseModels = getGroupedNotifications();
		if (pushBaseModels != null && pushBaseModels.containsKey(tappId)) {
			pushBaseModels.remove(tappId);
			Preferences.setPreference(SlitteApp.Companion.getAppContext(), "PREFERENCES_NOTIFICATION_MESSAGES_GROUPED", gson.toJson(pushBaseModels));
		}
	}

}
