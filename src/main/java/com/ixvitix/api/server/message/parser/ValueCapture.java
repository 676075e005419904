package com.ixvitix.api.server.message.parser;

/**
 * Interface which should be implemented whenever it is desired to capture a value.
 * <b>IMPORTANT: this interface is not intended to host application specific logic.
 * Implementations are to handle protocol on the message level.</b>
 */
public interface ValueCapture {
   /**
    * Capture a value
    * 
    * @param key value key
    * @param value value
    * @param context context
    * @throws ValueCaptureException if capture fails
    */
    void capture(String key, String value, Object context) throws ValueCaptureException;
}
