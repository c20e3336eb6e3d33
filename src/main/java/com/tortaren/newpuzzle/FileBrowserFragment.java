/*
 * Shows a dialog that lists the subfolders of a folder and then its files, each group sorted, so
 * the user can move between folders and pick a file whose path goes to
 * NewPuzzleActivity.loadImage. The state shared by all methods is currentFolder, entries and
 * adapter: loadEntries rebuilds entries for currentFolder and wraps them in a new adapter, and
 * onItemClick installs that adapter and posts a refresh. onCreateView must run before
 * onActivityCreated, which adds the click and scroll listeners and scrolls to the file selected
 * earlier. onDestroyView cancels thumbnail loading and frees the bitmaps.
 */
package com.tortaren.newpuzzle;

import com.tortaren.R;
import com.tortaren.Utils;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import java.io.File;
import java.io.FilenameFilter;
import java.lang.reflect.Array;
import java.util.Arrays;

public class FileBrowserFragment extends androidx.fragment.app.DialogFragment implements AdapterView.OnItemClickListener {
    /**
     * These are the two filter types given to createFileFilter: 1 for the folder listing and
     * fileFilterType, left at its default 0, for the file listing in buildEntries.
     */
    static int dirFilterType = 1;
    static int fileFilterType;
    FileListAdapter adapter;
    File currentFolder = new File("/");
    ListView listView;
    /**
     * Cancelled in onDestroyView when it is non-null.
     */
    ThumbnailLoader thumbnailTask;
    /**
     * Decides whether buildEntries puts an Up entry first; onItemClick sets it to true only when
     * the folder becomes "/".
     */
    boolean atRoot = true;
    FileEntry[] entries = null;
    String selectedFileName = "";
    int thumbnailWidth = 0;
    int thumbnailHeight = 0;

    /**
     * Returns null and leaves entries and adapter unchanged when currentFolder does not exist.
     * Otherwise it frees the old thumbnails and builds a new adapter over the new array, so
     * adapter positions match entries indexes.
     */
    private FileEntry[] loadEntries(boolean atRoot) {
        if (!this.currentFolder.exists()) {
            return null;
        }
        if (this.entries != null) {
            clearThumbnails();
        }
        this.entries = buildEntries(atRoot);
        this.adapter = new FileListAdapter(getActivity(), R.layout.filebrowser_list_row, this.entries);
        return this.entries;
    }

    @Override
    public void onDestroyView() {
        if (this.thumbnailTask != null) {
            // The task is cancelled before the bitmaps are recycled, because the loader checks for
            // cancellation before each entry it decodes.
            this.thumbnailTask.cancel(true);
        }
        clearThumbnails();
        super.onDestroyView();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Bundle args = getArguments();
        // A FOLDER argument that is not an existing directory falls back to "/", and "/" is then
        // replaced by the pictures directory.
        this.currentFolder = new File(args.getString("FOLDER")).isDirectory() ? new File(args.getString("FOLDER")) : new File("/");
        this.selectedFileName = args.getString("FILENAME");
        if (this.currentFolder.getAbsolutePath().equalsIgnoreCase("/")) {
            this.currentFolder = Utils.getPicturesDirectory();
        }
        // Because atRoot is false from here on, the first listing has an Up entry even in the
        // starting folder.
        this.atRoot = false;
        View view = inflater.inflate(R.layout.dialog_fragment, null, false);
        this.listView = view.findViewById(R.id.list);
        getDialog().setTitle("Select file");
        // When the folder is missing the list gets no adapter, and onActivityCreated sees null entries and
        // returns early.
        if (loadEntries(this.atRoot) == null) {
            return view;
        }
        this.listView.setAdapter(this.adapter);
        LinearLayout layout = view.findViewById(R.id.ll_parent);
        if (layout == null || layout.getViewTreeObserver() == null) {
            return view;
        }
        layout.getViewTreeObserver().addOnGlobalLayoutListener(new FileBrowserLayoutListener(this, layout));
        return view;
    }

    void sortEntries(FileEntry[] entries) {
        Arrays.sort(entries, new FileNameComparator(this));
    }

    /**
     * Returns the other array when one is null, and null when both are null. Otherwise it makes a
     * new array of a's element type with a's items first; for example, 2 folders and 3 files give
     * 5 items, with the files starting at index 2.
     */
    public <T> T[] concatArrays(T[] a, T[] b) {
        if (a == null && b != null) {
            return b;
        }
        if (a != null && b == null) {
            return a;
        }
        if (a == null && b == null) {
            return null;
        }
        int aLen = a.length;
        int bLen = b.length;
        @SuppressWarnings("unchecked")
        T[] c = (T[]) Array.newInstance(a.getClass().getComponentType(), aLen + bLen);
        System.arraycopy(a, 0, c, 0, aLen);
        System.arraycopy(b, 0, c, aLen, bLen);
        return c;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (this.entries == null) {
            return;
        }
        this.thumbnailWidth = Utils.dpToPx(getActivity(), 64);
        this.thumbnailHeight = Utils.dpToPx(getActivity(), 64);
        this.listView.setOnItemClickListener(this);
        this.listView.setOnScrollListener(new FileListScrollListener(this));
        // The search ignores case. For example, if FILENAME is "Cat.jpg" and entries[3] is
        // "cat.jpg", the list scrolls to position 3 and selects it.
        int indexOfSelectedfile = 0;
        while (indexOfSelectedfile < this.entries.length && !this.entries[indexOfSelectedfile].name.equalsIgnoreCase(this.selectedFileName)) {
            indexOfSelectedfile++;
        }
        // Only scroll when the previously selected file is in the list
        if (indexOfSelectedfile >= this.entries.length) {
            return;
        }
        this.listView.smoothScrollToPosition(indexOfSelectedfile);
        this.listView.setSelection(indexOfSelectedfile);
    }

