package com.ixvitix.api.file;

import java.util.Comparator;

/**
 * A comparator that allows sorting of files (or file reps) by filename and 
 * if the filename matches, then uses absolute path for the comparison. This
 * sorting is case insensitive.
 *
 */
public final class FileRepByNameComparator implements Comparator<FileRep> {
    
    private FileRepByNameComparator() {}

    private static final FileRepByNameComparator instance = new FileRepByNameComparator();

    public static FileRepByNameComparator getInstance() {
        return instance;
    }

    @Override
    public int compare(FileRep o1, FileRep o2) {
        String fn1 = o1.getFileName();
        String fn2 = o2.getFileName();

        // File names are compared case-insensitively first; equal names fall back to
        // case-sensitive absolute paths, e.g. two "a.jpg" in different directories order by path.
        // Only identical paths compare 0.
        int fnCompare = fn1.toLowerCase().compareTo(fn2.toLowerCase());
        if (fnCompare != 0) return fnCompare;

        return o1.getAbsolutePath().compareTo(o2.getAbsolutePath());
    }
}
