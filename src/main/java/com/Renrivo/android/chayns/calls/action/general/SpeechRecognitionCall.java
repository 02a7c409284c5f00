package com.Renrivo.android.chayns.calls.action.general;

import android.content.Intent;
import android.speech.RecognizerIntent;

import com.Renrivo.android.chayns.calls.BaseCallsInterface;
import com.Renrivo.android.chayns.calls.action.base.BaseChaynsCall;
import com.Renrivo.android.chayns.calls.action.base.validation.JSONRequired;

/** Opens the speech recognition in the language given (else the device's); the page gets the texts heard. */
public class SpeechRecognitionCall extends BaseChaynsCall {
    @JSONRequired
    private String callback;
    private String language;
    private String prompt;

    @Override
    public void call(BaseCallsInterface bci) {
        Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH)
                .putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
        if (language != null) {
            intent.putExtra(RecognizerIntent.EXTRA_LANGUAGE, language);
        }
        if (prompt != null) {
            intent.putExtra(RecognizerIntent.EXTRA_PROMPT, prompt);
        }
        bci.getCallInterface().startSpeechRecognition(intent, texts -> injectJavascript(bci, callback, texts));
    }
}
