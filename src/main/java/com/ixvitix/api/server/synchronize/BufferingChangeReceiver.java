/*
 * Collects CTRLSTATUS messages from a server connection into a per-object buffer and later applies
 * them to the local control tree on a serial access queue. Between start and stop,
 * ChangeMessageHandler parses each message and, under lock, merges its parameters into changeMap,
 * keyed by the message source as object id. flush takes a snapshot of the buffer, empties it and
 * queues a task that sets receiving, walks the object, control and parameter changes, resolves
 * each one to an attribute under root and forces the converted values. While that task runs, the
 * exclusion from getReceiveExclusion reports true.
 */
package com.ixvitix.api.server.synchronize;

import com.ixvitix.api.concurrent.serial.SerialAccessQueue;
import com.ixvitix.api.model.control.Control;
import com.ixvitix.api.model.control.ControlAttribute;
import com.ixvitix.api.model.control.ControlTreeBuilderException;
import com.ixvitix.api.model.control.ControlTreeNode;
import com.ixvitix.api.model.control.converter.StringConverterException;
import com.ixvitix.api.model.control.event.ControlEventBroker;
import com.ixvitix.api.model.control.path.ControlPath;
import com.ixvitix.api.model.control.path.ControlPathElement;
import com.ixvitix.api.model.control.path.ControlPathElementImpl;
import com.ixvitix.api.model.control.path.SimpleControlPathIndex;
import com.ixvitix.api.model.control.path.rewrite.ControlPathRewriteRule;
import com.ixvitix.api.server.connection.ServerConnection;
import com.ixvitix.api.server.message.ServerMessage;
import com.ixvitix.api.server.message.ServerMessageType;
import com.ixvitix.api.server.message.handler.ServerMessageHandler;
import com.ixvitix.api.server.model.control.AttributeValueEscapeHandlerLookup;
import com.ixvitix.api.server.model.control.CtrlStatusMessage;
import com.ixvitix.api.server.model.control.CtrlStatusParser;
import com.ixvitix.api.server.model.control.DefaultAttributeValueEscapeHandlerLookup;
import com.ixvitix.api.server.model.control.ValueEscapeHandler;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.atomic.AtomicInteger;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>A change receiver that reads control status messages
 * and buffers updates to the parameters.
 * </p>
 */
public class BufferingChangeReceiver
{
   private static final Logger log = LoggerFactory.getLogger(BufferingChangeReceiver.class);

   private final ServerConnection connection;
   /**
    * Queue on which buffered changes are applied; flush only hands tasks to it, and flushInternal
    * is called nowhere else.
    */
   private final SerialAccessQueue serialAccessQueue;
   private final Control root;
   private final ControlPathRewriteRule rewriteRule;
   private final ChangeReceiverErrorHandler errorHandler;
   /**
    * Maps the numeric object id carried as the message source to that object's control path; the
    * handler's constructor rejects a null index.
    */
   private final SimpleControlPathIndex<Integer> idIndex;
   /**
    * True only while a queued flush task is applying changes; volatile so callers on other threads
    * see the value the queue task sets.
    */
   private volatile boolean receiving;
   /**
    * Number of flushes queued on the serial access queue that have not finished yet.
    */
   private final AtomicInteger pendingFlushes = new AtomicInteger();
   private final ChangeExclusion exclusion;
   private static final CtrlStatusParser parser = CtrlStatusParser.getInstance();
   private static final AttributeValueEscapeHandlerLookup escapeHandlerLookup = DefaultAttributeValueEscapeHandlerLookup.getInstance();
   /**
    * Single parse target reused for every message: the parser fills it, then registerChanges reads
    * it.
    */
   private final CtrlStatusMessage statusMessage = new CtrlStatusMessage();
   /**
    * Within one control change, records each parent node whose bulk change was attempted and
    * whether startBulkChange returned true; emptied in the finally of flushControlChange.
    */
   private final Map<ControlTreeNode, Boolean> bulkChangeMap = new LinkedHashMap<ControlTreeNode, Boolean>();
   /**
    * Parent seen on the previous parameter, so consecutive parameters of the same parent skip the
    * bulkChangeMap lookup; reset to null after each control change.
    */
   private ControlTreeNode lastParent;

