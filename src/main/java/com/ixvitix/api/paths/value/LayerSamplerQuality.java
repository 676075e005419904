/*
 * Lists layer sampling filters with ids 0 to 5 and display names, plus a DEFAULT alias for
 * BILINEAR. Lookups by int or long id read a table filled at class load.
 */
package com.ixvitix.api.paths.value;

public enum LayerSamplerQuality {
    NEAREST_PIXEL(0, "Nearest pixel"),
    BILINEAR(1, "Bilinear"),
    CUBIC_WEIGHTED_BILINEAR(2, "Cubic weighted bilinear"),
    QUINTIC_WEIGHTED_BILINEAR(3, "Quintic weighted bilinear"),
    SINUS_WEIGHTED_BILINEAR(4, "Sinus weighted bilinear"),
    BICUBIC(5, "Bicubic");

    /**
     * An alias, not a constant of its own: values() does not include it, and it is the same object
     * as BILINEAR.
     */
    public static final LayerSamplerQuality DEFAULT = BILINEAR;

    private static final int MAX_ID = BICUBIC.getId();

    private static final LayerSamplerQuality[] map = new LayerSamplerQuality[MAX_ID + 1];

    static {
        for (LayerSamplerQuality type : LayerSamplerQuality.values()) {
            map[type.id] = type;
        }
    }

    private final int id;
    /**
     * Returned by both getDescription and toString.
     */
    private final String description;

    LayerSamplerQuality(int id, String defaultDescription) {
        this.id = id;
        this.description = defaultDescription;
    }

    public int getId() {
        return id;
    }

    public long getLongId() {
        return id;
    }

    public String getDescription() {
        return description;
    }

    public static LayerSamplerQuality valueOf(int id) {
        // Ids above 5 throw; each slot 0 to 5 holds a constant, so in-range ids always resolve.
        if (id > MAX_ID || map[id] == null) {
            throw new IllegalArgumentException("No layer sampler filter with id " + id);
        }
        return map[id];
    }

    public static LayerSamplerQuality softValueOf(int id) {
        if (id > MAX_ID || map[id] == null) {
            // Out-of-range ids yield null rather than DEFAULT.
            return null;
        }
        return map[id];
    }

    public static LayerSamplerQuality valueOf(long id) {
        return valueOf((int) id);
    }

    public static LayerSamplerQuality softValueOf(long id) {
        return softValueOf((int) id);
    }

    @Override
    public String toString() {
        return description;
    }
}
