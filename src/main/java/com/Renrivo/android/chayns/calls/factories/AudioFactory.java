/*
 * Declares the audio services a caller uses: a radio stream with its url, background playing and a
 * button, the ringer mode, playing a sound, speech recognition and text to speech. Sound playing
 * and speech recognition report back through callbacks.
 */
package com.Renrivo.android.chayns.calls.factories;

import android.content.Intent;

import com.Renrivo.android.chayns.calls.data.Callback;

import java.util.ArrayList;

public interface AudioFactory {
    boolean isPlayingRadioStream();

    void startRadioStream();

    void stopRadioStream();

    void setRadioStreamUrl(String url);

    void setRadioStreamBackgroundPlaying(boolean play);

    void showRadioStreamButton();

    void hideRadioStreamButton();

    int getAudioRingerMode();

    void playSound(String url, boolean playNotInSilentMode, Callback<Void> callback);

    boolean isSpeechRecognitionAvailable();

    void startSpeechRecognition(Intent speechRecognitionIntent, Callback<ArrayList<String>> callback);

    void startTextToSpeech(String lang, String message);
}
