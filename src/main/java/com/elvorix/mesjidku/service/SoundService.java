/*
 * Plays the bundled adzan_mekkah sound once each time the service is started, and stops and
 * releases the player when the service is destroyed.
 */
package com.elvorix.mesjidku.service;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

import com.elvorix.mesjidku.R;

public class SoundService extends Service {

    MediaPlayer player;


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        // Runs once per service instance, so a repeated start while it is running reuses this
        // player.
        player =  MediaPlayer.create(this, R.raw.adzan_mekkah);
        player.setLooping(false);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startid) {
        player.start();
        // If the system kills the service, it is not restarted.
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        // Also when the sound has already ended, so the player is always released.
        if(player != null) {
            player.stop();
            player.release();
        }
        super.onDestroy();
    }
}
