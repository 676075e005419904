/*
 * Runs Step payloads through a DefaultTaskManager backed by a single StepExecutor thread. It
 * checks run order, outcomes, progress, listener events, cancellation and dependencies. Each test
 * gets a fresh executor and manager from start, plus a listener that writes every add, state
 * change and removal into heard, and stop asserts that shutdown succeeds. Steps record their start
 * in the static ran list, wait on an optional latch while polling their cancel flag, and then take
 * ten progress steps. Outcomes arrive on the executor thread, so the tests poll with waitFor
 * instead of asserting at once.
 */
package com.ixvitix.api.task.manager.impl;

import static org.junit.jupiter.api.Assertions.*;

import com.ixvitix.api.task.Task;
import com.ixvitix.api.task.TaskOutcome;
import com.ixvitix.api.task.TaskState;
import com.ixvitix.api.task.executor.impl.AbstractSingleThreadExecutor;
import com.ixvitix.api.task.manager.TaskManagerEvent;
import com.ixvitix.api.task.manager.TaskManagerListener;
import com.ixvitix.api.task.progress.TaskProgress;

import java.io.IOException;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Tasks submitted to a DefaultTaskManager and run by a single thread executor. */
class DefaultTaskManagerTest {

    /** The caller's executor part: takes every Step payload. */
    static class StepExecutor extends AbstractSingleThreadExecutor {
        StepExecutor() {
            super("step-executor");
        }

        @Override
        public boolean canExecute(Task<?> task) {
            // Accepting only Step payloads ties this executor to the test's own tasks.
            return task.getPayload() instanceof Step;
        }
    }

    /** The caller's payload part: waits for its gate, then makes 10 steps 2 ms apart. */
    static class Step extends AbstractTaskPayload<String> {
        final String name;
        final CountDownLatch gate;
        /**
         * When set, the failure is thrown only after all ten steps, so a failing task still
         * reports full progress.
         */
        final Exception failure;
        /**
         * Volatile because these fields are set from manager callbacks and read by the test
         * thread.
         */
        volatile TaskOutcome done;
        volatile TaskOutcome terminated;

        Step(String name, CountDownLatch gate, Exception failure) {
            super(10, 5, 3, false);
            this.name = name;
            this.gate = gate;
            this.failure = failure;
        }

        @Override
        public String getDescription() {
            return name;
        }

        @Override
        public String call() throws Exception {
            // Recorded before the gate wait, so ran shows the start order and the thread each run
            // used, even for runs that are canceled later.
            ran.add(name + "@" + Thread.currentThread().getName());
            // Waiting 1 ms at a time lets a cancel without an interrupt be seen within about a
            // millisecond; an interrupt makes await throw InterruptedException, which ends call.
            while (gate != null && !gate.await(1, TimeUnit.MILLISECONDS) && !isCanceled()) {
            }
            for (int i = 0; i < 10 && !isCanceled(); i++) {
                // Each step sleeps 2 ms first, so consecutive steps are at least 2 ms apart, which
                // the rate bound depends on; the sleep also ends call if interrupted.
                Thread.sleep(2);
                getProgressNotifiable().tryStep();
            }
            if (failure != null) {
                throw failure;
            }
            return name;
        }

        @Override
        public void onDone(TaskOutcome outcome) {
            done = outcome;
        }

        @Override
        public void onRunTerminated(TaskOutcome outcome) {
            terminated = outcome;
        }
    }

    /**
     * Static because the static nested Step writes to it; start clears it because it outlives each
     * test. heard is an instance field, and JUnit makes a new instance for each test.
     */
    static final List<String> ran = new CopyOnWriteArrayList<>();
    final List<String> heard = new CopyOnWriteArrayList<>();
    DefaultTaskManager manager;
    StepExecutor executor;

    @BeforeEach
    void start() {
        ran.clear();
        executor = new StepExecutor();
        executor.start();
        manager = new DefaultTaskManager("test");
        manager.addExecutor(executor);
        manager.start();
        manager.addTaskManagerListener(new TaskManagerListener() {
            public void taskAdded(TaskManagerEvent e) {
                heard.add(e.getTask().getPayload().getDescription() + " added");
            }

            public void taskChanged(TaskManagerEvent e) {
                heard.add(e.getTask().getPayload().getDescription() + " " + e.getTask().getState());
            }

            public void taskRemoved(TaskManagerEvent e) {
                heard.add(e.getTask().getPayload().getDescription() + " removed " + e.getTask().getOutcome());
            }
        });
    }

