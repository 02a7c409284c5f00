/*
 * Bridges web-side audio requests to Android services. Radio streaming is driven by start and stop
 * intents sent to AudioStreamService, and the stream URL and background flag are kept in
 * Preferences. The play/pause button is toggled through EventBus events. Single sounds are played
 * through SoundManager, subject to the ringer mode. Speech recognition runs through the
 * activity-result flow: the result callback is registered on the web view under SPEECH_TO_TEXT
 * before the recognizer activity is launched. Text-to-speech is deferred until TextToSpeechManager
 * reports that it is initialised.
 */
package com.Renrivo.android.slitte.web.call;

import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.speech.SpeechRecognizer;

import com.Renrivo.android.chayns.calls.data.Callback;
import com.Renrivo.android.chayns.calls.factories.AudioFactory;
import com.Renrivo.android.slitte.SlitteApp;
import com.Renrivo.android.slitte.events.OnShowPlayPauseButton;
import com.Renrivo.android.slitte.manager.SettingsManager;
import com.Renrivo.android.slitte.manager.SoundManager;
import com.Renrivo.android.slitte.manager.TextToSpeechManager;
import com.Renrivo.android.slitte.service.AudioStreamService;
import com.Renrivo.android.slitte.service.SingletonServiceManager;
import com.Renrivo.android.slitte.utils.Preferences;
import com.Renrivo.android.slitte.utils.callbacks.ICallback;
import com.Renrivo.android.slitte.utils.callbacks.IValueCallback;
import com.Renrivo.android.slitte.utils.events.EventBus;
import com.Renrivo.android.slitte.web.ChaynsWebViewCallback;
import com.Renrivo.android.slitte.web.IChaynsWebView;

import java.util.ArrayList;
import java.util.Locale;

public class ChaynsAudioFactory implements AudioFactory {
    /**
     * Supplies the activity used for intents, SettingsManager lookups and startActivityForResult,
     * and receives the speech-to-text callback.
     */
    private IChaynsWebView webView;

    public ChaynsAudioFactory(IChaynsWebView webView) {
        super();
        this.webView = webView;
    }

    /******* Radiostream ******/
    @Override
    public boolean isPlayingRadioStream() {
        return SlitteApp.Companion.isPlayStream();
    }

    @Override
    public void startRadioStream() {
        Context context = SlitteApp.Companion.getAppContext();

        String streamUrl = Preferences.getPreference(context, "PREF_PLAYBACK_CONTROL_STREAMURL", null);
        // The stream starts only if a URL is known from at least one of the two sources, and the
        // SettingsManager URL overrides the stored one. For example, preference "a" with no
        // settings URL streams "a"; if both are set, the settings URL is used; if both are null,
        // no intent is sent and nothing changes.
        if (streamUrl != null || SettingsManager.getINSTANCE(this.webView.getActivity()).getStreamURL() != null) {
            if (SettingsManager.getINSTANCE(this.webView.getActivity()).getStreamURL() != null) {
                streamUrl = SettingsManager.getINSTANCE(this.webView.getActivity()).getStreamURL();
            }

            Intent startIntent = new Intent(this.webView.getActivity(), AudioStreamService.class);
            // The action tells AudioStreamService to start, and the resolved URL travels as the
            // INTENT_EXTRA_STREAM_URL extra.
            startIntent.setAction("com.Renrivo.android.slitte.START_STREAM");
            startIntent.putExtra("INTENT_EXTRA_STREAM_URL", streamUrl);

            this.webView.getActivity().startService(startIntent);
            SingletonServiceManager.INSTANCE.setAudioStreamService(true);
        }
    }


    @Override
    public void stopRadioStream() {
        Intent stopIntent = new Intent(this.webView.getActivity(), AudioStreamService.class);
        stopIntent.setAction("com.Renrivo.android.slitte.STOP_STREAM");
        // Stopping also goes through startService on the same service, distinguished by the
        // STOP_STREAM action; the URL extra carries the literal "stop" instead of an address.
        stopIntent.putExtra("INTENT_EXTRA_STREAM_URL", "stop");
        this.webView.getActivity().startService(stopIntent);
        SingletonServiceManager.INSTANCE.setAudioStreamService(true);
    }

    @Override
    public void setRadioStreamUrl(String url) {
        // Uses the same key that startRadioStream reads as its fallback URL.
        Preferences.setPreference(SlitteApp.Companion.getAppContext(), "PREF_PLAYBACK_CONTROL_STREAMURL", url);
    }

    @Override
    public void setRadioStreamBackgroundPlaying(boolean play) {
        // Only stored here; nothing in this class reads the flag back.
        Preferences.setPreference(SlitteApp.Companion.getAppContext(), "PREF_AUDIO_PLAY_IN_BACKGROUND", play);
    }

