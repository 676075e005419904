package com.ixvitix.api.file;

import java.util.Comparator;

/**
 * A comparator that allows sorting of files so that directories come first 
 * and then contents are sorted by filename. This is case insensitive.
 */
public class DirFirstFileRepByNameComparator implements Comparator<FileRep> {
    
    private static final FileRepByNameComparator byNameComparator = FileRepByNameComparator.getInstance();
    
    private DirFirstFileRepByNameComparator() {}

    private static final DirFirstFileRepByNameComparator instance = new DirFirstFileRepByNameComparator();
    
    public static DirFirstFileRepByNameComparator getInstance() {
        return instance;
    }
    
    @Override
    public int compare(FileRep fr1, FileRep fr2) {
        // Directories sort before files. Two directories or two files fall through to name order,
        // with absolute path as tie-breaker.
        if (fr1.isDirectory() && !fr2.isDirectory()) return -1;    // directory >> first
        if (fr2.isDirectory() && !fr1.isDirectory()) return 1;     // directory >> first
        return byNameComparator.compare(fr1, fr2);
    }
}
