package com.ixvitix.api.file;

import java.io.File;

/**
 * Per-file callback; returning false asks the caller to stop, and any exception may be thrown.
 */
public interface FileProcessor {
    /**
     * Processes the file.
     * @param file
     * @return Whether to continue processing records.
     */
    public boolean process(File file) throws Exception;
}
