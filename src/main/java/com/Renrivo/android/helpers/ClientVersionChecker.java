/*
 * Asks a version-check service whether this app build may keep running, and shows a dialog for a
 * WARNING or STOP answer. When online, checkVersion posts form fields describing the app, device,
 * locale, OS version and site through InternetConnector.postData, which blocks until the reply
 * arrives. It then searches the plain-text reply for RESULT=OK, RESULT=STOP or RESULT=WARNING in
 * that order. The message that follows is unescaped by ReplaceHTMLCharacters and passed with the
 * status to handleResult, which builds a dialog only for WARNING and STOP.
 */
package com.Renrivo.android.helpers;

import android.content.Context;
import android.content.res.Configuration;
import android.os.Build;

import com.Renrivo.android.DeviceIdentifierLibrary.DeviceIdentifier;
import com.Renrivo.android.ReturnObjects.RO;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteActivity;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.manager.DialogManager;
import com.renrivo.javaLogger.Log;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;

public class ClientVersionChecker {
	private static final String TAG = ClientVersionChecker.class.getName(); 

	/**
	 * UNKNOWN marks an offline device and ERROR a failed post or a malformed reply. OK, WARNING
	 * and STOP come from the reply itself.
	 */
	public enum eVersionCheckStati {
	    OK, WARNING, STOP, ERROR, UNKNOWN
	}
	
	public void checkVersion(Context context)
	{
		Log.v(TAG,"checkVersion");
		boolean isOnline = InternetConnector.isOnline(context);
		
		if (!isOnline)
		{
			// UNKNOWN reaches handleResult, which shows no dialog for it.
			handleResult(eVersionCheckStati.UNKNOWN,"");
			return;
		} 
		
		String devideid = DeviceIdentifier.getDeviceIdentifier(context);
		String lang = "";
		Configuration config = context.getResources().getConfiguration();
		if(config.locale != null) {
			// lang stays empty when the locale is null, and the same value is sent under both lang
			// and language.
			lang = config.locale.toString();
		}

        String siteId1 = context.getString(R.string.site_id1);
        String siteId2 = context.getString(R.string.site_id2);
        // Example: site_id1 "12" and site_id2 "34" give "12-34".
        String siteId = siteId1 + "-" + siteId2;

		String versioncheckurl = "https://versioncheck.example/iphonerep/versioncheck/versioncheck.aspx";
		List<NameValuePair> params = new ArrayList<>();
		params.add(new BasicNameValuePair("appname", context.getString(R.string.location_name)));
		params.add(new BasicNameValuePair("vintern", String.valueOf(StaticMethods.getVersionCode(context))));
		// A null device identifier is sent as "not_from_market".
		params.add(new BasicNameValuePair("id", devideid == null ? "not_from_market" : devideid));
		params.add(new BasicNameValuePair("lang", lang));
		params.add(new BasicNameValuePair("language", lang));
		params.add(new BasicNameValuePair("sysver", Build.VERSION.RELEASE));
		params.add(new BasicNameValuePair("sysname", "Android"));
		params.add(new BasicNameValuePair("siteid", siteId));
		params.add(new BasicNameValuePair("appenv", "distribution"));
		
		InternetConnector connector = new InternetConnector();
		RO<String> ro_result = connector.postData(versioncheckurl, params);
		// The app-context check guards only the message lookup. handleResult shows nothing for
		// ERROR, so a failed post produces no dialog.
		if(!ro_result.ok) {
			if(SlitteApp.Companion.getAppContext() != null) {
				handleResult(eVersionCheckStati.ERROR,
						SlitteApp.Companion.getAppContext().getString(R.string.postdata_failed));
			}
			return;
		}
		String result = ro_result.getObject();
		eVersionCheckStati status = null;
		String text = "";

        // The markers are tested with contains, not at a fixed position, so a reply carrying
        // several RESULT= markers resolves as OK first, then STOP, then WARNING.
        if (result.contains("RESULT=OK"))
        {
            // Without INTROTEXT the reply is a plain OK with empty text.
            if (result.length() > 0 && result.contains("INTROTEXT="))
            {
                if (result.length() > 0 && result.contains("INTROTEXTTS="))
                {
                    // The intro text runs from just after INTROTEXT= (10 characters) to #END; the
                    // stamp runs from just after INTROTEXTTS= (12 characters) to the end, trimmed.
                    // For "RESULT=OK INTROTEXT=Hello#END INTROTEXTTS=5" this gives "Hello" and
                    // "5". Without #END the text is empty, which leads to the no-text ERROR.
                    int endIndex = result.indexOf("#END");
                    String tmptext = endIndex < 0 ? "" : result.substring(result.indexOf("INTROTEXT=") + 10, endIndex);
                    String tmpstamp = result.substring(result.indexOf("INTROTEXTTS=") + 12, result.length()).trim();
                    tmptext = ReplaceHTMLCharacters(tmptext);
                    tmpstamp = ReplaceHTMLCharacters(tmpstamp);

                    if (tmptext.length() != 0)
                    {
                        // The stamp is only tested for being non-empty before the text is accepted
                        // with OK.
                        if (tmpstamp.length() != 0)
                        {
                            try
                            {
                                status = eVersionCheckStati.OK;
                                text = tmptext;
                            }
                            catch (NumberFormatException e)
                            {
                                if (SlitteApp.Companion.getAppContext() != null)
                                {
                                    text = SlitteApp.Companion.getAppContext().getString(R.string.result_ok_but_no_timestamp);
                                    status = eVersionCheckStati.ERROR;
                                }
                            }
                        }
                        else
                        {
                            if (SlitteApp.Companion.getAppContext() != null)
                            {
                                text = SlitteApp.Companion.getAppContext().getString(R.string.result_ok_but_no_timestamp);
                                status = eVersionCheckStati.ERROR;
                            }
                        }
                    }
                    else
                    {
                        if (SlitteApp.Companion.getAppContext() != null)
                        {
                            text = SlitteApp.Companion.getAppContext().getString(R.string.result_ok_but_no_text);
                            status = eVersionCheckStati.ERROR;
                        }
                    }

                }
                else
                {
                    if (SlitteApp.Companion.getAppContext() != null)
                    {
                        text = SlitteApp.Companion.getAppContext().getString(R.string.result_ok_but_no_timestampfield);
                        status = eVersionCheckStati.ERROR;
                    }
                }

            }
            else
            {
                status = eVersionCheckStati.OK;
            }

        }
        else if (result.contains("RESULT=STOP"))
        {

            if (result.length() > 0 && result.contains("TEXT="))
            {
                // The text is everything after the first TEXT= (5 characters) to the end of the
                // reply, including any fields that follow it.
                String tmptext = result.substring(result.indexOf("TEXT=") + 5);
                tmptext = ReplaceHTMLCharacters(tmptext);

                if (tmptext.length() != 0)
                {
                    status = eVersionCheckStati.STOP;
                    text = tmptext;
                }
                else
                {
                    if (SlitteApp.Companion.getAppContext() != null)
                    {
                        text = SlitteApp.Companion.getAppContext().getString(R.string.result_stop_but_no_text);
                        status = eVersionCheckStati.ERROR;
                    }
                }

            }
            else
            {
                if (SlitteApp.Companion.getAppContext() != null)
                {
                    text = SlitteApp.Companion.getAppContext().getString(R.string.result_stop_but_no_textfield);
                    status = eVersionCheckStati.ERROR;
                }
            }

        }
        else if (result.contains("RESULT=WARNING"))
        {

            if (result.length() > 0 && result.contains("TEXT="))
            {
                String tmptext = result.substring(result.indexOf("TEXT=") + 5);
                tmptext = ReplaceHTMLCharacters(tmptext);

                if (tmptext.length() != 0)
                {
                    status = eVersionCheckStati.WARNING;
                    text = tmptext;
                }
                else
                {
                    if (SlitteApp.Companion.getAppContext() != null)
                    {
                        text = SlitteApp.Companion.getAppContext().getString(R.string.result_warning_but_no_text);
                        status = eVersionCheckStati.ERROR;
                    }
                }

            }
            else
            {
                if (SlitteApp.Companion.getAppContext() != null)
                {
                    text = SlitteApp.Companion.getAppContext().getString(R.string.result_warning_but_no_textfield);
                    status = eVersionCheckStati.ERROR;
                }
            }

        }
        else
        {
            if (SlitteApp.Companion.getAppContext() != null)
            {
            	// The raw reply is appended so that the ERROR text shows what was received.
            	text = SlitteApp.Companion.getAppContext().getString(R.string.unknown_fullversionchecker_answer) + result;
            	status = eVersionCheckStati.ERROR;
            }
        }

        // status stays null when an error branch found no app context, and then nothing is passed
        // on.
        if (status != null && SlitteActivity.getInstance() != null)
        {
            handleResult(status, text);
        }

	}
	
