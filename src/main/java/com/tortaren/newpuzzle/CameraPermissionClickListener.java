package com.tortaren.newpuzzle;

import android.view.View;

import androidx.core.app.ActivityCompat;

import com.tortaren.Utils;

class CameraPermissionClickListener implements View.OnClickListener {
    final NewPuzzleActivity activity;

    CameraPermissionClickListener(NewPuzzleActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View view) {
        String[] permissions = new String[]{"android.permission.CAMERA"};
        androidx.appcompat.app.l.a_2 dlgAlert;
        // With the permission already granted, the camera opens at once. Otherwise the permission
        // is requested, and when the system asks for a rationale, a confirmation dialog is shown
        // first.
        if (!Utils.hasPermissions(this.activity, permissions)) {
            if (!ActivityCompat.shouldShowRequestPermissionRationale(this.activity, "android.permission.CAMERA")) {
                ActivityCompat.requestPermissions(this.activity, permissions, 1);
            } else {
                dlgAlert = new androidx.appcompat.app.l.a_2(this.activity);
                dlgAlert.b("Warning !");
                dlgAlert.a("Please Grant Permissions ?");
                dlgAlert.a(android.R.drawable.ic_dialog_alert);
                dlgAlert.b("Yes", new PermissionRationaleListener(this, permissions));
                dlgAlert.a("No", null);
                dlgAlert.c();
            }
        } else {
            this.activity.dispatchCameraIntent();
        }
    }
}
