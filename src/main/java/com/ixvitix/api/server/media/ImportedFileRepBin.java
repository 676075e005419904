/*
 * Groups the ImportedFileRep entries produced from one source FileRep; the list starts empty, is
 * mutable and is returned directly, so callers add entries through getContent.
 */
package com.ixvitix.api.server.media;

import com.ixvitix.api.file.FileRep;
import com.ixvitix.api.file.ImportedFileRep;

import java.util.LinkedList;
import java.util.List;

public class ImportedFileRepBin {

    private final FileRep originalFileRep;
    private final List<ImportedFileRep> content = new LinkedList<ImportedFileRep>();

    public ImportedFileRepBin(FileRep originalFileRep) {
        this.originalFileRep = originalFileRep;
    }

    public FileRep getOriginalFileRep() {
        return originalFileRep;
    }

    public List<ImportedFileRep> getContent() {
        return content;
    }
}
