/*
 * Sends URL-encoded form data by HTTP POST and reads the reply as UTF-8 text, and separately
 * reports whether a network is active. When the app context is available, postData returns early
 * for an empty URL or null params. Otherwise it writes getQuery's output as the request body and
 * reads the error stream for statuses of 400 and above or the input stream below that. It returns
 * the text together with the response message and a status-derived code.
 */
package com.Renrivo.android.helpers;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.Renrivo.android.ReturnObjects.RO;
import com.Renrivo.android.slitte.R;
import com.Renrivo.android.slitte.SlitteApp;
import com.renrivo.javaLogger.Log;
import com.renrivo.loggerInterface.LogData;

import java.io.BufferedWriter;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.OutputStreamWriter;
import java.io.Reader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.NameValuePair;

public class InternetConnector {
	private static final String TAG = InternetConnector.class.getName();
	
	/**
	 * Blocks the calling thread. Code 0 is used only for HTTP 200, any other status gives 104000
	 * along with the response message and body, and an IOException gives 141007 with the exception
	 * message and no body.
	 */
	public RO<String> postData(String uri, List<NameValuePair> params) {
		Log.v(TAG,"postData", new LogData().add("url", uri));
		if(uri.length() <= 0 && SlitteApp.Companion.getAppContext() != null) {
			return new RO<String>(104005,
					SlitteApp.Companion.getAppContext().getString(R.string.called_url_is_empty),
					null);
		}
		
		if(params == null && SlitteApp.Companion.getAppContext() != null) {
			return new RO<String>(104006,
					SlitteApp.Companion.getAppContext().getString(R.string.called_name_value_is_null),
					null);
		}

		InputStream is = null;
		HttpURLConnection con = null;
		try {
			URL con_url = new URL(uri);
			con = (HttpURLConnection) con_url.openConnection();
			con.setDoInput(true);
			// Enabling output makes HttpURLConnection send the request as a POST; the body is
			// written before the response is read.
			con.setDoOutput(true);
			OutputStream os = con.getOutputStream();
			
			BufferedWriter writer = new BufferedWriter(
			        new OutputStreamWriter(os, "UTF-8"));
			try {
				writer.write(getQuery(params));
				writer.flush();
			} finally {
				writer.close();
				os.close();
			}
			
			con.connect(); 
			int responseCode = con.getResponseCode();
			is = responseCode >= HttpURLConnection.HTTP_BAD_REQUEST ? con.getErrorStream() : con.getInputStream();
			// Size of readIt's read buffer, not a limit on the body length.
			int len = 2000;
			String str_result = is != null ? readIt(is, len) : null;
			String responseMessage = con.getResponseMessage();
			return new RO<String>(responseCode == HttpURLConnection.HTTP_OK ? 0 : 104000,
					responseMessage, str_result);
		} catch (IOException e) {
			return new RO<String>(141007, e.getMessage(), null);
		} finally {
			// Runs on success and on failure, closing the response stream and releasing the
			// connection.
			if (is != null) {
				try {
					is.close();
				} catch (IOException e) {
					e.printStackTrace();
				}
			}
			if (con != null) {
				con.disconnect();
			}
		}
	}	
	
	/**
	 * Returns false when there is no active network; a network that is still connecting counts as
	 * online.
	 */
	public static boolean isOnline(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo netInfo = cm.getActiveNetworkInfo();
        if (netInfo != null)
			return netInfo.isConnectedOrConnecting();
        else
        	return false;
    }

	/**
	 * Example: [("a","x y"),("b","ä")] gives "a=x+y&b=%C3%A4", and an empty list gives an empty
	 * string.
	 */
	private String getQuery(List<NameValuePair> params) throws UnsupportedEncodingException
	{
	    StringBuilder result = new StringBuilder();
	    boolean first = true;

	    for (NameValuePair pair : params)
	    {
	        if (first)
	            first = false;
	        else
	            result.append("&");

	        result.append(URLEncoder.encode(pair.getName(), "UTF-8"));
	        result.append("=");
	        result.append(URLEncoder.encode(pair.getValue(), "UTF-8"));
	    }

	    return result.toString();
	}
	
	/**
	 * Appends chunks of up to len characters until read reports no more data, so the whole stream
	 * is returned whatever len is; the stream is left open for the caller to close.
	 */
	public String readIt(InputStream stream, int len) throws IOException, UnsupportedEncodingException {
        Reader reader = null;
        reader = new InputStreamReader(stream, "UTF-8");        
        char[] buffer = new char[len];
        StringBuilder result = new StringBuilder();
        int read;
        while ((read = reader.read(buffer)) > 0) {
            result.append(buffer, 0, read);
        }
        return result.toString();
    }
	
}
