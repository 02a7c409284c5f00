/*
 * Sends a POST whose JSON body holds the beacon id and current person id to the configured url,
 * optionally with a bearer token, on a new thread, and waits up to 10 seconds for the reply, which
 * is then discarded. execute returns as soon as that thread starts; every failure is only logged,
 * with 401, 403 and 503 responses getting short messages.
 */
package com.Renrivo.android.slitte.data.model.BeaconAction;

import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.manager.LoginManager;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.VolleyError;
import com.android.volley.toolbox.JsonObjectRequest;
import com.android.volley.toolbox.RequestFuture;
import com.android.volley.toolbox.Volley;
import com.renrivo.javaLogger.Log;
import com.renrivo.loggerInterface.LogData;

import java.net.HttpURLConnection;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.TimeUnit;

import org.json.JSONException;
import org.json.JSONObject;

public class RequestUrl extends BeaconAction
{
	private static final String TAG = "RequestUrl";

	private String url;
	private boolean useChaynsAuth;  // optional (send chayns access token)

	/**
	 * Leaves url null, which execute treats as nothing to send.
	 */
	public RequestUrl()
	{
		//default
	}

	public RequestUrl(String url, boolean useChaynsAuth)
	{
		this.url = url;
		this.useChaynsAuth = useChaynsAuth;
	}

	public String getUrl()
	{
		return url;
	}

	public boolean isUseChaynsAuth()
	{
		return useChaynsAuth;
	}

	public void execute(final String beaconId)
	{
		LogData ld = new LogData();
		ld.add("url", url);

		if (url == null || url.length() == 0)
		{
			com.renrivo.javaLogger.Log.w(TAG, "beaconAction 'RequestUrl' not executed, no url provided", ld);
			return;
		}

		try
		{
			final LoginManager loginManager = LoginManager.Companion.getInstance();

			// The person id is read on the calling thread, before the request thread starts.
			String personId = loginManager.getCurrentPersonId();

			final JSONObject jsonBody = new JSONObject();
			jsonBody.put("beaconId", beaconId);
			jsonBody.put("personId", personId);

			new Thread()
			{
				@Override
				public void run()
				{
					try
					{
						long tsStart = System.currentTimeMillis();
						RequestQueue queue = null;

						try
						{
							// Each call builds its own queue, which the finally block stops
							// whether the request succeeded or failed.
							queue = Volley.newRequestQueue(SlitteApp.Companion.getAppContext());
							RequestFuture<JSONObject> sync = RequestFuture.newFuture();
							// sync is both success and error listener, so the get below blocks
							// until one of them fires or the timeout passes.
							JsonObjectRequest json = new JsonObjectRequest(Request.Method.POST, url, jsonBody, sync, sync)
							{
								@Override
								public Map<String, String> getHeaders()
								{
									// Volley asks for headers when it sends the request, so the
									// token is read at that moment rather than when execute ran.
									HashMap<String, String> params = new HashMap<>();
									if (useChaynsAuth)
									{
										params.put("Authorization", "Bearer " + LoginManager.Companion.getInstance().getCurrentToken());
									}
									return params;
								}
							};
							queue.add(json);
							// A timeout surfaces as TimeoutException and lands in the generic
							// catch below.
							sync.get(10 * 1000, TimeUnit.MILLISECONDS);  // wait for the response
						}
						catch (ExecutionException e)
						{
							// Volley failures arrive wrapped in ExecutionException; the cause
							// carries the HTTP status only when a response was received.
							Throwable cause = e.getCause();

							ld.add("execTimeErr", (System.currentTimeMillis() - tsStart) + " ms");

							if (cause != null && VolleyError.class.isAssignableFrom(cause.getClass()))
							{
								VolleyError volleyError = (VolleyError) cause;
								if (volleyError.networkResponse != null)
								{
									int respCode = volleyError.networkResponse.statusCode;
									ld.add("httpStatusCode", respCode);

									// These early returns still run the finally block, so the
									// queue is stopped.
									if (respCode == HttpURLConnection.HTTP_UNAUTHORIZED || respCode == HttpURLConnection.HTTP_FORBIDDEN)
									{
										com.renrivo.javaLogger.Log.w(TAG, "unauthorized", ld);
										return;
									}
									if (respCode == HttpURLConnection.HTTP_UNAVAILABLE)
									{
										com.renrivo.javaLogger.Log.w(TAG, "server is unavailable (can't exec auth)", ld);
										return;
									}
								}
							}
							com.renrivo.javaLogger.Log.w(TAG, e, "authenticateUser error", ld);
						}
						catch (Exception e)
						{
							com.renrivo.javaLogger.Log.w(TAG, e, "authenticateUser error", ld);
						}
						finally
						{
							if (queue != null)
							{
								queue.stop();
							}
						}
					}
					catch (Exception e)
					{
						com.renrivo.javaLogger.Log.w(TAG, e, "authenticateUser error , unhandled exception", ld);
					}
				}
			}.start();
		}
		catch (JSONException jex)
		{
			com.renrivo.javaLogger.Log.w(TAG, jex, "sendDetectedBeacons, parse json failed", ld);
		}
		catch (Exception e)
		{
			com.renrivo.javaLogger.Log.w(TAG, e, "request failed", ld);
		}
	}
}
