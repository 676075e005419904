package com.ixvitix.api.server.file;

import com.ixvitix.api.util.ManagerLifecycle;

import java.io.FilenameFilter;
import java.util.List;
import java.util.concurrent.TimeUnit;

/**
 * Files of the server, reached through the FILEMANAGER service of the data stream. Paths are
 * absolute server paths with "/" as separator. Failures are reported as
 * {@link FileManagerException}.
 */
public interface FileManager extends ManagerLifecycle {

    /**
     * Five seconds, i.e. 5000 ms, like the other data services.
     */
    long DEFAULT_SERVER_RESPONSE_TIMEOUT_MS = TimeUnit.SECONDS.toMillis(5);

    /**
     * @return the roots of the server's file tree
     */
    ServerFileRep[] roots();

    /**
     * @return the path's own entry, not found if the path does not exist
     */
    ServerFileStat stat(String path);

    /**
     * @return the path's entry with its descendants down to the given depth (0 = the entry only)
     */
    ServerFileTree tree(String path, int depth);

    /**
     * @return a file rep of the path; the server is asked only when the rep needs it
     */
    ServerFileRep access(String path);

    List<ServerFileRep> list(ServerFileRep root);

    /**
     * @param filter decides from the name alone; its directory argument is null
     */
    List<ServerFileRep> list(ServerFileRep root, FilenameFilter filter);

    void copy(String source, String destination);

    void move(String source, String destination);

    /**
     * @return true if the server deleted the path, false if there was nothing to delete
     */
    boolean delete(String path);

    boolean mkdir(String path);
}
