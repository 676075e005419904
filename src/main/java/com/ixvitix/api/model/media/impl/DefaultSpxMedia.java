/*
 * Models an SPX media item on top of AbstractMedia, adding a layer setting and a
 * program-or-preview choice that both start from constants declared on SpxMedia. Both setters
 * reject null, store only a value that differs from the current one, and then report the change
 * through eventBroker when one is set. copy builds a fresh instance and fills it through copyFrom,
 * which copies the base state first and then these two fields. hashCode feeds getLocalIdentifier,
 * so the identifier changes whenever any hashed state changes.
 */
package com.ixvitix.api.model.media.impl;

import com.ixvitix.api.model.media.Media;
import com.ixvitix.api.model.media.MediaType;
import com.ixvitix.api.model.media.SpxLayers;
import com.ixvitix.api.model.media.SpxMedia;

import java.util.Objects;

import org.apache.commons.lang3.builder.EqualsBuilder;

public class DefaultSpxMedia extends AbstractMedia implements SpxMedia {
	private static final long serialVersionUID = 1L;
	private SpxLayers spxLayers = SpxMedia.DEFAULT_SPX_LAYERS;
	private ProgramOrPreview programOrPreview = SpxMedia.DEFAULT_SPX_PROGRAM_OR_PREVIEW;

	public DefaultSpxMedia() {
		super(MediaType.SPX);
		setPreferredHeight(1080);
		setPreferredWidth(1920);
	}
	
	@Override
	public void copyFrom(Media media) {
		// Only a DefaultSpxMedia or a subclass is accepted, unlike the other media classes here,
		// which accept any implementation of their interface; null fails the instanceof test too,
		// so it also throws IllegalArgumentException, before the base copy runs.
		if(!(media instanceof DefaultSpxMedia))
		{
			throw new IllegalArgumentException("Can only copy from media of same type");
		}
		super.copyFrom(media);
		DefaultSpxMedia spxMedia = (DefaultSpxMedia)media;
		programOrPreview = spxMedia.getIsProgramOrPreview();
		spxLayers = spxMedia.getSpxLayers();
	}

	@Override
	public Media copy() {
		DefaultSpxMedia copy = new DefaultSpxMedia();
		copy.copyFrom(this);
		return copy;
	}
	
	@Override
	public boolean thumbnailSupport() {
		return false;
	}
	
	@Override
	public boolean isLockedLocalFile() {
		return false;
	}
	
	@Override
	public SpxLayers getSpxLayers() {
		return spxLayers;
	}

	@Override
	public void setSpxLayers(SpxLayers newValue) {
		Objects.requireNonNull(newValue, "Cannot be null");
		SpxLayers oldValue = spxLayers;
		// Equal values are skipped, so listeners hear only about real changes.
		if(!Objects.equals(oldValue, newValue)) {
			spxLayers = newValue;
			
			// Without a broker the value still changes; only the notification is skipped.
			if(eventBroker != null) {
				eventBroker.firePropertyChange("spx_layers", oldValue, newValue);
			} 
		} 
	}

	@Override
	public ProgramOrPreview getIsProgramOrPreview() {
		return programOrPreview;
	}
	
	@Override
	public void setIsProgramOrPreview(ProgramOrPreview newValue) {
		Objects.requireNonNull(newValue, "Cannot be null");
		ProgramOrPreview oldValue = this.programOrPreview;
		if(!Objects.equals(oldValue, newValue)) {
			programOrPreview = newValue;
			
			if(eventBroker != null) {
				eventBroker.firePropertyChange("spx_program_or_preview", oldValue, newValue);
			} 
		}
	}

	@Override
	public int hashCode() {
	    // Hashes the base hash together with both fields, matching equals, which compares the same
	    // two fields after the base comparison.
	    return Objects.hash(super.hashCode(), spxLayers, programOrPreview);
	}

	@Override
	public boolean equals(Object obj) {
	    if (this == obj) {
	        return true;
	    } else if (obj == null) {
	        return false;
	    } else if (getClass() != obj.getClass()) {
	        return false;
	    }
	    final DefaultSpxMedia other = (DefaultSpxMedia)obj;
	    return new EqualsBuilder()
	    	.appendSuper(super.equals(obj))
	    	.append(spxLayers, other.spxLayers)
	    	.append(programOrPreview, other.programOrPreview)
	    	.isEquals();
	}
	
	@Override
	public String getLocalIdentifier() {
		return "spx://" + Integer.toString(Math.abs(hashCode() & Integer.MAX_VALUE));
	}
}