    @AfterEach
    void stop() {
        // The assertion fails the test if shutdown reports false within the timeout; then the
        // manager and the executor are stopped.
        assertTrue(manager.shutdown(5000));
        manager.stop();
        executor.stop();
    }

    static void waitFor(BooleanSupplier condition) throws InterruptedException {
        // A 5 second deadline makes a stuck condition fail with "timed out" instead of hanging the
        // build.
        long end = System.currentTimeMillis() + 5000;
        while (!condition.getAsBoolean()) {
            assertTrue(System.currentTimeMillis() < end, "timed out");
            Thread.sleep(2);
        }
    }

    <R> Task<R> submit(Step payload, Task<?>... dependencies) {
        @SuppressWarnings("unchecked")
        Task<R> task = (Task<R>) manager.submit(payload, List.of(dependencies));
        return task;
    }

    @Test
    void tasksRunInOrderOnTheExecutorThreadWithProgressAndOutcome() throws Exception {
        Step a = new Step("a", null, null);
        List<Object> steps = new CopyOnWriteArrayList<>();
        // Records every new progress value; the expected list of 1 to 10 shows that each tryStep
        // fires one change carrying the step count.
        a.getProgress().addPropertyChangeListener(e -> steps.add(e.getNewValue()));
        IOException cause = new IOException("disk full");
        Task<String> ta = submit(a);
        Task<String> tb = submit(new Step("b", null, cause));
        Task<String> tc = submit(new Step("c", null, null));
        // Once the manager holds no tasks, all three have finished and been removed, so every
        // outcome is final.
        waitFor(() -> !manager.containsTasks());

        // All three ran in submission order on the one executor thread, and b's failure did not
        // stop c.
        assertEquals(List.of("a@step-executor", "b@step-executor", "c@step-executor"), ran);
        assertEquals(TaskOutcome.SUCCEEDED, ta.getOutcome());
        assertEquals("a", ta.getResult());
        assertEquals(TaskState.COMPLETED, ta.getState());
        assertEquals(TaskOutcome.FAILED, tb.getOutcome());
        assertSame(cause, tb.getFailureCause());
        // A failed task has no result, and asking for one throws rather than returning null.
        assertThrows(IllegalStateException.class, tb::getResult);
        // The payload hears the failure in both callbacks.
        assertEquals(TaskOutcome.FAILED, ((Step) tb.getPayload()).done);
        assertEquals(TaskOutcome.FAILED, ((Step) tb.getPayload()).terminated);
        assertEquals(TaskOutcome.SUCCEEDED, tc.getOutcome());

        TaskProgress progress = a.getProgress();
        assertEquals(List.of(1L, 2L, 3L, 4L, 5L, 6L, 7L, 8L, 9L, 10L), steps);
        assertEquals(100, progress.getRoundPercent());
        // The rate comes from the last 5 steps of the history, each at least 2 ms after the last.
        assertTrue(progress.isRateAvailable());
        // The factor 1e9 reads the rate as steps per nanosecond, turning it into steps per second;
        // 5 steps over at least 8 ms gives the upper bound 5 / 0.008 = 625 a second.
        assertTrue(progress.getRate() > 0 && progress.getRate() * 1e9 <= 5 / 0.008, "rate " + progress.getRate());
        TaskProgress snapshot = progress.snapshot();
        assertEquals(10, snapshot.getCurrentStep());
        assertEquals(progress.getRate(), snapshot.getRate());

        // For a, only WAITING and RUNNING arrive as change events; its end is heard as the removal
        // carrying the SUCCEEDED outcome.
        assertEquals(List.of("a added", "a WAITING", "a RUNNING", "a removed SUCCEEDED"),
            heard.stream().filter(s -> s.startsWith("a ")).toList());
        assertTrue(heard.contains("b removed FAILED"));
    }

