package com.ixvitix.api.server.vioso;

import com.ixvitix.api.server.ServerAddress;
import com.ixvitix.api.server.connection.transfer.TransferMonitor;
import com.ixvitix.api.server.connection.transfer.Transferer;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * This service provides a simple API to transfer files to and from the player
 */
public class ViosoTransferer implements Transferer {
    private final static Logger log = LoggerFactory.getLogger(ViosoTransferer.class);

    private final ViosoHttpApiClient api;

    public ViosoTransferer(ServerAddress serverAddress) {
        // true makes delete and listing throw ViosoWrongApiVersionException when only the older
        // API is present, instead of doing nothing.
        api = new ViosoHttpApiClient(serverAddress, true);
    }

    /**
     * Uploads a vioso calibration from the local file system to the player
     * @param localFile Local file to upload
     * @param serverPath Path on the player where to save the file. Ignored for vioso.
     * @param monitor TransferMonitor to keep track of transfer progress. Can be null.
     * @throws IOException Error
     */
    @Override
    public void upload(File localFile, String serverPath, TransferMonitor monitor) throws IOException {

        // These checks run before any request is made. FileNotFoundException is an IOException, so
        // callers see one exception type.
        if (!localFile.exists())
            throw new FileNotFoundException("Local file [" + localFile.getAbsolutePath() + "] does not exist");
        if (!localFile.isFile())
            throw new FileNotFoundException("Local file [" + localFile.getAbsolutePath() + "] is not a regular file");
        if (!localFile.canRead())
            throw new FileNotFoundException("Local file [" + localFile.getAbsolutePath() + "] is not readable");

        try {
            // The server path is not used by the vioso api
            api.postViosoFile(localFile, monitor);
        } catch (ViosoApiException ex) {
            // The cause is logged here because the thrown IOException does not carry it. All vioso
            // exception subclasses end up in this branch.
            log.error("Vioso API exception", ex);
            throw new IOException("Upload failed");
        }

    }

    /**
     * Downloads a vioso calibration from the player to the local file system
     * @param serverFileName Name of the file on the player to download
     * @param localFile Local file to download to. Existing file will be replaced
     * @param monitor TransferMonitor to keep track of transfer progress. Can be null.
     * @throws IOException Error
     */
    @Override
    public void download(String serverFileName, File localFile, TransferMonitor monitor) throws IOException {

        // A local file that does not exist yet is allowed; only an existing unwritable one is
        // rejected.
        if (localFile.exists() && !localFile.canWrite())
            throw new FileNotFoundException("Local file [" + localFile.getAbsolutePath() + "] is not writable");

        File tempFile = null;

        try {
            tempFile = api.getViosoFile(serverFileName, monitor);
            if (tempFile == null) {
                // A missing server file (410) returns without error and leaves any existing local
                // file unchanged.
                log.debug("Null file returned from api, no vioso file present on the server");
                return;
            }
            try {
                // After a successful move the temp path no longer exists, so the finally block
                // deletes nothing.
                Files.move(tempFile.toPath(), localFile.toPath(), StandardCopyOption.REPLACE_EXISTING);
            } catch (IOException ex) {
                throw new IOException("Failed to create final file [" + localFile.getAbsolutePath() + "]", ex);
            }
        } catch (ViosoApiException ex) {
            log.error("Vioso API exception", ex);
            throw new IOException("Download failed");
        } finally {
            // This cleanup covers a failed move, where the downloaded temp file would otherwise
            // remain.
            if (tempFile != null && tempFile.exists()) {
                boolean deleteOk = tempFile.delete();
                if (!deleteOk)
                    log.debug("Failed to clean up temporary file");
            }
        }

    }

}
