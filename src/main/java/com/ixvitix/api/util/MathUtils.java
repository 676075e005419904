package com.ixvitix.api.util;

import java.math.BigDecimal;
import java.math.RoundingMode;

/** Static math utilities */
public final class MathUtils
{
    /** The largest number of decimal places that {@link #round(double, int)} is used with. */
    private static final int MAX_ROUND_PLACES = 12;


    private MathUtils()
    {
    }

    /**
     * Rounds half up to the given number of decimal places. NaN and infinities are returned as they are.
     */
    public static double round(double value, int places)
    {
        if (Double.isNaN(value) || Double.isInfinite(value)) {
            return value;
        }
        return BigDecimal.valueOf(value).setScale(places, RoundingMode.HALF_UP).doubleValue();
    }

    public static boolean isAcceptableRoundPlaces(int places)
    {
        return places >= 0 && places <= MAX_ROUND_PLACES;
    }

    public static double clamp(double value, double min, double max)
    {
        return Math.max(min, Math.min(max, value));
    }
}
