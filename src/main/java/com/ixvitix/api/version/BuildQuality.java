/*
 * Release stages, each with a flag for whether it can carry an iteration number and two default
 * format patterns; FINAL and OTHER are the only stages without iteration support, and only their
 * type patterns lack the {0} placeholder.
 */
package com.ixvitix.api.version;

public enum BuildQuality
{
    ALPHA(true, "alpha", "alpha {0}"),
BETA(true, "beta", "beta {0}"),
MILESTONE(true, "milestone", "M{0}"),
RC(true, "RC", "RC{0}"),
SNAPSHOT(true, "snapshot", "S{0}"),
FINAL(false, "final", "final"),
DEBUG(true, "debug", "debug {0}"),
HOTFIX(true, "hotfix", "hotfix {0}"),
OTHER(false, "other", "other");

    private final boolean iterationSupported;
    private final String defaultQualityFormatPattern;
    private final String defaultTypeFormatPattern;

    private BuildQuality(boolean iterationSupported, String defaultQualityFormatPattern, String defaultTypeFormatPattern)
    {
        this.iterationSupported = iterationSupported;
        this.defaultQualityFormatPattern = defaultQualityFormatPattern;
        this.defaultTypeFormatPattern = defaultTypeFormatPattern;
    }

    public boolean isIterationSupported()
    {
        // Checked by BuildTypeImpl, which expects a zero iteration when this is false.
        return iterationSupported;
    }

    public String getDefaultQualityFormatPattern()
    {
        return defaultQualityFormatPattern;
    }

    public String getDefaultTypeFormatPattern()
    {
        return defaultTypeFormatPattern;
    }
}
