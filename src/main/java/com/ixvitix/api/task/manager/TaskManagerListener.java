package com.ixvitix.api.task.manager;

import java.util.EventListener;

/**
 * Register with addTaskManagerListener to receive add, change and remove notifications from a
 * TaskManager.
 */
public interface TaskManagerListener extends EventListener {

    /**
     * Invoked when a new task is been submitted to a task manager.
     * @param e 
     */
    void taskAdded(TaskManagerEvent e);

    /**
     * Invoked when the task state or other property is changed.
     * @param e 
     */
    void taskChanged(TaskManagerEvent e);

    /**
     * Invoked when a task is removed from a task manager.
     * @param e 
     */
    void taskRemoved(TaskManagerEvent e);
    
    
}
