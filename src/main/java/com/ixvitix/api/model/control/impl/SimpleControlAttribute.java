/*
 * Holds a fixed-length array of typed values as a leaf node in the control tree, sized and filled
 * with defaults from a constraint at construction. The setters, forceValues and reset share one
 * sequence: compare the new values with the stored ones, then on a change store them, call
 * onValueChanged and fire a change event through the node's event broker. setValues and setValue
 * also validate through the constraint and reject read-only attributes; forceValues validates but
 * skips the read-only check; reset checks read-only but does not validate. The copy methods clamp
 * the source values through the constraint and then force them in. The transition object is
 * created on first request and cached.
 */
package com.ixvitix.api.model.control.impl;

import com.ixvitix.api.error.ImplementationError;
import com.ixvitix.api.model.control.Control;
import com.ixvitix.api.model.control.ControlAttribute;
import com.ixvitix.api.model.control.ControlAttributeConstraint;
import com.ixvitix.api.model.control.ControlTreeNode;
import com.ixvitix.api.model.control.ControlTreeNodeType;
import com.ixvitix.api.model.control.converter.StringConverter;
import com.ixvitix.api.model.control.event.ControlEventBroker;
import com.ixvitix.api.model.control.transition.ControlAttributeTransition;
import com.ixvitix.api.model.control.transition.ControlAttributeTransitionImpl;
import com.ixvitix.api.util.ApiUtils;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.Arrays;
import java.util.Iterator;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * General and simple implementation of {@link ControlAttribute}.
 * 
 * <p>
 * Supports copying of value but does not propagate values between attributes. This is up to higher levels of the
 * application.
 * </p>
 */
