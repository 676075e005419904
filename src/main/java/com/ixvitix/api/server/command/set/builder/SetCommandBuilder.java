package com.ixvitix.api.server.command.set.builder;

import com.ixvitix.api.model.control.ControlAttribute;
import com.ixvitix.api.server.model.control.AttributeValueEscapeHandlerLookup;
import com.ixvitix.api.server.model.control.DefaultAttributeValueEscapeHandlerLookup;
import com.ixvitix.api.server.model.control.ValueEscapeHandler;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;

/**
 * Set command builder
 * This class is not thread-safe
 */
public class SetCommandBuilder {
    /**
     * Used only by the no-argument constructor.
     */
    public static final int INITIAL_BUFFER_SIZE = 8 * 1024;

    private final static AttributeValueEscapeHandlerLookup escapeHandlerLookup =
            DefaultAttributeValueEscapeHandlerLookup.getInstance();

    private final List<String> commandList;
    private final StringBuilder builder;

    /** The current object */
    private String objectName;
    /** The current control */
    private String controlName;
    /** The number of parameters written to the buffer for the current command */
    private int parameterCount;

    /**
     * Create an instance with an empty string builder
     */
    public SetCommandBuilder() {
        this.commandList = new LinkedList<String>();
        this.builder = new StringBuilder(INITIAL_BUFFER_SIZE);
    }

    /**
     * Create an instance wrapping an existing string builder
     */
    public SetCommandBuilder(StringBuilder builder) {
        this.commandList = new LinkedList<String>();
        // The wrapped builder is shared: push() and reset() delete its whole content, including
        // text written before wrapping.
        this.builder = builder;
    }

    /**
     * Return the parameter count of the current (unfinished) command
     */
    public int getParameterCount() {
        return parameterCount;
    }

    /**
     * Return the command count (already finished commands) in this builder
     */
    public int getCommandCount() {
        return commandList.size();
    }

    /**
     * Specify the control of the buffer
     *
     * @param objectName Object name
     * @param controlName Control name
     *
     * @return Self or throw exception if the object or control name is null
     */
    public SetCommandBuilder forControl(String objectName, String controlName) {
        if (objectName == null) {
            throw new IllegalArgumentException("Null object");
        }

        if (controlName == null) {
            throw new IllegalArgumentException("Null control");
        }

        // A change made while parameters are pending does not start a new command. Later
        // parameters keep joining the current line until terminate().
        this.objectName = objectName;
        this.controlName = controlName;

        return this;
    }

    /**
     * Terminate an ongoing parameter set string<br/>
     * Appends nothing if no set command has been initiated
     *
     * @return Self
     */
    public SetCommandBuilder terminate() {
        if (parameterCount > 0) {
            // The newline ends a command line. Terminated commands stay in the buffer, so several
            // can collect before a push.
            builder.append('\n');
        }

        objectName = null;
        controlName = null;
        parameterCount = 0;

        return this;
    }

    /**
     * If there is an incomplete command in the builder, this method adds it to the internal list<br/>
     * Will terminate an unfinished current command first
     *
     * @return Self
     */
    public SetCommandBuilder push() {
        // Terminating first means pushed text always ends with a newline when parameters were
        // pending.
        terminate();

        // The whole buffer becomes one list entry, which may hold several newline-separated
        // commands. An empty buffer adds nothing.
        final String command = builder.toString();
        if (!command.isEmpty()) {
            commandList.add(command);
            builder.delete(0, builder.length());
        }

        return this;
    }

    /**
     * Append the specified object and control names to the current command (if this is the first parameter),
     * otherwise append a comma, then append the parameter
     */
    public SetCommandBuilder appendParameter(
            String name,
            String value
    ) {
        beforeParameter(name);

        // The value is written verbatim with no escaping. A null value appears as the text "null".
        builder.append(value);

        afterParameter();

        return this;
    }

    /**
     * Write control name and object name or the comma unless this is the first parameter
     */
    private void beforeParameter(String parameterName) {
        // The header is written lazily with the first parameter, so a control with no parameters
        // produces no output.
        if (parameterCount > 0) {
            builder.append(",");
        } else {
            // Checked only here, so forControl() may be called any time before the first
            // parameter.
            if (objectName == null || controlName == null) {
                throw new IllegalStateException("Missing object or control");
            }

            builder.append("set ").append(objectName).append(' ').append(controlName).append(' ');
        }

        builder.append(parameterName);
        builder.append('=');
    }

    /**
     * Increment the parameter count
     */
    private void afterParameter(
    ) {
        ++parameterCount;
    }

    public SetCommandBuilder appendAttribute(ControlAttribute<?> attribute) {
        return appendAttributeAs(attribute, attribute.getName());
    }

    public SetCommandBuilder appendAttributeAs(ControlAttribute<?> attribute, String name) {
        // The raw type lets the converter take the attribute's values without matching generic
        // parameters.
        @SuppressWarnings("unchecked")
        ControlAttribute rawAttribute = (ControlAttribute) attribute;

        String value = rawAttribute.getConverter().convertToString(rawAttribute.getValues());

        // Escaping by the attribute's constraint happens here because appendParameter() writes
        // values as given.
        final ValueEscapeHandler escapeHandler =
                escapeHandlerLookup.findEscapeHandler(attribute.getConstraint());
        value = escapeHandler.escape(value);

        return appendParameter(name, value);
    }

    /**
     * Return the internal iterator
     */
    public Iterator<String> commandIterator(
    ) {
        // Live iterator over the pushed commands. Pushing while iterating makes it throw
        // ConcurrentModificationException.
        return commandList.iterator();
    }

    /**
     * Reset this builder
     */
    public void reset(
    ) {
        // Discards only unpushed text; commands already pushed remain, unlike clear().
        builder.delete(0, builder.length());
        objectName = null;
        controlName = null;
        parameterCount = 0;
    }

    /**
     * Reset and clear this builder
     */
    public void clear(
    ) {
        commandList.clear();
        reset();
    }

    /**
     * Returns true if this instance has been configured to write to a specific control<br/>
     * Note that {@link #reset()}, {@link #terminate()} and {@link #push()} clear the current object and
     * control, so {@link #forControl(String, String)} has to be called again afterwards
     *
     * @return True if this instance has been configured to write to a specified control
     */
    public boolean hasControl() {
        return controlName != null;
    }
}
