/*
 * Tests the new-puzzle screen through PuzzleDriver: opening it from the menu, picking a file in
 * the browser dialog, background thumbnails, a camera photo, the camera permission, the default
 * picture, leaving with Up, and a picture path whose folder is missing. Most tests open the screen
 * from the main activity, hand it back with app.answer and then check the tiles in glImages. The
 * helpers click a view and let posted work run, set a spinner, and read the browser list from the
 * dialog fragment tagged "dialog".
 */
package com.tortaren.game;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.widget.ListView;
import android.widget.Spinner;

import androidx.appcompat.app.AlertDialog;

import com.tortaren.R;
import com.tortaren.Utils;
import com.tortaren.game.elements.CellRotatable;
import com.tortaren.game.elements.ImageCell;
import com.tortaren.game.elements.PuzzleElement;
import com.tortaren.newpuzzle.FileListAdapter;
import com.tortaren.newpuzzle.NewPuzzleActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NewPuzzleTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own driver.
     */
    final PuzzleDriver app = new PuzzleDriver();

    static void click(NewPuzzleActivity screen, int button) {
        screen.findViewById(button).performClick();
        // Lets the work the click posted run before the test reads the result.
        PuzzleDriver.idle(100);
    }

    static void choose(NewPuzzleActivity screen, int spinner, int position) {
        ((Spinner) screen.findViewById(spinner)).setSelection(position);
    }

    static ListView list(NewPuzzleActivity screen) {
        Dialog dialog = ((androidx.fragment.app.DialogFragment) screen.getSupportFragmentManager().findFragmentByTag("dialog")).getDialog();
        return dialog.findViewById(R.id.list);
    }

    static List<String> names(ListView list) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++)
            names.add(((FileListAdapter) list.getAdapter()).getItem(i).name);
        return names;
    }

    static void pick(ListView list, String name) {
        // A name not in the list gives position -1.
        int position = names(list).indexOf(name);
        list.performItemClick(null, position, position);
        PuzzleDriver.idle(100);
    }

    @Test
    public void menuOpensTheScreenWithTheCurrentPicture() {
        app.launch();
        NewPuzzleActivity screen = app.openNewPuzzle();
        // Robolectric's default configuration is portrait, so that is the orientation passed on.
        assertEquals(Utils.PORTRAIT, app.request.getIntExtra("ORIENTATION", 0));
        assertEquals("Default", app.request.getStringExtra("IMAGEPATH"));
        // Eight levels, matching MainActivity's mapping of LEVEL 0 to 7.
        assertEquals(8, ((Spinner) screen.findViewById(R.id.spLevel)).getCount());
        // The mode starts at 2, still tiles, which is also MainActivity's default.
        assertEquals(2, ((Spinner) screen.findViewById(R.id.spMode)).getSelectedItemPosition());
    }

    @Test
    public void fadingPuzzleOfAFilePickedInTheBrowser() throws Exception {
        File root = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photos");
        String start = PuzzleDriver.picture(new File(root, "start.png"));
        String picked = PuzzleDriver.picture(new File(root, "pic.png"));
        PuzzleDriver.picture(new File(root, "sub/inner.png"));
        new File(root, "Zoo").mkdirs();
        // The current puzzle's picture lies in root, so the browser opens there.
        app.launch().newPuzzle(start, 0, 2, 0);

        NewPuzzleActivity screen = app.openNewPuzzle();
        click(screen, R.id.btnSlelectFile);
        ListView list = list(screen);
        // Up comes first, then folders, then files. "sub" before "Zoo" shows a sort that ignores
        // case, since plain ordering puts 'Z' (90) before 's' (115).
        assertEquals(Arrays.asList("Up", "sub", "Zoo", "pic.png", "start.png"), names(list));
        pick(list, "sub");
        assertEquals(Arrays.asList("Up", "inner.png"), names(list));
        pick(list, "Up");
        pick(list, "pic.png");
        // Picking a file closes the dialog.
        assertNull(screen.getSupportFragmentManager().findFragmentByTag("dialog"));
        // The folder of the picked file becomes the browser's saved path.
        assertEquals(root.getAbsolutePath(), Utils.loadSettings(screen).browserPath);

        // Level 1 is a square grid of 3, so 9 tiles; mode 1 is fading tiles, so each is an
        // ImageCell.
        choose(screen, R.id.spLevel, 1);
        choose(screen, R.id.spMode, 1);
        click(screen, R.id.btnCreatePuzzle);
        app.answer(screen);

        assertEquals(picked, app.puzzle().getImagePath());
        assertEquals(9, app.glImages().getChildCount());
        boolean shuffled = false;
        for (int i = 0; i < 9; i++) {
            assertTrue(app.tile(i) instanceof ImageCell);
            // At least one tile must start outside the cell its slice was cut from.
            shuffled |= app.tile(i).getInitialArrayIndex() != i;
        }
        assertTrue(shuffled);
    }

    @Test
    public void thumbnailsOfTheVisibleFilesLoadInTheBackground() throws Exception {
        File root = new File(RuntimeEnvironment.getApplication().getFilesDir(), "photos");
        String start = PuzzleDriver.picture(new File(root, "start.png"));
        app.launch().newPuzzle(start, 0, 2, 0);
        NewPuzzleActivity screen = app.openNewPuzzle();
        click(screen, R.id.btnSlelectFile);
        FileListAdapter adapter = (FileListAdapter) list(screen).getAdapter();
        // Thumbnails load on another thread, so this polls up to 250 times, with a 20 ms sleep and
        // 20 ms of looper time each, for about 10 s in all.
        for (int i = 0; i < 250 && adapter.getItem(1).thumbnail == null; i++) {
            Thread.sleep(20);
            PuzzleDriver.idle(20);
        }
        // The thumbnail's longer side is 64 px.
        assertEquals(64, Math.max(adapter.getItem(1).thumbnail.getWidth(), adapter.getItem(1).thumbnail.getHeight()));
    }

    @Test
    public void rotatingFillTablePuzzleOfTheCameraPhoto() throws Exception {
        File pictures = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        pictures.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(pictures.getParentFile().toPath());
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        ComponentName camera = new ComponentName("com.example.camera", "com.example.camera.Capture");
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addActivityIfNotPresent(camera);
        IntentFilter capture = new IntentFilter(MediaStore.ACTION_IMAGE_CAPTURE);
        capture.addCategory(Intent.CATEGORY_DEFAULT);
        // Sets up a picture folder, grants the camera permission and registers an app that answers
        // ACTION_IMAGE_CAPTURE, so the button starts the capture rather than asking.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addIntentFilterForActivity(camera, capture);
        app.launch();

        NewPuzzleActivity screen = app.openNewPuzzle();
        click(screen, R.id.btnCamera);
        Intent photo = shadowOf(screen).getNextStartedActivityForResult().intent;
        Uri output = photo.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Writes a 400 by 600 picture to the URI the screen gave as the capture output.
        PuzzleDriver.picture(screen.getContentResolver().openOutputStream(output), 400, 600);
        // The result carries no data, so the screen has to read the picture from its own output
        // URI.
        shadowOf(screen).receiveResult(photo, Activity.RESULT_OK, null);
        // Level 6 fills the screen with 6 - 2 = 4 columns; mode 0 is rotating tiles.
        choose(screen, R.id.spLevel, 6);
        choose(screen, R.id.spMode, 0);
        shadowOf(screen).clickMenuItem(R.id.action_continue);
        app.answer(screen);

        PuzzleFragment puzzle = app.puzzle();
        assertTrue(puzzle.getImagePath().endsWith("Pictures/vvvv-1-temp.png"));
        assertEquals(4, puzzle.settings.columns);
        // The row count comes from the area height divided by the cell height.
        assertEquals(puzzle.settings.areaHeight / puzzle.settings.cellHeight, puzzle.settings.rows);
        assertEquals(4 * puzzle.settings.rows, app.glImages().getChildCount());
        assertTrue(app.tile(0) instanceof CellRotatable);
    }

    @Test
    public void cameraAsksForThePermissionFirst() {
        app.launch();
        NewPuzzleActivity screen = app.openNewPuzzle();
        click(screen, R.id.btnCamera);
        ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        assertEquals(1, asked.requestCode);
        assertArrayEquals(new String[]{Manifest.permission.CAMERA}, asked.requestedPermissions);
        // Without the permission, no capture is started.
        assertNull(shadowOf(screen).getNextStartedActivityForResult());

        // With a rationale to show, a click first shows a dialog; its positive button makes a new
        // request with the same code 1.
        shadowOf(screen.getPackageManager()).setShouldShowRequestPermissionRationale(Manifest.permission.CAMERA, true);
        click(screen, R.id.btnCamera);
        AlertDialog rationale = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(rationale.isShowing());
        rationale.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        PuzzleDriver.idle(100);
        assertNotSame(asked, shadowOf(screen).getLastRequestedPermission());
        assertEquals(1, shadowOf(screen).getLastRequestedPermission().requestCode);
    }

    @Test
    public void defaultImageAndUp() throws Exception {
        String start = PuzzleDriver.picture(new File(RuntimeEnvironment.getApplication().getFilesDir(), "start.png"));
        app.launch().newPuzzle(start, 0, 2, 0);
        NewPuzzleActivity screen = app.openNewPuzzle();
        click(screen, R.id.btnSetToDefault);
        click(screen, R.id.btnCreatePuzzle);
        app.answer(screen);
        assertEquals("Default", app.puzzle().getImagePath());

        PuzzleElement first = app.tile(0);
        screen = app.openNewPuzzle();
        // Up finishes the screen without RESULT_OK, so MainActivity leaves the puzzle as it was.
        shadowOf(screen).clickMenuItem(android.R.id.home);
        assertTrue(screen.isFinishing());
        app.answer(screen);
        // The same tile object shows that the puzzle was not rebuilt.
        assertSame(first, app.tile(0));
    }

    @Test
    public void missingFolderOpensTheEmptyPicturesFolder() {
        // A picture whose folder does not exist.
        Intent intent = new Intent().putExtra("ORIENTATION", Utils.PORTRAIT).putExtra("IMAGEPATH", "/nowhere/lost.png");
        NewPuzzleActivity screen = Robolectric.buildActivity(NewPuzzleActivity.class, intent).setup().get();
        PuzzleDriver.idle(100);
        click(screen, R.id.btnSlelectFile);
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Only "Up" is listed, so the browser opened the empty picture folder.
        assertEquals(Arrays.asList("Up"), names(list(screen)));
    }
}
