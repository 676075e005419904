/*
 * Holds the latest pending value for each parameter name of one control, in order of first
 * arrival; storing a name again replaces its value but keeps its position.
 */
package com.ixvitix.api.server.synchronize;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

class ControlChange
{
   private final String controlName;
   private final Map<String, ParameterChange> parameterChanges
         = new LinkedHashMap<String, ParameterChange>(4, 0.75f, false);

   ControlChange(String controlName) {
      this.controlName = controlName;
   }

   public String getControlName() {
      return controlName;
   }

   public void putParameterChange(ParameterChange change) {
      this.parameterChanges.put(change.getParameterName(), change);
   }

   /**
    * Returns the map's live values view rather than a copy.
    */
   public Collection<ParameterChange> accessParameterChanges() {
      return this.parameterChanges.values();
   }

   public void clear() {
      this.parameterChanges.clear();
   }
}
