/*
 * Extends file media with the state of a transfer: whether it is in the transferring or encoding
 * phase, an intermediate file path and the encoding type. It also holds links to an image sequence
 * and to a sequence media item, and a flag for keeping the original file.
 */
package com.ixvitix.api.model.media;

import com.ixvitix.api.file.ImageSequence;
import com.ixvitix.api.video.EncodingType;

public interface TransferMedia extends FileMedia
{
    /**
     * Each phase carries a display label in the public field phaseName, such as "Encoding".
     */
    public static enum Phase
    {
        TRANSFER ("Transferring"),
        ENCODING ("Encoding");
        
        public final String phaseName;

        private Phase (final String name)
        {
            phaseName = name;
        }
    }
    
    String PROPERTY_TRANSFER_PHASE = "transferPhase";

    Phase getTransferPhase ();
    
    void setTransferPhase (Phase transferPhase);
    
    String getIntermediateFile ();
    
    void setIntermediateFile (String intermediateFile);
    
    EncodingType getEncodingType();
    
    void setEncodingType (EncodingType encodingType);
    
    TransferMedia getSequenceMedia ();

    void setSequenceMedia (TransferMedia sequenceMedia);
    
    boolean getInSequence ();
    
    void setInSequence (boolean inSequence);
    
    ImageSequence getSequence ();

    void setSequence (ImageSequence imageSequence);

    /**
     * Don't delete the original file.
     */
    boolean getKeepOriginalFile ();

    void setKeepOriginalFile (boolean keepFile);

}
