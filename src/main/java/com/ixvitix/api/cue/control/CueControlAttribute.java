/*
 * Attribute of a cue control that carries per-cue playback data on top of the values held by
 * SimpleControlAttribute. That data is a wait and fade timing object, a transition type id and a
 * cue parameter id. createCopy keeps the cue id, name and constraint. copyFrom carries timing and
 * transition type across only when the source is also a cue attribute, so copying between cue
 * trees preserves them.
 */
package com.ixvitix.api.cue.control;

import com.ixvitix.api.cue.impl.CueControlAttributeTimingImpl;
import com.ixvitix.api.model.control.Control;
import com.ixvitix.api.model.control.ControlAttribute;
import com.ixvitix.api.model.control.ControlAttributeConstraint;
import com.ixvitix.api.model.control.impl.SimpleControlAttribute;

import java.io.Serializable;

public class CueControlAttribute<T extends Serializable> extends SimpleControlAttribute<T>
{
    private static final long serialVersionUID = 1L;

    public static final String PROPERTY_TRANSITION_TYPE_ID = "transitionTypeId";

    private final Integer cueId;
    private Integer cueParameterId;
    /**
     * Never replaced; copyTimingFrom changes its contents rather than the reference, so a caller
     * holding the object from getTiming sees later copies.
     */
    private final CueControlAttributeTimingImpl timing = new CueControlAttributeTimingImpl();
    private Integer transitionTypeId;

    protected CueControlAttribute(Integer cueId, String name, ControlAttributeConstraint<T> constraint)
    {
        super(name, constraint);

        this.cueId = cueId;
    }

    public CueControlAttribute(Integer cueId, String name, Control parent, ControlAttributeConstraint<T> constraint)
    {
        super(name, parent, constraint);

        this.cueId = cueId;
    }

    /**
     * Unboxes cueId, so an attribute built with a null cue id throws NullPointerException here.
     */
    public int getCueId()
    {
        return cueId;
    }

    public Integer getCueParameterId()
    {
        return cueParameterId;
    }

    public void setCueParameterId(Integer cueParameterId)
    {
        this.cueParameterId = cueParameterId;
    }

    public Integer getTransitionTypeId()
    {
        return transitionTypeId;
    }

    public void setTransitionTypeId(Integer transitionTypeId)
    {
        this.transitionTypeId = transitionTypeId;
    }

    @Override
    protected SimpleControlAttribute<T> createCopy()
    {
        // Builds the parentless shell of a copy with the same cue id, name and constraint.
        return new CueControlAttribute<T>(cueId, getName(), getConstraint());
    }

    @Override
    public void copyFrom(ControlAttribute<?> other)
    {
        super.copyFrom(other);

        // Cue-specific data comes only from another cue attribute; a plain attribute source
        // transfers just what the base copyFrom handles.
        if(other instanceof CueControlAttribute<?>)
        {
            // The cast is unchecked, but only fields that don't depend on T are read through it.
            @SuppressWarnings("unchecked")
            final CueControlAttribute<? extends T> cueOther = (CueControlAttribute<? extends T>) other;

            copyTimingFrom(cueOther);
            this.transitionTypeId = cueOther.transitionTypeId;
        }
    }

    public CueControlAttributeTiming getTiming()
    {
        return timing;
    }

    public void copyTimingFrom(CueControlAttribute<?> other)
    {
        this.timing.copyFrom(other.timing);
    }
}