public class SimpleControlAttribute<T extends Serializable>
        extends AbstractControlTreeNode
        implements ControlAttribute<T> {

	private static final long serialVersionUID = 1L;

	private static final Logger log = LoggerFactory.getLogger(SimpleControlAttribute.class);

	/** Property key marking an attribute as synthetic */
	public static final String SYNTHETIC = "SYNTHETIC";

	/**
	 * Never null; the constructor rejects a null constraint, so the other methods use it without
	 * checking.
	 */
	private final ControlAttributeConstraint<T> constraint;
	/**
	 * setValues(T[]), forceValues and the full reset replace this array; setValue, the range
	 * setters and range reset change it in place.
	 */
	private T[] values;
	/**
	 * Null until getTransition first creates it.
	 */
	private ControlAttributeTransition transition;

	protected SimpleControlAttribute(
	        String name,
	        Control parent,
	        ControlAttributeConstraint<T> constraint) {
		super(name, parent);
		if (constraint == null) {
			throw new IllegalArgumentException("Null constraint");
		}
		this.constraint = constraint;
		// Array.newInstance makes an array whose runtime type is the constraint's value class,
		// which a generic T[] cannot be created as directly; getDefaultValues then fills it.
		values = (T[]) Array.newInstance(constraint.getValueClass(), constraint.getLength());
		constraint.getDefaultValues(values);
	}

	/**
	 * Creates an attribute with no parent control.
	 */
	public SimpleControlAttribute(String name, ControlAttributeConstraint<T> constraint) {
		this(name, null, constraint);
	}

	// CONTROL TREE NODE

	@Override
	public ControlTreeNodeType getNodeType() {
		return ControlTreeNodeType.ATTRIBUTE;
	}

	@Override
	public boolean hasChildNodes() {
		return false;
	}

	@Override
	public int getChildNodeCount() {
		return 0;
	}

	@Override
	public boolean containsChildNode(String name) {
		return false;
	}

	@Override
	public Iterator<ControlTreeNode> childNodeIterator() {
		// An attribute is always a leaf, so the shared empty iterator is returned.
		return EmptyControlNodeIterator.INSTANCE;
	}

	// CONTROL ATTRIBUTE

	@Override
	public Class<T> getValueClass() {
		return constraint.getValueClass();
	}

	@Override
	public <X extends Serializable> ControlAttribute<X> asOfClass(Class<X> targetClass) {
		if (!constraint.getValueClass().equals(targetClass)) {
			throw new IllegalArgumentException(
			        "Attribute is of class [" + constraint.getValueClass().getName() + "]" +
			                " not [" + targetClass.getName() + "]");
		}
		// The cast goes through the raw type because ControlAttribute<T> and ControlAttribute<X>
		// are unrelated types; the check above has already confirmed that the value class equals
		// targetClass.
		return (ControlAttribute<X>) (ControlAttribute) this;
	}

	@Override
	public StringConverter<T> getConverter() {
		return constraint.getConverter();
	}

	@Override
	public ControlAttributeConstraint<T> getConstraint() {
		return constraint;
	}

	@Override
	public T[] getValues() {
		// Returns a copy, so callers cannot change the stored values by writing into the result.
		return Arrays.copyOf(values, values.length);
	}

	@Override
	public T[] getValues(int from, int length, T[] target, int targetOffset) {
		validateFromLength(from, length);
		// The result comes from ControlImplUtils.adaptResultArray, which is given the caller's
		// target; the range is then copied into it starting at targetOffset.
		T[] result = ControlImplUtils.adaptResultArray(constraint.getValueClass(), target, targetOffset, length);
		System.arraycopy(values, from, result, targetOffset, length);
		return result;
	}

	@Override
	public void setValues(T[] values) {
		setValues(values, false, false);
	}

	@Override
	public void setValues(int from, int length, T[] values, int valuesOffset) {
		setValues(from, length, values, valuesOffset, false, false);
	}

	@Override
	public void setValues(T[] values, boolean suppressEvent, boolean forceEvent) {
		if (constraint.isReadOnly()) {
			throw new IllegalStateException("Attribute is read only");
		}
		// Equal content skips validation and onValueChanged entirely; in that case an event is
		// sent only when forceEvent is set.
		if (!Arrays.deepEquals(this.values, values)) {
			DefaultControlAttributeErrors errors = new DefaultControlAttributeErrors();
			boolean ok = constraint.validate(values, errors);
			if (!ok) {
				throw new IllegalArgumentException(errors.getTopError());
			}
			// Stores a copy, so later edits to the caller's array do not change the attribute.
			this.values = Arrays.copyOf(values, values.length);
			onValueChanged(this.values);
			// forceEvent overrides suppressEvent: with suppressEvent true and forceEvent false no
			// event is sent, and with forceEvent true one is always sent.
			if (forceEvent || !suppressEvent) {
				fireValueEvent();
			}
		} else {
			if (forceEvent) {
				fireValueEvent();
			}
		}
	}

	@Override
	public void setValues(
	        int from,
	        int length,
	        T[] values,
	        int valuesOffset,
	        boolean suppressEvent,
	        boolean forceEvent) {
		validateFromLength(from, length);
		// Example: a 5-element source with valuesOffset 3 and length 3 needs index 5, and 6 > 5
		// throws.
		if (values.length < valuesOffset + length) {
			throw new IllegalArgumentException(
			        "Final array index " + (valuesOffset + length) + " exceeds array length " + values.length);
		}
		if (constraint.isReadOnly()) {
			throw new IllegalStateException("Attribute is read only");
		}
		boolean changed = false;
		// The scan stops at the first position where the source differs from the stored value;
		// only a difference inside the range counts as a change.
		for (int i = 0; i < length; i++) {
			if (!ApiUtils.nnEquals(this.values[from + i], values[valuesOffset + i])) {
				changed = true;
				break;
			}
		}
		if (changed) {
			DefaultControlAttributeErrors errors = new DefaultControlAttributeErrors();
			// Only the given range is validated, not the whole array.
			boolean ok = constraint.validate(from, length, values, valuesOffset, errors);
			if (!ok) {
				throw new IllegalArgumentException(errors.getTopError());
			}
			// Copies in place, so elements outside the range keep their values.
			System.arraycopy(values, valuesOffset, this.values, from, length);
			onValueChanged(this.values);
			if (forceEvent || !suppressEvent) {
				fireValueEvent();
			}
		} else {
			if (forceEvent) {
				fireValueEvent();
			}
		}
	}

	@Override
	public T getValue() {
		if (values.length != 1) {
			throw new IllegalStateException("This attribute is an array, use getValues() to access value");
		}
		return values[0];
	}

	@Override
	public void setValue(T value) {
		setValue(value, false, false);
	}

	@Override
	public void setValue(T value, boolean suppressEvent, boolean forceEvent) {
		if (values.length != 1) {
			throw new IllegalStateException("This attribute is an array, use setValues() to change value");
		}
		if (constraint.isReadOnly()) {
			throw new IllegalStateException("Attribute is read only");
		}
		// Uses equals on the stored value; an equal value skips validation and storage.
		if (!values[0].equals(value)) {
			DefaultControlAttributeErrors errors = new DefaultControlAttributeErrors();
			boolean ok = constraint.validate(value, errors);
			if (!ok) {
				// The message is prefixed with toString, so it includes the attribute's path and
				// current values.
				throw new IllegalArgumentException(this.toString() + " "+errors.getTopError());
			}
			values[0] = value;
			onValueChanged(values);
			if (forceEvent || !suppressEvent) {
				fireValueEvent();
			}
		} else {
			if (forceEvent) {
				fireValueEvent();
			}
		}
	}

	@Override
	public void forceValues(T[] values, boolean suppressEvent, boolean forceEvent) {
		// Identical to setValues except that no read-only check is made, which lets the copy
		// methods write into read-only attributes.
		if (!Arrays.deepEquals(this.values, values)) {
			DefaultControlAttributeErrors errors = new DefaultControlAttributeErrors();
			boolean ok = constraint.validate(values, errors);
			if (!ok) {
				throw new IllegalArgumentException(this.toString() + " "+errors.getTopError());
			}
			this.values = Arrays.copyOf(values, values.length);
			onValueChanged(this.values);
			if (forceEvent || !suppressEvent) {
				fireValueEvent();
			}
		} else {
			if (forceEvent) {
				fireValueEvent();
			}
		}
	}

	@Override
	public void reset() {
		reset(false, false);
	}

	@Override
	public void reset(int from, int length) {
		reset(from, length, false, false);
	}

	@Override
	public void reset(boolean suppressEvent, boolean forceEvent) {
		if (constraint.isReadOnly()) {
			throw new IllegalStateException("Attribute is read only");
		}
		// The default array is stored as returned and is not run through validation.
		T[] defaultValues = constraint.getDefaultValues();
		if (!Arrays.deepEquals(this.values, defaultValues)) {
			this.values = defaultValues;
			onValueChanged(this.values);
			if (forceEvent || !suppressEvent) {
				fireValueEvent();
			}
		} else {
			if (forceEvent) {
				fireValueEvent();
			}
		}
	}

	@Override
	public void reset(
	        int from,
	        int length,
	        boolean suppressEvent,
	        boolean forceEvent) {
		validateFromLength(from, length);
		if (constraint.isReadOnly()) {
			throw new IllegalStateException("Attribute is read only");
		}
		// With a null target and offset 0 the defaults for the range come back starting at index
		// 0, which is why the comparison below reads defaultValues[i] against values[from + i].
		T[] defaultValues = constraint.getDefaultValues(from, length, null, 0);
		boolean changed = false;
		for (int i = 0; i < length; i++) {
			if (!ApiUtils.nnEquals(this.values[from + i], defaultValues[i])) {
				changed = true;
				break;
			}
		}
		if (changed) {
			System.arraycopy(defaultValues, 0, this.values, from, length);
			onValueChanged(this.values);
			if (forceEvent || !suppressEvent) {
				fireValueEvent();
			}
		} else {
			if (forceEvent) {
				fireValueEvent();
			}
		}
	}

	@Override
	public ControlAttribute<T> copy() {
		// createCopy builds a parentless attribute with the same name and constraint; copyFrom
		// transfers node data and clamped values, and the arraycopy then writes this attribute's
		// stored values directly into the copy's array.
		SimpleControlAttribute<T> copy = createCopy();
		copy.copyFrom(this);
		System.arraycopy(values, 0, copy.values, 0, values.length);
		return copy;
	}

	/**
	 * Subclasses override this so that copy returns an instance of their own type.
	 */
	protected SimpleControlAttribute<T> createCopy() {
		return new SimpleControlAttribute<T>(getName(), constraint);
	}

	@Override
	public void copyValuesFrom(ControlAttribute<?> other) {
		// The source class must equal the value class or be a subtype; for example, Integer values
		// can be copied into a Number attribute, but not the reverse.
		if (!getValueClass().isAssignableFrom(other.getValueClass())) {
			throw new IllegalArgumentException(
			        "Can't copy from attribute of class [" + other.getValueClass().getName() + "]" +
			                " to attribute of class [" + getValueClass().getName() + "]");
		}
		T[] otherValues = (T[]) other.getValues();
		if (constraint != null) {
			// clamp adapts the source values to this attribute's constraint before forceValues
			// validates them.
			otherValues = constraint.clamp(otherValues);
		}
		forceValues(otherValues, false, false);
	}

	@Override
	public void copyFrom(ControlAttribute<?> other) {
		if (!getValueClass().isAssignableFrom(other.getValueClass())) {
			throw new IllegalArgumentException(
			        "Can't copy from attribute of class [" + other.getValueClass().getName() + "]" +
			                " to attribute of class [" + getValueClass().getName() + "]");
		}
		// Node-level data is copied first, then the values, the same way as in copyValuesFrom.
		copyNodeFrom(other);
		T[] otherValues = (T[]) other.getValues();
		if (constraint != null) {
			otherValues = constraint.clamp(otherValues);
		}
		forceValues(otherValues, false, false);
	}

	@Override
	public ControlAttributeTransition getTransition() {
		// Created on first request and reused afterwards; an override of createTransition that
		// returns null causes an ImplementationError here.
		if (transition == null) {
			transition = createTransition();
			if (transition == null) {
				throw new ImplementationError("Create transition is not allowed to return null");
			}
		}
		return transition;
	}

	protected ControlAttributeTransition createTransition() {
		return new ControlAttributeTransitionImpl(this);
	}

	/**
	 * Called after every stored change and before the event is fired; the base version only logs
	 * the new values at trace level.
	 */
	protected void onValueChanged(T[] newValues) {
		if (log.isTraceEnabled()) {
			log.trace("Value of [{}] changed to [{}]", getPath(), Arrays.deepToString(newValues));
		}
	}

	private void fireValueEvent() {
		ControlEventBroker broker = getEventBroker();
		// When getEventBroker returns null, no event is sent.
		if (broker != null) {
			broker.fireAttributeValueChanged(this, getPath());
		}
	}

	// MISC

	@Override
	public String toString() {
		return "ATTRIBUTE{" + getPath() + "} = " + Arrays.deepToString(values);
	}

	// SUPPORT

	private void validateFromLength(int from, int length) throws IllegalArgumentException {
		// Only the last index is checked against the constraint length; for example, from 2 with
		// length 3 on a 4-element attribute gives to = 4, which throws.
		int to = from + length - 1;
		if (to >= constraint.getLength()) {
			throw new IllegalArgumentException(
			        "Final component index " + to + " exceeds attribute length " + constraint.getLength());
		}
	}

	/**
	 * True only when the SYNTHETIC property holds Boolean.TRUE; if the property is absent or holds
	 * any other value, the result is false.
	 */
	public boolean isSynthetic() {
		return Boolean.TRUE.equals(getProperty(SYNTHETIC));
	}

	/**
	 * Applies the same SYNTHETIC property test to any ControlAttribute, not only instances of this
	 * class.
	 */
	public static boolean isSynthetic(ControlAttribute<?> attribute) {
		return Boolean.TRUE.equals(attribute.getProperty(SYNTHETIC));
	}

}
