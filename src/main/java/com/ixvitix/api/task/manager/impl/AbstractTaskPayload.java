package com.ixvitix.api.task.manager.impl;

import com.ixvitix.api.task.TaskOutcome;
import com.ixvitix.api.task.TaskPayload;
import com.ixvitix.api.task.progress.TaskProgress;
import com.ixvitix.api.task.progress.TaskProgressImpl;
import com.ixvitix.api.task.progress.TaskProgressNotifiable;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base class for task payload implementation.
 * @param <R> task result type
 */
public abstract class AbstractTaskPayload<R> implements TaskPayload<R> {

    private static final Logger log = LoggerFactory.getLogger(AbstractTaskPayload.class);
    /**
     * One shared zero-length array keeps getAssociationObjects non-null without allocating on
     * every call.
     */
    private static final Object[] EMPTY_ASSOCIATIONS = new Object[0];
    /**
     * Null when the boolean-only constructor is used; getProgress and getProgressNotifiable then
     * return null.
     */
    private final TaskProgressImpl progress;
    /**
     * Volatile because cancel and setCancellable may be called from a thread other than the one
     * running the payload.
     */
    private volatile boolean cancellable = true;
    /**
     * Once set to true it is never cleared. Running code must poll isCanceled to stop early.
     */
    private volatile boolean canceled;
    private final boolean verbose;
    
    /**
     * Returns true if this task instance should be marked "verbose" and thus produce lots of comsole prints or detailed debug logging.
     * @return true if the task is verbose
     */
    @Override
    public boolean isVerbose() {
        return verbose;
    }
    

    /**
     * Initialize a simple verbose/non-verbose task, with no progress.
     * @param verbose Selects whether this payload object is verbose or non-verbose.
     */
    protected AbstractTaskPayload(boolean verbose) {
        this.progress = null;
        this.verbose = verbose;
    }

    /**
     * Sets up a task progress manager.
     * @param progressStepCount number of steps
     * @param progressHistorySize
     * @param minProgressHistorySize
     * @param verbose Select whether this is a verbose-instance.
     */
    protected AbstractTaskPayload(long progressStepCount, int progressHistorySize, int minProgressHistorySize, boolean verbose) {
        this.progress = new TaskProgressImpl(progressStepCount, progressHistorySize, minProgressHistorySize);
        this.verbose = verbose;
    }


    /**
     * Returns task progress monitor or null if this task does not indicate progress.
     * @return  task progress monitor or null if this task does not indicate progress.
     */
    @Override
    public TaskProgress getProgress() {
        return progress;
    }
    
    /**
     * Returns object tied with this task job.
     * @return a non-null object array.
     */
    @Override
    public Object[] getAssociationObjects() {
        return EMPTY_ASSOCIATIONS;
    }

    /**
     * Returns true if interrupting this task is permitted.
     * @return whether interrupting this task is allowed.
     */
    @Override
    public boolean isInterruptingAllowed() {
        return true;
    }

    /**
     * Returns true if this task allows canceling.
     * @return true if this task allows canceling.
     */
    @Override
    public boolean isCancellable() {
        return cancellable;
    }
    
    /*
     * Sets whether to allow canceling or not.
     * Note that once task has been canceled, it stays canceled.
     * @param cancellable whether to allow canceling.
     */
    protected void setCancellable(boolean cancellable) {
        // Only gates later cancel calls; a payload that is already canceled stays canceled.
        this.cancellable = cancellable;
    }
    
    /**
     * Returns whether the task has been canceled.
     * @return true if this task has been canceled
     */
    @Override
    public final boolean isCanceled() {
        return canceled;
    }
    
    /**
     * Requests canceling of this task.
     * This marks this payload as canceled.
     * If currently already executed, it is up the implementations
     * to look at {@code this.isCanceled()} and make sure executor threads
     * quit in a well defined manner.
     * @return true if this request made the change to canceled mode, or false if cancelation is disallowed.
     */
    @Override
    public boolean cancel() {
        // Returning true does not stop code that is already running; it only sets the flag that
        // isCanceled reports.
        if (this.isCancellable()) {
            this.canceled = true;
            return true;
        } else {
            return false;
        }
    }

    @Override
    public void onDone(TaskOutcome finishedOutcome) { 
    }

    @Override
    public void onRunTerminated(TaskOutcome finishedOutcome) {
    }
    
    @Override
    public void handleExecutionFailure(Exception executionException) {
        // The default only logs. DefaultManagedTask calls this after a failed run and logs
        // anything it throws.
        log.error("Failed to execute [" + this +"]", executionException);
    }

    /**
     * Subclasses report progress steps through this. It is null unless the progress constructor
     * was used.
     */
    protected TaskProgressNotifiable getProgressNotifiable() {
        return progress;
    }

}
