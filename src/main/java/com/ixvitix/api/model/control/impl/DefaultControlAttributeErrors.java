package com.ixvitix.api.model.control.impl;

import com.ixvitix.api.model.control.ControlAttributeErrors;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

/**
 * Default implementation of {@link ControlAttributeErrors}.
 *
 */
public class DefaultControlAttributeErrors implements ControlAttributeErrors {

    /**
     * Holds errors for specific values. Each key is a value index; each list
     * contains the messages for that value.
     * Only values containing messages are present.
     *
     * Will be <code>null</code> if there are no errors.
     */
    private Map<Integer, List<String>> valueErrors;
    /**
     * Holds all errors that do not pertain to specific values - such as errors from
     * more global cross-value-constraints.
     *
     * Will be <code>null</code> if there are no errors.
     */
    private List<String> globalErrors;

    /**
     * Holds the first value position with errors.
     * Will be <code>Integer.MAX_VALUE</code> if there are no specific
     * values with errors.
     */
    private int firstValueWithError = Integer.MAX_VALUE;

    @Override
    public boolean hasErrors() {
        // Both containers are created only on the first add and never emptied, so non-null means
        // at least one error.
        return globalErrors != null || valueErrors != null;
    }

    @Override
    public boolean hasErrors(int index) {
        return valueErrors != null && valueErrors.containsKey(index);
    }

    @Override
    public List<String> getErrors() {
        if (globalErrors == null && valueErrors == null) {
            // A shared immutable empty list is returned rather than a new one.
            return Collections.emptyList();
        }
        LinkedList<String> all = new LinkedList<String>();
        // If we have global errors, add them first
        if (globalErrors != null) {
            all.addAll(globalErrors);
        }
        // Then report value errors in ascending order
        if (valueErrors != null) {
            // HashMap keys are unordered, so indices are sorted here. For example, errors at 3 and
            // 1 give all "Value 1: " lines before the "Value 3: " lines.
            ArrayList<Integer> valueList = new ArrayList<Integer>(valueErrors.keySet());
            Collections.sort(valueList);
            for (Integer value : valueList) {
                String header = "Value " + value + ": ";
                for (String error : valueErrors.get(value)) {
                    all.add(header + error);
                }
            }
        }
        return all;
    }

    @Override
    public List<String> getErrors(int index) {
        if (valueErrors == null) {
            return Collections.emptyList();
        }
        List<String> errors = valueErrors.get(index);
        if (errors == null) {
            return Collections.emptyList();
        }
        // This returns a copy, so callers cannot alter the stored messages.
        return new ArrayList<String>(errors);
    }

    @Override
    public String getTopError() {
        if (globalErrors != null) {
            // Global errors take precedence, and the earliest added one is returned.
            return globalErrors.iterator().next();
        }
        if (valueErrors != null) {
            // firstValueWithError is always set in the same call that creates valueErrors, so it
            // names a present key here.
            String header = "Value " + firstValueWithError + ": ";
            return header + valueErrors.get(firstValueWithError).iterator().next();
        }
        return null;
    }

    @Override
    public void addError(String error) {
        if (globalErrors == null) {
            globalErrors = new LinkedList<String>();
        }
        globalErrors.add(error);
    }

    @Override
    public void addError(int index, String error) {
        if (valueErrors == null) {
            valueErrors = new HashMap<Integer, List<String>>();
        }
        List<String> list = valueErrors.get(index);
        if (list == null) {
            list = new LinkedList<String>();
            valueErrors.put(index, list);
        }
        list.add(error);

        // This tracks the lowest index seen, not the first one added. Negative indices are
        // accepted too.
        if (index < firstValueWithError) {
            firstValueWithError = index;
        }
    }

}
