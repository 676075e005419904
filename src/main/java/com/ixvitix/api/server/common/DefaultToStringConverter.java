package com.ixvitix.api.server.common;

/**
 * {@code toString()} based implementation of the {@link ToStringConverter} interface
 */
public final class DefaultToStringConverter implements ToStringConverter<Object> {
    private DefaultToStringConverter() {
    }

    /**
     * Stateless, so one shared instance serves every logger.
     */
    private final static DefaultToStringConverter instance = new DefaultToStringConverter();

    /**
     * Returns the instance of this class
     */
    public static DefaultToStringConverter getInstance() {
        return instance;
    }

    @Override
    public String convert(Object argument) {
        // Null becomes the text "null", so logging a null item does not throw here.
        return argument != null ? argument.toString() : "null";
    }
}
