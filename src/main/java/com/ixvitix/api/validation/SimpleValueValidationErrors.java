/*
 * Collects validation errors in insertion order, creating the backing list only when the first
 * error arrives or getErrors is called, so a collector without errors allocates nothing.
 */
package com.ixvitix.api.validation;

import java.util.ArrayList;
import java.util.List;

public class SimpleValueValidationErrors implements ValueValidationErrors
{
    private List<ValueValidationError> errors;

    public SimpleValueValidationErrors()
    {
    }
    
    @Override
    public boolean hasErrors()
    {
        return errors != null && !errors.isEmpty();
    }

    @Override
    public int getErrorCount()
    {
        if (errors == null)
        {
            return 0;
        }
        else
        {
            return errors.size();
        }
    }

    @Override
    public ValueValidationError getErrorAt(int index)
    {
        if (errors == null)
        {
            // With no list yet, every index is out of range, so this throws the same exception
            // type the list itself would.
            throw new IndexOutOfBoundsException("Index " + index + " is out of bounds (no errors)");
        }
        else
        {
            return errors.get(index);
        }
    }

    @Override
    public ValueValidationError getTopError()
    {
        if (!hasErrors())
        {
            return null;
        }
        else
        {
            // The top error is the earliest one added; null above means there are no errors at
            // all.
            return errors.get(0);
        }
    }

    @Override
    public void addError(ValueValidationError error)
    {
        if (errors == null)
        {
            errors = new ArrayList<>();
        }
        
        errors.add(error);
    }

    @Override
    public List<ValueValidationError> getErrors()
    {
        if (errors == null)
        {
            // Returns the live list, not a copy: errors added through it are seen by hasErrors and
            // getErrorCount.
            errors = new ArrayList<>();
        }
        return errors;
    }
}
