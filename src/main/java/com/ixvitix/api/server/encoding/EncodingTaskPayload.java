/*
 * Runs one server-side encoding as a cancellable task and can finish transfer media afterwards.
 * call() submits the job data through the connection's EncodingManager. It then blocks on
 * serverWaitLock until a state listener on the returned EncodingJob reports it finished, or until
 * the thread is interrupted. After a successful encode of transfer media, it checks the encoded
 * file on the server, updates the media library on the serial access queue, then moves or deletes
 * the intermediate files. onDone cleans up after any outcome other than SUCCEEDED. The plain-file
 * constructor leaves the media, library and queue null, so it skips all of these media steps.
 */
package com.ixvitix.api.server.encoding;

import com.ixvitix.api.concurrent.serial.SerialAccessQueue;
import com.ixvitix.api.file.FileUtils;
import com.ixvitix.api.file.ImageSequenceUtils;
import com.ixvitix.api.model.media.MediaLibrary;
import com.ixvitix.api.model.media.RemoteFileMedia;
import com.ixvitix.api.model.media.TransferMedia;
import com.ixvitix.api.server.connection.ServerConnection;
import com.ixvitix.api.server.file.FileManager;
import com.ixvitix.api.server.file.FileManagerException;
import com.ixvitix.api.server.file.ServerFileStat;
import com.ixvitix.api.task.TaskOutcome;
import com.ixvitix.api.task.manager.impl.AbstractTaskPayload;
import com.ixvitix.api.video.CodecType;

