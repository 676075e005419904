/*
 * Holds the editable settings of one cue stack entry: a name, a cue id, a trigger type, a trigger
 * time and interval kept as nanosecond longs, and an event type, event source and event
 * parameters. Times can be read and written in raw nanoseconds or in seconds. The seconds setters
 * round to whole nanoseconds and then call the nanosecond setters, so the negative-value check for
 * each time lives in one place. Copies go through the copy constructor, which reads every value
 * through the interface getters. Equality and hashing cover all eight fields, while toString shows
 * only five of them.
 */
package com.ixvitix.api.cue.impl;

import com.ixvitix.api.cue.CueStackEntryData;
import com.ixvitix.api.cue.CueTriggerEventParameters;
import com.ixvitix.api.cue.CueTriggerEventParametersParser;
import com.ixvitix.api.cue.CueTriggerEventType;
import com.ixvitix.api.cue.CueTriggerType;

import java.util.concurrent.TimeUnit;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.apache.commons.lang3.builder.HashCodeBuilder;

/**
 * CueStackEntryData implementation.
 *
 */
public class CueStackEntryDataImpl implements CueStackEntryData {
    
    private static final long serialVersionUID = 1L;
    
    /**
     * Nanoseconds in one second (1,000,000,000) as a double, so dividing a long nanosecond count
     * by it gives fractional seconds instead of integer division.
     */
    private static final double SECOND_EQUIVALENT = (double)TimeUnit.SECONDS.toNanos(1);
    /**
     * One nanosecond expressed in seconds (1e-9); this is the smallest positive value the seconds
     * setters accept.
     */
    private static final double INVERSE_SECOND_EQUIVALENT = 1d / SECOND_EQUIVALENT;
    
    /**
     * Default trigger interval.
     */
    public static final long DEFAULT_TRIGGER_INTERVAL = 0L;
    
    /**
     * Name.
     */
    private String name;
    
    /**
     * Cue id.
     */
    private Integer cueId;
    
    /**
     * Trigger type.
     */
    private CueTriggerType triggerType;
    
    /**
     * Trigger time in nanoseconds.
     */
    private long triggerTime;
    
    /**
     * Trigger interval in nanoseconds.
     */
    private long triggerInterval;
    
    /**
     * Trigger event type.
     */
    private CueTriggerEventType triggerEventType;
    
    /**
     * Trigger event source.
     */
    private String triggerEventSource;
    
    /**
     * Trigger event parameters.
     */
    private CueTriggerEventParameters triggerEventParameters;
    
    /**
     * Constructor.
     */
    public CueStackEntryDataImpl() {
        
        // defaults
        this.name = "";
        // Defaults to -1 rather than null, so calling getCueId on a fresh instance returns a value
        // that unboxes without error.
        this.cueId = -1;
        this.triggerType = CueTriggerType.MANUAL;
        this.triggerTime = 0L;
        this.triggerInterval = DEFAULT_TRIGGER_INTERVAL;
        this.triggerEventType = CueTriggerEventType.NONE;
        this.triggerEventSource = null;
        // The event parameters are built by the parser for the NONE type from a null input rather
        // than set to null directly; what that yields depends on the parser.
        this.triggerEventParameters =
                CueTriggerEventParametersParser.parse(this.triggerEventType, null);
    }
    
    /**
     * Constructor.
     * 
     * @param name
     * @param cueId
     * @param triggerType
     * @param triggerTime
     * @param triggerPeriod
     * @param triggerEventType
     * @param triggerEventSource
     * @param triggerEventParameters
     */
    public CueStackEntryDataImpl(final String name, final Integer cueId,
            final CueTriggerType triggerType, final long triggerTime, final long triggerPeriod,
            final CueTriggerEventType triggerEventType, final String triggerEventSource,
            final CueTriggerEventParameters triggerEventParameters) {
        
        // copy
        this.name = name;
        // Unlike the setters, this constructor does no range checks: a negative time or interval,
        // or a null name or trigger type, is stored as given.
        this.cueId = cueId;
        this.triggerType = triggerType;
        this.triggerTime = triggerTime;
        // The triggerPeriod argument fills the interval field.
        this.triggerInterval = triggerPeriod;
        // A null event type becomes NONE, and setTriggerEventType refuses null, so the field stays
        // non-null whichever constructor or setter sets it.
        this.triggerEventType = triggerEventType == null ? CueTriggerEventType.NONE :
                triggerEventType;
        this.triggerEventSource = triggerEventSource;
        this.triggerEventParameters = triggerEventParameters;
    }
    
    /**
     * Copy constructor.
     * 
     * @param other
     */
    public CueStackEntryDataImpl(final CueStackEntryData other) {
        // Reads each value through the CueStackEntryData getters, so any implementation can be
        // copied, and goes through the unchecked constructor; a source whose event type is null
        // gives a copy with NONE.
        this(other.getName(), other.getCueId(), other.getTriggerType(), other.getTriggerTime(),
                other.getTriggerInterval(), other.getTriggerEventType(),
                other.getTriggerEventSource(), other.getCueTriggerEventParameters());
    }
    
    @Override
    public Integer getCueId() {
        return cueId;
    }
    
    @Override
    public void setCueId(final Integer cueId) {
        this.cueId = cueId;
    }
    
    @Override
    public String getName() {
        return name;
    }
    
    @Override
    public void setName(final String name) {
        this.name = name;
    }
    
    @Override
    public CueTriggerType getTriggerType() {
        return triggerType;
    }
    
