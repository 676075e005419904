/*
 * Captures an attribute node's common state plus its constraint and value array as a serializable
 * snapshot. Each constructor fills the base node fields through the matching superclass
 * constructor, then stores the constraint and values. Arrays passed in or read from a live
 * attribute are copied, and getValues hands out a fresh copy, so callers never hold the stored
 * array; the copies are shallow, so the elements themselves are shared.
 */
package com.ixvitix.api.model.control.immutable;

import com.ixvitix.api.model.control.ControlAttribute;
import com.ixvitix.api.model.control.ControlAttributeConstraint;
import com.ixvitix.api.model.control.ControlTreeNodeType;
import com.ixvitix.api.model.control.path.ControlPath;

import java.io.Serializable;
import java.util.Arrays;
import java.util.Map;

/**
 * Base serializable immutable data wrapper holding serializable
 * ControlAttribute state.
 * <p/>
 * Node data is final in nature, and constitutes model "snapshot".
 * Values are returned as copies, not as the internal array.
 *
 * @param <T> Data item type
 */
public class BaseControlAttributeData<T extends Serializable> extends BaseControlTreeNodeData {
	private static final long serialVersionUID = 1L;

	final private ControlAttributeConstraint<T> constraint;

	final private T[] values;

	protected BaseControlAttributeData(
		final ControlTreeNodeType type,
		final String name,
		final ControlPath path,
		final String description,
		final Map<String, Serializable> properties,
		final ControlAttributeConstraint<T> constraint,
		final T[] values) {
		super(type, name, path, description, properties);

		this.constraint = constraint;
		// A null values array throws NullPointerException here; an empty array is kept but makes
		// getValue fail.
		this.values = Arrays.copyOf(values, values.length);
	}

	protected BaseControlAttributeData(final ControlAttribute<T> attribute) {
		super(attribute);

		this.constraint = attribute.getConstraint();

		final T[] vals = attribute.getValues();

		this.values = Arrays.copyOf(vals, vals.length);
	}

	protected BaseControlAttributeData(final BaseControlAttributeData<T> other) {
		super(other);

		this.constraint = other.constraint;
		// Shares the other snapshot's array instead of copying it; neither object exposes or
		// writes its stored array, so both keep the same values.
		this.values = other.values;
	}

	protected BaseControlAttributeData(final BaseControlAttributeData<T> other, final T[] values) {
		super(other);

		this.constraint = other.constraint;
		this.values = Arrays.copyOf(values, values.length);
	}

	public ControlAttributeConstraint<T> getConstraint() {
		return this.constraint;
	}

	public T[] getValues() {
		return Arrays.copyOf(this.values, this.values.length);
	}

	public T getValue() {
		// Any length other than exactly one, an empty array included, is treated as an array
		// attribute.
		if (this.values.length != 1) {
			throw new IllegalStateException("This attribute is an array, use getValues() to access value");
		}

		return this.values[0];
	}
}
