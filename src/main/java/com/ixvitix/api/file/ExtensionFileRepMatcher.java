/*
 * Matches a file rep whose lowercased extension is in a set of extensions that were lowercased at
 * construction.
 */
package com.ixvitix.api.file;

import java.util.HashSet;
import java.util.Set;

/**
 * Matches files against set of extensions. Matching is always case-insensitive.
 *
 */
public class ExtensionFileRepMatcher implements FileRepMatcher {
    private final Set<String> extensions = new HashSet<String>();
    
    public ExtensionFileRepMatcher(String... extensions) {
        for (String extension : extensions) {
            this.extensions.add(extension != null ? extension.toLowerCase() : null);
        }
    }
    
    @Override
    public boolean matches(FileRep fileRep) {
        String extension = FileUtils.getExtension(fileRep);
        // A null stays null on both sides, so a null passed to the constructor matches reps whose
        // extension comes back null.
        return extensions.contains(extension != null ? extension.toLowerCase() : null);
    }
}
