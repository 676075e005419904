/*
 * Single-thread executor that only accepts encoding work.
 */
package com.ixvitix.api.server.encoding;

import com.ixvitix.api.task.Task;
import com.ixvitix.api.task.executor.impl.AbstractSingleThreadExecutor;

public class EncodingExecutor extends AbstractSingleThreadExecutor {
    public EncodingExecutor(String name) {
        super(name);
    }

    /**
     * A null task is rejected. A task whose payload is not an EncodingTaskPayload is also
     * rejected, and that includes a null payload, since instanceof is false for null.
     */
    public boolean canExecute(Task<?> task) {
        if (task == null) {
            return false;
        }
        if (!(task.getPayload() instanceof EncodingTaskPayload)) {
            return false;
        }
        return true;
    }
}
