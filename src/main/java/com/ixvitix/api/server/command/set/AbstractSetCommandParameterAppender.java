package com.ixvitix.api.server.command.set;

/**
 * Base class for set command parameter appenders
 */
public abstract class AbstractSetCommandParameterAppender implements SetCommandParameterAppender {
    /**
     * Slack added to every parameter estimate. It also covers extra characters such as the quotes
     * that some subclasses put around the value.
     */
    private final static int OVERHEAD_BUFFER_SIZE = 16;

    private final String parameterName;
    private final int expectedLength;

    public AbstractSetCommandParameterAppender(
        String parameterName,
        int expectedValueLength
    ) {
        this.parameterName = parameterName;
        // The estimate is the name, the '=' separator, the value estimate and the overhead. For
        // example, name "x" with a double value gives 1 + 1 + 32 + 16 = 50.
        this.expectedLength = parameterName.length() + 1 + expectedValueLength + OVERHEAD_BUFFER_SIZE;
    }

    public String getParameterName() {
        return parameterName;
    }

    /**
     * Final, so every parameter is written as name=value and subclasses only shape the value part.
     */
    @Override
    public final void append(StringBuilder target, Object value) {
        target.append(parameterName);
        target.append("=");

        appendValue(target, value);
    }

    @Override
    public int getExpectedLength() {
        return expectedLength;
    }

    /**
     * Perform the appending of the parameter value<br/>
     * <b>Note</b>: Implementing subclass responsibility is to also check for null value and throw
     *              {@link IllegalArgumentException} if parameter cannot be null. There are parameters
     *              that are able to accept null
     */
    protected abstract void appendValue(StringBuilder target, Object value);
}
