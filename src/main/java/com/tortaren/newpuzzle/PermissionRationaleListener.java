/*
 * Handles Yes in the camera warning dialog by asking again for the same permissions with request
 * code 1, through the activity held by the owning listener.
 */
package com.tortaren.newpuzzle;

import android.content.DialogInterface;

import androidx.core.app.ActivityCompat;

class PermissionRationaleListener implements DialogInterface.OnClickListener {
    final CameraPermissionClickListener owner;
    final String[] permissions;

    PermissionRationaleListener(CameraPermissionClickListener owner, String[] permissions) {
        this.owner = owner;
        this.permissions = permissions;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        ActivityCompat.requestPermissions(this.owner.activity, this.permissions, 1);
    }
}
