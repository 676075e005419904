/*
 * Maps the server's parameter type names to a Java value class, an array flag and an implicit
 * default value.
 */
package com.ixvitix.api.server.model.control;

import java.io.Serializable;

public enum ParameterValueType {
	DOUBLE(Double.class, false, 0d),
	DOUBLE_ARRAY(Double.class, true, 0d),
	/**
	 * Integer parameters are held as Long, so their defaults are 0L rather than int zero.
	 */
	INT(Long.class, false, 0l),
	INT_ARRAY(Long.class, true, 0l),
	BOOLEAN(Boolean.class, false, false),
	STRING(String.class, false, "");
	
	private Class<? extends Serializable> valueClass;
	private boolean array;
	private Serializable implicitDefault;
	
	private ParameterValueType(Class<? extends Serializable> valueClass, boolean array, Serializable implicitDefault) {
		this.valueClass = valueClass;
		this.array = array;
		this.implicitDefault = implicitDefault;
	}
	
	public Class<? extends Serializable> getValueClass() {
		return valueClass;
	}
	
	public boolean isArray() {
		return array;
	}
	
	public Serializable getImplicitDefault() {
		return implicitDefault;
	}
	
	/**
	 * Matches names exactly and case-sensitively, e.g. Bool gives BOOLEAN, but bool or a null name
	 * throws IllegalArgumentException naming the input.
	 */
	public static ParameterValueType find(String serverSideName) {
		if ("Double".equals(serverSideName)) {
			return ParameterValueType.DOUBLE;
		} else if ("DoubleArray".equals(serverSideName)) {
			return ParameterValueType.DOUBLE_ARRAY;
		} else if ("Int".equals(serverSideName)) {
			return ParameterValueType.INT;
		} else if ("IntArray".equals(serverSideName)) {
			return ParameterValueType.INT_ARRAY;
		} else if ("String".equals(serverSideName)) {
			return ParameterValueType.STRING;
		} else if ("Bool".equals(serverSideName)) {
			return ParameterValueType.BOOLEAN;
		} else {
			throw new IllegalArgumentException("Not found [" + serverSideName + "]");
		}
	}
	
}
