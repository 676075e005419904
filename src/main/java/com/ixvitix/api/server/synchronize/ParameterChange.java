package com.ixvitix.api.server.synchronize;

/**
 * A received new value of one parameter, as the server sent it (not yet unescaped).
 */
class ParameterChange
{
   private final String parameterName;
   private final String value;

   ParameterChange(String parameterName, String value) {
      this.parameterName = parameterName;
      this.value = value;
   }

   public String getParameterName() {
      return parameterName;
   }

   public String getValue() {
      return value;
   }
}
