/*
 * Callback the broker invokes once per flushed path for each matching listener.
 */
package com.ixvitix.api.server.file.event;

public interface FileChangeListener {

    void fileChanged(FileChangeEvent fileChangeEvent);
}
