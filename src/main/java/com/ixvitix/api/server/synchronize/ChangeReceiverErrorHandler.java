package com.ixvitix.api.server.synchronize;

import com.ixvitix.api.model.control.ControlTreeBuilderException;
import com.ixvitix.api.model.control.path.ControlPath;
import com.ixvitix.api.server.message.ServerMessage;

import java.io.Serializable;

/**
 * <p>Methods of the change receiver error handler
 * are called in situations when the change receiver
 * fails to strictly apply something that was received.
 * </p>
 *
 */
public interface ChangeReceiverErrorHandler
{
   void handleParseError(ServerMessage message, ControlTreeBuilderException ex);

   void handleUnknownObject(int objectId);

   /**
    * The receiver passes an object whose text form gives the object id, control name and parameter
    * name.
    */
   void handleUnknownAttribute(ControlPath path, Object attributeSpecification);

   void handleMalformedAttributeValue(ControlPath path, String value, Exception ex);

   /**
    * values holds the converted values the attribute refused, and value holds the unescaped text
    * they came from.
    */
   void handleRejectedAttributeValue(ControlPath path, Serializable[] values, String value, Exception ex);

   void handleOtherError(String message, Exception ex);
}
