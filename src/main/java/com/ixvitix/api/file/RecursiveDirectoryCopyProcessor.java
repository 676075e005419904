/*
 * Mirrors a directory tree into a target directory as a tree walker calls its callbacks. Entering
 * an included directory creates a directory with the same name under the current target and makes
 * it current. Files are copied into whatever target is current, and leaving a directory restores
 * the previous target from a stack, so enter and exit calls must be paired and nested. The include
 * and includeSiblings hooks, both true unless overridden, decide what is copied and supply every
 * return value.
 */
package com.ixvitix.api.file;

import java.io.File;
import java.io.IOException;
import java.util.Stack;

public class RecursiveDirectoryCopyProcessor implements FileTreeProcessor {
    
    /**
     * Previous targets, innermost last; the constructor seeds it with the starting target.
     */
    private final Stack<File> parentTargetDirectories = new Stack<>();
    private File targetDirectory;

    public RecursiveDirectoryCopyProcessor(File targetDirectory) {
        this.parentTargetDirectories.push(targetDirectory);
        this.targetDirectory = targetDirectory;
    }
    
    @Override
    public boolean enteringDirectory(File directory) throws Exception {
        boolean include = include(directory);
        if (include) {
            String directoryName = directory.getName();
            File newTargetDirectory = new File(targetDirectory, directoryName);
            // mkdir fails if the directory already exists or its parent is missing, so copying
            // into a target that already holds a directory of the same name stops with this
            // IOException.
            boolean mkdirOk = newTargetDirectory.mkdir();
            if (!mkdirOk) {
                throw new IOException("Failed to create subdirectory [" + newTargetDirectory + "] (reason unknown)");
            }
            this.parentTargetDirectories.push(targetDirectory);
            this.targetDirectory = newTargetDirectory;
        }
        return include;
    }
    
    @Override
    public boolean exittingDirectory(File directory) throws Exception {
        assert !parentTargetDirectories.isEmpty() : "Empty stack of previous directories";
        // Restores the target that was current before the matching enter, so the next sibling's
        // files land at the right depth.
        targetDirectory = parentTargetDirectories.pop();
        return includeSiblings(directory);
    }

    @Override
    public boolean processFile(File file) throws Exception {
        if (include(file)) {
            String fileName = file.getName();
            // Example: while inside source/a/b, targetDirectory is target/a/b, so source/a/b/x.png
            // is copied to target/a/b/x.png.
            File targetFile = new File(targetDirectory, fileName);
            FileUtils.copy(file, targetFile);
        }
        return includeSiblings(file);
    }
    
    /**
     * Reimplement if necessary
     * @param file
     * @return 
     */
    protected boolean include(File file) {
        return true;
    }
    
    /**
     * Reimplement if necessary
     * @param file
     * @return 
     */
    protected boolean includeSiblings(File file) {
        return true;
    }
    
}
