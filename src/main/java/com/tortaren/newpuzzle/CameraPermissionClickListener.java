/*
 * Handles the tap that opens the camera. If the CAMERA permission is already granted, it calls
 * NewPuzzleActivity.dispatchCameraIntent. Otherwise it requests the permission with request code
 * 1, or first shows a Yes/No dialog whose Yes button requests it.
 */
package com.tortaren.newpuzzle;

import android.Manifest;
import android.view.View;

import androidx.appcompat.app.AlertDialog;
import androidx.core.app.ActivityCompat;

import com.tortaren.Utils;

class CameraPermissionClickListener implements View.OnClickListener {
    final NewPuzzleActivity activity;

    CameraPermissionClickListener(NewPuzzleActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        String[] permissions = new String[]{Manifest.permission.CAMERA};
        AlertDialog.Builder dlgAlert;
        if (!Utils.hasPermissions(this.activity, permissions)) {
            // The rationale check is true once the user has denied the permission before, so the
            // warning dialog appears only then; otherwise the system prompt is shown at once.
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this.activity, Manifest.permission.CAMERA)) {
                ActivityCompat.requestPermissions(this.activity, permissions, 1);
            } else {
                dlgAlert = new AlertDialog.Builder(this.activity);
                dlgAlert.setTitle("Warning !");
                dlgAlert.setMessage("Please Grant Permissions ?");
                dlgAlert.setIcon(android.R.drawable.ic_dialog_alert);
                dlgAlert.setPositiveButton("Yes", new PermissionRationaleListener(this, permissions));
                // A null listener means No just closes the dialog and requests nothing.
                dlgAlert.setNegativeButton("No", null);
                dlgAlert.show();
            }
        } else {
            this.activity.dispatchCameraIntent();
        }
    }
}
