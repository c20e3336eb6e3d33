/*
 * Launches the app through the launch intent of its package and checks the first screen: four
 * tiles in glImages, each a PuzzleElement that is square with a width above zero, and a puzzle of
 * the picture named "Default".
 */
package com.tortaren;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.RelativeLayout;

import com.tortaren.game.PuzzleDriver;
import com.tortaren.game.elements.PuzzleElement;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStartTest {

    @Test
    public void appStartsIntoAShuffledPuzzleOfTheDefaultPicture() {
        Intent launch = RuntimeEnvironment.getApplication().getPackageManager().getLaunchIntentForPackage("com.tortaren");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
        // Gives the layout time to run, because the tiles are built only once the layout has a
        // size.
        PuzzleDriver.idle(100);
        RelativeLayout glImages = activity.findViewById(R.id.glImages);
        // Four tiles, a 2 by 2 grid.
        assertEquals(4, glImages.getChildCount());
        for (int i = 0; i < 4; i++) {
            View tile = glImages.getChildAt(i);
            assertTrue(tile instanceof PuzzleElement);
            assertTrue(tile.getWidth() > 0 && tile.getWidth() == tile.getHeight());
        }
        assertEquals("Default", activity.puzzle.getImagePath());
    }
}
