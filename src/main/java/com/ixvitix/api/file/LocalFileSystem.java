/*
 * Exposes local file-system queries as static methods that each forward to one provider, a nested
 * implementation built directly on java.io.File. The provider is created once in a static field
 * and shared by every caller, and nothing else keeps state, so calls need no particular order.
 * Parent lookup comes in two forms: one that answers only for files that exist on disk and one
 * that also answers for paths not yet created. Root checks and listings go through File.listRoots
 * and File.listFiles, with a null listing turned into an empty array.
 */
package com.ixvitix.api.file;

import java.io.File;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Access to local file system.
 *
 */
public final class LocalFileSystem {
    private static final Logger log = LoggerFactory.getLogger(LocalFileSystem.class);
    
    /**
     * The one provider every public method delegates to; it holds no fields, so sharing it across
     * callers needs no coordination.
     */
    private static final LocalFileSystemSpi provider = new SimpleLocalFileSystemSpi();
    
    private static class SimpleLocalFileSystemSpi implements LocalFileSystemSpi {

        @Override
        public File createFile(String path) {
            return new File(path);
        }
        
        @Override
        public File getChild(File parent, String fileName) {
            return new File(parent, fileName);
        }
        
        /**
         * Returns null for a null file or one that does not exist on disk; for an existing root,
         * File.getParentFile also yields null.
         */
        @Override
        public File getParent(File file) {
            if (file == null || !file.exists()) {
                return null;
            }
            else {
                return file.getParentFile();
            }
        }
        
        /**
         * Example: new File("a") with working directory /home/u has no parent in its path, so the
         * absolute form gives /home/u. A root such as "/" gives null from both steps.
         */
        @Override
        public File getParentIncludingHypothetical(File file) {
            if (file == null) {
                return null;
            }
            else {
                // File.getParentFile gives null for a root or a bare name such as "a"; a bare name
                // is then resolved against the working directory.
                File parent = file.getParentFile();
                return (parent != null) ? parent : file.getAbsoluteFile().getParentFile();
            }
        }
        
        /**
         * File.equals compares abstract path strings without normalising them. So "/a" is the
         * parent of "/a/b", but the relative "a" is not the parent of "/x/a/b", even when the
         * working directory is /x.
         */
        @Override
        public boolean isParent(File parent, File file) {
            if (file == null || parent == null) {
                return false;
            }
            else {
                return parent.equals(file.getParentFile());
            }
        }        

        @Override
        public File[] listRoots() {
            return File.listRoots();
        }
        
        /**
         * This provider answers the virtual, drive, computer and hidden queries with false for
         * every file, so callers see only plain files and directories.
         */
        @Override
        public boolean isVirtual(File file) {
            return false;
        }
        
        /**
         * Linear scan over File.listRoots using equals; a null file never matches, so the result
         * is false. On Unix only "/" is a root.
         */
        @Override
        public boolean isRoot(File file) {
            File[] roots = listRoots();
            for (File root : roots) {
                if (root.equals(file)) {
                    return true;
                }
            }
            return false;
        }
        
        @Override
        public boolean isDrive(File file) {
            return false;
        }
        
        @Override
        public boolean isComputer(File file) {
            return false;
        }
        
        @Override
        public boolean isHidden(File file) {
            return false;
        }
        
        /**
         * A root such as "/" has an empty name, so it is shown by its absolute path instead. A
         * null file throws NullPointerException.
         */
        @Override
        public String getDisplayName(File file) {
            String name = file.getName();
            if (name.isEmpty()) {
                return file.getAbsolutePath();
            }
            else {
                return name;
            }
        }
        
        @Override
        public String getDisplayPath(File file) {
            return file.getAbsolutePath();
        }
        
        @Override
        public File getDefaultUserDirectory() {
            // user.home is made absolute so the result does not depend on the working directory.
            return new File(System.getProperty("user.home")).getAbsoluteFile();
        }
        
        @Override
        public File[] listFiles(File parent) {
            // File.listFiles returns null when the parent is not a directory or cannot be read;
            // mapping that to an empty array lets callers loop without a null check.
            File[] files = parent.listFiles();
            return (files != null) 
                ? files 
                : new File[0];
        }
        
        
    }



    /**
     * Only static access is intended; no instances are created.
     */
    private LocalFileSystem() {
    }

    public static File createFile(String path) {
        return provider.createFile(path);
    }
    
    public static File getChild(File parent, String fileName) {
        return provider.getChild(parent, fileName);
    }

    public static File getParent(File file) {
        return provider.getParent(file);
    }

    /**
     * Returns the parent including hypothetical parents.
     * <p>
     * File system implementations should return a non-null File 
     * as long as the input is not null.
     * 
     * @param file Hypothetical or actual file.
     * @return The parent, which may not actually exist.
     */
    public static File getParentIncludingHypothetical(File file) {
        return provider.getParentIncludingHypothetical(file);
    }
    
    public static boolean isParent(File parent, File file) {
        return provider.isParent(parent, file);
    }

    public static File[] listRoots() {
        return provider.listRoots();
    }

    public static boolean isVirtual(File file) {
        return provider.isVirtual(file);
    }

    public static boolean isRoot(File file) {
        return provider.isRoot(file);
    }

    public static boolean isDrive(File file) {
        return provider.isDrive(file);
    }

    public static boolean isComputer(File file) {
        return provider.isComputer(file);
    }

    public static boolean isHidden(File file) {
        return provider.isHidden(file);
    }

    public static String getDisplayName(File file) {
        return provider.getDisplayName(file);
    }

    public static String getDisplayPath(File file) {
        return provider.getDisplayPath(file);
    }

    public static File getDefaultUserDirectory() {
        return provider.getDefaultUserDirectory();
    }

    public static File[] listFiles(File parent) {
        return provider.listFiles(parent);
    }

    
}
