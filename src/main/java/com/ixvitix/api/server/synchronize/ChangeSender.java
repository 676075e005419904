/*
 * Turns attribute value events from a local control tree into set commands on a server connection.
 * start and stop add and remove a listener on the root's event broker, and each event that is not
 * excluded is resolved under root. A single attribute becomes one command group, while a Control
 * sends its own attributes and those of its descendant controls. Names come from the tree, with
 * the control's parent as the object, unless the node carries a REWRITTEN_PATH property whose
 * trailing elements supply the names. Commands go into one shared SetCommandBuilder that is
 * cleared for each event, then are sent line by line.
 */
package com.ixvitix.api.server.synchronize;

import com.ixvitix.api.model.control.Control;
import com.ixvitix.api.model.control.ControlAttribute;
import com.ixvitix.api.model.control.ControlAttributeConstraint;
import com.ixvitix.api.model.control.ControlAttributeFlag;
import com.ixvitix.api.model.control.ControlTreeNode;
import com.ixvitix.api.model.control.ControlTreeNodeProcessor;
import com.ixvitix.api.model.control.ControlUtils;
import com.ixvitix.api.model.control.event.AttributeValueEvent;
import com.ixvitix.api.model.control.event.AttributeValueListener;
import com.ixvitix.api.model.control.path.ControlPath;
import com.ixvitix.api.server.command.set.builder.SetCommandBuilder;
import com.ixvitix.api.server.connection.ServerConnection;

import java.util.Iterator;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * <p>Listener that builds change messages in response to
 * parameter change events.
 * </p>
 */
public class ChangeSender
{
   private static final Logger log = LoggerFactory.getLogger(ChangeSender.class);
   private final ServerConnection connection;
   private final Control root;
   /**
    * Optional; while it reports true, events are ignored, as with the BufferingChangeReceiver
    * exclusion while received values are being applied.
    */
   private final ChangeExclusion exclusion;
   private final AttributeValueListener listener;
   private final SetCommandBuilder setBuilder = new SetCommandBuilder();
   /**
    * When true, attributes flagged TRIGGER are left out of whole-control sends;
    * handleAttributeChange does not consult it.
    */
   private boolean suppressTriggers;

   public ChangeSender(ServerConnection connection, Control root) {
      this(connection, root, null);
   }

   public ChangeSender(ServerConnection connection, Control root, ChangeExclusion exclusion) {
      this.connection = connection;
      this.root = root;
      this.exclusion = exclusion;
      this.listener = (AttributeValueEvent ev) -> valueChanged(ev);
   }

   public void start() {
      this.root.getEventBroker().addAttributeValueListener(this.listener);
   }

   public void stop() {
      this.root.getEventBroker().removeAttributeValueListener(this.listener);
   }

   public boolean isSuppressTriggers() {
      return suppressTriggers;
   }

   public void setSuppressTriggers(boolean suppressTriggers) {
      this.suppressTriggers = suppressTriggers;
   }

   /**
    * An empty path after trimming means the root itself changed, so the whole root is sent; a path
    * that no longer resolves is logged and dropped.
    */
   private void valueChanged(AttributeValueEvent ev) {
      if (exclusion == null || !exclusion.isExcluded()) {
         // Skip first path element (which is the root itself)
         ControlPath path = ev.getPath().getSubpath(1);

         ControlTreeNode node;
         if (path.isEmpty()) {
            log.warn("Sending the whole root to server");
            node = root;
         } else {
            node = root.resolve(path);
            if (node == null) {
               // Nothing to send.
               log.warn("Unsendable change with path [{}] - no such node",
                     path);
               return;
            }
         }

         if (node instanceof ControlAttribute) {
            // Either a single attribute, or a leaf attribute of a Control tree
            ControlAttribute attribute = (ControlAttribute) node;
            handleAttributeChange(attribute);
         } else if (node instanceof Control) {
            // A whole Control instance, sent together with its descendants
            handleControlChange((Control) node);
         } else {
            log.warn("Unsendable change with path [{}], class [{}]", path, node.getClass().getName());
         }
      }
   }

