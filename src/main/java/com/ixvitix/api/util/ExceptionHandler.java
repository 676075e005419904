package com.ixvitix.api.util;

/**
 * Handles exceptions which are unhandled
 */
public interface ExceptionHandler {

    /**
     * Takes Exception, so Error types such as the API's sanity errors cannot be passed here.
     */
    public void handleException( Exception e );
}
