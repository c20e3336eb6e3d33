/*
 * Asks the file browser fragment for a deferred refresh each time the list comes to rest; onScroll
 * is empty, so movement itself triggers nothing.
 */
package com.tortaren.newpuzzle;

import android.widget.AbsListView;

class FileListScrollListener implements AbsListView.OnScrollListener {

    final FileBrowserFragment fragment;

    FileListScrollListener(FileBrowserFragment parent) {
        this.fragment = parent; 
    }

    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    }

    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
            fragment.refreshListLater();
        }
    }

}
