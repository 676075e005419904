/*
 * Describes one thumbnail transfer: the remote thumbnail path on the server and the local file it
 * is saved to, both built from a media file path and a ThumbnailSize. Local paths come from
 * ThumbnailFolder, so its folder must be set before any job is built. toResizeJob turns a job into
 * one that downloads the LARGE server thumbnail and records the size actually wanted in resizeTo,
 * with resizeToPath as the local file for the resized image. Equality and hashing use only key,
 * the final thumbnail name, so a plain SIZE32 job and its resize form count as the same job.
 */
package com.ixvitix.api.server.thumbnail;

import com.ixvitix.api.server.connection.ftp.Transferrable;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ThumbnailJob implements Transferrable {
    /**
     * LARGE's suffix is ".thumb", so defaultRemotePath for "/ixvitix/media/a.jpg" is
     * "/ixvitix/media/a.jpg.thumb".
     */
    private static ThumbnailSize DEFAULT_SIZE = ThumbnailSize.LARGE;  // server sent intermediate thumbnails
    public final String mediaFile;
    public final String defaultRemotePath;
    public final String remotePath;
    public final String localPath;
    public final ThumbnailSize size;
    public final ThumbnailSize resizeTo;
    public final String key;
    public final String resizeToPath;
    
    private static final Logger log = LoggerFactory.getLogger(ThumbnailJob.class);
    
    /**
     * Takes remotePath and localPath as given instead of deriving them from size; only toResizeJob
     * and withResizeTo call it.
     */
    private ThumbnailJob(String mediaFile, String remotePath, String localPath, ThumbnailSize size, ThumbnailSize resizeTo) {
        this.mediaFile = mediaFile;
        this.defaultRemotePath = this.mediaFile + DEFAULT_SIZE.sizePrefix();
        this.remotePath = remotePath;
        this.localPath = localPath;
        this.size = size;
        this.resizeTo = resizeTo;
        
        // key names the thumbnail finally produced: the resize target if there is one, otherwise
        // the downloaded size. For example, "/ixvitix/media/a.jpg" with SIZE32 gives
        // "/ixvitix/media/a.jpg.32.thumb".
        if (resizeTo == null) {
            this.key = this.mediaFile + size.sizePrefix();
        } else {
            this.key = this.mediaFile + resizeTo.sizePrefix();
        }
        
        if (resizeTo == null) {
            // The empty string marks "no resize"; getResizeOrLocalPath returns localPath in that
            // case.
            this.resizeToPath = "";
        } else {
            this.resizeToPath = remote2local(this.mediaFile + resizeTo.sizePrefix());
        }
    }
    
    
    
    /**
     * For example, "/ixvitix/media/a.jpg" with SIZE16 gives remotePath
     * "/ixvitix/media/a.jpg.16.thumb" and a localPath of "a.jpg.16.thumb" inside the thumbnails
     * folder.
     */
    public ThumbnailJob(String mediaFile, ThumbnailSize size) {
        this.mediaFile = mediaFile;
        this.defaultRemotePath = this.mediaFile + DEFAULT_SIZE.sizePrefix();
        this.size = size;
        
        this.remotePath = this.mediaFile + size.sizePrefix();
        this.localPath = remote2local(remotePath);
        
        this.resizeTo = null;        
        this.key = this.mediaFile + size.sizePrefix();
        this.resizeToPath = "";
    }
    
    
    public boolean isResizeJob() {
        return resizeTo != null;
    }
    
    
    public String getResizeOrLocalPath() {
        if (isResizeJob()) {
            return resizeToPath;
        } else {
            return localPath;
        }
    }
    
    /**
     * Replaces the first media root prefix with the local thumbnails folder. For example,
     * "/ixvitix/media/a.jpg.thumb" with folder C:\t becomes "C:\t/a.jpg.thumb", and then
     * "C:\t\a.jpg.thumb" on Windows.
     */
    private String remote2local(String remote) {
        //  convert remote path to local thumbnails dir server thumbnail
        String local = remote.replaceFirst(ThumbnailFolder.getMediaRootPathQuoted(), 
                ThumbnailFolder.getThumbnailsFolderPathQuoted());
        // Slashes are turned into backslashes only when the platform separator is a backslash. In
        // the replacement "\\\\" the regex engine reads two backslashes as one literal backslash.
        if ((File.separatorChar == '\\') && (remote.contains("/"))) {
            local = local.replaceAll("/", "\\\\");
        }
        
        return local;
    }
    
    /**
     * For example, a SIZE32 job for a.jpg becomes a job that fetches "a.jpg.thumb" at size LARGE,
     * with resizeTo SIZE32, key "a.jpg.32.thumb" and resizeToPath the local "a.jpg.32.thumb".
     */
    public ThumbnailJob toResizeJob() {
        final ThumbnailSize serverSize = DEFAULT_SIZE;
        final ThumbnailSize localSize = this.size;
        final String newRemotePath = this.mediaFile + serverSize.sizePrefix();
        final String newLocalPath = remote2local(newRemotePath);
        ThumbnailJob rc = new ThumbnailJob(this.mediaFile, newRemotePath, newLocalPath, serverSize, localSize);
        
        return rc;
    }
    
    
    /**
     * Keeps the paths and size but recomputes key and resizeToPath from the new target. Passing
     * null gives a plain job with an empty resizeToPath.
     */
    public ThumbnailJob withResizeTo(ThumbnailSize resizeTo) {
        return new ThumbnailJob(mediaFile, remotePath, localPath, size, resizeTo);
    }
    



    @Override
    public String getRemotePath() {
        return remotePath;
    }

    @Override
    public String getLocalPath() {
        return localPath;
    }

    @Override
    public int hashCode() {
        // The hash depends only on key, matching equals.
        int hash = 5;
        hash = 97 * hash + this.key.hashCode();
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // Comparing classes rather than using instanceof means an instance of a subclass never
        // equals a ThumbnailJob.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final ThumbnailJob other = (ThumbnailJob) obj;
        return this.key.equals(other.key);
    }
    
}