    @Override
    public void setTriggerType(final CueTriggerType triggerType) {
        this.triggerType = triggerType;
    }
    
    /**
     * @return get trigger time in nanoseconds
     */
    @Override
    public long getTriggerTime() {
        return triggerTime;
    }
    
    /**
     * @param triggerTime set trigger time nanoseconds;
     */
    @Override
    public void setTriggerTime(final long triggerTime) {
        // Zero is allowed; only a negative value is refused, and the field then keeps its old
        // value.
        if (triggerTime < 0L) {
            throw new IllegalArgumentException("Negative trigger time not allowed");
        }
        this.triggerTime = triggerTime;
    }
    
    @Override
    public double getTriggerTimeSeconds() {
        // Example: 1,500,000,000 ns divided by 1e9 gives 1.5 seconds.
        return this.getTriggerTime() / SECOND_EQUIVALENT;
    }
    
    @Override
    public void setTriggerTimeSeconds(final double seconds) {
        if (seconds < 0d) {
            throw new IllegalArgumentException("Negative trigger time not allowed");
        }
        // Zero passes both checks and stores 0 ns; a value such as 5e-10 is positive but below one
        // nanosecond, so it is refused instead of rounding to zero.
        if (seconds > 0d && seconds < INVERSE_SECOND_EQUIVALENT) {
            throw new IllegalArgumentException("Trigger time precission is 1 ns (0.000000001 seconds)");
        }
        // Rounds to the nearest nanosecond, so 1.25 s becomes 1,250,000,000 ns, then reuses
        // setTriggerTime for its check; Math.round saturates at Long.MAX_VALUE for seconds above
        // about 9.2e9.
        this.setTriggerTime(Math.round(seconds * SECOND_EQUIVALENT));
    }
    
    @Override
    public long getTriggerInterval() {
        return triggerInterval;
    }
    
    @Override
    public void setTriggerInterval(final long time) {
        // Zero equals DEFAULT_TRIGGER_INTERVAL and is accepted.
        if (time < 0L) {
            throw new IllegalArgumentException("Negative trigger period not allowed");
        }
        this.triggerInterval = time;
    }
    
    @Override
    public double getTriggerIntervalSeconds() {
        return this.getTriggerInterval() / SECOND_EQUIVALENT;
    }
    
    @Override
    public void setTriggerIntervalSeconds(final double seconds) {
        if (seconds < 0d) {
            throw new IllegalArgumentException("Negative trigger period not allowed");
        }
        if (seconds > 0d && seconds < INVERSE_SECOND_EQUIVALENT) {
            throw new IllegalArgumentException("Trigger period precission is 1 ns (0.000000001 seconds)");
        }
        // Same rounding as setTriggerTimeSeconds; for example, 0.0000000015 s rounds to 2 ns.
        this.setTriggerInterval(Math.round(seconds * SECOND_EQUIVALENT));
    }
    
    @Override
    public CueTriggerEventType getTriggerEventType() {
        return triggerEventType;
    }
    
    @Override
    public void setTriggerEventType(final CueTriggerEventType type) {
        if (type == null) {
            throw new IllegalArgumentException("Cannot be null");
        }
        this.triggerEventType = type;
    }
    
    @Override
    public String getTriggerEventSource() {
        return triggerEventSource;
    }
    
    @Override
    public void setTriggerEventSource(final String source) {
        this.triggerEventSource = source;
    }
    
    @Override
    public CueTriggerEventParameters getCueTriggerEventParameters() {
        return triggerEventParameters;
    }
    
    @Override
    public void setTriggerEventParameters(final CueTriggerEventParameters params) {
        this.triggerEventParameters = params;
    }
    
    @Override
    public CueStackEntryData copy() {
        return new CueStackEntryDataImpl(this);
    }
    
    @Override
    public boolean equals(final Object obj) {
        // Accepts any CueStackEntryData, not only this class, and compares through the other
        // object's getters, so an object of another implementation holding the same values counts
        // as equal.
        if (obj == this) {
            return true;
        }
        if (!(obj instanceof CueStackEntryData)) {
            return false;
        }
        
        // other
        CueStackEntryData other = (CueStackEntryData) obj;
        
        // return equals
        return new EqualsBuilder()
                .append(this.name, other.getName())
                .append(this.triggerType, other.getTriggerType())
                .append(this.triggerTime, other.getTriggerTime())
                .append(this.triggerInterval, other.getTriggerInterval())
                .append(this.cueId, other.getCueId())
                .append(this.triggerEventType, other.getTriggerEventType())
                .append(this.triggerEventSource, other.getTriggerEventSource())
                .append(this.triggerEventParameters,
                        other.getCueTriggerEventParameters())
                .isEquals();
    }
    
    @Override
    public int hashCode() {
        // Hashes the same eight fields that equals compares, so two equal instances of this class
        // give equal hashes; 11 is the builder's starting value and 29 its multiplier.
        return new HashCodeBuilder(11, 29)
                .append(this.name)
                .append(this.triggerType)
                .append(this.triggerTime)
                .append(this.triggerInterval)
                .append(this.cueId)
                .append(this.triggerEventType)
                .append(this.triggerEventSource)
                .append(this.triggerEventParameters)
                .toHashCode();
    }
    
    @Override
    public String toString() {
        // Leaves out the event type, event source and event parameters.
        return "CSEData{" +
                "[" + this.name + "]"
                + ", C:" + this.cueId
                + ", TTYPE:" + this.triggerType
                + ", TTIME:" + this.triggerTime
                + ", TINTERVAL:" + this.triggerInterval
                + '}';
    }
}
