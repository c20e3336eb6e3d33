/*
 * Hosts a PuzzleFragment as the whole content and switches it between the playable puzzle and a
 * preview of its picture; showingImage records which one is shown and decides both whether the
 * puzzle is saved and whether the new-puzzle item is visible. The new-puzzle item opens
 * NewPuzzleActivity for a result. A result of RESULT_OK is turned into a grid through
 * loadSettings, given its orientation, tile type and restart delay, built into glImages and saved
 * at once.
 */
package com.tortaren;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.RelativeLayout;

import androidx.appcompat.app.AppCompatActivity;

import com.tortaren.LayoutModes.LayoutMode;
import com.tortaren.game.PuzzleFragment;
import com.tortaren.model.SavedState;
import com.tortaren.newpuzzle.NewPuzzleActivity;

/**
 * The start: hosts the puzzle, saves it when left, and carries the menu that opens the new puzzle
 * screen and shows the original picture.
 */
public class MainActivity extends AppCompatActivity {

    /**
     * Request code that onActivityResult checks, so results of any other request are ignored.
     */
    static final int NEW_PUZZLE = 1;

    PuzzleFragment puzzle;
    boolean showingImage = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        showPuzzle(false);
    }

    /**
     * Each call makes a new fragment and replaces whatever fills the content view, so a caller
     * that needs the old puzzle kept saves it first.
     */
    void showPuzzle(boolean showImage) {
        showingImage = showImage;
        puzzle = PuzzleFragment.newInstance(showImage);
        getSupportFragmentManager().beginTransaction().replace(android.R.id.content, puzzle).commit();
    }

    /**
     * The fragment has paused its tiles by now, so the save holds what is left of each restart.
     */
    @Override
    protected void onPause() {
        super.onPause();
        // The preview is never saved, so leaving while it is shown keeps the save of the played
        // puzzle.
        if (!showingImage)
            puzzle.savePuzzle();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.main, menu);
        return true;
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Runs again after each toggle because onOptionsItemSelected calls invalidateOptionsMenu.
        menu.findItem(R.id.action_new_puzzle).setVisible(!showingImage);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        if (id == R.id.action_new_puzzle) {
            Intent intent = new Intent(this, NewPuzzleActivity.class);
            intent.putExtra("ORIENTATION", Utils.getScreenOrientation(this));
            intent.putExtra("IMAGEPATH", puzzle.getImagePath());
            startActivityForResult(intent, NEW_PUZZLE);
        } else if (id == R.id.action_show_image) {
            // Saves before clearing, so the played puzzle is stored before the preview replaces
            // it.
            if (!showingImage)
                puzzle.savePuzzle();
            puzzle.clearPuzzle();
            showPuzzle(!showingImage);
            invalidateOptionsMenu();
        }
        return true;
    }

    /**
     * LEVEL 0 to 4 is a square grid of 2 to 6; 5 to 7 fill the screen with 3 to 5 columns.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Up or back from the new-puzzle screen brings no RESULT_OK, so the current tiles stay as
        // they are.
        if (requestCode != NEW_PUZZLE || resultCode != Activity.RESULT_OK)
            return;
        int level = data.getIntExtra("LEVEL", 0);
        boolean square = level < 5;
        View view = puzzle.getView();
        SavedState save = new SavedState();
        // LEVEL 1 gives a square grid of 3, so 9 tiles; LEVEL 6 gives a fill-screen grid of 6 - 2
        // = 4 columns.
        save.grid = puzzle.loadSettings(this, square ? level + 2 : level - 2, view, data.getStringExtra("SELECTED_FILE"), square ? LayoutMode.SQUARE : LayoutMode.FILL_SCREEN);
        save.grid.orientation = Utils.getScreenOrientation(this);
        // Without a MODE extra the tiles are still tiles, type 2.
        save.grid.elementType = data.getIntExtra("MODE", 2);
        save.grid.restartDelay = data.getIntExtra("RESTARTBLOCKAFTER", 0);
        puzzle.buildPuzzle(getApplicationContext(), view.findViewById(R.id.glImages), save, true);
        // Saved at once, so the new puzzle is kept even before the next onPause.
        puzzle.savePuzzle();
    }
}
