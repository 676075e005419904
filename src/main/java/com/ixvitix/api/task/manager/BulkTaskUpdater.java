package com.ixvitix.api.task.manager;

import com.ixvitix.api.task.Task;

/**
 * Called once per task by TaskManager.bulkTaskUpdate, which counts the true results.
 */
public interface BulkTaskUpdater {
    
    /**
     * Updates a task.
     * @param task
     * @return indication whether the task was actually updated.
     */
    boolean updateTask(Task<?> task);
    
}
