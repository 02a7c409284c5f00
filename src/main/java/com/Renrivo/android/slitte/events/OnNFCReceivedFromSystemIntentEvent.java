/*
 * Wraps an Intent in an event object, logging a verbose message on creation; getIntent returns the
 * same instance that was passed in.
 */
package com.Renrivo.android.slitte.events;

import android.content.Intent;

import com.renrivo.javaLogger.Log;

public class OnNFCReceivedFromSystemIntentEvent {
    private static final String TAG = OnNFCReceivedFromSystemIntentEvent.class.getName();

    Intent m_intent;
    public OnNFCReceivedFromSystemIntentEvent(Intent intent) {
        Log.v(TAG, "OnNFCReceivedFromSystemIntentEvent");
        m_intent = intent;
    }

    public Intent getIntent(){
        return m_intent;
    }
}
