package com.Renrivo.android.slitte.service;

import android.app.Service;
import android.content.Intent;
import android.media.AudioAttributes;
import android.media.MediaPlayer;
import android.os.IBinder;

import com.Renrivo.android.slitte.SlitteApp;

/**
 * The site's radio stream, started and stopped by pages (actions START_STREAM / STOP_STREAM with the
 * stream url in INTENT_EXTRA_STREAM_URL); SlitteApp.isPlayStream tells whether it plays.
 */
public class AudioStreamService extends Service {
    public static final String ACTION_START_STREAM = "com.Renrivo.android.slitte.START_STREAM";
    public static final String ACTION_STOP_STREAM = "com.Renrivo.android.slitte.STOP_STREAM";
    public static final String INTENT_EXTRA_STREAM_URL = "INTENT_EXTRA_STREAM_URL";

    private MediaPlayer player;
    private String streamUrl;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        String action = intent != null ? intent.getAction() : null;
        if (ACTION_START_STREAM.equals(action)) {
            startStream(intent.getStringExtra(INTENT_EXTRA_STREAM_URL));
        } else if (ACTION_STOP_STREAM.equals(action)) {
            stopSelf();
        } else if (player == null) {
            // RADIO_INFO or an unknown action while nothing plays
            stopSelf(startId);
        }
        return START_NOT_STICKY;
    }

    private void startStream(String url) {
        if (url == null || url.isEmpty()) {
            return;
        }
        if (player != null && url.equals(streamUrl)) {
            return;
        }
        releasePlayer();
        streamUrl = url;
        player = new MediaPlayer();
        player.setAudioAttributes(new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build());
        player.setOnPreparedListener(mp -> {
            mp.start();
            SlitteApp.Companion.setPlayStream(true);
        });
        player.setOnCompletionListener(mp -> stopSelf());
        player.setOnErrorListener((mp, what, extra) -> {
            stopSelf();
            return true;
        });
        try {
            player.setDataSource(url);
            player.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
            stopSelf();
        }
    }

    private void releasePlayer() {
        if (player != null) {
            try {
                player.stop();
            } catch (IllegalStateException ignored) {
                // not prepared yet
            }
            player.release();
            player = null;
        }
        SlitteApp.Companion.setPlayStream(false);
    }

    @Override
    public void onDestroy() {
        releasePlayer();
        SingletonServiceManager.INSTANCE.setAudioStreamService(false);
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
