/*
 * An event that carries the task a task manager reports to its listeners as added, changed or
 * removed, along with the event source.
 */
package com.ixvitix.api.task.manager;

import com.ixvitix.api.task.Task;

import java.util.EventObject;

public class TaskManagerEvent extends EventObject {

    private static final long serialVersionUID = 1L;

    private final Task<?> task;
    
    public TaskManagerEvent(Object source, Task<?> task) {
        super(source);
        this.task = task;
    }

    public Task<?> getTask() {
        return task;
    }
    
}
