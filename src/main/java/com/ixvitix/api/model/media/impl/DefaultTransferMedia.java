/*
 * Holds a transfer media record made of a required local and remote file pair plus transfer state:
 * an intermediate file, an encoding type, a transfer phase, a link to a sequence media, an image
 * sequence and two flags. copy() builds a blank instance through the private constructor and fills
 * it with copyFrom, which copies the base fields via super and then each transfer field through
 * its setter. Because the phase goes through setTransferPhase, copying can fire a property change
 * on the target when the phases differ and a broker is set.
 */
package com.ixvitix.api.model.media.impl;

import com.ixvitix.api.file.ImageSequence;
import com.ixvitix.api.model.media.Media;
import com.ixvitix.api.model.media.MediaType;
import com.ixvitix.api.model.media.TransferMedia;
import com.ixvitix.api.model.media.event.MediaEventBroker;
import com.ixvitix.api.video.EncodingType;

import java.util.Objects;

/**
 * Transfer media always reports its local file as locked. Only the transfer phase fires a property
 * change event; the other setters assign silently.
 */
public class DefaultTransferMedia extends AbstractFileMedia implements TransferMedia {

    private static final long serialVersionUID = 1L;
    private String intermediateFile;
    /**
     * Starts as ORIGINAL, and the setter refuses null.
     */
    private EncodingType encodingType = EncodingType.ORIGINAL;
    /**
     * Starts as TRANSFER, and the setter refuses null, so the identity check in setTransferPhase
     * always compares against a real phase.
     */
    private Phase transferPhase = Phase.TRANSFER;
    private TransferMedia sequenceMedia;
    private boolean inSequence;
    private ImageSequence sequence;
    private boolean keepOriginalFile;

    public DefaultTransferMedia(String localFile, String remoteFile) {
	super(MediaType.TRANSFER);
	setLocalFile(Objects.requireNonNull(localFile, "Null local file"));
	setRemoteFile(Objects.requireNonNull(remoteFile, "Null remote file"));
    }

    // Used by copy()
    private DefaultTransferMedia() {
        super(MediaType.TRANSFER);
    }
    
    public boolean isLockedLocalFile() {
    	return true;
    }
    
    public Phase getTransferPhase() {
		return transferPhase;
	}

	public void setTransferPhase(Phase transferPhase) {
		if(transferPhase == null) {
			throw new IllegalArgumentException("Null phase");
		}
		// This compares by identity. An event fires only on a real change.
		if(this.transferPhase != transferPhase) {
			Phase oldValue = this.transferPhase;
			this.transferPhase = transferPhase;
			// The broker is read through the getter rather than the field.
			MediaEventBroker eventBroker = getEventBroker();
			if(eventBroker != null) {
				eventBroker.firePropertyChange("transferPhase", oldValue, transferPhase);
			}
		}
	}

	public String getIntermediateFile() {
	return intermediateFile;
    }

    public void setIntermediateFile(String intermediateFile) {
	this.intermediateFile = intermediateFile;
    }

    public EncodingType getEncodingType() {
	return encodingType;
    }

    public final void setEncodingType(EncodingType type) {
	// Null is reported as IllegalArgumentException, not NullPointerException.
	if (type == null) {
	    throw new IllegalArgumentException("Implementation bug, EncodingType cannot be null");
	}
	this.encodingType = type;
    }

    public TransferMedia getSequenceMedia() {
	return sequenceMedia;
    }

    public void setSequenceMedia(TransferMedia media) {
	this.sequenceMedia = media;
    }
    
    @Override
    public void copyFrom(Media media) {
    	// instanceof is false for null, so a null argument also ends here with
    	// IllegalArgumentException.
    	if(!(media instanceof TransferMedia)) {
    		throw new IllegalArgumentException("Can only copy from media of same type");
    	}
    	super.copyFrom(media);
    	TransferMedia tMedia = (TransferMedia) media;
    	setIntermediateFile(tMedia.getIntermediateFile());
    	// A source reporting a null encoding type makes this throw after super.copyFrom has
    	// already run, leaving the target partly updated.
    	setEncodingType(tMedia.getEncodingType());
    	// Goes through the setter rather than the field, so a changed phase fires a transferPhase
    	// event, and a null phase throws.
    	setTransferPhase(tMedia.getTransferPhase());
    	setSequenceMedia(tMedia.getSequenceMedia());
    	setInSequence(tMedia.getInSequence());
    	setSequence(tMedia.getSequence());
    	setKeepOriginalFile(tMedia.getKeepOriginalFile());
    }
    
    @Override
    public Media copy() {
    	// The new instance starts with phase TRANSFER, so an event fires during copying only if
    	// this media's phase is something else.
    	DefaultTransferMedia copy = new DefaultTransferMedia();
    	copy.copyFrom(this);
		return copy;
    }

    @Override
    public boolean getInSequence() {
        return inSequence;
    }

    @Override
    public void setInSequence(boolean inSequence) {
        this.inSequence = inSequence;
    }

    @Override
    public boolean getKeepOriginalFile() {
        return keepOriginalFile;
    }

    @Override
    public void setKeepOriginalFile(boolean keepOriginalFile) {
        this.keepOriginalFile = keepOriginalFile;
    }
    
    @Override
    public ImageSequence getSequence() {
        return sequence;
    }

    @Override
    public void setSequence(ImageSequence sequence) {
        this.sequence = sequence;
    }
    
	@Override
	public boolean thumbnailSupport() {
		return false;
	}
}
