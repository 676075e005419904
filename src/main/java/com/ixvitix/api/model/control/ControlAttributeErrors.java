/*
 * Interface that collects validation messages, either for the whole attribute or for a single
 * value index; ControlAttributeConstraint.validate takes one as its error collector.
 */
package com.ixvitix.api.model.control;

import java.util.List;

/**
 * Aggregate validation error information
 */
public interface ControlAttributeErrors {

    public boolean hasErrors();

    public boolean hasErrors(int index);

    public List<String> getErrors();

    public List<String> getErrors(int index);

    public String getTopError();


    public void addError(String error);

    public void addError(int index, String error);
}