   private static final int RELATIVE_HANDLER_PRIORITY = -10;
   /**
    * Priority passed with the handler when start registers it on the connection.
    */
   private static final int HANDLER_PRIORITY = 40;

   /**
    * Guards changeMap across handleInternal, start, flush and stop.
    */
   private final Object lock = new Object();
   /**
    * Pending changes keyed by object id in first-arrival order; null before start and after stop,
    * which handleInternal treats as stopped.
    */
   private Map<Integer, ObjectChange> changeMap;
   private final ChangeMessageHandler handler;

   /**
    * Identifies a parameter that could not be resolved; passed to handleUnknownAttribute as its
    * attribute specification.
    */
   private static class ChangeAttributeSpecification
   {
      private final int objectId;
      private final String controlName;
      private final String parameterName;

      private ChangeAttributeSpecification(int objectId, String controlName, String parameterName) {
         this.objectId = objectId;
         this.controlName = controlName;
         this.parameterName = parameterName;
      }

      /**
       * Combines the three fields with multiplier 53 from seed 5, with null names counting as 0;
       * for objectId 7 and both names null: 5*53+7=272, 272*53=14416, 14416*53=764048.
       */
      @Override
      public int hashCode() {
         int hash = 5;
         hash = 53 * hash + this.objectId;
         hash = 53 * hash + (this.controlName != null ? this.controlName.hashCode() : 0);
         hash = 53 * hash + (this.parameterName != null ? this.parameterName.hashCode() : 0);
         return hash;
      }

      /**
       * Requires the exact same class, the same objectId and null-safe equal names, matching the
       * fields hashCode uses.
       */
      @Override
      public boolean equals(Object obj) {
         if (obj == null) {
            return false;
         }
         if (getClass() != obj.getClass()) {
            return false;
         }
         final ChangeAttributeSpecification other = (ChangeAttributeSpecification) obj;
         if (this.objectId != other.objectId) {
            return false;
         }
         if ((this.controlName == null) ? (other.controlName != null) : !this.controlName.equals(other.controlName)) {
            return false;
         }
         if ((this.parameterName == null) ? (other.parameterName != null) : !this.parameterName.equals(other.parameterName)) {
            return false;
         }
         return true;
      }

      @Override
      public String toString() {
         return "oid: " + this.objectId + ", c: [" + this.controlName + "], p: [" + this.parameterName + "]";
      }
   }

   /**
    * Connection message handler that returns false for any message type other than CTRLSTATUS, and
    * true after handling a CTRLSTATUS message.
    */
   private class ChangeMessageHandler implements ServerMessageHandler
   {
      /**
       * Runs inside the outer constructor after idIndex is assigned, so a null index makes the
       * BufferingChangeReceiver constructor itself throw IllegalStateException.
       */
      private ChangeMessageHandler() {
         if (idIndex == null) {
            throw new IllegalStateException("Id index is required until message format is fixed");
         }
      }

      @Override
      public boolean handle(ServerMessage message) {
         if (message.getType() != ServerMessageType.CTRLSTATUS) {
            return false;
         }
         this.handleInternal(message);
         return true;
      }

      private void handleInternal(ServerMessage message) {
         // On a parse failure the error goes to the error handler, or to the log if there is none,
         // and the message is dropped without touching the buffer.
         try {
            parser.parseMessage(message, statusMessage);
         } catch (ControlTreeBuilderException ex) {
            if (errorHandler != null) {
               errorHandler.handleParseError(message, ex);
            } else {
               log.error("Malformed change message [" + message + "]", ex);
            }
            return;
         }

         // The message source serves as the object id for every control in the message.
         int source = message.getSource();
         synchronized (lock) {
            if (changeMap != null) {
               registerChanges(source, statusMessage);
            } else {
               // Changes while stopped are just discarded
               log.warn("No message map, dropping line [{}]", message.getMessageText());
            }
         }
      }
   }

