/*
 * Orders file entries by name ignoring case, so "apple" and "Apple" compare equal and both sort
 * before "Banana".
 */
package com.tortaren.newpuzzle;

import java.util.Comparator;

class FileNameComparator implements Comparator<FileEntry> { 
   
    final FileBrowserFragment fragment;
    
    FileNameComparator(FileBrowserFragment parent) {
        this.fragment = parent; 
    }

    public int compare(FileEntry f1, FileEntry f2) {
        return (f1.name.compareToIgnoreCase(f2.name));
    }

}
