package com.ixvitix.api.task;

import com.ixvitix.api.error.IxvitixApiException;

/**
 * Failure cause of a task whose run ended with something other than an Exception, or whose
 * outcome could not be examined.
 */
public class FatalTaskExecutionException extends IxvitixApiException {

    private static final long serialVersionUID = 1L;

    public FatalTaskExecutionException(String message, Throwable cause) {
        super(message, cause);
    }

    public FatalTaskExecutionException(Throwable cause) {
        super(cause);
    }
}
