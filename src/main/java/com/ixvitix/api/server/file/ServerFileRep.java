/*
 * Server-side FileRep holding just a path, an optional parent link and a cached tree entry. Name,
 * parent and child paths are computed from the path string; found, directory and size read the
 * cached entry; listing children and removal go to the FileManager on every call. Equality and
 * hashing use the path alone.
 */
package com.ixvitix.api.server.file;

import com.ixvitix.api.file.AbstractFileRep;
import com.ixvitix.api.file.FileRep;

import java.util.ArrayList;
import java.util.List;

/**
 * A file or directory of the server, addressed by its absolute path. What the server knows of it
 * (found, directory, size) comes from the tree given on construction, or else from one
 * {@link FileManager#tree(String, int)} call when first needed. Children are listed through
 * {@link FileManager#list(ServerFileRep)} on every call.
 */
public class ServerFileRep extends AbstractFileRep {

    private static final long serialVersionUID = 1L;

    private static final String SEPARATOR = "/";

    private final transient FileManager fileManager;
    private final String path;
    private final ServerFileRep parent;
    /**
     * Filled by the constructor or by the first getTree call and never refreshed, so found,
     * directory and size reflect that one snapshot.
     */
    private transient ServerFileTree tree;

    public ServerFileRep(FileManager fileManager, String path) {
        this(fileManager, path, null, null);
    }

    public ServerFileRep(FileManager fileManager, String path, ServerFileRep parent, ServerFileTree tree) {
        if (path == null || path.isEmpty()) {
            throw new IllegalArgumentException("Null or empty path");
        }
        this.fileManager = fileManager;
        this.path = path;
        this.parent = parent;
        this.tree = tree;
    }

    /**
     * Depth 0 fetches the entry without children; a not-found result is cached like any other.
     */
    private ServerFileTree getTree() {
        if (tree == null) {
            tree = fileManager.tree(path, 0);
        }
        return tree;
    }

    @Override
    public ServerFileRep getChild(String name) {
        // Avoids a doubled separator: child "a" of "/" is "/a", and of "/media" is "/media/a".
        return new ServerFileRep(fileManager, path.endsWith(SEPARATOR) ? path + name : path + SEPARATOR + name, this, null);
    }

    @Override
    public ServerFileRep getParent() {
        if (parent != null) return parent;
        // Built from the path; null at the top.
        int index = path.lastIndexOf('/');
        // Index 0 ("/media") or -1 (no slash) means no parent; "/media/clips" gives "/media",
        // built without a cached entry or parent link.
        if (index <= 0) return null;
        return new ServerFileRep(fileManager, path.substring(0, index));
    }

    @Override
    @Deprecated
    public String getName() {
        return getFileName();
    }

    @Override
    public String getFileName() {
        // With no slash lastIndexOf gives -1 and the whole path is returned; a trailing slash
        // yields an empty name.
        return path.substring(path.lastIndexOf('/') + 1);
    }

    @Override
    public String getAbsolutePath() {
        return path;
    }

    @Override
    public String getFileSeparator() {
        return SEPARATOR;
    }

    @Override
    public boolean isFound() {
        return getTree().isFound();
    }

    @Override
    public boolean isDirectory() {
        return getTree().isDirectory();
    }

    @Override
    public long getSize() {
        return getTree().getSize();
    }

    @Override
    public FileRep[] getFiles() {
        return getFilesAsList().toArray(new FileRep[0]);
    }

    @Override
    public FileRep[] getFiles(boolean includeHidden) {
        return getFilesAsList(includeHidden).toArray(new FileRep[0]);
    }

    @Override
    public List<FileRep> getFilesAsList() {
        return getFilesAsList(true);
    }

    @Override
    public List<FileRep> getFilesAsList(boolean includeHidden) {
        List<FileRep> files = new ArrayList<FileRep>();
        for (ServerFileRep file : fileManager.list(this)) {
            // Names starting with "." count as hidden; the no-argument overload keeps them.
            if (includeHidden || !file.getFileName().startsWith(".")) {
                files.add(file);
            }
        }
        return files;
    }

    @Override
    public boolean isRemovable() {
        return true;
    }

    @Override
    public boolean remove() {
        return fileManager.delete(path);
    }

    @Override
    public FileRep copy() {
        // Keeps the same manager, parent and cached entry, plus the sequence value.
        ServerFileRep copy = new ServerFileRep(fileManager, path, parent, tree);
        copy.setSequence(sequence);
        return copy;
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        return path.equals(((ServerFileRep) obj).path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }

    @Override
    public String toString() {
        return path;
    }
}
