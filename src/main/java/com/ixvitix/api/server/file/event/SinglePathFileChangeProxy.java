/*
 * Binds one fixed path to a broker so callers can register and remove listeners for that path
 * without passing the path each time.
 */
package com.ixvitix.api.server.file.event;

public class SinglePathFileChangeProxy {
    private final String path;
    private final FileChangeEventBroker broker;

    public SinglePathFileChangeProxy(String path, FileChangeEventBroker broker) {
        this.path = path;
        this.broker = broker;
    }

    public void addFileChangeListener(FileChangeListener listener) {
        broker.addFileChangeListener(path, listener);
    }

    public void removeFileChangeListener(FileChangeListener listener) {
        broker.removeFileChangeListener(path, listener);

    }

}
