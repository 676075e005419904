package com.ixvitix.api.server.synchronize;

import com.ixvitix.api.model.control.Control;
import com.ixvitix.api.model.control.event.AttributeValueEvent;
import com.ixvitix.api.model.control.event.AttributeValueListener;

/**
 * <p>A simple replicator that copies attribute changes from a source
 * to a target tree.
 * </p>
 *
 */
public class ChangeReplicator
{
   private final Control source, target;
   private final ChangeExclusion exclusion;
   private final AttributeValueListener listener;

   /**
    * A null exclusion means every change is copied.
    */
   public ChangeReplicator(Control source, Control target, ChangeExclusion exclusion) {
      this.source = source;
      this.target = target;
      this.exclusion = exclusion;

      this.listener = new AttributeValueListener()
      {
         @Override
         public void valueChanged(AttributeValueEvent ev) {
            if (exclusion == null || !exclusion.isExcluded()) {
               // Skip first path element (which is the root itself)
               target.copyFrom(source, ev.getPath().getSubpath(1));
            }
         }
      };
   }

   /**
    * stop removes the same listener instance, so start and stop must use the same source.
    */
   public void start() {
      this.source.getEventBroker().addAttributeValueListener(this.listener);
   }

   public void stop() {
      this.source.getEventBroker().removeAttributeValueListener(this.listener);
   }
}
