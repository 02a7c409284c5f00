package com.Renrivo.android.slitte.manager;

import android.content.Context;
import android.speech.tts.TextToSpeech;

import com.Renrivo.android.slitte.utils.callbacks.ICallback;
import com.renrivo.javaLogger.Log;

import java.util.Locale;

/** Reads messages aloud with Android's TextToSpeech; callers wait for its start through the init callback. */
public class TextToSpeechManager implements TextToSpeech.OnInitListener {
    private static final String TAG = "TextToSpeechManager";
    private static TextToSpeechManager INSTANCE;

    private final TextToSpeech textToSpeech;
    private boolean initialized;
    private ICallback initCallback;

    public static synchronized TextToSpeechManager getInstance(Context context) {
        if (INSTANCE == null) {
            INSTANCE = new TextToSpeechManager(context.getApplicationContext());
        }
        return INSTANCE;
    }

    private TextToSpeechManager(Context context) {
        textToSpeech = new TextToSpeech(context, this);
    }

    @Override
    public synchronized void onInit(int status) {
        if (status != TextToSpeech.SUCCESS) {
            Log.w(TAG, "TextToSpeech could not be started: " + status);
            return;
        }
        initialized = true;
        if (initCallback != null) {
            ICallback callback = initCallback;
            initCallback = null;
            callback.callback();
        }
    }

    /** Runs the callback once the engine is ready (at once when it is). */
    public synchronized void setInitCallback(ICallback callback) {
        if (initialized) {
            callback.callback();
        } else {
            initCallback = callback;
        }
    }

    /** Sets the language from a tag like "de", "de-DE" or "de_DE". */
    public void setLanguage(String language) {
        textToSpeech.setLanguage(Locale.forLanguageTag(language.replace('_', '-')));
    }

    public void speakMessage(String message) {
        textToSpeech.speak(message, TextToSpeech.QUEUE_ADD, null, String.valueOf(message.hashCode()));
    }
}