   /**
    * The error handler and rewrite rule may be null; idIndex must not be, and the handler is
    * created last because its constructor reads idIndex.
    */
   public BufferingChangeReceiver(ServerConnection connection, SerialAccessQueue serialAccessQueue, Control root,
         SimpleControlPathIndex<Integer> idIndex, ControlPathRewriteRule rewriteRule, ChangeReceiverErrorHandler errorHandler) {
      this.connection = connection;
      this.serialAccessQueue = serialAccessQueue;
      this.root = root;
      this.idIndex = idIndex;
      this.rewriteRule = rewriteRule;
      this.errorHandler = errorHandler;
      // Reports true exactly while a flush task is applying changes, so a listener given this
      // exclusion, such as ChangeSender, ignores attribute events raised by received values.
      this.exclusion = new ChangeExclusion() {
         @Override
         public boolean isExcluded() {
            return receiving;
         }
      };
      this.handler = new ChangeMessageHandler();
   }

   /**
    * The map is created before the handler is registered, so the first message finds a buffer
    * instead of being dropped.
    */
   public void start() {
      synchronized (lock) {
         changeMap = new LinkedHashMap<Integer, ObjectChange>();
      }
      this.connection.addMessageHandler(this.handler, HANDLER_PRIORITY);
   }

   /**
    * Unregisters first so no new changes are buffered, then queues a flush of what is left and
    * waits for the queued flushes to finish.
    */
   public void stop() {
      this.connection.removeMessageHandler(this.handler);

      // Enqueue a final flush of the buffered changes
      this.flush();

      // Wait until the pending flushes have been applied.
      // Interruption of changes is however not acceptable.
      int i = 0;
      // Polls every 30 ms and gives up after 21 sleeps (about 630 ms); an interrupt also ends the
      // wait early.
      while (receiving || pendingFlushes.get() > 0) {
         if (i > 20) {
            // Max wait (~630 ms)
            log.warn("Final flush is taking too long, something is wrong? Aborting wait.");
            break;
         }

         try {
            Thread.sleep(30);
            i++;
            continue;
         } catch (InterruptedException ex) {
            log.info("Interrupted while waiting to final flush to end");
            Thread.interrupted();
         }
         break;
      }

      // Clear change map
      synchronized (lock) {
         // With the map null, any message still delivered is logged and dropped; a later start
         // creates a new map.
         changeMap = null;
      }
   }

   public ChangeExclusion getReceiveExclusion() {
      return exclusion;
   }

   /**
    * Merges one parsed message into the buffer. Object and control entries are created the first
    * time they appear, and each parameter is stored by name in its ControlChange, so a newer value
    * replaces one not yet flushed: values 1 then 2 for the same parameter before a flush leave
    * only 2 to apply.
    */
   private void registerChanges(int objectId, CtrlStatusMessage message) {
      // Caller must hold lock

      ObjectChange objectChange = changeMap.get(objectId);
      if (objectChange == null) {
         objectChange = new ObjectChange(objectId);
         changeMap.put(objectId, objectChange);
      }
      List<CtrlStatusMessage.Control> controls = message.retrieveControls();
      for (CtrlStatusMessage.Control control : controls) {
         String controlName = control.getName();
         ControlChange controlChange = objectChange.getControlChange(controlName);
         if (controlChange == null) {
            controlChange = new ControlChange(controlName);
            objectChange.putControlChange(controlChange);
         }
         List<CtrlStatusMessage.Parameter> parameters = control.retrieveParameters();
         for (CtrlStatusMessage.Parameter parameter : parameters) {
            controlChange.putParameterChange(new ParameterChange(parameter.getName(), parameter.getValue()));
         }
      }
   }

