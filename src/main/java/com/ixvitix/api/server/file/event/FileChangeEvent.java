package com.ixvitix.api.server.file.event;

import java.util.EventObject;

/**
 * Tells a {@link FileChangeListener} that something changed at a server path.
 */
public class FileChangeEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private final String path;

    public FileChangeEvent(Object source, String path) {
        super(source);
        this.path = path;
    }

    /**
     * @return the server path that changed
     */
    public String getPath() {
        return path;
    }

    @Override
    public String toString() {
        return "FileChangeEvent{" + path + "}";
    }
}
