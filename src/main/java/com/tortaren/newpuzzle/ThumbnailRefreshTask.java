/*
 * Restarts thumbnail loading for just the rows now on screen: cancels the fragment's current
 * loader, if any, then stores and starts a new one for the first-to-last visible range of the
 * current folder.
 */
package com.tortaren.newpuzzle;

class ThumbnailRefreshTask implements Runnable { 

    final FileBrowserFragment fragment;
    
    ThumbnailRefreshTask(FileBrowserFragment parent) {
        fragment = parent; 
    }

    public void run() {
        int start = fragment.listView.getFirstVisiblePosition();
        int end = fragment.listView.getLastVisiblePosition();

        if (fragment.thumbnailTask != null)
            fragment.thumbnailTask.cancel(true);

        fragment.thumbnailTask = new ThumbnailLoader(fragment.getActivity(), fragment.adapter, start, end, fragment.currentFolder.getPath(), fragment.entries,
                fragment.thumbnailWidth, fragment.thumbnailHeight);

        fragment.thumbnailTask.execute();
    }

}
