/*
 * Solves a new puzzle of the default picture twice, once with sound on and once with it off. Each
 * time it opens the congratulation screen from the intent the main activity started and checks it:
 * the three texts are visible, five confetti frames draw in under 400 ms, music plays only with
 * sound on, and the screen finishes on its own and ends its player. A last case leaves the screen
 * with back and checks that destroying it ends the player.
 */
package com.tortaren.congrat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.media.MediaPlayer;
import android.view.View;
import android.view.ViewGroup;

import com.tortaren.R;
import com.tortaren.Utils;
import com.tortaren.game.PuzzleDriver;
import com.tortaren.model.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CongratTest {

    @Test
    public void solvedPuzzleCelebratesWithMusicWhenSoundIsOnAndCloses() {
        // Gives the shadow player media info for the congrat resource: 1000 ms long with no
        // preparation delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.tortaren/" + R.raw.congrat), new ShadowMediaPlayer.MediaInfo(1000, 0));
        for (boolean sound : new boolean[]{true, false}) {
            // Saved before launching, so the congratulation screen reads this run's sound option.
            Utils.saveSettings(new AppSettings("/", true, true, 0, sound), RuntimeEnvironment.getApplication());
            PuzzleDriver app = new PuzzleDriver().launch().newPuzzle("Default", 0, 2, 0);
            // Retries, with 700 ms of looper time between tries, until moveOneTileHome returns
            // true.
            while (!app.moveOneTileHome())
                PuzzleDriver.idle(700);
            PuzzleDriver.idle(600);

            // Built from the intent the main activity actually started, so the screen gets the
            // real extras.
            CongratActivity screen = Robolectric.buildActivity(CongratActivity.class, shadowOf(app.activity).getNextStartedActivity()).setup().get();
            PuzzleDriver.idle(100);
            for (int id : new int[]{R.id.tv1, R.id.tv2, R.id.tv3})
                assertEquals(View.VISIBLE, screen.findViewById(id).getVisibility());
            ViewGroup parent = screen.findViewById(R.id.rl_parent);
            ConfettiView confetti = (ConfettiView) parent.getChildAt(0);
            Canvas canvas = new Canvas(Bitmap.createBitmap(confetti.getWidth(), confetti.getHeight(), Bitmap.Config.ARGB_8888));
            long drawing = System.currentTimeMillis();
            for (int frame = 0; frame < 5; frame++)
                confetti.draw(canvas);
            // Five frames drawn in under 400 ms.
            assertTrue("the frames held the main thread", System.currentTimeMillis() - drawing < 400);
            MediaPlayer player = screen.mediaPlayer;
            assertEquals(sound, player.isPlaying());

            PuzzleDriver.idle(7500);
            // 100 + 7500 = 7600 ms after setup the screen is still open; 500 ms later it is
            // finishing, so it closes between about 7.6 s and 8.1 s.
            assertFalse(screen.isFinishing());
            PuzzleDriver.idle(500);
            assertTrue(screen.isFinishing());
            assertNull(screen.mediaPlayer);
            // The shadow reaches END only after release(), so the player was released, not just
            // stopped.
            assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
        }

        ActivityController<CongratActivity> leftEarly = Robolectric.buildActivity(CongratActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), CongratActivity.class).putExtra("ORIENTATION", Utils.PORTRAIT)).setup();
        MediaPlayer player = leftEarly.get().mediaPlayer;
        leftEarly.get().onBackPressed();
        // Goes through pause, stop and destroy, so the player must be ended by this teardown,
        // since the automatic close has had no time to run.
        leftEarly.pause().stop().destroy();
        assertEquals(ShadowMediaPlayer.State.END, shadowOf(player).getState());
    }
}
