/*
 * Filters directory listings for the file browser: with the file filter type it accepts only
 * regular files, otherwise only directories, and either way it rejects hidden entries. Each name
 * is resolved against dir before checking it.
 */
package com.tortaren.newpuzzle;

import java.io.File;
import java.io.FilenameFilter;

class FileOrDirFilter implements FilenameFilter {

    
    final FileBrowserFragment fragment;
    final int filterType;

    FileOrDirFilter(FileBrowserFragment parent, int type) {
        this.fragment = parent; 
        filterType = type;
    }
    

    public boolean accept(File dir, String name) {
        File f = new File(dir, name);

        if (filterType == FileBrowserFragment.fileFilterType) {
            if (!f.isFile() || f.isHidden())
                return false;
            else
                return true;

        } else {
            if (!f.isDirectory() || f.isHidden())
                return false;
            else
                return true;

        }

    }

}
