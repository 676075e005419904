/*
 * Final attribute snapshot whose constructors and static factories all delegate to the base class.
 * createDataOf copies a live attribute's state and values, while createDataSimilarTo keeps another
 * snapshot's name, path, description, properties and constraint but stores a copy of new values,
 * for example turning a snapshot holding {1.0} into one holding {2.0, 3.0} with the same metadata.
 */
package com.ixvitix.api.model.control.immutable;

import com.ixvitix.api.model.control.ControlAttribute;
import com.ixvitix.api.model.control.ControlAttributeConstraint;
import com.ixvitix.api.model.control.ControlTreeNodeType;
import com.ixvitix.api.model.control.path.ControlPath;

import java.io.Serializable;
import java.util.Map;

/**
 * Serializable immutable data wrapper holding serializable
 * ControlAttribute state.
 * <p/>
 * Node data is final in nature, and constitutes model "snapshot".
 *
 * @param <T> Data item type
 */
public final class ControlAttributeData<T extends Serializable> extends BaseControlAttributeData<T> {
	private static final long serialVersionUID = 1L;

	public ControlAttributeData(
		final BaseControlAttributeData<T> other,
		final T[] values) {
		// Only the values differ from other; the passed array is copied, so later edits to it do
		// not reach the snapshot.
		super(other, values);
	}

	public ControlAttributeData(
		final ControlAttribute<T> attribute) {
		super(attribute);
	}

	public ControlAttributeData(
		final ControlTreeNodeType type,
		final String name,
		final ControlPath path,
		final String description,
		final Map<String, Serializable> properties,
		final ControlAttributeConstraint<T> constraint,
		final T[] values
	) {
		super(type, name, path, description, properties, constraint, values);
	}

	/*
	 * Helper calls
	 */

	public static <X extends Serializable> ControlAttributeData<X> createDataOf(final ControlAttribute<X> attribute) {
		return new ControlAttributeData<X>(attribute);
	}

	public static <X extends Serializable> ControlAttributeData<X> createDataSimilarTo(final ControlAttributeData<X> other, final X[] values) {
		return new ControlAttributeData<X>(other, values);
	}
}
