package com.ixvitix.api.video;

import com.ixvitix.api.version.VersionNumber;
import com.ixvitix.api.version.VersionNumberImpl;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Representation of our enumeration for different video encoding types
 */
public enum EncodingType {

	/** For fixed encoding types. May also be a fixed selection so users cannot choose. */
    NOT_ENCODABLE("Original (fixed)", null, false),

    /** Original file, no encoding (for user selectable encoding). */
    ORIGINAL("Original", null, false),

    /** Default codec for user selectable encoding */
    DEFAULT("Default", null, true),

    /** AWX Encoding */
    AWX("AWX", CodecType.AWX, true),

    /** Alpha Encoding */
    AWX_ALPHA("AWX Alpha", CodecType.AWX_ALPHA, true),

    /** HQ Encoding */
    AWX_HQ("AWX HQ", CodecType.AWX_HQ, true),

    /** Alpha HQ Encoding */
    AWX_HQ_ALPHA("AWX Alpha HQ", CodecType.AWX_HQ_ALPHA, true), ;

    /** First version supporting awx */
    public static final VersionNumber MINIMUM_VERSION_FOR_AWX = new VersionNumberImpl("2.7.0-beta1");

    /** Last version using prkl */
    public static final VersionNumber LAST_VERSION_FOR_PRKL = new VersionNumberImpl("3.5.5");

    private final String name;

    /**
     * This is null for NOT_ENCODABLE, ORIGINAL and DEFAULT. DEFAULT still reports encodingNeeded
     * as true, so a null codec does not mean no encoding.
     */
    private final CodecType targetCodecType;
    private final boolean encodingNeeded;

    private static final Set<String> encodingExtensions;

    EncodingType(String name, CodecType targetCodecType, boolean encodingNeeded) {
        this.name = name;
        this.targetCodecType = targetCodecType;
        this.encodingNeeded = encodingNeeded;
    }

    public String getName() {
        return name;
    }

    public CodecType getTargetCodecType() {
        return targetCodecType;
    }

    public boolean isEncodingNeeded() {
        return encodingNeeded;
    }


    @Override
    public String toString() {
        // Returns the display name, not the constant name, so valueOf(toString()) fails for names
        // such as "AWX Alpha".
        return name;
    }

    /**
     * Workaround to provide an ordered, defined collection of user selectable types.
     * <p>
     * Currently this is for UI reasons, e.g. the order presented in views. It will otherwise not
     * filter relevant values but return these {@link EncodingType} values even if they are invalid or not
     * selectable depending on other factors (e.g. {@link com.ixvitix.api.file.FileType}).
     * 
     * @return The user selectable encoding types
     */
    public static EncodingType[] userSelectableTypes() {
        // A new array is built on each call, so callers may reorder or change it without affecting
        // others. NOT_ENCODABLE is left out.
        return new EncodingType[] {
                ORIGINAL,
                DEFAULT,
                AWX,
                AWX_ALPHA,
                AWX_HQ,
                AWX_HQ_ALPHA,
        };
    }
    
    /**
     * Workaround to provide an ordered, defined collection of user selectable defaults.
     * <p>
     * Currently this is for UI reasons, e.g. the order presented in views. It will otherwise not
     * filter relevant values but return these {@link EncodingType} values even if they are invalid or not
     * selectable depending on other factors (e.g. {@link com.ixvitix.api.file.FileType}).
     * 
     * @return The user selectable encoding default selectable types
     */
    public static EncodingType[] userSelectableDefaults() {
        // Unlike userSelectableTypes(), this list also leaves out DEFAULT.
        return new EncodingType[] {
                ORIGINAL, 
                AWX,
                AWX_ALPHA,
                AWX_HQ,
                AWX_HQ_ALPHA,
        };
    }


    /**
     * The extensions used by the encoding process.
     * <p>
     * Collected from the target codec types of all encoding types.
     *
     * @return The extensions used in the encoding process.
     */
    public static Set<String> encodingExtension() {
        return encodingExtensions;
    }

    static {
        // Runs after all constants exist, so values() is complete here. The set drops duplicate
        // extensions, and types with no target codec add nothing.
        final HashSet<String> set = new HashSet<String>();
        for (final EncodingType type : values()) {
            final CodecType targetCodecType = type.getTargetCodecType();
            if (targetCodecType != null) {
                set.add(targetCodecType.getExtension());
            }
        }

        // Callers get a read-only view, so the shared set cannot be changed through
        // encodingExtension().
        encodingExtensions = Collections.unmodifiableSet(set);
    }
}
