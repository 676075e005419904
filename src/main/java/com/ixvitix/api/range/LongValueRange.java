/*
 * Comparable range over Long values; a null bound leaves that side open.
 */
package com.ixvitix.api.range;

public class LongValueRange extends DefaultComparableValueRange<Long> {

    public LongValueRange(Long minimumValue, Long maximumValue) {
        super(minimumValue, maximumValue);
    }
}