    @Test
    void cancelWaitingAndRunningTasks() throws Exception {
        // The closed gate holds the running task inside call, so the second task stays queued
        // behind it on the single thread.
        CountDownLatch gate = new CountDownLatch(1);
        Step running = new Step("running", gate, null);
        Task<String> tRunning = submit(running);
        Task<String> tWaiting = submit(new Step("waiting", null, null));
        waitFor(() -> tRunning.getState() == TaskState.RUNNING && tWaiting.getState() == TaskState.WAITING);

        // A waiting task is canceled at once: its outcome and its done callback are both set
        // before cancel returns, with no wait needed.
        assertTrue(tWaiting.cancel(true));
        assertEquals(TaskOutcome.CANCELED, tWaiting.getOutcome());
        assertEquals(TaskOutcome.CANCELED, ((Step) tWaiting.getPayload()).done);
        // Interrupted while it waits for the gate.
        assertTrue(tRunning.cancel(true));
        // The interrupt is handled on the executor thread, so the test waits for the terminated
        // callback before checking it.
        waitFor(() -> running.terminated != null);
        assertEquals(TaskOutcome.CANCELED, tRunning.getOutcome());
        assertEquals(TaskOutcome.CANCELED, running.terminated);

        // Not interrupted: the payload sees its cancel flag and returns; the run still ends on the executor.
        Step polling = new Step("polling", gate, null) {
            @Override
            public boolean isInterruptingAllowed() {
                return false;
            }
        };
        Task<String> tPolling = submit(polling);
        // Not cancellable: cancel is refused and the task runs to its end.
        Step refusing = new Step("refusing", gate, null) {
            {
                // Set in the instance initializer, so the payload is already non-cancellable when
                // it is submitted.
                setCancellable(false);
            }
        };
        Task<String> tRefusing = submit(refusing);
        // Waiting until ran has the entry makes sure polling is inside call, where its loop checks
        // the cancel flag, and not only marked as running.
        waitFor(() -> tPolling.getState() == TaskState.RUNNING && ran.contains("polling@step-executor"));
        assertTrue(tPolling.cancel(true));
        // Refusing can only start once polling's run has ended on the single thread.
        waitFor(() -> polling.terminated != null && tRefusing.getState() == TaskState.RUNNING);
        assertEquals(TaskOutcome.CANCELED, tPolling.getOutcome());
        assertEquals(TaskOutcome.CANCELED, polling.terminated);
        assertFalse(tRefusing.cancel(true));
        // Opening the gate is the only way refusing can finish, since its cancel was refused.
        gate.countDown();
        waitFor(() -> !manager.containsTasks());
        assertEquals(TaskOutcome.SUCCEEDED, tRefusing.getOutcome());
        // Waiting is missing because it was canceled before it ever ran.
        assertEquals(List.of("running@step-executor", "polling@step-executor", "refusing@step-executor"), ran);
        assertTrue(heard.contains("waiting removed CANCELED"));
    }

    @Test
    void taskWhoseDependencyFailedDoesNotRun() throws Exception {
        CountDownLatch gate = new CountDownLatch(1);
        Task<String> failing = submit(new Step("failing", gate, new IOException("no")));
        Task<String> dependent = submit(new Step("dependent", null, null), failing);
        Task<String> indirect = submit(new Step("indirect", null, null), dependent);
        Task<String> succeeding = submit(new Step("succeeding", gate, null));
        Task<String> after = submit(new Step("after", null, null), succeeding);
        // The gate stays closed until all five are submitted, so each dependency is registered
        // before any task finishes.
        gate.countDown();
        waitFor(() -> !manager.containsTasks());

        assertEquals(TaskOutcome.FAILED, failing.getOutcome());
        // The cancellation passes down the chain: dependent because its dependency failed, and
        // indirect because its own dependency was canceled.
        assertEquals(TaskOutcome.CANCELED, dependent.getOutcome());
        assertEquals(TaskOutcome.CANCELED, indirect.getOutcome());
        assertEquals(TaskOutcome.SUCCEEDED, succeeding.getOutcome());
        assertEquals(TaskOutcome.SUCCEEDED, after.getOutcome());
        // The canceled tasks never reach call, so only three runs are recorded.
        assertEquals(List.of("failing@step-executor", "succeeding@step-executor", "after@step-executor"), ran);
    }
}
