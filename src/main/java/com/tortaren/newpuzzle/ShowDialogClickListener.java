/*
 * Passes a view click on to NewPuzzleActivity.showDialog, together with the clicked view.
 */
package com.tortaren.newpuzzle;

import android.view.View;

class ShowDialogClickListener implements View.OnClickListener {
    final NewPuzzleActivity activity;

    ShowDialogClickListener(NewPuzzleActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        this.activity.showDialog(v);
    }
}
