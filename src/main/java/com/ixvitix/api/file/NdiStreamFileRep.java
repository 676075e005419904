/*
 * Special file rep whose file name holds a stream URL and whose description holds the display
 * name; copy rebuilds it from both values.
 */
package com.ixvitix.api.file;

/**
 * Used for NDI protocol.
 *
 */
public class NdiStreamFileRep extends SpecialFileRep {
    
    public NdiStreamFileRep(String url, String name) {
        super(url, name);
    }

    @Override
    public FileRep copy() {
        return new NdiStreamFileRep(getUrl(), getDescription());
    }

    public String getUrl() {
        return getFileName();
    }
    
}