    FilenameFilter createFileFilter(int filterType) {
        return new FileOrDirFilter(this, filterType);
    }

    /**
     * A null thumbnail makes the adapter show no image for that row and makes ThumbnailLoader
     * decode the file again.
     */
    void clearThumbnails() {
        if (this.entries == null) {
            return;
        }
        for (int i = 0; i < this.entries.length; i++) {
            if (this.entries[i].thumbnail != null) {
                this.entries[i].thumbnail.recycle();
                this.entries[i].thumbnail = null;
            }
        }
    }

    void refreshListLater() {
        this.listView.post(new ThumbnailRefreshTask(this));
    }

    /**
     * For example, with 2 subfolders and 3 files below the root, the result has 6 entries: Up at
     * 0, the folders at 1–2 and the files at 3–5.
     */
    FileEntry[] buildEntries(boolean atRoot) {
        FileEntry[] dirEntries;
        FilenameFilter dirFilter = createFileFilter(dirFilterType);
        String[] dirPaths = this.currentFolder.list(dirFilter);
        if (dirPaths != null) {
            dirEntries = new FileEntry[dirPaths.length];
            for (int i = 0; i < dirPaths.length; i++) {
                dirEntries[i] = new FileEntry(false, dirPaths[i], R.drawable.directory_icon);
            }
            sortEntries(dirEntries);
        } else {
            dirEntries = null;
        }
        FileEntry[] fileEntries;
        FilenameFilter fileFilter = createFileFilter(fileFilterType);
        String[] filePaths = this.currentFolder.list(fileFilter);
        if (filePaths != null) {
            fileEntries = new FileEntry[filePaths.length];
            for (int i = 0; i < filePaths.length; i++) {
                fileEntries[i] = new FileEntry(true, filePaths[i], R.drawable.file_icon);
            }
            sortEntries(fileEntries);
        } else {
            fileEntries = null;
        }
        FileEntry[] allEntries = concatArrays(dirEntries, fileEntries);
        // Below the root folder an "Up" entry is put first
        if (!atRoot) {
            if (allEntries != null) {
                FileEntry[] newEntries = new FileEntry[(allEntries.length + 1)];
                for (int i = 0; i < allEntries.length; i++) {
                    newEntries[i + 1] = allEntries[i];
                }
                // Up goes into slot 0, after every listed entry has moved up one index.
                newEntries[0] = new FileEntry(false, "Up", R.drawable.directory_up);
                allEntries = newEntries;
            } else {
                // When both listings are null, only Up is left. At the root the same case returns
                // null.
                allEntries = new FileEntry[1];
                allEntries[0] = new FileEntry(false, "Up", R.drawable.directory_up);
            }
        }
        return allEntries;
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        String entryName = this.entries[position].name;
        File itemFile = new File(this.currentFolder + "/" + entryName);
        String fullPath;
        // Only the "Up" entry carries the up icon, so a folder or file named "up" is not taken
        // for it.
        boolean upEntry = this.entries[position].iconRes == R.drawable.directory_up;
        if (!upEntry && itemFile.isDirectory()) {
            // Going down into a folder always calls loadEntries(false), so the new list starts
            // with Up.
            this.currentFolder = new File(this.currentFolder.getAbsolutePath() + "/" + this.entries[position].name);
            loadEntries(false);
        } else if (!upEntry) {
            fullPath = this.currentFolder + "/" + entryName;
            ((NewPuzzleActivity) getActivity()).loadImage(fullPath);
            // The method returns before the adapter is replaced, because the dialog closes.
            dismiss();
            return;
        } else {
            // atRoot becomes true only when the parent folder is "/", and then the new list has no
            // Up entry.
            this.currentFolder = this.currentFolder.getParentFile();
            this.atRoot = false;
            if (this.currentFolder.getAbsolutePath().equalsIgnoreCase("/")) {
                this.atRoot = true;
            }
            loadEntries(this.atRoot);
        }
        // If the new folder does not exist, loadEntries keeps the old entries and adapter, so the
        // old list is set again.
        this.listView.setAdapter(this.adapter);
        refreshListLater();
    }
}
