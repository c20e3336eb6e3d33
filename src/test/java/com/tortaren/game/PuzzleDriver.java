package com.tortaren.game;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.tortaren.GridSettings;
import com.tortaren.MainActivity;
import com.tortaren.R;
import com.tortaren.game.elements.PuzzleElement;
import com.tortaren.newpuzzle.NewPuzzleActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/**
 * Drives the app as a player would: launches it, opens the new puzzle screen from its menu and
 * answers it, drags and taps tiles.
 */
public class PuzzleDriver {
    public ActivityController<MainActivity> controller;
    public MainActivity activity;
    Intent request;

    public PuzzleDriver launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle(100);
        return this;
    }

    /**
     * Writes a PNG picture whose tiles differ: one dark pixel on green.
     */
    static void picture(OutputStream out, int width, int height) throws Exception {
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GREEN);
        bitmap.setPixel(30, 30, Color.BLACK);
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        out.close();
    }

    static String picture(File file) throws Exception {
        file.getParentFile().mkdirs();
        picture(new FileOutputStream(file), 300, 300);
        return file.getAbsolutePath();
    }

    public static void idle(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    PuzzleFragment puzzle() {
        return (PuzzleFragment) activity.getSupportFragmentManager().findFragmentById(android.R.id.content);
    }

    PuzzleElement tile(int index) {
        return puzzle().elements.get(index).cell;
    }

    RelativeLayout glImages() {
        return activity.findViewById(R.id.glImages);
    }

    /**
     * Picks the new puzzle in the launcher's menu and answers the screen it opens.
     */
    public PuzzleDriver newPuzzle(String file, int level, int mode, int restart) {
        askForNewPuzzle();
        Intent result = new Intent().putExtra("SELECTED_FILE", file).putExtra("LEVEL", level)
                .putExtra("MODE", mode).putExtra("RESTARTBLOCKAFTER", restart);
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, result);
        idle(100);
        return this;
    }

    /**
     * Picks the new puzzle in the launcher's menu and keeps the request that it starts.
     */
    void askForNewPuzzle() {
        shadowOf(activity).clickMenuItem(R.id.action_new_puzzle);
        request = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).getNextStartedActivity();
    }

    /**
     * Picks the new puzzle in the launcher's menu and starts the screen that it asks for.
     */
    NewPuzzleActivity openNewPuzzle() {
        askForNewPuzzle();
        NewPuzzleActivity screen = Robolectric.buildActivity(NewPuzzleActivity.class, request).setup().get();
        idle(100);
        // the storage permissions that it asks for at start
        shadowOf(screen).getNextStartedActivityForResult();
        return screen;
    }

    /**
     * Hands what the new puzzle screen set back to the launcher.
     */
    void answer(NewPuzzleActivity screen) {
        shadowOf(activity).receiveResult(request, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        idle(100);
    }

    PuzzleDriver relaunch() {
        controller.pause().stop().destroy();
        return launch();
    }

    /**
     * Drags the first tile that is out of place to its cell; true when that solves the puzzle.
     */
    public boolean moveOneTileHome() {
        int misplaced = 0;
        int to = 0;
        int from = 0;
        for (int i = puzzle().elements.size() - 1; i >= 0; i--) {
            if (tile(i).getInitialArrayIndex() != i) {
                misplaced++;
                to = i;
            }
        }
        while (tile(from).getInitialArrayIndex() != to)
            from++;
        drag(from, to);
        return misplaced <= 2;
    }

    /**
     * Screen point of the centre of a grid cell.
     */
    float[] cellCentre(int index) {
        int[] origin = new int[2];
        glImages().getLocationOnScreen(origin);
        GridSettings s = puzzle().settings;
        return new float[]{origin[0] + s.cellWidth * (index % s.columns + 0.5f), origin[1] + s.cellHeight * (index / s.columns + 0.5f)};
    }

    void drag(PuzzleElement tile, float[] from, float[] to) {
        touch(tile, MotionEvent.ACTION_DOWN, from);
        touch(tile, MotionEvent.ACTION_MOVE, to);
        touch(tile, MotionEvent.ACTION_UP, to);
    }

    /**
     * Takes the tile a quarter cell up and left of its centre and lets it go a quarter cell down
     * and right of the target's centre, so that a drop on its own cell is no tap.
     */
    void drag(int from, int to) {
        float[] start = cellCentre(from);
        float[] end = cellCentre(to);
        float quarter = puzzle().settings.cellWidth / 4f;
        drag(tile(from), new float[]{start[0] - quarter, start[1] - quarter}, new float[]{end[0] + quarter, end[1] + quarter});
    }

    void tap(PuzzleElement tile) {
        float[] at = cellCentre(tile.getArrayIndex());
        touch(tile, MotionEvent.ACTION_DOWN, at);
        touch(tile, MotionEvent.ACTION_UP, at);
    }

    static void touch(PuzzleElement tile, int action, float[] at) {
        long now = SystemClock.uptimeMillis();
        MotionEvent event = MotionEvent.obtain(now, now, action, at[0], at[1], 0);
        tile.dispatchTouchEvent(event);
        event.recycle();
    }
}
