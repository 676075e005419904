/*
 * Builds the text of one set command. The constructor checks the object and control names, copies
 * the parameter names and classes, picks one value appender per parameter by its class, and sums a
 * length estimate. append then writes the fixed header and each name=value pair, separated by
 * commas, in the order the names were given. Fields are final and the getters return copies, so
 * one instance can format many value sets.
 */
package com.ixvitix.api.server.command.set;

import com.ixvitix.api.server.command.ServerCommand;

import java.util.Arrays;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Representation of a set command
 */
public class BaseServerSetCommand implements ServerCommand {
    private static final Logger log = LoggerFactory.getLogger(BaseServerSetCommand.class);

    private final String object;
    private final String control;
    private final String[] parameters;
    private final Class[] parameterClasses;
    private final String header;

    private final SetCommandParameterAppender[] parameterAppenders;
    private final int expectedLength;

    protected BaseServerSetCommand(
        String object,
        String control,
        String[] parameters,
        Class[] parameterClasses
    ) {
        if (object == null || object.isEmpty()) throw new IllegalArgumentException("Object null or empty");
        if (control == null || control.isEmpty()) throw new IllegalArgumentException("Control null or empty");

        this.object = object;
        this.control = control;
        // A null names or classes array becomes empty, giving a command made of the header alone.
        this.parameters = parameters != null
            ? Arrays.copyOf(parameters, parameters.length)
            : new String[0];
        this.parameterClasses = parameterClasses != null
            ? Arrays.copyOf(parameterClasses, parameterClasses.length)
            : new Class[0];

        // Names and classes are paired by index, so both arrays must line up one to one.
        if (this.parameters.length != this.parameterClasses.length) {
            throw new IllegalArgumentException("Parameter names and classes must have same length");
        }

        // The header keeps its trailing space, e.g. object a and control b give "set a b " (8
        // chars).
        this.header = "set " + object + " " + control + " ";
        int calculatedLength = this.header.length();

        this.parameterAppenders = new SetCommandParameterAppender[this.parameters.length];
        for (int i = 0; i < this.parameters.length; ++i) {
            // Any class not matched below, such as Long or Float, falls back to toString
            // serialization, with a warning logged once here rather than on each append.
            if (this.parameterClasses[i] == Double.class) {
                this.parameterAppenders[i] =
                        new SetCommandDoubleParameterAppender(this.parameters[i]);
            }
            else if (Integer.class.isAssignableFrom(this.parameterClasses[i])) {
                this.parameterAppenders[i] =
                        new SetCommandIntegerParameterAppender(this.parameters[i]);
            }
            else if (this.parameterClasses[i] == Boolean.class) {
                this.parameterAppenders[i] =
                        new SetCommandBooleanParameterAppender(this.parameters[i]);
            }
            else if (this.parameterClasses[i] == String.class) {
                this.parameterAppenders[i] =
                        new SetCommandStringParameterAppender(this.parameters[i]);
            }
            else {
                log.warn("Parameter class [" + this.parameterClasses[i].getName()
                    + "] will be serialized using .toString()");
                this.parameterAppenders[i] =
                        new SetCommandToStringParameterAppender(this.parameters[i]);
            }

            // Each appender's estimate plus one for a comma; e.g. header 8 plus Boolean parameter
            // x (1 + 1 + 5 + 16 = 23) plus 1 gives 32.
            calculatedLength += this.parameterAppenders[i].getExpectedLength() + 1;
        }

        this.expectedLength = calculatedLength;
    }

    @Override
    public int getExpectedLength() {
        return expectedLength;
    }

    public String getObject() {
        return object;
    }

    public String getControl() {
        return control;
    }

    public String[] getParameters() {
        return Arrays.copyOf(parameters, parameters.length);
    }

    public Class[] getParameterClasses() {
        return Arrays.copyOf(parameterClasses, parameterClasses.length);
    }

    public String getHeader() {
        return header;
    }

    /**
     * Append the command and the specified parameters
     */
    @Override
    public void append(StringBuilder builder, Object... parameterValues) {
        // A null or wrong-sized value array throws before anything is written, but an appender's
        // type or null error comes after the header and earlier pairs are already in the builder.
        if (parameterValues == null || parameterValues.length != parameters.length) {
            throw new IllegalArgumentException("Command expects " + parameters.length + " parameters");
        }

        builder.append(header);

        for (int i = 0; i < parameterAppenders.length; ++i) {
            // Comma before every pair but the first, e.g. set a b x=true,y="3".
            if (i > 0) {
                builder.append(",");
            }

            parameterAppenders[i].append(builder, parameterValues[i]);
        }
    }
}
