/*
 * Decodes scaled thumbnails in the background for the entries from startIndex to endIndex,
 * inclusive. It skips folders and entries that already have a thumbnail. Each bitmap goes out
 * through publishProgress and, on the UI thread, is stored in the adapter at its index before the
 * list refreshes. Cancellation is checked before each entry and again before the full decode, so
 * cancel(true) stops work between files.
 */
package com.tortaren.newpuzzle;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;

import com.tortaren.Utils;

class ThumbnailLoader extends AsyncTask<Object, ThumbnailUpdate, Object> {
    FileListAdapter adapter;
    Context context;
    FileEntry[] entries;
    int endIndex;
    String folderPath = "";
    int maxThumbSize;
    int pendingSize;
    int startIndex;

    public ThumbnailLoader(Context context, FileListAdapter adapter, int startIndex, int endIndex, String folderPath, FileEntry[] entries, int maxThumbSize, int newSize) {
        this.context = context;
        this.adapter = adapter;
        this.startIndex = startIndex;
        this.endIndex = endIndex;
        this.folderPath = folderPath;
        // Adds a trailing "/" unless the path is "/" or already ends with one.
        if (!folderPath.equalsIgnoreCase("/") && !folderPath.endsWith("/")) {
            this.folderPath += "/";
        }
        this.entries = entries;
        this.maxThumbSize = maxThumbSize;
        this.pendingSize = newSize;
    }

    @Override
    public void onProgressUpdate(ThumbnailUpdate... values) {
        // This runs on the UI thread, so the adapter and its shared entries change only there.
        // Each publishProgress call sends exactly one update.
        this.adapter.setThumbnail(values[0]);
        this.adapter.notifyDataSetChanged();
    }

    @Override
    protected Object doInBackground(Object... params) {
        int totalEntries = this.entries.length;
        // The loop includes endIndex, so endIndex must be below entries.length.
        for (int i = this.startIndex; i <= this.endIndex; i++) {
            if (isCancelled()) {
                return null;
            }
            if (this.entries[i].isFile) {
                if (this.entries[i].thumbnail == null) {
                    String fullFilePath = this.folderPath + "/" + this.entries[i].name;
                    BitmapFactory.Options bmpFactoryOptions = new BitmapFactory.Options();
                    bmpFactoryOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;
                    // With inJustDecodeBounds set, this first decode only fills outWidth and
                    // outHeight and loads no pixels.
                    bmpFactoryOptions.inJustDecodeBounds = true;
                    BitmapFactory.decodeFile(fullFilePath, bmpFactoryOptions);
                    // Scale the longer side down to the thumbnail size
                    float scaleFactor;
                    // The longer side is scaled to maxThumbSize. For example, 4000×3000 with 64
                    // gives 64/4000 = 0.016, so the thumbnail is 64×48; 3000×4000 gives 48×64.
                    if (bmpFactoryOptions.outWidth <= bmpFactoryOptions.outHeight) {
                        scaleFactor = ((float) this.maxThumbSize) / ((float) bmpFactoryOptions.outHeight);
                    } else {
                        scaleFactor = ((float) this.maxThumbSize) / ((float) bmpFactoryOptions.outWidth);
                    }
                    // A second check before the costly decode lets a cancel made during the bounds
                    // read take effect.
                    if (isCancelled()) {
                        return null;
                    }
                    Bitmap scaledBitmap = Utils.loadScaledBitmap(this.context, fullFilePath, bmpFactoryOptions.outWidth, bmpFactoryOptions.outHeight, (int) (((float) bmpFactoryOptions.outWidth) * scaleFactor), (int) (((float) bmpFactoryOptions.outHeight) * scaleFactor));
                    // A null result is not published, so that entry keeps a null thumbnail and is
                    // tried again on a later run.
                    if (scaledBitmap != null) {
                        publishProgress(new ThumbnailUpdate(scaledBitmap, i));
                    }
                }
            }
        }
        return null;
    }

    @Override
    protected void onPostExecute(Object result) {
    }
}
