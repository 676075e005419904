/*
 * Collects changed paths posted from any thread and later hands each one, as a FileChangeEvent, to
 * the listeners registered for that exact path and to those registered for all paths.
 * postFileChange only records the path in a set guarded by lock. flushFileChange, holding that
 * same lock, takes a snapshot of the listeners for each pending path and empties the set, then
 * calls the listeners after releasing it. Posting the same path several times before a flush
 * yields one event, and registration and removal share the lock with posting and snapshotting.
 */
package com.ixvitix.api.server.file.event;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;
import java.util.TreeMap;
import java.util.TreeSet;

/**
 * Contains list of file change listeners divided into topics, where each topic corresponds to one path.
 * Posted changes are collected and delivered to the listeners on flush.
 */
public class DefaultFileChangeEventBroker implements FileChangeEventBroker {

    /**
     * Guards paths, fileChangeListeners and allFilesChangeListeners; listener callbacks run only
     * after it has been released.
     */
    private final Object lock = new Object();
    /**
     * True while flushFileChange runs; volatile so flushIfNotFlushing on another thread reads the
     * current value without taking lock.
     */
    private volatile boolean flushing;
    /**
     * Listeners keyed by the exact path string, so a listener for a directory path does not
     * receive events for files below it.
     */
    private final TreeMap<String, List<FileChangeListener>> fileChangeListeners = new TreeMap<String, List<FileChangeListener>>();
    private final List<FileChangeListener> allFilesChangeListeners = new ArrayList<FileChangeListener>();
    /**
     * Pending paths, ordered shortest first and by natural string order within one length, so
     * "b/c", "a" and "ab" are delivered as "a", "ab", "b/c". The comparator returns 0 only for
     * equal strings, so a repeated post is kept once.
     */
    private final TreeSet<String> paths = new TreeSet<String>(new Comparator<String>() {
        @Override
        public int compare(String first, String second) {
            if(first.length() == second.length()) {
                return first.compareTo(second);
            } else
            {
                return first.length() < second.length() ? -1 : 1;
            }
        }
    });

    @Override
    public void postFileChange(String path) {
        synchronized (lock) {
            paths.add(path);
        }
    }

    /**
     * Skips the pass while flushing is set, so the periodic flusher does not start a flush of its
     * own while one is already running.
     */
    public void flushIfNotFlushing(){
        if(!flushing){
           flushFileChange();
        }
    }

    /**
     * Works in two steps, a snapshot under lock and then callbacks outside it, so listeners that
     * post paths or change registrations during delivery do not alter the lists being iterated in
     * this pass.
     */
    public void flushFileChange() {

        List<String> currentPaths = new ArrayList<String>();
        List<List<FileChangeListener>> currentPathListeners = new ArrayList<List<FileChangeListener>>();

        flushing = true;
        try {
            //Make cache of paths and listeners
            synchronized (lock) {
                for (String path : paths) {
                    // Copies are taken here because the registered lists can change once the lock
                    // is released.
                    List<FileChangeListener> listeners = recalculateListeners(path);
                    if (listeners != null) {
                        currentPaths.add(path);
                        currentPathListeners.add(listeners);
                    }
                }
                // Pending paths with no listeners are dropped as well, so a listener added later
                // never sees a change posted before this flush.
                paths.clear();
            }

            // currentPaths and currentPathListeners are parallel lists; entry i of one belongs to
            // entry i of the other.
            int size = currentPaths.size();
            for (int i = 0; i < size; i++) {
                FileChangeEvent ev = new FileChangeEvent(this, currentPaths.get(i));
                // If a listener throws, the rest of this pass is abandoned, and since paths was
                // already cleared those events are not delivered later.
                for (FileChangeListener currentListener : currentPathListeners.get(i)) {
                    currentListener.fileChanged(ev);
                }
            }
        } finally {
            // Reset in finally so a throwing listener cannot leave flushing stuck at true and
            // block every later flushIfNotFlushing.
            flushing = false;
        }
    }

    /**
     * Must be called with lock held. Returns null when no listener applies, otherwise a new list
     * with the path's own listeners first and then the all-paths listeners.
     */
    private List<FileChangeListener> recalculateListeners(String path) {
        List<FileChangeListener> listenersForPath = fileChangeListeners.get(path);
        if (allFilesChangeListeners.isEmpty() && (listenersForPath == null || listenersForPath.isEmpty())) {
            return null;
        }

        List<FileChangeListener> currentListeners = new ArrayList<FileChangeListener>();

        if (listenersForPath != null) {
            for (FileChangeListener listener : listenersForPath) {
                currentListeners.add(listener);
            }
        }

        for (FileChangeListener listener : allFilesChangeListeners) {
            currentListeners.add(listener);
        }

        return  currentListeners;
    }

    @Override
    public void addFileChangeListener(FileChangeListener listener) {
        synchronized (lock) {
            allFilesChangeListeners.add(listener);
        }
    }

    @Override
    public void removeFileChangeListener(FileChangeListener listener) {
        synchronized (lock) {
            allFilesChangeListeners.remove(listener);
        }
    }

    @Override
    public void addFileChangeListener(String path, FileChangeListener listener) {
        synchronized (lock) {
            List<FileChangeListener> list = fileChangeListeners.get(path);
            if (list == null) {
                list = new ArrayList<FileChangeListener>();
                fileChangeListeners.put(path, list);
            }
            // A listener added twice for one path is stored twice and so is called twice per
            // event.
            list.add(listener);
        }
    }

    @Override
    public void removeFileChangeListener(String path, FileChangeListener listener) {
        synchronized (lock) {
            List<FileChangeListener> list = fileChangeListeners.get(path);
            if (list == null) {
                return;
            }
            // List.remove drops only the first matching occurrence.
            boolean isRemoved = list.remove(listener);
            if (isRemoved) {
                if (list.isEmpty()) {
                    // Dropping the empty list keeps the map from accumulating paths that nobody
                    // listens to.
                    fileChangeListeners.remove(path);
                }
            }
        }
    }
}
