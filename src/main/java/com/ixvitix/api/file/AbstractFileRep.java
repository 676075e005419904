package com.ixvitix.api.file;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base for FileRep implementations: ancestry, tree removal and image-sequence membership, built on
 * getParent, getFilesAsList and remove.
 */
public abstract class AbstractFileRep implements FileRep {
    private static final Logger log = LoggerFactory.getLogger(AbstractFileRep.class);

    // Mutable sequence members.
    protected ImageSequence sequence;
    protected ImageSequenceKey sequenceKey;

    
    @Override
    public boolean isParentOf(FileRep other) {
        FileRep parentOfOther = other.getParent();
        return this.equals(parentOfOther);
    }

    @Override
    public List<FileRep> getAncestors() {
        // Nearest parent first, root last; a root yields an empty list.
        List<FileRep> list = new LinkedList<FileRep>();
        
        FileRep parent = getParent();
        while(parent != null) {
            list.add(parent);
            parent = parent.getParent();
        }
        
        return list;
    }
    
    @Override
    public String getExtension() {
        // Empty string, never null, when there is no extension.
        return FileUtils.getExtension(this, "");
    }
    
    @Override
    public boolean removeTree() {
        // Children go first, depth-first, so a directory is empty when its own remove() runs. The
        // first failing child stops the walk; siblings already removed stay removed.
        if (isDirectory()) {
            List<FileRep> files = getFilesAsList();
            for (FileRep file : files) {
                boolean childRemoveOk = file.removeTree();
                if (!childRemoveOk) {
                    log.error("Failed to remove child [{}]", file.getAbsolutePath());
                    return false;
                }
            }
        }
        return remove();
    }

    @Override
    public boolean isSequence() {
        // A sequence that has become invalid counts as no sequence.
        return sequence != null && sequence.isValid();
    }
    
    @Override
    public void setSequence(ImageSequence sequence) {
        this.sequence = sequence;
    }
    
    @Override
    public ImageSequence getSequence() {
        return sequence;
    }
    
    @Override
    public ImageSequenceKey getSequenceKey() {
        if (sequence != null) return sequence.getKey();
        return null;
    }
    
    @Override
    public boolean refreshSequence(List<FileRep> files) {
        // If this was a sequence, rebuild the sequence objects in this sequence to make sure
        // we haven't lost the sequence
        if (isSequence()) {
            ImageSequenceKey seqKey = getSequenceKey();
            // Re-sequences every file in the directory and looks for a sequence with this file's
            // old key.
            ArrayList<FileRep> tempFiles = ImageSequenceUtils.sequencify(getParent(), files, null, null, null);
            // Non-empty result with no matching key leaves the current sequence unchanged.
            if (!tempFiles.isEmpty()) {
                // This solution is not very good: it just looks for any item in new list that shares
                // the same sequence key, instead it should try to find its original sequence by matching 
                // first and last items when building the new list of sequences.
                sequenceBuild:
                for (FileRep rep : tempFiles) {
                    if (seqKey.equals(rep.getSequenceKey())) {
                        ImageSequence repSequence = rep.getSequence();
                        if (repSequence != null && repSequence.isValid()) {
                            // The first file with the same key decides the outcome.
                            setSequence(rep.getSequence());
                        } else {
                            log.debug(getFileName() + " lost sequence status");
                            setSequence(null);
                        }
                        break sequenceBuild;
                    }
                }
            } else {
                log.debug("Sequence disappeared during forceRefresh, maybe sequence was deleted?");
                setSequence(null);
            }
        // If this was not a sequence, check whether it has been "upgraded" to a sequence after this
        // has been in the list
        } else if (ImageSequenceUtils.matches(this)) {
            // Key derived from this file itself, since it has no sequence yet; with no valid match
            // it stays a non-sequence.
            ImageSequenceKey seqKey = new ImageSequenceKey(this);
            ArrayList<FileRep> tempFiles = ImageSequenceUtils.sequencify(getParent(), files, null, null, null);
            sequenceBuild:
            for (FileRep rep : tempFiles) {
                if (seqKey.equals(rep.getSequenceKey())) {
                    ImageSequence repSequence = rep.getSequence();
                    if (repSequence != null && repSequence.isValid()) {
                        log.debug(getFileName() + " gained sequence status");
                        setSequence(rep.getSequence());
                        break sequenceBuild;
                    }
                }
            }
            
        }
        return isSequence();
    }

}