    @Override
    public void showRadioStreamButton() {
        // The factory only posts the event; showing or hiding the button is left to whoever
        // subscribes to OnShowPlayPauseButton.
        EventBus.getInstance().post(new OnShowPlayPauseButton(true));
    }

    @Override
    public void hideRadioStreamButton() {
        EventBus.getInstance().post(new OnShowPlayPauseButton(false));
    }

    @Override
    public int getAudioRingerMode() {
        AudioManager audioManager = (AudioManager) SlitteApp.Companion.getAppContext().getSystemService(Context.AUDIO_SERVICE);
        // Returns the raw AudioManager constant, such as RINGER_MODE_SILENT, RINGER_MODE_VIBRATE
        // or RINGER_MODE_NORMAL, without mapping it.
        return audioManager.getRingerMode();
    }

    /**
     * Plays a sound on android
     * @param url sound url to play
     * @param playNotInSilentMode if the sound should be played when the phone is on silent
     * @param callback callback after the sound stopped
     */
    @Override
    public void playSound(String url, boolean playNotInSilentMode, final Callback<Void> callback) {

        // When playNotInSilentMode is true, the ringer mode is not queried at all.
        boolean canPlaySound;
        if (playNotInSilentMode) {
            // Allowed to play
            canPlaySound = true;
        } else {
            // Only allowed to play when the ringer mode is normal
            AudioManager am = (AudioManager) SlitteApp.Companion.getAppContext().getSystemService(Context.AUDIO_SERVICE);
            // Silent and vibrate both block playback, while normal and any unrecognised mode allow
            // it.
            switch (am.getRingerMode()) {
                case AudioManager.RINGER_MODE_SILENT:
                    canPlaySound = false;
                    break;
                case AudioManager.RINGER_MODE_VIBRATE:
                    canPlaySound = false;
                    break;
                case AudioManager.RINGER_MODE_NORMAL:
                default:
                    canPlaySound = true;
                    break;
            }
        }

        // Blocked playback still reports back at once with null, so the web caller is not left
        // waiting.
        if (!canPlaySound) {
            callback.callback(null);
        } else {
            try {
                SoundManager soundManager = SoundManager.getInstance();
                soundManager.initMediaPlayer(url);
                // The completion callback is installed before playAsync starts, so a very short
                // sound cannot finish before anyone is listening.
                soundManager.setCompletionCallback(new ICallback() {
                    @Override
                    public void callback() {
                        callback.callback(null);
                    }
                });
                soundManager.playAsync();
            } catch (Exception ex) {
                // A failure in initMediaPlayer or playAsync reports through the same null
                // callback, so the caller cannot tell a failure from a normal finish.
                callback.callback(null);
                ex.printStackTrace();
            }
        }
    }

    /**
     * Request code given to startActivityForResult, so the recognizer's result can be matched to
     * this call.
     */
    public static final int INTENT_ACTIVITY_RESULT_SPEECH2TEXT = 684;
    /**
     * checks whether speech recognition is available on the device
     */
    @Override
    public boolean isSpeechRecognitionAvailable() {
        return SpeechRecognizer.isRecognitionAvailable(SlitteApp.Companion.getAppContext());
    }

    @Override
    public void startSpeechRecognition(Intent speechRecognitionIntent, final Callback<ArrayList<String>> callback) {
        // The callback is registered before the activity starts, so it is already in place when
        // the result arrives.
        this.webView.setCallback(ChaynsWebViewCallback.SPEECH_TO_TEXT, new IValueCallback<ArrayList<String>>() {
            @Override
            public void callback(ArrayList<String> value) {
                callback.callback(value);
            }
        });
        this.webView.getActivity().startActivityForResult(speechRecognitionIntent, INTENT_ACTIVITY_RESULT_SPEECH2TEXT);
    }

    @Override
    public void startTextToSpeech(final String lang, final String message) {
        // Nothing is spoken here directly. Language selection and speakMessage run only inside the
        // init callback. A null lang falls back to Locale.getDefault().toString(), which gives
        // language_COUNTRY, for example "en_US".
        TextToSpeechManager m_textToSpeechManager = TextToSpeechManager.getInstance(SlitteApp.Companion.getAppContext().getApplicationContext());
        m_textToSpeechManager.setInitCallback(new ICallback() {
            @Override
            public void callback() {
                if (lang != null) {
                    m_textToSpeechManager.setLanguage(lang);
                } else {
                    m_textToSpeechManager.setLanguage(Locale.getDefault().toString());
                }
                m_textToSpeechManager.speakMessage(message);
            }
        });
    }
}
