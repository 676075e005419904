/*
 * Holds a read-only snapshot of a cue control attribute: the base attribute data kept by
 * BaseControlAttributeData, plus a timing and a transition type id. Snapshots are created from a
 * live CueControlAttribute through createDataOf, or from an existing snapshot through the
 * createDataSimilarTo overloads. Each of those overloads builds a new snapshot from the original
 * with one of the value, the timing or the transition type id replaced. Timing is always held as
 * an ImmutableCueControlAttributeTiming, because that is the field's type.
 */
package com.ixvitix.api.cue.immutable;

import com.ixvitix.api.cue.control.CueControlAttribute;
import com.ixvitix.api.cue.control.CueControlAttributeTiming;
import com.ixvitix.api.model.control.ControlAttributeConstraint;
import com.ixvitix.api.model.control.ControlTreeNodeType;
import com.ixvitix.api.model.control.immutable.BaseControlAttributeData;
import com.ixvitix.api.model.control.path.ControlPath;

import java.io.Serializable;
import java.util.Map;

public final class CueControlAttributeData<T extends Serializable> extends BaseControlAttributeData<T> {
    private static final long serialVersionUID = 1L;
    
    /**
     * Snapshots derived by a new value or a new transition type id reuse this same instance
     * instead of copying it again.
     */
    private final ImmutableCueControlAttributeTiming timing;
    /**
     * Boxed, so it may be null; it is stored as given by the source attribute or argument, with no
     * range check.
     */
    private final Integer transitionTypeId;
    
    
    // Creation -----------------------------------------------------------------
    
    public CueControlAttributeData(CueControlAttribute<T> original) {
        super(original);
        // copyOf calls copy() on the source timing unless it is already immutable, so getTiming()
        // must not return null here or construction fails with a NullPointerException.
        this.timing = ImmutableCueControlAttributeTiming.copyOf(original.getTiming());
        this.transitionTypeId = original.getTransitionTypeId();
    }
    
    public CueControlAttributeData(ControlTreeNodeType type, String name,
            ControlPath controlPath, String description, Map<String, Serializable> metadata,
            ControlAttributeConstraint<T> constraint, T[] currentValue,
                                    ImmutableCueControlAttributeTiming timing, Integer transitionTypeId) {
        
        super(type, name, controlPath, description, metadata, constraint, currentValue);
        // Stored as passed, with no copy, so a null timing stays null here, unlike in the copying
        // constructors.
        this.timing = timing;
        this.transitionTypeId = transitionTypeId;
    }
    
    
    private CueControlAttributeData(CueControlAttributeData<T> original, T[] newValue) {
        super(original, newValue);
        this.timing = original.timing;
        this.transitionTypeId = original.transitionTypeId;
    }
    
    private CueControlAttributeData(CueControlAttributeData<T> original, CueControlAttributeTiming timing) {
        super(original);
        this.timing = ImmutableCueControlAttributeTiming.copyOf(timing);
        this.transitionTypeId = original.transitionTypeId;
    }
    
    private CueControlAttributeData(CueControlAttributeData<T> original, Integer transitionTypeId) {
        super(original);
        this.timing = original.timing;
        this.transitionTypeId = transitionTypeId;
    }
    
    public static <X extends Serializable> CueControlAttributeData<X> createDataOf(CueControlAttribute<X> original) {
        return new CueControlAttributeData<>(original);
    }
    
    /**
     * A bare null second argument matches all three createDataSimilarTo overloads and does not
     * compile, so cast it to the intended type.
     */
    public static <X extends Serializable> CueControlAttributeData<X> createDataSimilarTo(CueControlAttributeData<X> original, X[] newValue) {
        return new CueControlAttributeData<>(original, newValue);
    }
    
    public static <X extends Serializable> CueControlAttributeData<X> createDataSimilarTo(CueControlAttributeData<X> original, CueControlAttributeTiming timing) {
        return new CueControlAttributeData<>(original, timing);
    }
    
    public static <X extends Serializable> CueControlAttributeData<X> createDataSimilarTo(CueControlAttributeData<X> original, Integer transitionTypeId) {
        return new CueControlAttributeData<>(original, transitionTypeId);
    }
    
    
    // Public Methods -----------------------------------------------------------
    
    public ImmutableCueControlAttributeTiming getTiming() {
        return this.timing;
    }
    
    public Integer getTransitionTypeId() {
        return this.transitionTypeId;
    }

    
}
