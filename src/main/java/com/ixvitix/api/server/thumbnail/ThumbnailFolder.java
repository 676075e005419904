/*
 * Keeps the local thumbnails folder in static fields, together with copies of that path and of the
 * media root "/ixvitix/media" passed through Matcher.quoteReplacement. ThumbnailJob reads these
 * copies to map remote media paths into this folder. setThumbnailsFolder must run before the
 * getters or clearThumbnailsFolder are used, since until then every field is null.
 */
package com.ixvitix.api.server.thumbnail;

import java.io.File;
import java.io.IOException;
import java.util.regex.Matcher;

import org.codehaus.plexus.util.FileUtils;

public class ThumbnailFolder {
    private static String thumbnailsFolderPath;
    private static String thumbnailsFolderPathQuoted;
    private static String mediaRootPathQuoted;
    
    /**
     * Utility class, should not be instantiated
     */
    private ThumbnailFolder() {}


    public static void setThumbnailsFolder(File thumbnailsFolder) {
        // The folder is created before any field is assigned, so a failed mkdir throws
        // ThumbnailException and leaves the previous settings in place. mkdir creates only the
        // last path element, so a missing parent directory also makes it fail.
        maybeCreateThumbnailsFolder(thumbnailsFolder);

        thumbnailsFolderPath = thumbnailsFolder.getAbsolutePath();

        mediaRootPathQuoted = Matcher.quoteReplacement("/ixvitix/media");
        // quoteReplacement escapes backslashes and dollar signs, so a Windows path such as C:\t
        // keeps its backslash when it is used as a replacement string.
        thumbnailsFolderPathQuoted = Matcher.quoteReplacement(thumbnailsFolderPath);
    }
    
    
    public static void setThumbnailsFolder(String thumbnailsFolder) {
        setThumbnailsFolder(new File(thumbnailsFolder));
    }
    
    public static String getThumbnailsFolderPath() {
        return thumbnailsFolderPath;
    }
    
    public static String getThumbnailsFolderPathQuoted() {
        return thumbnailsFolderPathQuoted;
    }
    
    public static String getMediaRootPathQuoted() {
        return mediaRootPathQuoted;
    }
    
    private static void maybeCreateThumbnailsFolder(final File thumbnailsFolder) {
        if (!thumbnailsFolder.isDirectory()) {
            if (!thumbnailsFolder.mkdir()) {
                throw new ThumbnailException("Unable to create thumbnails directory");
            }
        }
    }
    
    
    public static String getThumbnailsFolder() {
        return thumbnailsFolderPath;
    }
    

    /**
     * Removes the contents of the thumbnails directory.
     */
    static void clearThumbnailsFolder() {
        final File thumbnailsFolder = new File(thumbnailsFolderPath);
        // A missing folder is skipped without error. An IOException from cleaning is rethrown as
        // ThumbnailException without its cause.
        if (thumbnailsFolder.isDirectory()) {
            try {
                FileUtils.cleanDirectory(thumbnailsFolder);
            } catch (final IOException ex) {
                throw new ThumbnailException("Unable to clean thumbnails directory");
            }
        }
    } 
    
}
