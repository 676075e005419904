package com.ixvitix.api.server.file;

/**
 * An entry of the server's file tree as a LIST reply gives it, with the children the reply's
 * recursion reached. Built by {@link FileListXmlUnmarshaller}.
 */
public class ServerFileTree implements ServerFileStat {

    public static final String TYPE_DIRECTORY = "dir";

    private static final ServerFileTree[] NO_CHILDREN = new ServerFileTree[0];

    private final String path;
    private final String type;
    private final long size;
    private final boolean found;
    private final ServerFileTree[] children;

    public ServerFileTree(String path, String type, long size, boolean found, ServerFileTree[] children) {
        this.path = path;
        this.type = type;
        this.size = size;
        this.found = found;
        this.children = children == null ? NO_CHILDREN : children;
    }

    public String getPath() {
        return path;
    }

    /**
     * @return the last element of the path
     */
    public String getName() {
        return path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * @return the path of the parent directory, "/" for a top-level entry
     */
    public String getLocation() {
        int index = path.lastIndexOf('/');
        return index > 0 ? path.substring(0, index) : "/";
    }

    /**
     * @return {@link #TYPE_DIRECTORY} or "file", null when not found
     */
    public String getType() {
        return type;
    }

    public boolean isDirectory() {
        return TYPE_DIRECTORY.equals(type);
    }

    @Override
    public boolean isFound() {
        return found;
    }

    @Override
    public long getSize() {
        return size;
    }

    public boolean hasChildren() {
        return children.length > 0;
    }

    public ServerFileTree[] getChildren() {
        return children;
    }

    @Override
    public String toString() {
        return path;
    }
}
