package com.tortaren.congrat;

import android.media.MediaPlayer;

/**
 * Stops and releases the music and clears the activity's player so onDestroy does not stop it
 * again, then finishes the activity.
 */
class CongratTimeoutTask implements Runnable {

    final CongratActivity activity;

    CongratTimeoutTask(CongratActivity activity) {
        this.activity = activity;

    }

    @Override
    public void run() {
        MediaPlayer mp = activity.mediaPlayer;

        if (mp != null){
            mp.stop();
            mp.release();
            activity.mediaPlayer = null;
        }

        activity.finish();
    }
}