   /**
    * Sends each command built since the last clear, in the order the builder yields them.
    */
   private void send() {
      Iterator<String> commandIterator = setBuilder.commandIterator();
      while (commandIterator.hasNext()) {
         String line = commandIterator.next();
         connection.sendCommand(line);
      }
   }

   /**
    * Without a rewritten path, the attribute's parent is the control and its grandparent the
    * object, and an attribute with no grandparent is not sent. With one, the last three elements
    * supply the names: a path ending in dev/gain/level sends attribute level of control gain on
    * object dev. The read-only and trigger checks of appendControlAttributes are not applied here.
    */
   private void handleAttributeChange(ControlAttribute<?> attribute) {
      setBuilder.clear();
      ControlPath sendPath = (ControlPath) attribute.getProperty("REWRITTEN_PATH");
      if (sendPath == null) {
         ControlTreeNode control = attribute.getParent();
         ControlTreeNode object = control.getParent();
         if (object == null) {
            return;
         }
         setBuilder.forControl(object.getName(), control.getName());
         setBuilder.appendAttribute(attribute);
         setBuilder.push();
      } else {
         int length = sendPath.getLength();
         String attributeName = sendPath.getPathElement(length - 1).getNodeName();
         String controlName = sendPath.getPathElement(length - 2).getNodeName();
         String objectName = sendPath.getPathElement(length - 3).getNodeName();
         setBuilder.forControl(objectName, controlName);
         setBuilder.appendAttributeAs(attribute, attributeName);
         setBuilder.push();
      }
      send();
   }

   /**
    * Starts from an empty builder, adds the control's own attributes, then traverses the
    * descendants and adds the attributes of each Control found; non-Control nodes add nothing
    * themselves.
    */
   private void handleControlChange(Control control) {
      // The whole Control instance is sent, including all
      // descendant controls.
      setBuilder.clear();
      handleControlOwnAttributes(control);
      if (control.hasChildren() || control.hasCollections()) {
         ControlTreeNodeProcessor processor = (node, path) -> {
            if (node instanceof Control) {
               handleControlOwnAttributes((Control) node);
            }
            return true;
         };
         ControlUtils.traverse(control, processor, false);
      }
      send();
   }

   /**
    * Same naming rule as for attributes, one level up: the last two elements of the rewritten path
    * give the control and object names, and a control with no parent is skipped.
    */
   private void handleControlOwnAttributes(Control control) {
      ControlPath sendPath = (ControlPath) control.getProperty("REWRITTEN_PATH");
      if (sendPath == null) {
         ControlTreeNode object = control.getParent();
         if (object == null) {
            return;
         }
         setBuilder.forControl(object.getName(), control.getName());
         this.appendControlAttributes(control);
         setBuilder.push();
      } else {
         int length = sendPath.getLength();
         String controlName = sendPath.getPathElement(length - 1).getNodeName();
         String objectName = sendPath.getPathElement(length - 2).getNodeName();
         setBuilder.forControl(objectName, controlName);
         this.appendControlAttributes(control);
         setBuilder.push();
      }
   }

   private void appendControlAttributes(Control control) {
      Set<String> attributeNames = control.getAttributeNames();
      for (String attributeName : attributeNames) {
         ControlAttribute<?> attribute = control.getAttribute(attributeName);
         ControlAttributeConstraint<?> constraint = attribute.getConstraint();

         // Read-only attributes are always skipped here, and TRIGGER attributes only while
         // suppressTriggers is set.
         if (constraint.isReadOnly()) {
            // Read-only attributes are not sent
            continue;
         } else if (this.suppressTriggers && constraint.getFlags().contains(ControlAttributeFlag.TRIGGER)) {
            continue;
         }

         ControlPath sendPath = (ControlPath) attribute.getProperty("REWRITTEN_PATH");
         if (sendPath == null) {
            setBuilder.appendAttribute(attribute);
         } else {
            // The attribute is sent under its rewritten name
            String sendAttributeName = sendPath.getLastPathElement().getNodeName();
            setBuilder.appendAttributeAs(attribute, sendAttributeName);
         }
      }
   }
}
