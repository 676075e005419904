package com.ixvitix.api.file;

import java.io.File;

/**
 * Callbacks for a directory walk; each returns whether to continue, as in FileProcessor.
 */
public interface FileTreeProcessor {
    /**
     * Processes a directory on entering.
     * @param directory
     * @return Whether to continue processing records.
     * @throws Exception 
     */
    boolean enteringDirectory(File directory) throws Exception;
    boolean exittingDirectory(File directory) throws Exception;
    boolean processFile(File file) throws Exception;
}
