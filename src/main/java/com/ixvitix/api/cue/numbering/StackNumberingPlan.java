package com.ixvitix.api.cue.numbering;

import com.ixvitix.api.cue.CueStackAddress;

/**
 * A plan for assigning addresses to cues in a cue-stack.
 * 
 * 
 */
public class StackNumberingPlan {

    /**
     * Whole-number step used when a plan advances by MAJOR address.
     */
    public static final int PREFERRED_MAJOR_ADVANCE = 1;

    /**
     * Spacing between MINOR addresses, so fresh entries land on multiples of 100 and leave gaps
     * for later inserts.
     */
    public static final int PREFERRED_MINOR_ADVANCE = 100;

    private final CueStackAddress firstAddress;

    private final boolean advanceMajor;

    private final int advanceIncrement;

    // If advanceMajor is true, then advanceBoundary is a MAJOR value that must not be reached.
    // If advanceMajor is false, then advanceBoundary is a MINOR value that must not be reached.
    private final Integer advanceBoundary;

    public StackNumberingPlan(CueStackAddress firstAddress, boolean advanceMajor, int advanceIncrement,
            Integer advanceBoundary) {
        this.firstAddress = firstAddress;
        this.advanceMajor = advanceMajor;
        this.advanceIncrement = advanceIncrement;
        this.advanceBoundary = advanceBoundary;
    }

    /**
     * First address in the plan.
     * 
     * @return the first address.
     */
    public CueStackAddress getFirstAddress() {
        return firstAddress;
    }

    /**
     * True if we're advancing by MAJOR address, false if we're advancing by MINOR address.
     * 
     * @return true/false for MAJOR/MINOR
     */
    public boolean isAdvanceMajor() {
        return advanceMajor;
    }

    public int getAdvanceIncrement() {
        return advanceIncrement;
    }

    public Integer getAdvanceBoundary() {
        return advanceBoundary;
    }

    /**
     * Calculate the address of the next entry in the plan.
     * 
     * @param address the address of the current entry.
     * @return the address of the next entry.
     */
    public CueStackAddress advance(CueStackAddress address) {
        if (advanceMajor) {
            int newMajor = address.getMajor() + advanceIncrement;
            checkBoundary(newMajor);
            return new CueStackAddress(newMajor, address.getMinor());
        } else {
            int newMinor = address.getMinor() + advanceIncrement;
            checkBoundary(newMinor);
            return new CueStackAddress(address.getMajor(), newMinor);
        }
    }

    /**
     * The boundary is exclusive: reaching it throws. A null boundary means the plan never throws.
     */
    private void checkBoundary(int to) {
        if (advanceBoundary != null) {
            if (to >= advanceBoundary) {
                throw new IllegalStateException("Would advance beyond boundary");
            }
        }
    }

    // --------------------------------------------------------------------------------------------------------
    // Factory methods
    // --------------------------------------------------------------------------------------------------------
    public static StackNumberingPlan createMajorAppendPlan(int nextMajorId, int boundary) {
        // Starts at minor 0 and steps one MAJOR at a time, stopping before the boundary major.
        return new StackNumberingPlan(new CueStackAddress(nextMajorId, 0), true, PREFERRED_MAJOR_ADVANCE, boundary);
    }

    public static StackNumberingPlan createSingleFreshMajorPlan(int nextMajorId) {
        // A highest occupied minor of 0 aligns to 0, so the plan starts at minor 0.
        return createSingleFreshMajorPlan(nextMajorId, 0);
    }

    public static StackNumberingPlan createSingleFreshMajorPlan(int nextMajorId, int majorsHighestOccupiedMinor) {
        // Rounds up to a multiple of 100; an already aligned value is kept, e.g. 250 gives 300 and
        // 300 gives 300.
        int nextMinorAddress = getNextAlignedPosition(majorsHighestOccupiedMinor, PREFERRED_MINOR_ADVANCE);
        return new StackNumberingPlan(new CueStackAddress(nextMajorId, nextMinorAddress), false,
                PREFERRED_MINOR_ADVANCE, null);
    }

    public static StackNumberingPlan createSingleMajorContinuePlan(int major, int majorsHighestOccupiedMinor) {
        int nextMinorAddress = getNextAlignedPosition(majorsHighestOccupiedMinor, PREFERRED_MINOR_ADVANCE);
        return new StackNumberingPlan(new CueStackAddress(major, nextMinorAddress), false, PREFERRED_MINOR_ADVANCE,
                null);
    }

    /**
     * Example: from 150 to 500 with 2 items gives 200 and 300 in steps of 100. From 100 to 200
     * with 3 items gives 124, 149 and 174 in steps of 25.
     */
    public static StackNumberingPlan createSingleMajorSquezeInPlan(int numberOfItemsToInsert, int major, int fromMinor,
            int toMinor) {
        final int availableNumbers = toMinor - fromMinor;
        // Fails when the gap has fewer numbers than items.
        if (availableNumbers < numberOfItemsToInsert) {
            throw new IllegalArgumentException("Unable to fit");
        }
        int nextMinorAddress = getNextAlignedPosition(fromMinor, PREFERRED_MINOR_ADVANCE);

        // Minor address of the last item if the 100 spacing is kept.
        int lastAlignedMinorAddress = nextMinorAddress + ((numberOfItemsToInsert - 1) * PREFERRED_MINOR_ADVANCE);
        if (lastAlignedMinorAddress < toMinor) {
            return new StackNumberingPlan(new CueStackAddress(major, nextMinorAddress), false,
                    PREFERRED_MINOR_ADVANCE, toMinor);
        } else {
            // We need to advance by the biggest increment that fits
            final int increment = (int) Math.floor((availableNumbers + 1) / (double) (numberOfItemsToInsert + 1));
            // The first item sits one below a full step from fromMinor, so every item stays below
            // toMinor.
            return new StackNumberingPlan(new CueStackAddress(major, fromMinor + increment - 1), false, increment,
                    toMinor);
        }

    }

    /**
     * For non-negative positions, returns the smallest multiple of alignment that is not below
     * aPosition.
     */
    private static int getNextAlignedPosition(int aPosition, int alignment) {
        final int alignedAdvance;
        final int rem = aPosition % alignment;
        if (rem == 0) {
            alignedAdvance = aPosition;
        } else {
            alignedAdvance = aPosition - rem + alignment;
        }
        return alignedAdvance;
    }

    @Override
    public String toString() {
        return "StackNumberingPlan{" + "1:" + firstAddress + ", AM:" + advanceMajor + ", AI:" + advanceIncrement
                + ", AB:" + advanceBoundary + "}";
    }

}
