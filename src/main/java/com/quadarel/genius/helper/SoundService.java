/*
 * Started-only service, since onBind returns null, that plays R.raw.game_music in a loop. A
 * repeated startService finds the player already made and leaves it playing. onDestroy, reached
 * through stopService, releases it.
 */
package com.quadarel.genius.helper;

import android.app.Service;
import android.content.Intent;
import android.media.MediaPlayer;
import android.os.IBinder;

import com.quadarel.genius.R;

/**
 * Background music of a game: plays in a loop from startService until stopService.
 */
public class SoundService extends Service {
    private MediaPlayer mPlayer;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (mPlayer == null) {
            mPlayer = MediaPlayer.create(this, R.raw.game_music);
            // If create fails, nothing plays and the next start tries again, because mPlayer is
            // still null.
            if (mPlayer == null) return START_NOT_STICKY;
            mPlayer.setLooping(true);
            mPlayer.start();
        }
        return START_NOT_STICKY;
    }

    @Override
    public void onDestroy() {
        if (mPlayer != null) mPlayer.release();
        super.onDestroy();
    }
}
