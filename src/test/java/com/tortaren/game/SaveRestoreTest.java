/*
 * Checks that a game survives being closed and reopened. Each test sets up a puzzle through
 * PuzzleDriver and ends the activity, which writes xmlfile.xml. Some tests then alter that file,
 * the picture or the screen orientation before launching again and comparing what comes back.
 */
package com.tortaren.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.MotionEvent;

import com.tortaren.LayoutModes.LayoutMode;
import com.tortaren.R;
import com.tortaren.Utils;
import com.tortaren.game.elements.PuzzleElement;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class SaveRestoreTest {
    final PuzzleDriver app = new PuzzleDriver();

    /**
     * Where each tile's slice sits, and each stopped tile's angle.
     */
    String state() {
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < app.puzzle().elements.size(); i++) {
            PuzzleElement tile = app.tile(i);
            s.append(tile.getInitialArrayIndex()).append(tile.getStatus() == 0 ? "@" + tile.getAngle() : "").append(' ');
        }
        return s.toString();
    }

    /**
     * A 3x3 rotating puzzle with a move made and two tiles stopped, one counting down its restart.
     */
    String play(int restart) {
        // Level 1 in mode 0 gives the 3x3 grid of turning tiles that the drag and taps below index
        // into. The idles let each animation settle before the next touch.
        app.launch().newPuzzle("Default", 1, 0, restart);
        PuzzleDriver.idle(1500);
        app.drag(0, 4);
        PuzzleDriver.idle(700);
        app.tap(app.tile(2));
        PuzzleDriver.idle(1000);
        app.tap(app.tile(6));
        // Ten seconds pass after the last tap, so tile 6's restart countdown has run before the
        // state is read.
        PuzzleDriver.idle(10000);
        return state();
    }

    @Test
    public void relaunchBringsBackTheGameAsLeft() {
        String played = play(1);
        app.relaunch();
        assertEquals(played, state());
        // After those ten seconds the restored countdown must have between 19 and 20 seconds left.
        // That means it resumes near where it stood.
        long left = app.tile(6).getRestartBlockAfter();
        assertTrue(left + " ms left", left > 19000 && left <= 20000);
    }

    @Test
    public void saveWithNoSpaceBetweenTagsKeepsEveryTile() throws Exception {
        String played = play(0);
        app.controller.pause().stop().destroy();
        File save = new File(RuntimeEnvironment.getApplication().getFilesDir(), "xmlfile.xml");
        // Removes every whitespace run between tags, so the loader must find each tile without
        // text nodes between elements.
        Files.write(save.toPath(), new String(Files.readAllBytes(save.toPath()), "UTF-8").replaceAll(">\\s+<", "><").getBytes("UTF-8"));
        app.launch();
        assertEquals(played, state());
    }

    @Test
    public void missingPictureStartsAShuffledDefaultPuzzle() throws Exception {
        String path = PuzzleDriver.picture(new File(RuntimeEnvironment.getApplication().getFilesDir(), "picture.png"));
        app.launch().newPuzzle(path, 1, 0, 0);
        assertEquals(path, app.puzzle().getImagePath());
        new File(path).delete();
        app.relaunch();
        // With its picture deleted, the relaunch is expected to start a Default puzzle, seen as 4
        // tiles in glImages.
        assertEquals("Default", app.puzzle().getImagePath());
        assertEquals(4, app.glImages().getChildCount());
    }

    @Test
    public void saveFromTheOtherOrientationIsReshuffled() throws Exception {
        String path = PuzzleDriver.picture(new File(RuntimeEnvironment.getApplication().getFilesDir(), "picture.png"));
        app.launch().newPuzzle(path, 6, 0, 0);
        app.tap(app.tile(0));
        app.controller.pause().stop().destroy();
        // The portrait save is reloaded in landscape. The picture is kept, but the grid is rebuilt
        // with 4 columns, and status 1 on every tile shows that the tapped tile's stop was not
        // carried over.
        RuntimeEnvironment.setQualifiers("+land");
        app.launch();
        PuzzleFragment puzzle = app.puzzle();
        assertEquals(path, puzzle.getImagePath());
        assertEquals(LayoutMode.FILL_SCREEN, puzzle.settings.layoutMode);
        assertEquals(Utils.LANDSCAPE, puzzle.settings.orientation);
        assertEquals(4, puzzle.settings.columns);
        for (int i = 0; i < puzzle.elements.size(); i++)
            assertEquals(1, app.tile(i).getStatus());
    }

    @Test
    public void showImageShowsThePictureAndBackShowsTheGame() throws Exception {
        String played = play(0);
        shadowOf(app.activity).clickMenuItem(R.id.action_show_image);
        PuzzleDriver.idle(3000);
        File save = new File(app.activity.getFilesDir(), "xmlfile.xml");
        byte[] saved = Files.readAllBytes(save.toPath());
        assertTrue(app.puzzle().showImage);
        for (int i = 0; i < 9; i++) {
            assertEquals(0f, app.tile(i).getRotation(), 0f);
            assertFalse("no drag", app.tile(i).onTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 1, 1, 0)));
        }
        // Pausing while the picture is shown must leave the save unchanged byte for byte.
        app.controller.pause().resume();
        assertArrayEquals(saved, Files.readAllBytes(save.toPath()));

        shadowOf(app.activity).clickMenuItem(R.id.action_show_image);
        PuzzleDriver.idle(100);
        assertFalse(app.puzzle().showImage);
        assertEquals(played, state());
    }
}
