package com.Renrivo.android.slitte.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

/**
 * Plays the app-start sound (raw/appstart, if the app has one) once, then stops itself.
 */
public class AppStartAudioService extends Service {
    private MediaPlayer player;

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        int soundId = getResources().getIdentifier("appstart", "raw", getPackageName());
        if (player != null || soundId == 0) {
            if (player == null) {
                stopSelf();
            }
            return START_NOT_STICKY;
        }
        player = MediaPlayer.create(this, soundId);
        if (player == null) {
            stopSelf();
            return START_NOT_STICKY;
        }
        player.setOnCompletionListener(mp -> stopSelf());
        player.start();
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (player != null) {
            player.release();
            player = null;
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
