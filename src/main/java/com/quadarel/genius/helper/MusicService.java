/*
 * Keeps one looping MediaPlayer for R.raw.music. onStartCommand starts it, while bound clients
 * reach the same instance through ServiceBinder.getService to call the other methods. stopMusic
 * releases the player, so the next startMusic creates a fresh one.
 */
package com.quadarel.genius.helper;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Binder;
import android.os.IBinder;

import com.quadarel.genius.R;

/**
 * Background music of the home screens. Starting the service starts the music; bound screens
 * pause, resume, stop (mute) and start it again.
 */
public class MusicService extends Service {
    private final IBinder mBinder = new ServiceBinder();
    private MediaPlayer mPlayer;

    public class ServiceBinder extends Binder {
        public MusicService getService() {
            return MusicService.this;
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return mBinder;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        startMusic();
        // START_NOT_STICKY: if the system kills the service, it is not restarted, and the music
        // stays off until started again.
        return START_NOT_STICKY;
    }

    public void startMusic() {
        if (mPlayer == null) {
            mPlayer = MediaPlayer.create(this, R.raw.music);
            // create returns null when the resource cannot be prepared; the service then stays
            // silent, and a later call tries again.
            if (mPlayer == null) return;
            mPlayer.setLooping(true);
        }
        // start on a player that is already playing has no effect, so startMusic can be called
        // repeatedly.
        mPlayer.start();
    }

    public void pauseMusic() {
        // The isPlaying checks keep pause and start from being called on a player already in that
        // state.
        if (mPlayer != null && mPlayer.isPlaying()) mPlayer.pause();
    }

    public void resumeMusic() {
        if (mPlayer != null && !mPlayer.isPlaying()) mPlayer.start();
    }

    public void stopMusic() {
        if (mPlayer != null) mPlayer.release();
        mPlayer = null;
    }

    @Override
    public void onDestroy() {
        stopMusic();
        super.onDestroy();
    }
}
