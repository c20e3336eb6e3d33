/*
 * Lets the user set up a new puzzle: pick an image from the bundled default, the camera or a file
 * browser dialog, choose level, mode and a restart interval, and send the choices back to the
 * caller. onCreate fills the three spinners, wires the four buttons to listener objects built with
 * this activity, requests any missing storage and camera permissions, and works out a temp path
 * for camera photos. A capture comes back through onActivityResult into loadImage, which updates
 * the preview and the saved browser folder; the continue menu item then calls returnResult.
 */
package com.tortaren.newpuzzle;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewTreeObserver;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.core.content.FileProvider;
import androidx.fragment.app.FragmentManager;

import com.tortaren.R;
import com.tortaren.Utils;
import com.tortaren.model.AppSettings;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class NewPuzzleActivity extends AppCompatActivity {

    Spinner               levelSpinner;
    Spinner               modeSpinner;
    Spinner               restartSpinner;
    ImageView             previewImage;
    /**
     * Spinner positions, not labels, are returned, so the order of entries in these lists is what
     * the caller receives.
     */
    List<String>          levels              = new ArrayList<String>();
    List<String>          modes               = new ArrayList<String>();
    List<String>          restartOptions      = new ArrayList<String>();

    AdView                adView;
    /**
     * Null when the starting intent has no IMAGEPATH, a file path after loadImage, or the marker
     * "Default" after setDefaultImage.
     */
    String                imagePath;

    File                  tempFile;
    /**
     * Full path of the camera photo file; empty until the end of onCreate sets it.
     */
    String                tempPath            = "";

    /**
     * Decodes a drawable in two passes: the first only reads its dimensions into options,
     * Utils.calculateInSampleSize turns those and the requested size into a sample size, and the
     * second pass decodes with it, so the bitmap can come out smaller than the source.
     */
    public static Bitmap decodeSampledBitmap(Resources resources, int resId, int reqWidth, int reqHeight) {

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inJustDecodeBounds = true;

        BitmapFactory.decodeResource(resources, resId, options);

        options.inSampleSize = Utils.calculateInSampleSize(options.outWidth, options.outHeight, reqWidth, reqHeight);
        options.inJustDecodeBounds = false;

        return BitmapFactory.decodeResource(resources, resId, options);

    }

    /**
     * Asks in one system prompt, with request code 1000, for each missing permission among storage
     * write, storage read and camera; returns false when a prompt was shown and true when all
     * three were already granted.
     */
    private boolean checkPermissions() {

        int writeStoragePermission = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE);
        int readStoragePermission = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_EXTERNAL_STORAGE);
        int cameraPermission = ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA);

        List<String> listPermissionsNeeded = new ArrayList<String>();

        if (writeStoragePermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        }
        if (readStoragePermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.READ_EXTERNAL_STORAGE);
        }
        if (cameraPermission != PackageManager.PERMISSION_GRANTED) {
            listPermissionsNeeded.add(Manifest.permission.CAMERA);
        }

        if (!listPermissionsNeeded.isEmpty()) {
            ActivityCompat.requestPermissions(this, listPermissionsNeeded.toArray(new String[listPermissionsNeeded.size()]), 1000);
            return false;
        }

        return true;
    }

    /**
     * Starts the camera writing its photo to tempPath, with a content URI from API 24 on and a
     * plain file URI below it, since from API 24 a file URI handed to another app throws. Both
     * paths use request code 100, which onActivityResult watches for.
     */
    final void dispatchCameraIntent() {
        try {
            if (Build.VERSION.SDK_INT >= 24)
                startCameraCapture();
            else {
                Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(tempPath)));
                startActivityForResult(intent, 100);
            }
        } catch (Exception ex) {
            ex.getMessage();
        }
    }

    private void startCameraCapture() {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);

        // Nothing is launched when no app can handle image capture.
        if (intent.resolveActivity(getPackageManager()) != null) {

            Uri picUri = null;

            try {
                File file = new File(tempPath);
                // The authority must match a FileProvider registered for this app and the file
                // must lie under one of its configured paths, or getUriForFile throws.
                picUri = FileProvider.getUriForFile(this, getString(R.string.file_provider_authority), file);

            } catch (Exception ex) {}

            intent.putExtra(MediaStore.EXTRA_OUTPUT, picUri);

            startActivityForResult(intent, 100);
        }
    }

    /**
     * For example, buildTempFileName("temp", "1") gives "vvvv-1-temp.png".
     */
    public String buildTempFileName(String suffix, String res) { return "vvvv-" + res + "-" + suffix + ".png"; }

    /**
     * Shows the image at path in the preview and remembers its folder for the file browser. The
     * bounds pass fills outWidth and outHeight, the sample size is fitted to the preview's current
     * size, so the preview should already be laid out, and the decoded bitmap goes through
     * Utils.rotateBitmap before display.
     */
    public void loadImage(String path) {
        imagePath = path;

        BitmapFactory.Options options = new BitmapFactory.Options();
        options.inPreferredConfig = Bitmap.Config.ARGB_8888;
        options.inJustDecodeBounds = true;

        Utils.decodeBitmap(this, path, options);

        options.inSampleSize = Utils.calculateInSampleSize(options.outWidth, options.outHeight, previewImage.getWidth(), previewImage.getHeight());
        options.inJustDecodeBounds = false;

        Bitmap bmp = BitmapFactory.decodeFile(path, options);
        bmp = Utils.rotateBitmap(getApplicationContext(), bmp, path, options);

        previewImage.setImageBitmap(bmp);

        AppSettings appSettings = Utils.loadSettings(this.getApplicationContext());
        // For the camera temp file this stores the public Pictures directory as the browser
        // folder.
        appSettings.browserPath = new File(path).getParentFile().getAbsolutePath();

        // Saving writes the whole settings object back, including the new browserPath.
        Utils.saveSettings(appSettings, this);

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);

        if (requestCode == 100) { // activity requestCode is 100 for photo capture

            File f = new File(tempPath);

            // A cancelled capture can leave an earlier photo in the temp file, so only a
            // successful one is loaded.
            if (resultCode == RESULT_OK && f.exists()) {
                loadImage(tempPath);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_newpuzzle);

        // Prompts for missing permissions as soon as the screen opens.
        checkPermissions();

        previewImage = this.findViewById(R.id.selectedImage);

        // setup action bar
        ActionBar actionBar = getSupportActionBar();

        actionBar.setDisplayShowHomeEnabled(false);
        // With home-as-up enabled, the up arrow arrives in onOptionsItemSelected as
        // android.R.id.home and closes the screen.
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);
        actionBar.setTitle("New Puzzle");
        actionBar.setIcon(R.drawable.create_new_puzzle);

        // get calling intent extras
        Intent i = getIntent();
        final int orientation = i.getIntExtra("ORIENTATION", ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        imagePath = i.getStringExtra("IMAGEPATH"); // from calling intent; it might be null
        // Keeps the orientation the caller passed, defaulting to portrait.
        Utils.lockOrientation(this, orientation);

        // Spinner element
        restartSpinner = findViewById(R.id.spRestartBlockAfter);

        // Entry n reads as n times 30 seconds, with 0 meaning never; position 4, for example, is
        // "After 120 seconds".
        restartOptions.add(0, "Never");
        restartOptions.add(1, "After 30 seconds");
        restartOptions.add(2, "After 60 seconds");
        restartOptions.add(3, "After 90 seconds");
        restartOptions.add(4, "After 120 seconds");
        restartOptions.add(5, "After 150 seconds");
        restartOptions.add(6, "After 180 seconds");
        restartOptions.add(7, "After 210 seconds");
        restartOptions.add(8, "After 240 seconds");
        restartOptions.add(9, "After 270 seconds");
        restartOptions.add(10, "After 300 seconds");

        // Creating adapter for spinner
        ArrayAdapter<String> restartAdapter = new ArrayAdapter<String>(this,  R.layout.spinner_item, restartOptions);

        // Drop down layout style - list view with radio button
        restartAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // attaching data adapter to spinner
        restartSpinner.setAdapter(restartAdapter);
        restartSpinner.setSelection(0);

        levelSpinner = findViewById(R.id.spLevel);

        // Positions 0 to 4 are square grids from 2x2 to 6x6, and 5 to 7 are the fill-table
        // variants; the level spinner keeps its first entry, 2x2, until changed.
        levels.add(0, "2x2");
        levels.add(1, "3x3");
        levels.add(2, "4x4");
        levels.add(3, "5x5");
        levels.add(4, "6x6");
        levels.add(5, "Fill Table - Simple");
        levels.add(6, "Fill Table - Medium");
        levels.add(7, "Fill Table - Complex");

        // Creating adapter for spinner
        ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(this,  R.layout.spinner_item, levels);

        // Drop down layout style - list view with radio button
        dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        // attaching data adapter to spinner
        levelSpinner.setAdapter(dataAdapter);

        modeSpinner = findViewById(R.id.spMode);

        modes.add(0, "Rotate");
        modes.add(1, "Fade");
        modes.add(2, "Static");

        ArrayAdapter<String> modeAdapter = new ArrayAdapter<String>(this,  R.layout.spinner_item, modes);

        modeAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

        modeSpinner.setAdapter(modeAdapter);
        // Mode starts at position 2, Static.
        modeSpinner.setSelection(2);

        Button btnCreatePuzzle = this.findViewById(R.id.btnCreatePuzzle);
        btnCreatePuzzle.setOnClickListener(new CreatePuzzleClickListener(this));

        Button btnSetToDefault = this.findViewById(R.id.btnSetToDefault);
        btnSetToDefault.setOnClickListener(new SetDefaultImageClickListener(this));

        Button btnCamera = this.findViewById(R.id.btnCamera);
        btnCamera.setOnClickListener(new CameraPermissionClickListener(this));

        Button btnSelectFile = this.findViewById(R.id.btnSlelectFile);
        btnSelectFile.setOnClickListener(new ShowDialogClickListener(this));

        try {
            MobileAds.initialize(this);
            adView = this.findViewById(R.id.adView);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);
        } catch (Exception ex) {
            // to avoid exceptions on ads
        }

        // parent layout for dynamic views creation
        RelativeLayout parentLayout = findViewById(R.id.rl_Parent);

        if (parentLayout != null) {
            ViewTreeObserver vto = parentLayout.getViewTreeObserver();

            if (vto != null) {
                // The listener runs after layout, when views have real sizes; it is not registered
                // if the parent layout or its observer is missing.
                vto.addOnGlobalLayoutListener(new InitialLoadLayoutListener(this, parentLayout));
            }
        }

        // The photo path is the public Pictures directory plus "vvvv-1-temp.png", so every capture
        // reuses the same file.
        tempFile = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES);
        String tmpFileName = this.buildTempFileName("temp", "1");
        tempFile = new File(tempFile, tmpFileName);
        tempPath = tempFile.getAbsolutePath();

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.new_puzzle, menu);
        // Returning true makes the inflated menu show.
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // Handle action bar item clicks here.
        int id = item.getItemId();

        // Home finishes without setResult, so the caller sees RESULT_CANCELED; continue goes
        // through returnResult with RESULT_OK. Every item is reported as handled.
        if (id == android.R.id.home) {
            this.finish();
        } else if (id == R.id.action_continue) {
            returnResult();
        }
        return true;

    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        // Only request code 1 is handled, and only its first result is checked; a grant there
        // launches the camera right away.
        switch (requestCode) {

        case 1: {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                dispatchCameraIntent();
            }
        }
        }
    }

    /**
     * Opens the file browser dialog at the current image's folder with that file named. For
     * "/storage/Pictures/a.png" it passes FOLDER "/storage/Pictures" and FILENAME "a.png"; for
     * "Default", which has no parent, both stay empty.
     */
    public void showDialog(View view) {
        FragmentManager fm = getSupportFragmentManager();

        // Create and show the dialog.
        FileBrowserFragment newFragment = new FileBrowserFragment();

        File f = new File(imagePath);

        Bundle args = new Bundle();

        String strPath = "";
        String strFile = "";
        File fParent = f.getParentFile();

        if (fParent != null) {
            strPath = fParent.getAbsolutePath();
            strFile = f.getName();
        }

        args.putString("FOLDER", strPath);
        args.putString("FILENAME", strFile);
        newFragment.setArguments(args);

        newFragment.show(fm, "dialog");

    }

    /**
     * Returns imagePath and the three spinner positions with RESULT_OK, then closes; the preview
     * is handed to Utils.recycleView just before, as it is not shown again.
     */
    void returnResult() {
        Intent output = new Intent();
        output.putExtra("SELECTED_FILE", imagePath);
        output.putExtra("LEVEL", levelSpinner.getSelectedItemPosition());
        output.putExtra("MODE", modeSpinner.getSelectedItemPosition());
        output.putExtra("RESTARTBLOCKAFTER", restartSpinner.getSelectedItemPosition());

        Utils.recycleView(previewImage);

        setResult(Activity.RESULT_OK, output);

        finish();
    }

    /**
     * Shows the bundled default image scaled to the preview's current size and sets imagePath to
     * the marker "Default", which returnResult then sends as SELECTED_FILE.
     */
    void setDefaultImage() {
        Bitmap bMap = decodeSampledBitmap(getResources(), R.drawable.default_image, previewImage.getWidth(), previewImage.getHeight());
        previewImage.setImageBitmap(bMap);
        imagePath = "Default";
    }
}
