/*
 * Lists the four thumbnail sizes in pixels and maps arbitrary pixel counts and BeanInfo icon kinds
 * onto them. sizePrefix gives the suffix that ThumbnailJob appends to a media path to name the
 * thumbnail file.
 */
package com.ixvitix.api.server.thumbnail;

import java.beans.BeanInfo;

public enum ThumbnailSize {
    SIZE16(16),
    SIZE32(32),
    SIZE64(64),
    LARGE(256);
    
    private final int size;
    
    ThumbnailSize(int size) {
        this.size = size;
    }
    
    /**
     * Rounds up to the next listed size: 20 gives SIZE32, 0 or a negative number gives SIZE16, and
     * anything above 64 gives LARGE. This overloads the String valueOf that every enum has.
     */
    public static ThumbnailSize valueOf(int size) {
        if (size <= 16) {
            return SIZE16;
        } else if (size <= 32) {
            return SIZE32;
        } else if (size <= 64) {
            return SIZE64;
        } else {
            return LARGE;
        }
    }
    
    /**
     * Only the 16x16 and 32x32 BeanInfo icon constants are matched; any other value, including an
     * unknown code, gives SIZE64, never LARGE.
     */
    public static ThumbnailSize valueOfBeanInfo(int beanInfoSize) {
        switch (beanInfoSize) {
            case BeanInfo.ICON_COLOR_16x16:
            case BeanInfo.ICON_MONO_16x16:
                return SIZE16;
            case BeanInfo.ICON_COLOR_32x32:
            case BeanInfo.ICON_MONO_32x32:
                return SIZE32;
            default:
                return SIZE64;
        }
    }
    
    public int getSize() {
        return size;
    }
    
    /**
     * These static fields are initialised after the enum constants exist, so getSize can be called
     * here; SIZE32_PREFIX is ".32.thumb".
     */
    private static final String SIZE16_PREFIX = "." + SIZE16.getSize() + ".thumb";
    private static final String SIZE32_PREFIX = "." + SIZE32.getSize() + ".thumb";
    private static final String SIZE64_PREFIX = "." + SIZE64.getSize() + ".thumb";
    
    public String sizePrefix() {
        if (this == SIZE16) {
            return SIZE16_PREFIX;
        } else if (this == SIZE32) {
            return SIZE32_PREFIX;
        } else if (this == SIZE64) {
            return SIZE64_PREFIX;
        } else {
            // LARGE carries no number in its suffix, so its thumbnail name is the media path plus
            // ".thumb".
            return ".thumb";
        }
    }
    
}
