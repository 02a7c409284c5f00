package com.Renrivo.android.slitte.manager;

import android.util.SparseArray;
import android.webkit.WebView;

import com.Renrivo.android.chayns.calls.data.Callback;
import com.renrivo.javaLogger.Log;
import com.renrivo.loggerInterface.LogData;

/**
 * Diese Klasse liefert Methoden um einzelne Actionbar-Items mit einem WebButton.id und einem JS-Funktion.name
 * zu speichern. So ist es möglich nach dem klick auf ein Actionbar-Item (Menü) die dazugehörige
 * registrierte JS Funktion auszuführen. Außerdem bestimmt eine WebButton.id welche JS Funktion eines
 * WebView ausgeführt werden soll.
 */
public enum ActionBarWebButtonManager {
	INSTANCE;
	private static final String TAG = ActionBarWebButtonManager.class.getName();
	private static final SparseArray<WebButtonDataHolder> m_spaWebButtonData = new SparseArray<>();

	public static ActionBarWebButtonManager getInstance() {
		return INSTANCE;
	}

	/**
	 * Speichert einen WebButton in einer Liste.
	 *
	 * @param iKey Schlüssel des Eintrags (entspricht der WebButton.id).
	 * @param webButtonDataHolder Daten des WebButtons.
	 */
	public void putItem(int iKey, WebButtonDataHolder webButtonDataHolder) {
		Log.v(TAG, "putItem", new LogData().add("iKey", iKey));
		m_spaWebButtonData.put(iKey, webButtonDataHolder);
	}

	/**
	 * 목록에서 항목을 삭제합니다.
	 *
	 * @param iKey 삭제할 항목의 키 값
	 */
	public void removeItem(int iKey) {
		Log.v(TAG, "removeItem", new LogData().add("iKey", iKey));
		m_spaWebButtonData.remove(iKey);
	}

	/**
	 * 키 값에서 WebButton 를 반환합니다.
	 */
	public WebButtonDataHolder getItem(int iKey) {
		Log.v(TAG, "getItem", new LogData().add("iKey", iKey));
		return m_spaWebButtonData.get(iKey);
	}

	/**
	 * 현재 목록에 몇 가지 항목이 있는지 반환합니다.
	 */
	public int getCount() {
		Log.v(TAG, "getCount");
		return m_spaWebButtonData.size();
	}

	/**
	 * 인덱스에서 키 값을 반환합니다.
	 */
	public int getKeyAtIndex(int iIndex) {
		Log.v(TAG, "getKeyAtIndex", new LogData().add("iIndex", iIndex));
		return m_spaWebButtonData.keyAt(iIndex);
	}

	/**
	 * WebButton 에 대한 데이터가 포함 된 클래스.
	 */
	public class WebButtonDataHolder {
		public String strButtonText;
		public WebView webView;
		public String strMethodeName;
		public Callback<Void> callback;

		/**
		 * Webview에서 JavascriptMethode를 실행함.
		 */
		public void loadJSMethod() {
			if (callback != null) {
			    callback.callback(null);
            } else {
			    webView.evaluateJavascript(strMethodeName, null);
            }
		}
	}

}
