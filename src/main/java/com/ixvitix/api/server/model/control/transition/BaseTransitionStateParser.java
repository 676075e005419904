/*
 * Registers key-value captures shared by the transition state parsers: each capture writes one
 * parsed field into a TransitionStateDataBuilder passed as the parse context. Subclasses call
 * initialize (and may add their own captures) before any parsing; the constructor does not do it.
 * Time values arrive in seconds and are stored as nanoseconds through toNanos.
 */
package com.ixvitix.api.server.model.control.transition;

import com.ixvitix.api.model.control.transition.TransitionState;
import com.ixvitix.api.server.message.parser.AbstractDoubleValueCapture;
import com.ixvitix.api.server.message.parser.AbstractDoubleValueSetCapture;
import com.ixvitix.api.server.message.parser.KeyValueContentParser;
import com.ixvitix.api.server.message.parser.ValueCapture;
import com.ixvitix.api.server.message.parser.ValueCaptureException;

import java.util.concurrent.TimeUnit;

public class BaseTransitionStateParser
{
    /**
     * Captures are looked up by key, so a subclass registering an existing key replaces that
     * capture, depending on putCapture's behaviour.
     */
    protected final KeyValueContentParser keyValueParser = new KeyValueContentParser();

    protected BaseTransitionStateParser()
    {
        // Allow subclass instantiation.
    }
    
    protected void initialize()
    {
        // The context must be a TransitionStateDataBuilder or a subclass, otherwise every cast in
        // these captures fails.
        keyValueParser.putCapture("source", new ValueCapture() {
            @Override
            public void capture(String key, String value, Object context)
                    throws ValueCaptureException {
                ((TransitionStateDataBuilder)context).setSource(value);
            }});
        

        keyValueParser.putCapture("state", new ValueCapture() {
            @Override
            public void capture(String key, String value, Object context)
                    throws ValueCaptureException {
                TransitionState state;
                try {
                    state = TransitionState.bySerializedName(value);
                }
                catch(IllegalArgumentException ex) {
                    // Converting the unknown-name error keeps callers to one exception type, which
                    // parseMessage turns into a TransitionStateParserException.
                    throw new ValueCaptureException(ex.getMessage(), ex);
                }
                ((TransitionStateDataBuilder)context).setState(state);
            }});
        
        keyValueParser.putCapture("progress", new AbstractDoubleValueCapture() {
            @Override
            protected void capture(String key, Double value, Object context)
                    throws ValueCaptureException {
                ((TransitionStateDataBuilder)context).setCurrentTime(toNanos(value));
            }});

        // Value is split on "/" into three numbers read in order as wait, fade and hold seconds;
        // e.g. "2/1.5/0" gives 2,000,000,000, 1,500,000,000 and 0 ns.
        keyValueParser.putCapture("timing", new AbstractDoubleValueSetCapture(3, "/") {
            @Override
            protected void capture(String key, Double[] values, Object context)
                    throws ValueCaptureException {
                TransitionStateDataBuilder builder = ((TransitionStateDataBuilder)context);
                builder.setWaitTime(toNanos(values[0]));
                builder.setFadeTime(toNanos(values[1]));
                builder.setHoldTime(toNanos(values[2]));
            }});
    }
    
    protected long toNanos(double seconds)
    {
        // Preserve millisecond precision by doing this in two steps.
        final long millis = Math.round(seconds * TimeUnit.SECONDS.toMillis(1));
        // Example: 1.2345 s becomes 1234.5 ms, rounds to 1235, then 1,235,000,000 ns, so
        // sub-millisecond input is always rounded away.
        final long nanos = millis * TimeUnit.MILLISECONDS.toNanos(1);
        return nanos;
    }
}
