/*
 * Value type for a choice of SPX layers: all layers, one layer, an inclusive range, or an explicit
 * list. fromString parses text such as "all", "3", "2-5" or "1,4,7" and checks that each layer is
 * within 1..20. The factory methods build instances directly. The constructor computes the text
 * form once, and toString, equals and hashCode all use it. Two instances are therefore equal
 * exactly when their text forms match.
 */
package com.ixvitix.api.model.media;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.commons.lang3.StringUtils;

public class SpxLayers implements Serializable {
	private static final long serialVersionUID = 1L;
	
	/**
	 * Each type carries a fixed numeric id, 0 to 3, and valueOf(int) looks it up in an array
	 * indexed by that id.
	 */
	public static enum SelectionType {
		ALL(0), SINGLE(1), RANGE(2), SELECTION(3);
		
		private final int id;
		
		private SelectionType(final int id) {
			this.id = id;
		}
		public int getId() {
			return this.id;
		}
		public long getLongId() {
			return this.id;
		}
		
		/**
		 * Must equal the largest id, because the lookup array is sized MAX_ID+1 and filled by id.
		 */
		private final static int MAX_ID = 3;
		private final static SelectionType[] map;
		static {
			map = new SelectionType[MAX_ID+1];
			for (final SelectionType type : SelectionType.values()) {
				map[type.id] = type;
			}
		};
		public static SelectionType valueOf(final int id) {
			if (id <= MAX_ID && SelectionType.map[id] != null) {
				return SelectionType.map[id];
			}
			throw new IllegalArgumentException("No value with id " + Integer.toString(id));
		}
		public static SelectionType valueOf(final long id) {
			return SelectionType.valueOf((int) id);
		}
	}
	
	
	private final SelectionType type;
	private final int firstSelected;
	private final int lastSelected;
	/**
	 * Empty for ALL, SINGLE and RANGE. For those types firstSelected and lastSelected carry the
	 * data, and they are NOT_USED (-1) for ALL and SELECTION.
	 */
	private final List<Integer> selected;
	private final String serialized;
	
	public static final String ALL_SELECTED = "all";
	public static final int NOT_USED = -1;
	public static final String SELECTION_SEPARATOR = ",";
	public static final String RANGE_SEPARATOR = "-";
	public static final int FIRST_SPX_LAYER = 1;
	public static final int LAST_SPX_LAYER = 20;
	
	
	/**
	 * Performs no validation, so the factories and fromString are where layer bounds are checked.
	 * The text form is fixed here, and later changes to the passed list do not alter it.
	 */
	public SpxLayers(final SelectionType type, final int firstSelected, final int lastSelected, final List<Integer> selected) {
		this.type = type;
		this.firstSelected = firstSelected;
		this.lastSelected = lastSelected;
		this.selected = selected;
		this.serialized = this.buildSerializedFormat();
	}
	
	
	public static SpxLayers all() {
		return new SpxLayers(SelectionType.ALL, NOT_USED, NOT_USED, Collections.EMPTY_LIST);
	}
	public static SpxLayers single(final int value) {
		return new SpxLayers(SelectionType.SINGLE, value, value, Collections.EMPTY_LIST);
	}
	public static SpxLayers range(final int from, final int to) {
		return new SpxLayers(SelectionType.RANGE, from, to, Collections.EMPTY_LIST);
	}
	public static SpxLayers selection(final List<Integer> values) {
		// Keeps the first occurrence of each value in its original order: [3,1,3] becomes [3,1],
		// serialized as "3,1".
		return new SpxLayers(SelectionType.SELECTION, NOT_USED, NOT_USED, SpxLayers.removeDuplicates(values));
	}
	private static List<Integer> removeDuplicates(final List<Integer> values) {
		return values.stream().distinct().collect(Collectors.toList());
	}
	
