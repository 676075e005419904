package com.ixvitix.api.model.control;

import java.util.EnumSet;
import java.util.Set;

/**
 * Each flag owns one distinct bit, so any set of flags fits in one int mask.
 */
public enum ControlAttributeFlag {
    /** Attribute value may not be settable from user interfaces */
    READ_ONLY(0x1),

    /**
     * Attribute value changes are events without permanent value changes
     * 
     * Value changes are transient - emit multicast update but do not retain new
     * value. This mode is usable for events representing notional rather than
     * factual status change, such as firing weapons.
     */
    TRIGGER(0x2),

    /**
     * Attribute values are not preserved across control node life time.
     * 
     * This flag indicate that an attribute holds a transient state such as
     * confirmation strings for disruptive actions or results of actions. No
     * value retention can be expected.
     */
    NON_PERMANENT(0x4),

    /**
     * Attribute is not programmable.
     * 
     * Attribute presence is provided for informative or control-related
     * purposes but the value is hidden or obscured in such way that value
     * retention can never be expected (e.g. aliasing controls). No value
     * retention can be expected.
     */
    NON_PROGRAMMABLE(0x8),

    ;

    /**
     * Union of all flag bits: 0b1111 for the four flags. Enum constants are created before this
     * field, so values() is already filled when computeAllMask runs.
     */
    private static final int ALL_MASK = computeAllMask();

    private final int mask;


    private ControlAttributeFlag(int mask) {
        this.mask = mask;
    }


    public int getMask() {
        return mask;
    }


    /**
     * Bits that match no flag are dropped unless strict is set. Example: mask 0x13 gives
     * {READ_ONLY, TRIGGER}, and with strict it throws, naming 0b10000.
     */
    public static Set<ControlAttributeFlag> toSet(int mask, boolean strict) {
        int known = 0;
        EnumSet<ControlAttributeFlag> result = EnumSet.noneOf(ControlAttributeFlag.class);
        for (ControlAttributeFlag one : ControlAttributeFlag.values()) {
            if ((mask & one.mask) != 0) {
                known |= one.mask;
                result.add(one);
            }
        }
        if (strict && (known != mask)) {
            // known is always a subset of mask, so XOR leaves exactly the unrecognized bits.
            int unknown = mask ^ known;
            throw new IllegalArgumentException("Not all flags could be recognized, unrecognized flags [0b"
                    + Integer.toBinaryString(unknown) + "]");
        }
        return result;
    }

    /**
     * Returns the bits outside ALL_MASK. Example: 0x1F gives 0x10, and 0 gives 0.
     */
    public static int unknownFlags(int mask) {
        int known = mask & ALL_MASK;
        return mask ^ known;
    }

    public static boolean isKnownFlags(int mask) {
        return unknownFlags(mask) == 0;
    }

    /**
     * Inverse of toSet for known flags. An empty set gives 0, and a null set throws
     * NullPointerException in the loop.
     */
    public static int toNumeric(Set<ControlAttributeFlag> set) {
        int result = 0;
        for (ControlAttributeFlag one : set) {
            result |= one.mask;
        }
        return result;
    }


    private static int computeAllMask() {
        int all = 0;
        for (ControlAttributeFlag one : ControlAttributeFlag.values())
            all |= one.mask;
        return all;
    }
}
