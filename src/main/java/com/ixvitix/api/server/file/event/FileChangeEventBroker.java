/*
 * Contract for posting changed paths and for registering listeners either for every path or for
 * one exact path string.
 */
package com.ixvitix.api.server.file.event;

public interface FileChangeEventBroker {
    void postFileChange(String path);

    void addFileChangeListener(FileChangeListener listener);

    void removeFileChangeListener(FileChangeListener listener);

    void addFileChangeListener(String path, FileChangeListener listener);

    void removeFileChangeListener(String path, FileChangeListener listener);
}
