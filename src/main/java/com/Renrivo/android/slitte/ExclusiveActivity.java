/*
 * A WebActivity that only adds verbose logging of each activity result with its request and result
 * codes. Everything else, including the result handling itself, is left to WebActivity.
 */
package com.Renrivo.android.slitte;

import android.content.Intent;
import android.os.Bundle;

import com.renrivo.javaLogger.Log;
import com.renrivo.loggerInterface.LogData;

public class ExclusiveActivity extends WebActivity
{

	private static final String TAG = "com.Renrivo.android.slitte.ExclusiveActivity";

	@Override
	protected void onCreate(Bundle _savedInstanceState)
	{
		super.onCreate(_savedInstanceState);
	}


	@Override
	protected void onActivityResult(final int requestCode, final int resultCode, final Intent data)
	{
		Log.v(TAG, "onActivityResult", new LogData().add("requestCode", requestCode).add("resultCode", resultCode));

		super.onActivityResult(requestCode, resultCode, data);
	}

}
