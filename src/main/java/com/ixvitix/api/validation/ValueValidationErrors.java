/*
 * Contract for a collector that parsers fill with ValueValidationError entries and callers inspect
 * by count, index or list.
 */
package com.ixvitix.api.validation;

import java.util.List;

public interface ValueValidationErrors
{
    public boolean hasErrors();
    
    public int getErrorCount();
    
    public ValueValidationError getErrorAt(int index);
    
    public ValueValidationError getTopError();
    
    public void addError(ValueValidationError error);
    
    public List<ValueValidationError> getErrors();
}
