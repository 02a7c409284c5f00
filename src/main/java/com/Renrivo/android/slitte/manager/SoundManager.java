/*
 * Keeps at most one MediaPlayer. initMediaPlayer releases the previous player and sets up a new
 * one for the URL, and playAsync prepares it in the background, with playback starting once
 * preparation ends. Completion and errors both end in finished, which releases the player and runs
 * the completion callback once.
 */
package com.Renrivo.android.slitte.manager;

import android.media.AudioAttributes;
import android.media.MediaPlayer;

import com.Renrivo.android.slitte.utils.callbacks.ICallback;
import com.renrivo.javaLogger.Log;

import java.io.IOException;

/** Plays one sound (a URL) at a time for the pages; tells when it has finished. */
public class SoundManager {
    private static final String TAG = "SoundManager";
    private static SoundManager INSTANCE;

    private MediaPlayer mediaPlayer;
    private ICallback completionCallback;

    public static synchronized SoundManager getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new SoundManager();
        }
        return INSTANCE;
    }

    /** Stops a sound still playing and prepares the player for the given URL. */
    public void initMediaPlayer(String url) throws IOException {
        // Releasing here does not run the completion callback.
        release();
        mediaPlayer = new MediaPlayer();
        mediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build());
        mediaPlayer.setDataSource(url);
        mediaPlayer.setOnPreparedListener(MediaPlayer::start);
        mediaPlayer.setOnCompletionListener(mp -> finished());
        // Returning true marks the error as handled, so MediaPlayer does not also call the
        // completion listener.
        mediaPlayer.setOnErrorListener((mp, what, extra) -> {
            Log.w(TAG, "MediaPlayer error " + what + "/" + extra);
            finished();
            return true;
        });
    }

    public void setCompletionCallback(ICallback callback) {
        completionCallback = callback;
    }

    /** Starts playing once the player has loaded the sound. */
    public void playAsync() {
        // Does nothing until initMediaPlayer has set up a player.
        if (mediaPlayer != null) {
            mediaPlayer.prepareAsync();
        }
    }

    private void finished() {
        // The callback is cleared before it runs, so it fires at most once for each
        // setCompletionCallback.
        ICallback callback = completionCallback;
        completionCallback = null;
        release();
        if (callback != null) {
            callback.callback();
        }
    }

    private void release() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }
}
