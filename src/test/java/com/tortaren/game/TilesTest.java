/*
 * Checks how tiles respond to touch and time. The tests cover drags that swap tiles or snap them
 * back, taps that stop turning or fading tiles, and the delayed restart with its vibration. They
 * also cover the congratulation screen on a solved grid and the in-place rule of each tile type.
 * Most tests feed synthetic touches through PuzzleDriver and advance the main looper by set times
 * before reading tile state.
 */
package com.tortaren.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.Vibrator;
import android.widget.RelativeLayout;

import com.tortaren.congrat.CongratActivity;
import com.tortaren.game.elements.CellRotatable;
import com.tortaren.game.elements.EmptyCell;
import com.tortaren.game.elements.ImageCell;
import com.tortaren.game.elements.PuzzleElement;
import com.tortaren.model.AppSettings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TilesTest {
    /**
     * Mode passed to newPuzzle by the tests that only check drags and placement.
     */
    static final int STATIC = 2;
    final PuzzleDriver app = new PuzzleDriver();

    /**
     * A tile's cell position is read from its RelativeLayout margins.
     */
    static RelativeLayout.LayoutParams place(PuzzleElement tile) {
        return (RelativeLayout.LayoutParams) tile.getLayoutParams();
    }

    @Test
    public void dragOntoAnotherCellSwapsTheTwoTiles() {
        app.launch().newPuzzle("Default", 1, STATIC, 0);
        assertEquals(9, app.glImages().getChildCount());
        PuzzleElement dragged = app.tile(1);
        PuzzleElement displaced = app.tile(8);
        int cell = app.puzzle().settings.cellWidth;

        // In the 3x3 grid, cell 8 is column 2, row 2, so the dragged tile should end at margins
        // (2*cell, 2*cell). Cell 1 is column 1, row 0, so the displaced tile should end at (cell,
        // 0). cellWidth is used for both axes, so the cells are taken to be square.
        app.drag(1, 8);
        PuzzleDriver.idle(700);

        assertSame(dragged, app.tile(8));
        assertSame(displaced, app.tile(1));
        assertEquals(8, dragged.getArrayIndex());
        assertEquals(1, displaced.getArrayIndex());
        assertEquals(2 * cell, place(dragged).leftMargin);
        assertEquals(2 * cell, place(dragged).topMargin);
        assertEquals(cell, place(displaced).leftMargin);
        assertEquals(0, place(displaced).topMargin);
        assertEquals(0f, dragged.getTranslationX(), 0f);
    }

    @Test
    public void dropOutsideTheGridPutsTheTileBack() {
        app.launch().newPuzzle("Default", 0, STATIC, 0);
        PuzzleElement tile = app.tile(3);
        float[] from = app.cellCentre(3);

        // Dropping 1000 px below the tile's own cell lands outside the grid. The tile must return
        // to cell 3 with its drag offset cleared, one cell height down.
        app.drag(tile, from, new float[]{from[0], from[1] + 1000});
        PuzzleDriver.idle(700);

        assertSame(tile, app.tile(3));
        assertEquals(3, tile.getArrayIndex());
        assertEquals(0f, tile.getTranslationY(), 0f);
        assertEquals(app.puzzle().settings.cellHeight, place(tile).topMargin);
    }

    @Test
    public void tapStopsARotatingAndAFadingTile() {
        app.launch().newPuzzle("Default", 0, 0, 0);
        PuzzleElement rotating = app.tile(0);
        float before = rotating.getAngle();
        PuzzleDriver.idle(1500);
        // After 1.5 s the tile has turned a quarter. The angle wraps at 360, so 270 becomes 0.
        assertEquals((before + 90) % 360, rotating.getAngle(), 0f);
        app.tap(rotating);
        float angle = rotating.getAngle();
        // Five more seconds must leave the stopped tile's angle and drawn rotation frozen, while
        // tile 1 keeps moving.
        PuzzleDriver.idle(5000);
        assertEquals(0, rotating.getStatus());
        assertEquals(angle, rotating.getAngle(), 0f);
        assertEquals(angle, rotating.getRotation(), 0f);
        assertEquals(1, app.tile(1).getStatus());

        app.newPuzzle("Default", 0, 1, 0);
        PuzzleElement fading = app.tile(2);
        PuzzleDriver.idle(1500);
        // A fading tile shows image 1 after 1.5 s. After the tap, that index must stay put.
        assertEquals(1, fading.getLastImageIndex());
        app.tap(fading);
        int image = fading.getLastImageIndex();
        PuzzleDriver.idle(5000);
        assertEquals(0, fading.getStatus());
        assertEquals(image, fading.getLastImageIndex());
    }

    @Test
    public void stoppedTileMovesAgainAfterTheDelayAndVibrates() {
        app.launch().newPuzzle("Default", 0, 0, 1);
        PuzzleElement tile = app.tile(0);
        app.tap(tile);
        PuzzleDriver.idle(10000);
        // Time away from the game does not restart the tile; the rest of the delay runs after.
        app.controller.pause();
        PuzzleDriver.idle(60000);
        assertEquals(0, tile.getStatus());
        app.controller.resume();
        // With 10 s before the pause and 19 s after it, 29 s of running time leave the tile
        // stopped. Two more seconds, 31 s in all, restart it and play the vibration pattern.
        PuzzleDriver.idle(19000);
        assertEquals(0, tile.getStatus());
        Vibrator vibrator = (Vibrator) app.activity.getSystemService(Context.VIBRATOR_SERVICE);
        PuzzleDriver.idle(2000);
        assertEquals(1, tile.getStatus());
        assertArrayEquals(new long[]{0, 100, 1000}, shadowOf(vibrator).getPattern());
    }

    @Test
    public void solvedPuzzleOpensTheCongratulation500msLater() {
        app.launch().newPuzzle("Default", 1, STATIC, 2);
        while (true) {
            // Returns true when at most two tiles were misplaced, since that drag swaps both of
            // them home.
            boolean last = app.moveOneTileHome();
            PuzzleDriver.idle(400);
            // No screen may open within 400 ms of a move, but one must open by 600 ms after the
            // final move. This brackets the 500 ms delay.
            assertNull(shadowOf(app.activity).getNextStartedActivity());
            PuzzleDriver.idle(200);
            if (last) {
                assertEquals(CongratActivity.class.getName(), shadowOf(app.activity).getNextStartedActivity().getComponent().getClassName());
                // After the puzzle is solved, the restart delay reads 0 even though the puzzle
                // began with 2.
                assertEquals(0, app.puzzle().settings.restartDelay);
                return;
            }
        }
    }

    @Test
    public void inPlaceRules() {
        Context context = RuntimeEnvironment.getApplication();
        AppSettings options = new AppSettings("/", true, true, 0, true);

        CellRotatable rotating = new CellRotatable(context, options, 1, 0f, 0, 0L, 0L, 0L, false);
        rotating.setArrayIndex(4);
        rotating.setInitialArrayIndex(4);
        // A rotating tile in its own cell still counts as out of place while it moves. It is in
        // place once stopped at its starting angle, or when setHasSameBorders(1) makes a turn
        // invisible.
        assertFalse("moving", rotating.isInPlace());
        rotating.setStatus(0);
        assertTrue(rotating.isInPlace());
        rotating.setAngle(90f);
        assertFalse("turned", rotating.isInPlace());
        rotating.setHasSameBorders(1);
        assertTrue("turn can't be seen", rotating.isInPlace());
        rotating.setArrayIndex(3);
        assertFalse("other cell", rotating.isInPlace());

        ImageCell fading = new ImageCell(context, options, 0, 0, 0L, 1, 0L, 0L, false);
        // A fading tile counts as in place only when its shown image index is 0.
        assertFalse("other image", fading.isInPlace());
        fading.setLastImageIndex(0);
        assertTrue(fading.isInPlace());

        EmptyCell still = new EmptyCell(context, options, 1, 0, false);
        // An empty cell only needs to sit at its starting index, and moving it to index 1 breaks
        // that.
        assertTrue(still.isInPlace());
        still.setArrayIndex(1);
        assertFalse(still.isInPlace());
    }
}
