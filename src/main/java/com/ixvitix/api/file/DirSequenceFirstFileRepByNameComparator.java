/*
 * Orders file reps in three groups: directories, then sequences, then the rest. Within a group,
 * the case-insensitive name comparator decides, with the absolute path as tie-breaker.
 */
package com.ixvitix.api.file;

import java.util.Comparator;

/**
 * Similar to {@link DirFirstFileRepByNameComparator} but also sorts sequences first.
 */
public class DirSequenceFirstFileRepByNameComparator implements Comparator<FileRep> {
    
    private static FileRepByNameComparator byNameComparator = FileRepByNameComparator.getInstance();

    private DirSequenceFirstFileRepByNameComparator() {}
    
    private static final DirSequenceFirstFileRepByNameComparator instance = new DirSequenceFirstFileRepByNameComparator();
    
    public static DirSequenceFirstFileRepByNameComparator getInstance() {
        return instance;
    }
    
    @Override
    public int compare(FileRep fr1, FileRep fr2) {
        if (fr1.isDirectory() && !fr2.isDirectory()) return -1;    // directory >> first
        if (fr2.isDirectory() && !fr1.isDirectory()) return 1;     // directory >> first
        // Reached only when both or neither are directories, so two directories are also split by
        // sequence status before name order applies.
        if (fr1.isSequence() && !fr2.isSequence()) return -1;      // sequence >> first
        if (fr2.isSequence() && !fr1.isSequence()) return 1;       // sequence >> first
        return byNameComparator.compare(fr1, fr2);
    }
    
}
