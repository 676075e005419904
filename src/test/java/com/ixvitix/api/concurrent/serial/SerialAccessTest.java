/*
 * Tests the serial access queue. The static facade runs queued work in submission order on a
 * thread named SerialAccessQueueDispatcher. A failing task's exception reaches the caller wrapped
 * while the dispatcher keeps running, and a full task queue rejects new work. The after-each
 * shutdown resets the static facade so that each test can call initDefault again.
 */
package com.ixvitix.api.concurrent.serial;

import static org.junit.jupiter.api.Assertions.*;

import com.ixvitix.api.error.IllegalUsageError;

import java.lang.reflect.Field;
import java.lang.reflect.InvocationTargetException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.LinkedBlockingQueue;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

class SerialAccessTest {

    @AfterEach
    void shutdown() {
        SerialAccess.shutdown();
    }

    @Test
    void runsWorkInOrderOnTheModelThread() throws Exception {
        SerialAccess.initDefault();
        assertThrows(IllegalStateException.class, SerialAccess::initDefault);
        List<Integer> order = Collections.synchronizedList(new ArrayList<>());
        SerialAccess.invokeLater(() -> order.add(1));
        SerialAccess.invokeInBucket(() -> order.add(2));
        SerialAccess.invokeInBucket(() -> order.add(3));
        // invokeAndWait returns only after the dispatcher has run what was queued before it, so
        // the order list is complete when checked next.
        String handlerName = SerialAccess.invokeAndWait(() -> Thread.currentThread().getName());
        assertEquals(List.of(1, 2, 3), order);
        assertEquals("SerialAccessQueueDispatcher", handlerName);
        assertFalse(SerialAccess.isHandlerThread());

        // On the model thread a mixed call runs inline, and a call that would wait for itself is refused.
        int inline = SerialAccess.invokeAndWaitQuiet(() -> {
            assertThrows(IllegalUsageError.class, () -> SerialAccess.invokeAndWait(() -> { }));
            return SerialAccess.invokeMixed(() -> SerialAccess.isHandlerThread() ? 7 : -1);
        });
        assertEquals(7, inline);
    }

    @Test
    void failingTaskReachesTheCaller() throws Exception {
        DefaultSerialAccessQueue queue = new DefaultSerialAccessQueue();
        queue.start();
        try {
            IllegalStateException failure = new IllegalStateException("boom");
            Runnable failing = () -> { throw failure; };
            TaskExecutionException quiet = assertThrows(TaskExecutionException.class, () -> queue.invokeAndWaitQuiet(failing));
            // The quiet variant wraps twice: the cause of its cause is the very exception the task
            // threw.
            assertSame(failure, quiet.getCause().getCause());
            assertThrows(InvocationTargetException.class, () -> queue.invokeAndWait(failing));
            // The dispatcher survives the failures.
            assertEquals(1, queue.invokeAndWaitQuiet(() -> 1));
        } finally {
            // Shutting down in finally stops the dispatcher thread even when an assertion above
            // fails.
            queue.shutdown();
        }
        assertFalse(queue.isRunning());
    }

    @Test
    void fullQueueRejectsTasks() throws Exception {
        // The queue's own task queue has no bound short of Integer.MAX_VALUE, so a bounded one is put in its place.
        DefaultSerialAccessQueue queue = new DefaultSerialAccessQueue();
        Field tasks = DefaultSerialAccessQueue.class.getDeclaredField("tasks");
        tasks.setAccessible(true);
        // With capacity one the first invokeLater fills the queue, and since start is never called
        // nothing drains it, so the second is refused.
        tasks.set(queue, new LinkedBlockingQueue<Runnable>(1));
        queue.invokeLater(() -> { });
        assertThrows(TaskRejectedException.class, () -> queue.invokeLater(() -> { }));
    }
}