   /**
    * <p>Flushes the buffered changes unless a flush
    * is currently being applied.
    * </p>
    */
   public void flushIfNotFlushing() {
      // Skips while a flush is being applied so that periodic callers do not pile up tasks; the
      // changes stay buffered until a later call.
      if (!this.receiving) {
         this.flush();
      }
   }

   /**
    * The snapshot and clear happen under the lock, so messages that arrive meanwhile go into the
    * emptied map for the next flush and are neither lost nor applied twice. A null or empty buffer
    * queues nothing.
    */
   public void flush() {
      synchronized (lock) {
         if (changeMap != null && !changeMap.isEmpty()) {
            final List<ObjectChange> list = new ArrayList<ObjectChange>(changeMap.values());
            changeMap.clear();
            // The changes are applied later on the serial access queue;
            // the receiving flag is set while they are being applied.
            pendingFlushes.incrementAndGet();
            serialAccessQueue.invokeLater(() -> {
                 try {
                    receiving = true;
                    flushInternal(list);
                 } finally {
                    receiving = false;
                    pendingFlushes.decrementAndGet();
                 }
              });
         }
      }
   }

   /**
    * Tells whether buffered changes are currently being applied.
    * @return true while a flush is being applied
    */
   public boolean isReceiving() {
      return receiving;
   }

   /**
    * Each object is applied in its own try block, so a failure on one object is reported and the
    * rest of the batch still runs.
    */
   private void flushInternal(List<ObjectChange> objectChanges) {
      for (ObjectChange objectChange : objectChanges) {
         try {
            this.flushObjectChange(objectChange);
            objectChange.clear();
         } catch (Exception ex) {
            if (errorHandler != null) {
               errorHandler.handleOtherError("Failed to apply changes to object ["
                     + objectChange.getObjectId() + "]", ex);
            } else {
               log.error("Failed to apply changes to object ["
                     + objectChange.getObjectId() + "]", ex);
            }
         }
      }
   }

   /**
    * An id missing from idIndex is reported and all of that object's changes are discarded;
    * otherwise each control is applied separately, with its own error reporting.
    */
   private void flushObjectChange(ObjectChange objectChange) throws ControlTreeBuilderException {
      int objectId = objectChange.getObjectId();
      ControlPath objectPath = this.idIndex.get(objectId);
      if (objectPath == null) {
         // Unknown object
         if (errorHandler != null) {
            errorHandler.handleUnknownObject(objectId);
         } else {
            log.error("Received notification for unknown object with id {}", objectId);
         }
         return;
      }

      Collection<ControlChange> controlChanges = objectChange.accessControlChanges();
      for (ControlChange controlChange : controlChanges) {
         String controlName = controlChange.getControlName();
         if ("object".equals(controlName)) {
            // Changes to the "object" control are not applied
            continue;
         }

         try {
            this.flushControlChange(objectId, objectPath, controlChange);
            controlChange.clear();
         } catch (Exception ex) {
            if (errorHandler != null) {
               errorHandler.handleOtherError("Failed to apply changes to control ["
                     + controlChange.getControlName() + "] of object ["
                     + objectChange.getObjectId() + "]", ex);
            } else {
               log.error("Failed to apply changes to control ["
                     + controlChange.getControlName() + "] of object ["
                     + objectChange.getObjectId() + "]", ex);
            }
         }
      }
   }