	/**
	 * Replaces only the umlaut entities listed and two spellings of the sharp-s entity, leaving
	 * other entities unchanged. The patterns contain no regex metacharacters, so each replaceAll
	 * acts as a literal replacement.
	 */
	private String ReplaceHTMLCharacters(String infoText)
	{
		Log.v(TAG,"ReplaceHTMLCharacters");
        String outputText;

        outputText = infoText.replaceAll("&auml;", "ä");
        outputText = outputText.replaceAll("&Auml;", "Ä");

        outputText = outputText.replaceAll("&ouml;", "ö");
        outputText = outputText.replaceAll("&Ouml;", "Ö");

        outputText = outputText.replaceAll("&uuml;", "ü");
        outputText = outputText.replaceAll("&Uuml;", "Ü");

        outputText = outputText.replaceAll("&zslig;", "ß");
        outputText = outputText.replaceAll("&szlig;", "ß");
        
        return outputText;
	}
	
	/**
	 * OK, ERROR and UNKNOWN are dropped here. The activity instance is read again inside each
	 * lambda when the UI thread runs it.
	 */
	private void handleResult(final eVersionCheckStati status,final String text)
	{
		Log.v(TAG,"handleResult");
        if (status != null && SlitteActivity.getInstance() != null)
        {
            if (status == eVersionCheckStati.WARNING)
            {
            	SlitteActivity.runOnUI(() -> DialogManager.showOkDialog(SlitteActivity.getInstance(), text, null, true));
            }
            else if (status == eVersionCheckStati.STOP)
            {
            	// Pressing the button of the STOP dialog finishes the activity.
            	SlitteActivity.runOnUI(
						() -> DialogManager.showOkDialog(SlitteActivity.getInstance(), text, (v) -> SlitteActivity.getInstance().finish(),
								false));
            }
        }
	}

	
}
