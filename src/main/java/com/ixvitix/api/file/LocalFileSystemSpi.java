/*
 * Contract that LocalFileSystem delegates to: given java.io.File values, an implementation decides
 * how parents resolve, which files count as roots, drives, computers, virtual or hidden, how files
 * are displayed, and how a directory is listed.
 */
package com.ixvitix.api.file;

import java.io.File;

/**
 * Interface for accessing local file system.
 *
 */
public interface LocalFileSystemSpi {
    File createFile(String path);
    File getChild(File parent, String fileName);
    File getParent(File file);
    File getParentIncludingHypothetical(File file);
    boolean isParent(File parent, File file);
    File[] listRoots();
    boolean isVirtual(File file);
    boolean isRoot(File file);
    boolean isDrive(File file);
    boolean isComputer(File file);
    boolean isHidden(File file);
    String getDisplayName(File file);
    String getDisplayPath(File file);
    File getDefaultUserDirectory();
    File[] listFiles(File parent);

}