   /**
    * Builds each parameter path as the object path plus the control and parameter names, applies
    * the optional rewrite rule, and resolves the result under root after dropping the first
    * element. A parameter that fails to resolve, convert, match the constraint length or be
    * accepted is reported and skipped, and the remaining parameters still run.
    */
   private void flushControlChange(int objectId, ControlPath objectPath, ControlChange controlChange) throws ControlTreeBuilderException {
      String controlName = controlChange.getControlName();
      ControlPathElementImpl controlElement = new ControlPathElementImpl(controlName);
      try {
         Collection<ParameterChange> parameterChanges = controlChange.accessParameterChanges();
         for (ParameterChange parameterChange : parameterChanges) {
            String parameterName = parameterChange.getParameterName();
            ControlPath parameterPath = objectPath.append(new ControlPathElement[]{controlElement,
                  new ControlPathElementImpl(parameterName)});

            ControlPath path;
            if (this.rewriteRule != null) {
               path = this.rewriteRule.rewrite(parameterPath);
            } else {
               path = parameterPath;
            }

            ControlAttribute attribute = this.root.resolveAttribute(path.getSubpath(1));
            if (attribute == null) {
               // Unknown attribute
               if (errorHandler != null) {
                  errorHandler.handleUnknownAttribute(path, new ChangeAttributeSpecification(objectId, controlName, parameterName));
               } else {
                  log.error("Unknown attribute with path [{}]", path);
               }
               continue;
            }

            // A parent is entered into bulkChangeMap once, with whether its broker started a bulk
            // change, or false when it has no broker.
            ControlTreeNode parent = attribute.getParent();
            if (parent != null && parent != this.lastParent) {
               // Start a bulk change once per parent
               if (!this.bulkChangeMap.containsKey(parent)) {
                  ControlEventBroker eventBroker = parent.getEventBroker();
                  if (eventBroker != null) {
                     boolean started = eventBroker.startBulkChange();
                     this.bulkChangeMap.put(parent, started);
                  } else {
                     this.bulkChangeMap.put(parent, Boolean.FALSE);
                  }
               }
               this.lastParent = parent;
            }

            String value = parameterChange.getValue();
            // The escape handler is chosen from the attribute's constraint, and unescaping happens
            // before conversion, so the converter sees the unescaped text.
            ValueEscapeHandler escapeHandler = escapeHandlerLookup.findEscapeHandler(attribute.getConstraint());
            String unescapedValue = escapeHandler.unescape(value);

            Serializable[] values;
            try {
               values = attribute.getConverter().convertFromString(unescapedValue);
            } catch (StringConverterException ex) {
               // Illegal parameter value
               if (errorHandler != null) {
                  errorHandler.handleMalformedAttributeValue(
                        path, unescapedValue, ex);
               } else {
                  log.error("Illegal parameter value [" + unescapedValue + "] for path [" + path + "]", ex);
               }
               continue;
            }

            // The converter must yield exactly as many values as the constraint length; with a
            // length of 3, a string that converts to 2 values is reported as malformed and not
            // applied.
            if (values.length != attribute.getConstraint().getLength()) {
               // Invalid parameter value length
               if (errorHandler != null) {
                  errorHandler.handleMalformedAttributeValue(
                        path, unescapedValue, new ControlTreeBuilderException("Invalid parameter value [" + unescapedValue + "] (invalid length) for path [" + path + "]"));
               } else {
                  log.error("Invalid parameter value [" + unescapedValue + "] (invalid length) for path [" + path + "]");
               }
               continue;
            }

            try {
               attribute.forceValues(values, false, false);
            } catch (IllegalArgumentException ex) {
               if (errorHandler != null) {
                  errorHandler.handleRejectedAttributeValue(path, values, unescapedValue, ex);
               } else {
                  log.error("Rejected parameter value [" + unescapedValue + "] for path [" + path + "]", ex);
               }
            }
         }
      } finally {
         // try/finally block to ensure bulk changes are terminated
         try {
            // Only bulk changes that actually started are finished, and this runs even if a
            // parameter throws, so no parent is left in bulk mode.
            for (Map.Entry<ControlTreeNode, Boolean> entry : this.bulkChangeMap.entrySet()) {
               if (entry.getValue().booleanValue()) {
                  entry.getKey().getEventBroker().finishBulkChange(true);
               }
            }
         } finally {
            // Reset in an inner finally so that the next control change starts with empty state
            // even if finishing a bulk change throws.
            this.lastParent = null;
            this.bulkChangeMap.clear();
         }
      }
   }
}