	/**
	 * Branches are tried in this order: "all" (any case), then a comma, then a dash, then a single
	 * number. Because the comma is checked first, "1-3,5" is treated as a list and fails on the
	 * item "1-3". Every failure surfaces as IllegalArgumentException.
	 */
	public static SpxLayers fromString(final String value) {
		if (value.equalsIgnoreCase(ALL_SELECTED)) {
			return SpxLayers.all();
		}
		else if (value.contains(SELECTION_SEPARATOR)) {
			final List<Integer> values = new ArrayList<>();
			for (final String rs : value.split(SELECTION_SEPARATOR)) {
				try {
					final int numberValue = Integer.parseInt(rs.trim());
					SpxLayers.validateLayerValue(numberValue);
					values.add(numberValue);
				}
				catch (final NumberFormatException ex) {
					throw new IllegalArgumentException("Invalid input, failed to parse range selection value " + rs);
				}
			}
			return SpxLayers.selection(values);
		}
		else if (value.contains(RANGE_SEPARATOR)) {
			// The split must yield exactly two parts, so "3-" with one part is rejected. "-3"
			// splits into "" and "3", and the empty start then fails to parse.
			final String[] rangeValues = value.split(RANGE_SEPARATOR);
			if (rangeValues.length != 2) {
				throw new IllegalArgumentException("Invalid input, expected two values to form a range");
			}
			
			final int rangeStart;
			try {
				rangeStart = Integer.parseInt(rangeValues[0].trim());
			}
			catch (final NumberFormatException ex) {
				throw new IllegalArgumentException("Invalid input, failed to parse range start value " + rangeValues[0]);
			}
			SpxLayers.validateLayerValue(rangeStart);
			
			final int rangeEnd;
			try {
				rangeEnd = Integer.parseInt(rangeValues[1].trim());
			}
			catch (final NumberFormatException ex) {
				throw new IllegalArgumentException("Invalid input, failed to parse range end value " + rangeValues[1]);
			}
			SpxLayers.validateLayerValue(rangeEnd);
			
			// Equal ends are allowed: "4-4" is a range whose text form "4-4" differs from single
			// "4", so the two are not equal.
			if (rangeEnd < rangeStart) {
				throw new IllegalArgumentException("Invalid input, range must start (" + rangeStart + ") from smaller number than end (" + rangeEnd + ")");
			}
			return SpxLayers.range(rangeStart, rangeEnd);
		}
		else {
			// Unlike the other branches, this one does not trim, so surrounding spaces fail to
			// parse. NumberFormatException propagates directly, and it is itself an
			// IllegalArgumentException.
			final int numberValue = Integer.parseInt(value);
			SpxLayers.validateLayerValue(numberValue);
			return SpxLayers.single(numberValue);
		}
	}
	
	
	/**
	 * Accepts FIRST_SPX_LAYER to LAST_SPX_LAYER inclusive, that is 1 to 20.
	 */
	private static void validateLayerValue(final int value) {
		if (value < FIRST_SPX_LAYER) {
			throw new IllegalArgumentException("Layer value cannot be less than " + FIRST_SPX_LAYER);
		}
		if (value > LAST_SPX_LAYER) {
			throw new IllegalArgumentException("Layer value cannot be greter than " + LAST_SPX_LAYER);
		}
	}
	
	
	@Override
	public String toString() {
		return this.serialized;
	}
	
	
	/**
	 * Produces "all", "7", "2-5" or "1,4,7" for the four types, the same forms that fromString
	 * reads back.
	 */
	private String buildSerializedFormat() {
		if (this.type == SelectionType.ALL) {
			return ALL_SELECTED;
		}
		else if (this.type == SelectionType.SINGLE) {
			return Integer.toString(this.firstSelected);
		}
		else if (this.type == SelectionType.RANGE) {
			return Integer.toString(this.firstSelected) + RANGE_SEPARATOR + Integer.toString(this.lastSelected);
		}
		else if (this.type == SelectionType.SELECTION) {
			return StringUtils.join(this.selected, SpxLayers.SELECTION_SEPARATOR);
		}
		else {
			throw new IllegalStateException("Unknown mode " + this.type.toString());
		}
	}


	public SelectionType getType() {
		return this.type;
	}
	public int getFirstSelected() {
		return this.firstSelected;
	}
	public int getLastSelected() {
		return this.lastSelected;
	}
	public List<Integer> getSelected() {
		return this.selected;
	}


	/**
	 * Hashes only the text form, so it stays consistent with equals.
	 */
	@Override
	public int hashCode() {
		int hash = 5;
		hash = 79 * hash + Objects.hashCode(this.toString());
		return hash;
	}


	@Override
	public boolean equals(final Object obj) {
		if (this == obj) {
			return true;
		}
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		final SpxLayers other = (SpxLayers) obj;
		return Objects.equals(this.toString(), other.toString());
	}
	
}
