package com.ixvitix.api.task.manager;

import com.ixvitix.api.task.Task;
import com.ixvitix.api.task.TaskPayload;
import com.ixvitix.api.task.executor.TaskExecutor;

import java.util.Collection;
import java.util.List;

/**
 * Owns submitted tasks and the executors that run them, and reports added, changed and removed
 * tasks to registered listeners.
 */
public interface TaskManager {
    
    /**
     * Retrieves an instance of the executor type, whose task types can run.
     * @param <T> the executor type.
     * @param executorType the executor type to retrieve
     * @return an instance of the given type.
     */
    <T extends TaskExecutor> T getExecutor(Class<T> executorType);
    
    /**
     * <p>
     * Submit a non-null payload to execute at next opportunity.
     * Use dependencies on other tasks to force additional task order.
     * Dependencies submitted must contain all dependencies for a task.
     * To create a task sequence, chain submits.
     * </p>
     * @param payload a non-null task payload executor of the task.
     * @param dependencies tasks which must be ready before this one can started.
     * @return submitted task.
     */
    <R> Task<R> submit(TaskPayload<R> payload, Collection<? extends Task<?>> dependencies);
    
    boolean containsTasks();
    
    int getTaskCount();
    
    /**
     * Task types are payload classes, so matching goes by the payload's class rather than by the
     * task object.
     */
    boolean containsTasksOfType(Class<? extends TaskPayload<?>> taskType);
    
    int getTaskCount(Class<? extends TaskPayload<?>> taskType);
    
    /**
     * The array is a snapshot, so tasks in it may finish or change after it is returned.
     */
    Task<?>[] getTaskListSnapshot(Class<? extends TaskPayload<?>> taskType);
    
    /**
     * Payloads based on AbstractTaskPayload report no association objects unless they override
     * getAssociationObjects.
     */
    Task<?>[] getAssociatedTaskListSnapshot(Object association);
    
    /**
     * Retrieves tasks with the given task type.
     * @param payloadClass the task type identifying the task type, not null.
     * @param result a non-null list to add task ID's to.
     */
    void getTaskIds(Class<? extends TaskPayload<?>> payloadClass, List<Long> result);

    /**
     * Ids are Long values, the same values that getTaskIds adds to its result list.
     */
    Task<?> getTask(Long id);
    
    /**
     * Adds a event listener for tasks added or removed from this manager.
     * @param l a non-null listener.
     */
    void addTaskManagerListener(TaskManagerListener l);
    
    /**
     * Removes a event listener added previously.
     * @param l the listener to remove.
     */
    void removeTaskManagerListener(TaskManagerListener l);
    
    /**
     * Executes a bulk update onto tasks.
     * Performs a task update for each task using the provided task updater.
     * @param taskUpdater the updater used, not null.
     * @return number of tasks updated.
     */
    int bulkTaskUpdate(BulkTaskUpdater taskUpdater);
    
    /**
     * <p>
     * Executes a bulk update to tasks in this manager.
     * </p>
     * @param runnableCode update procedure.
     */
    void bulkManagerUpdate(Runnable runnableCode);
    
    /**
     * <p>
     * Terminates all the tasks and shuts down the executors.
     * </p>
     * <p>
     * After this finishing this call,
     * this manager won't accept new or process existing tasks any further.
     * </p>
     * @param timeout
     * @return true if this executor terminated and false if the timeout elapsed before termination
     */
    boolean shutdown(long timeout);
    
}
