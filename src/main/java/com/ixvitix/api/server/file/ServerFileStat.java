package com.ixvitix.api.server.file;

/**
 * What {@link FileManager#stat(String)} tells of a server path.
 */
public interface ServerFileStat {

    /**
     * @return false if the path does not exist on the server
     */
    boolean isFound();

    /**
     * @return size in bytes
     */
    long getSize();
}
