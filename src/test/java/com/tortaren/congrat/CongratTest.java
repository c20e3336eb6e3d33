package com.tortaren.congrat;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class CongratTest {

    @Test
    public void solvedPuzzleCelebratesWithMusicWhenSoundIsOnAndCloses() {
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("android.resource://com.tortaren/" + R.raw.congrat), new ShadowMediaPlayer.MediaInfo(1000, 0));
        for (boolean sound : new boolean[]{true, false}) {
            Utils.saveSettings(new AppSettings("/", true, true, 0, sound), RuntimeEnvironment.getApplication());
            PuzzleDriver app = new PuzzleDriver().launch().newPuzzle("Default", 0, 2, 0);
            while (!app.moveOneTileHome())
                PuzzleDriver.idle(700);
            PuzzleDriver.idle(600);

            CongratActivity screen = Robolectric.buildActivity(CongratActivity.class, shadowOf(app.activity).getNextStartedActivity()).setup().get();
            PuzzleDriver.idle(100);
            for (int id : new int[]{R.id.tv1, R.id.tv2, R.id.tv3})
                assertEquals(View.VISIBLE, screen.findViewById(id).getVisibility());
            ViewGroup parent = (ViewGroup) screen.findViewById(R.id.rl_parent);
            assertTrue(parent.getChildAt(0) instanceof ConfettiView);
            assertEquals(sound, screen.mediaPlayer.isPlaying());

            PuzzleDriver.idle(7500);
            assertFalse(screen.isFinishing());
            PuzzleDriver.idle(500);
            assertTrue(screen.isFinishing());
            assertNull(screen.mediaPlayer);
        }
    }
}
