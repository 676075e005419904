/*
 * Uploads a local media file over FTP into a unique temporary file, renames it onto its target
 * path and queues the media's next step on the serial access queue. The target is the intermediate
 * file when the media's encoding type needs encoding, otherwise the remote file. call() does the
 * work; onDone and onRunTerminated then undo what call() left behind on any outcome other than
 * SUCCEEDED, guided by the shared fields mediaReleasePending and tempUploadPath. Once the upload
 * ends uncancelled, the task is made non-cancellable before the rename.
 */
package com.ixvitix.api.server.transfer;

import com.ixvitix.api.concurrent.serial.SerialAccessQueue;
import com.ixvitix.api.model.media.MediaLibrary;
import com.ixvitix.api.model.media.MediaLibraryAddress;
import com.ixvitix.api.model.media.RemoteFileMedia;
import com.ixvitix.api.model.media.TransferMedia;
import com.ixvitix.api.server.connection.ServerConnection;
import com.ixvitix.api.server.connection.ftp.FtpConnection;
import com.ixvitix.api.server.connection.transfer.TransferMonitor;
import com.ixvitix.api.server.file.FileManager;
import com.ixvitix.api.server.file.FileManagerException;
import com.ixvitix.api.task.TaskOutcome;
import com.ixvitix.api.task.manager.impl.AbstractTaskPayload;

