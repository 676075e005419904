package com.ixvitix.api.video;

/**
 * The codecs the server encodes to. The constant names are written into media library and show file XML.
 */
public enum CodecType {

    AWX("awx"),

    AWX_ALPHA("awx"),

    AWX_HQ("awx"),

    AWX_HQ_ALPHA("awx"),

    /** The codec of servers up to {@link EncodingType#LAST_VERSION_FOR_PRKL}, with alpha */
    PRKL_ALPHA("prkl");

    private final String extension;

    CodecType(String extension) {
        this.extension = extension;
    }

    /**
     * @return The file extension of the encoded file, without the dot
     */
    public String getExtension() {
        return extension;
    }
}
