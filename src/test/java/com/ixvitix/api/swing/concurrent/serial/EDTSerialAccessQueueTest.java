/*
 * Checks the queue that runs work on the Swing event dispatch thread. The test thread is not its
 * handler thread, invokeAndWait runs its callable there, and invokeMixed called from inside that
 * work reports that it is on the handler thread.
 */
package com.ixvitix.api.swing.concurrent.serial;

import static org.junit.jupiter.api.Assertions.*;

import javax.swing.SwingUtilities;

import org.junit.jupiter.api.Test;

class EDTSerialAccessQueueTest {

    @Test
    void runsWorkOnTheEventDispatchThread() throws Exception {
        EDTSerialAccessQueue queue = EDTSerialAccessQueue.getInstance();
        assertFalse(queue.isHandlerThread());
        assertTrue(queue.invokeAndWait(SwingUtilities::isEventDispatchThread));
        String inline = queue.invokeAndWaitQuiet(() -> queue.invokeMixed(() -> queue.isHandlerThread() ? "on EDT" : "queued"));
        assertEquals("on EDT", inline);
    }
}