import java.util.Arrays;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EncodingTaskPayload extends AbstractTaskPayload<Void> {
    private final static Logger log = LoggerFactory.getLogger(EncodingTaskPayload.class);

    private final EncodingJobData jobData;
    private final ServerConnection connection;
    private final MediaLibrary mediaLibrary;
    private final SerialAccessQueue serialAccessQueue;
    private final TransferMedia transferMedia;
    /**
     * The monitor that call() waits on. The state listener notifies it under the same monitor.
     */
    private final Object serverWaitLock = new Object();
    /**
     * Built once from the job data so that toString needs no further lookups.
     */
    private final String encodingString;
    /**
     * Holds transferMedia when there is one and is empty otherwise. Callers only ever get a copy.
     */
    private final Object[] associationObjects;

    /**
     * Stays null until call() submits the job.
     */
    private EncodingJob encodingJob;

    /**
     * With no transfer media, library or queue, call() only waits for the server result, and
     * onDone does nothing.
     */
    public EncodingTaskPayload(String sourceFile, double fps, boolean isSequence, String targetFile,
            CodecType targetCodecType, ServerConnection connection) {
        this(new EncodingJobData(sourceFile, fps, isSequence, targetFile, targetCodecType), null,
                connection, null/* mediaLibrary */, null /* serialAccessQueue */);
    }

    /**
     * The transfer media's intermediate file becomes the encoding source and its remote file the
     * target. The codec comes from its encoding type.
     */
    public EncodingTaskPayload(TransferMedia transferMedia, ServerConnection connection,
            MediaLibrary mediaLibrary, SerialAccessQueue serialAccessQueue) {
        this(new EncodingJobData(transferMedia.getIntermediateFile(), //
                transferMedia.getFps(),//
                transferMedia.isSequence(), //
                transferMedia.getRemoteFile(), //
                transferMedia.getEncodingType().getTargetCodecType()), transferMedia,//
                connection,//
                mediaLibrary, //
                serialAccessQueue);
    }

    private EncodingTaskPayload(EncodingJobData jobData, TransferMedia transferMedia,
            ServerConnection connection, MediaLibrary mediaLibrary,
            SerialAccessQueue serialAccessQueue) {
        super(true); // Cancellable

        this.jobData = jobData;
        this.transferMedia = transferMedia;
        this.connection = connection;
        this.mediaLibrary = mediaLibrary;
        this.serialAccessQueue = serialAccessQueue;
        if (transferMedia != null) {
            associationObjects = new Object[] { transferMedia };
        } else {
            associationObjects = new Object[0];
        }

        // Takes the form "source -> target(codec)", with no space before the parenthesis. For
        // example, in.mov encoded to out.mp4 would read "in.mov -> out.mp4(" plus the codec and
        // ")".
        encodingString =
                jobData.getSourceFile() + " -> " + jobData.getTargetFile() + "("
                        + jobData.getTargetCodecType() + ")";
    }

    public EncodingJobData getTargetJob() {
        return jobData;
    }

    public String getDescription() {
        return jobData.getTargetFile();
    }

    @Override
    public Void call() throws Exception {
        final EncodingManager encodingManager = connection.getEncodingManager();

        encodingJob = encodingManager.submitNewJob(jobData);
        // A null job from the manager fails the task at once, before any waiting starts.
        if (encodingJob == null) {
            log.error("Failed to submit encoding job to server");
            throw new EncodingException("Failed to start server side encoding job");
        }

        // State is checked again after registering the listener, in case it already changed
        encodingJob.addPropertyChangeListener(evt -> {
            // Progress events are ignored. Only a state change wakes the waiter, which then
            // re-checks isFinished().
            if (EncodingJob.PROPERTY_STATE.equals(evt.getPropertyName())) {
                synchronized (serverWaitLock) {
                    serverWaitLock.notify();
                }
            }
        });

        // Wait until job is finished
        do {
            // The check happens under serverWaitLock, and the listener must take that same lock to
            // notify. A state change cannot slip in between the check and wait(), and a change
            // made before the listener was registered is caught by this first check.
            synchronized (serverWaitLock) {
                if (encodingJob.isFinished()) {
                    break;
                }
                try {
                    // The loop re-checks isFinished() after every wakeup, so a spurious or early
                    // notify just leads to another wait.
                    serverWaitLock.wait();
                } catch (InterruptedException ex) {
                    log.trace("Interrupted", ex);
                    if (isCanceled()) {
                        Thread.currentThread().interrupt();
                        break;
                    }
                    // Restore the interrupt flag
                    Thread.currentThread().interrupt();
                    break;
                }
            }
        } while (true);

        // Cancellation ends the task quietly with no exception, whatever state the server job is
        // in.
        if (isCanceled()) {
            // Task cancellation request
            log.debug("Encoding [{}] was cancelled", jobData);
            return null;
        }

        // An interrupt without cancellation also returns null rather than failing.
        if (Thread.currentThread().isInterrupted()) {
            log.debug("Encoding [{}] was interrupted", jobData);
            return null;
        }

        // Encoding completed on server
        log.debug("Encoding [{}] finished", jobData);
        // FAILED raises an exception. READY falls through to the media steps.
        if (encodingJob.isFailed()) {
            log.debug("Encoding [{}] failed", jobData);
            throw new EncodingException("Encoding failed");
        }

        // Server side encoding was ok
        setCancellable(false);

        // Cancellation has been switched off just above, before the server file and library steps
        // run.
        if (transferMedia != null) {
            // Passed back encoded file to media library
            final FileManager fileManager = connection.getFileManager();
            final ServerFileStat stat = fileManager.stat(transferMedia.getRemoteFile());
            // A successful server job whose target file is missing is still reported as an
            // encoding failure.
            if (!stat.isFound()) {
                throw new EncodingException(
                        "Media cannot be encoded. Unsupported or broken media file are possible reasons.");
            }

            // The stat result's size and the library update are applied on the serial access
            // queue. A null result from completeEncoding is only left unlogged.
            serialAccessQueue.invokeAndWaitQuiet(() -> {
                transferMedia.setSize(stat.getSize());
                final RemoteFileMedia remoteMedia =
                        mediaLibrary.completeEncoding(transferMedia);
                if (remoteMedia != null) {
                    log.debug("Created new remote media [{}]", remoteMedia.getRemoteFile());
                }
            });

            // For sequences, keeping the original means leaving every member in place, since
            // nothing is moved. A single file is either moved next to the target or deleted.
            if (jobData.isSequence()) {
                if (!transferMedia.getKeepOriginalFile()) {
                    List<String> sequenceMembers = getSequenceMembers();
                    for (String f : sequenceMembers) {
                        deleteIntermediateFile(f);
                    }
                }
            } else {
                // Intermediate file management
                if (transferMedia.getKeepOriginalFile()) {
                    moveOriginalFile();
                } else {
                    deleteIntermediateFile();
                }
            }
        }

        return null;
    }

    /**
     * Renames the intermediate file to the target path with the intermediate's extension, so a
     * kept original sits beside the encoded file. Failures and a non-functional connection are
     * only logged, and they never fail the task.
     */
    private void moveOriginalFile() {
        if (connection.isFunctional()) {
            final FileManager fileManager = connection.getFileManager();
            try {
                final String originalRemoteFile =
                        FileUtils.replaceExtension(transferMedia.getRemoteFile(), //
                                FileUtils.getExtension(transferMedia.getIntermediateFile()));
                fileManager.move(transferMedia.getIntermediateFile(), originalRemoteFile);
                log.debug("Intermediate file [{}] renamed to [{}]",//
                        transferMedia.getIntermediateFile(),//
                        originalRemoteFile);
            } catch (FileManagerException ex) {
                log.warn("Failed to rename temp file ["//
                        + transferMedia.getIntermediateFile() //
                        + "] (could be it didn't exist)", //
                        ex);
            }
        } else {
            log.warn("Failed" + " to rename temp file ["//
                    + transferMedia.getIntermediateFile() //
                    + "] (connection not functional)");
        }
    }

    private void deleteIntermediateFile() {
        deleteIntermediateFile(transferMedia.getIntermediateFile());
    }

    /**
     * This is shared by single-file and sequence cleanup. A delete failure is logged at warn
     * level, and when the connection is not functional no delete is attempted.
     */
    private void deleteIntermediateFile(String file) {
        if (connection.isFunctional()) {
            final FileManager fileManager = connection.getFileManager();
            try {
                fileManager.delete(file);
                log.debug("Intermediate file [{}]"//
                        + " (might have been) removed (if existed)"//
                        , file);
            } catch (FileManagerException ex) {
                log.warn("Failed to remove temp file ["//
                        + file + "] (could be it didn't exist), "//
                        + ex.getLocalizedMessage());
            }
        } else {
            log.warn("Failed"//
                    + " to remove temp file [" //
                    + file + "]"//
                    + " (connection not functional)"//
            );
        }
    }

    /**
     * This is a no-op after SUCCEEDED and also whenever there is no transfer media. Sequence
     * cleanup deletes the member files but does not release the media. Single-file cleanup
     * releases the media with true and deletes the intermediate file.
     */
    public void onDone(TaskOutcome outcome) {
        if (outcome == TaskOutcome.SUCCEEDED) {
            return;
        }

        // Clean up after an unsuccessful outcome
        if (transferMedia != null) {
            if (jobData.isSequence()) {
                List<String> sequenceMembers = getSequenceMembers();
                for (String f : sequenceMembers) {
                    deleteIntermediateFile(f);
                }
            } else {
                log.debug("Releasing transfer media [{}]", transferMedia.getRemoteFile());
                serialAccessQueue.invokeNowOrLater(() -> mediaLibrary.releaseMedia(transferMedia,
                        true));
                deleteIntermediateFile();
            }
        }
    }

    /**
     * The intermediate file is passed as a playback name and expanded up to the last sequence
     * number. That long number is narrowed to int here.
     */
    private List<String> getSequenceMembers() {
        String remotePathWithPlaybackName = transferMedia.getIntermediateFile();
        int lastIndex = (int) transferMedia.getSequence().getLastSequenceNumber();
        return ImageSequenceUtils.playbackNameToListOfFiles(remotePathWithPlaybackName, lastIndex);
    }

    /**
     * Returns a copy so that callers cannot replace the stored transfer media.
     */
    public Object[] getAssociationObjects() {
        return Arrays.copyOf(associationObjects, associationObjects.length);
    }

    @Override
    public String toString() {
        return "EncodingTaskPayload{" + encodingString + "}";
    }
}