import java.io.File;
import java.io.IOException;
import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class FtpTransferTaskPayload extends AbstractTaskPayload<Void>
  {
  private static final Logger log = LoggerFactory.getLogger(FtpTransferTaskPayload.class);

  private final ServerConnection         connection;
  private final MediaLibrary              mediaLibrary;
  private final SerialAccessQueue         serialAccessQueue;
  private final TransferMedia             transferMedia;
  private final MediaLibraryAddress       address;
  private final String                    transferString;
  /**
   * Handed out only as a copy by getAssociationObjects.
   */
  private final Object                    associationObjects[];
  /**
   * Starts true and is cleared once call() has queued a follow-up step for the media; while it is
   * still true, a non-successful onDone releases the media.
   */
  private       volatile boolean          mediaReleasePending;
  /**
   * Remote temp path returned by the upload; reset to null once the rename succeeds, so a non-null
   * value tells onRunTerminated that a leftover file may need deleting.
   */
  private       String                    tempUploadPath;

  public FtpTransferTaskPayload(TransferMedia transferMedia, MediaLibraryAddress address, ServerConnection connection, MediaLibrary mediaLibrary, SerialAccessQueue serialAccessQueue, boolean verbose)
    {
    super(transferMedia.getSize(), 50, 10, verbose);
    this.transferMedia      = transferMedia;
    this.connection         = connection;
    this.mediaLibrary       = mediaLibrary;
    this.serialAccessQueue  = serialAccessQueue;
    this.mediaReleasePending= true;

    // Used only by toString; the (i) marker shows the upload goes to the intermediate file rather
    // than the remote file.
    if (transferMedia.getEncodingType().isEncodingNeeded())
      {
      this.transferString = "[" + transferMedia.getLocalFile() + "] -> (i) [" + transferMedia.getIntermediateFile() + "]";
      }
    else
      {
      this.transferString = "[" + transferMedia.getLocalFile() + "] -> [" + transferMedia.getRemoteFile() + "]";
      }
    this.address = address;
    associationObjects = new Object[] { transferMedia, address };
    }

  /**
   * returns the address of the MediaLibrary to which the transfer media is being added
   * @return address of the MediaLibrary to which the transfer media is being added
   */
  public MediaLibraryAddress getMediaLibraryAddress()
    {
    return address;
    }

  /**
   * returns the TransferMedia that is being transferred
   * @return the TransferMedia that is being transferred
   */
  public TransferMedia getTransferMedia()
    {
    return transferMedia;
    }

  @Override
  public String getDescription()
    {
    return transferMedia.getName();
    }

  @Override
  public Void call() throws Exception
    {
    getProgressNotifiable().setStatusString("Connecting ...");

    String targetPath;

    if (transferMedia.getEncodingType().isEncodingNeeded())
      {
      targetPath  = transferMedia.getIntermediateFile();
      }
    else
      {
        targetPath  = transferMedia.getRemoteFile();
      }
    // Opened before the try, so if opening fails no close is attempted and tempUploadPath stays
    // null.
    FtpConnection ftpConnection = connection.getFtpConnectionSource().getOpenConnection();
    ftpConnection.setIsVerbose(isVerbose());

    try
      {
      getProgressNotifiable().setStatusString("Uploading ...");
      ftpConnection.ensureDirectoryTreeForFile(targetPath);

      TransferMonitor transferMonitor = new TransferMonitor()
        {
          // Holds the System.currentTimeMillis() value of the last progress report; -1 means
          // nothing has been reported yet.
          long  lastReportedBytes = -1L;

          @Override
          public void setTotalBytes(long bytes)
            {
            // the total is taken from the transfer media size
            }

          @Override
          public void setTransferredBytes(long bytes)
            {
            long  now = System.currentTimeMillis();
            // Limits progress updates to one per 100 ms, but always reports the first call and any
            // call where bytes reach the media size, so the final count is not skipped. For
            // example, calls at 0, 40 and 150 ms report at 0 and 150 only.
            if (lastReportedBytes < 0 || now - lastReportedBytes > 100 || bytes >= transferMedia.getSize())
              {
              getProgressNotifiable().setCurrentStep(bytes);
              lastReportedBytes = now;
              }
            }

          @Override
          public boolean isCancelled()
            {
            return FtpTransferTaskPayload.this.isCanceled();
            }
        };
      // Uploading to a unique temp file means the target path is only replaced by the later
      // rename.
      tempUploadPath  = ftpConnection.uploadFileToUniqueTempFile(new File(transferMedia.getLocalFile()), targetPath, transferMonitor);
      }
    finally
      {
      // Close failures are only logged so they cannot replace an exception thrown by the upload.
      try
        {
        ftpConnection.close();
        }
      catch (Exception ex)
        {
        log.debug("Failed to close connection", ex);
        }
      }
      if (isVerbose())
        {
        log.debug("File upload completed, temp path is [{}]", tempUploadPath);
        }

    // A cancelled run leaves tempUploadPath set and mediaReleasePending true, for the callbacks to
    // clean up when the outcome is not SUCCEEDED.
    if (isCanceled())
      {
      log.debug("Operation has been cancelled");
      }
    else
      {
      // after this point we don't want task to be stopped
      setCancellable(false);
      if (isVerbose())
        {
        log.debug("Operation has not been cancelled, will move [{}] to [{}]", tempUploadPath, targetPath);
        }

      FileManager fileManager = connection.getFileManager();
      try
        {
          // tempUploadPath is cleared only after this move succeeds, so a failed move still leaves
          // the temp file for onRunTerminated to delete.
          fileManager.move(tempUploadPath, targetPath);
          tempUploadPath  = null;
        }
      catch (FileManagerException ex)
        {
          // mediaReleasePending is still true here, so onDone releases the media after this
          // failure.
          throw new IOException("Failed to rename remote file", ex);
        }

      getProgressNotifiable().completeSteps();

      // Picks the follow-up: encode this media, finish the transfer in the library, or encode the
      // sequence media when that needs encoding; each branch clears mediaReleasePending so onDone
      // no longer releases the media.
      if (transferMedia.getEncodingType().isEncodingNeeded())
        {
        serialAccessQueue.invokeLater(() -> transferMedia.setTransferPhase(TransferMedia.Phase.ENCODING));
        mediaReleasePending = false;
        }
      else
        {
        if (transferMedia.getSequenceMedia() == null || !transferMedia.getSequenceMedia().getEncodingType().isEncodingNeeded())
          {
          // complete the transfer in the media library, creating the remote media entry
          serialAccessQueue.invokeLater(() ->
            {
            RemoteFileMedia remoteMedia = mediaLibrary.completeTransfer(transferMedia);
            if (remoteMedia != null)
              {
              log.debug("Created new remote media [{}]", remoteMedia.getRemoteFile());
              }
            });
          mediaReleasePending = false;
          }
        else
          {
          // the sequence media needs encoding, start encoding the sequence media
          serialAccessQueue.invokeLater(() -> transferMedia.getSequenceMedia().setTransferPhase(TransferMedia.Phase.ENCODING));
          mediaReleasePending = false;
          }
        }
      }
    return null;
    }

  @Override
  public boolean isInterruptingAllowed()
    {
    // a running FTP transfer is never interrupted
    return false;
    }

  @Override
  public void onDone(TaskOutcome outcome)
    {
    if (outcome == TaskOutcome.SUCCEEDED)
      {
      return;
      }

    // Releases only if call() never queued a follow-up; the flag is then cleared so a repeated
    // call does not release the media twice.
    if (mediaReleasePending)
      {
      log.debug("Transfer failed or canceled, releasing transfer media [{}: {}]", transferMedia.hashCode(), transferMedia.getRemoteFile());
      serialAccessQueue.invokeNowOrLater(() -> mediaLibrary.releaseMedia(transferMedia, true));
      mediaReleasePending = false;
      }
    }

  @Override
  public void onRunTerminated(TaskOutcome outcome)
    {
    if (outcome == TaskOutcome.SUCCEEDED)
      {
      return;
      }

    if (tempUploadPath != null)
      {
      // Deletion uses the connection's file manager, so without a functional connection the temp
      // file stays and only a warning is logged.
      if (connection.isFunctional())
        {
        FileManager fileManager = connection.getFileManager();
        try
          {
          fileManager.delete(tempUploadPath);
          log.debug("Temp file [{}] (might have been) removed (if existed)", tempUploadPath);
          }
        catch (FileManagerException ex)
          {
          log.warn("Failed to remove temp file [" + tempUploadPath + "]", ex);
          }
        }
      else
        {
        log.warn("Failed to remove temp file [" + tempUploadPath + "]  (connection not functional)");
        }
      }
    }

  @Override
  public Object[] getAssociationObjects()
    {
    // A copy, so callers cannot change the stored transferMedia and address pair.
    return Arrays.copyOf(associationObjects, associationObjects.length);
    }

  @Override
  public String toString()
    {
    return "FtpTransferTaskPayload{" +
      transferString +
      '}';
    }
  }
