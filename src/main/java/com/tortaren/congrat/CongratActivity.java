/*
 * Shows a congratulation screen with confetti and looping music, then closes itself after eight
 * seconds once the screen has been built. onCreate reads the requested orientation and sound flag
 * from the starting intent, and builds the screen only when the device already has that
 * orientation. It adds a ConfettiView under three hidden text views and registers a
 * ConfettiLayoutListener on the parent layout. A CongratTimeoutTask posted for hideDelay
 * milliseconds stops the music and finishes the activity; onDestroy releases the player if it is
 * still held.
 */
package com.tortaren.congrat;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tortaren.R;
import com.tortaren.Utils;

import java.util.ArrayList;
import java.util.List;

public class CongratActivity extends Activity {

    MediaPlayer mediaPlayer = null;
    /**
     * Milliseconds between onCreate and the timeout task that stops the music and finishes the
     * activity.
     */
    private final int hideDelay = 8000;

    List<TextView> textViews = new ArrayList<TextView>();
    boolean soundEnabled = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setVolumeControlStream(AudioManager.STREAM_MUSIC);
        Intent i = getIntent();
        int orientation = i.getIntExtra("ORIENTATION", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        soundEnabled = i.getBooleanExtra("SOUND", true);
        int currentOrientation = Utils.getScreenOrientation(this);
        Utils.lockOrientation(this, orientation);
        // When the lock changes the orientation, onCreate stops here with no layout, no player and
        // no timeout, one reason onDestroy checks mediaPlayer for null.
        if (orientation != currentOrientation) {
            return;
        }
        setContentView(R.layout.activity_congrat);
        mediaPlayer = MediaPlayer.create(this, R.raw.congrat);
        mediaPlayer.setLooping(true);

        // parent layout for dynamic views creation
        RelativeLayout parentLayout = findViewById(R.id.rl_parent);
        ConfettiView starBurstView = new ConfettiView(getApplicationContext());
        parentLayout.addView(starBurstView);

        // hide three text boxes and bring them to front
        final TextView tv1 = this.findViewById(R.id.tv1);
        final TextView tv2 = this.findViewById(R.id.tv2);
        final TextView tv3 = this.findViewById(R.id.tv3);

        tv1.setVisibility(View.INVISIBLE);
        tv2.setVisibility(View.INVISIBLE);
        tv3.setVisibility(View.INVISIBLE);

        textViews.add(tv1);
        textViews.add(tv2);
        textViews.add(tv3);
       
        // The confetti view was added after the text views, so it would sit above them; bringing
        // each text view to front keeps them visible over it.
        tv1.bringToFront();
        tv2.bringToFront();
        tv3.bringToFront();
              
        
        ViewTreeObserver vto = parentLayout.getViewTreeObserver();

        if (vto != null) {
            vto.addOnGlobalLayoutListener(new ConfettiLayoutListener(this, parentLayout));
        }
        new Handler().postDelayed(new CongratTimeoutTask(this), hideDelay); // postpone app termination process for 8 seconds to play with animation
    }

    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        
        if (mediaPlayer != null){
            mediaPlayer.stop();
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * Plays the looping track only when the SOUND extra was true; mediaPlayer is created only by a
     * full onCreate.
     */
    public void startAnimation(View v) {
        if (soundEnabled){
            mediaPlayer.start();
        }
    }

}
