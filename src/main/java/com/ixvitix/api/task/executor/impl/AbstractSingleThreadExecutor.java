package com.ixvitix.api.task.executor.impl;

import com.ixvitix.api.task.Task;
import com.ixvitix.api.task.executor.TaskExecutor;
import com.ixvitix.api.util.ApiUtils;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.atomic.AtomicReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Executor that runs its tasks one at a time, in the order they were queued, on one worker
 * thread. Subclasses choose their tasks through canExecute.
 */
public abstract class AbstractSingleThreadExecutor implements TaskExecutor {

    private static final Logger log = LoggerFactory.getLogger(AbstractSingleThreadExecutor.class);
    private final String name;
    private final BlockingQueue<Task<?>> queue = new LinkedBlockingQueue<>();
    private final AtomicReference<Thread> worker = new AtomicReference<>();

    /**
     * @param name name of the worker thread.
     */
    protected AbstractSingleThreadExecutor(String name) {
        this.name = name;
    }

    /**
     * Starts the worker thread.
     * @throws IllegalStateException if already running.
     */
    public void start() {
        final Thread newWorker = new Thread(this::work, name);
        if (!worker.compareAndSet(null, newWorker)) {
            throw new IllegalStateException("Already running");
        }
        newWorker.start();
    }

    /**
     * Interrupts the worker thread and waits for it to end. Tasks still queued stay queued.
     */
    public void stop() {
        final Thread oldWorker = worker.getAndSet(null);
        if (oldWorker != null) {
            oldWorker.interrupt();
            ApiUtils.uninterruptibleJoin(oldWorker);
        } else {
            log.debug("Not running");
        }
    }

    /**
     * Only queues the task, so it does not block the manager that calls it.
     */
    @Override
    public void execute(Task<?> task) {
        task.enqueueIfValid(queue);
    }

    @Override
    public void notifyOnCancel(Task<?> task) {
        queue.remove(task);
    }

    private void work() {
        // The loop ends only when stop clears the reference. Any other interrupt, such as one left
        // by canceling a running task, just restarts the wait.
        while (Thread.currentThread() == worker.get()) {
            final Task<?> task;
            try {
                task = queue.take();
            } catch (InterruptedException ex) {
                log.trace("Interrupted", ex);
                continue;
            }
            // A task canceled after it was taken is COMPLETED and not run.
            if (task.changeToRunningIfValid()) {
                try {
                    task.run();
                    task.onRunTerminated();
                } catch (Exception ex) {
                    log.error("Task [" + task + "] failed", ex);
                }
            }
            Thread.interrupted();
        }
    }
}
