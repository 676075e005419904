/*
 * Represents file media addressed by a remote file path, built either from a non-null path or from
 * a transfer description. copy() creates a blank instance through the private constructor and
 * fills it with copyFrom, which copies the base fields and then the sequence and in/out settings.
 * It never reports a locked local file, and it offers thumbnails unless the remote path is an
 * audio file.
 */
package com.ixvitix.api.model.media.impl;

import com.ixvitix.api.model.media.FileMedia;
import com.ixvitix.api.model.media.Media;
import com.ixvitix.api.model.media.MediaType;
import com.ixvitix.api.model.media.MediaUtils;
import com.ixvitix.api.model.media.RemoteFileMedia;
import com.ixvitix.api.model.media.TransferMedia;

import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultRemoteFileMedia extends AbstractFileMedia implements RemoteFileMedia {
    
    private static final long serialVersionUID = 0x1L;

    private static final Logger log = LoggerFactory.getLogger(DefaultRemoteFileMedia.class);
    
        
    /**
     * Called only by copy, which fills every field through copyFrom immediately afterwards.
     */
    private DefaultRemoteFileMedia()
    {
        super(MediaType.FILE);
    }
    
    public DefaultRemoteFileMedia(String remoteFile)
    {
        super(MediaType.FILE);
        setRemoteFile(Objects.requireNonNull(remoteFile, "Null remote file"));
    }

    public DefaultRemoteFileMedia(TransferMedia transferMedia)
    {
        super(MediaType.FILE, transferMedia);
    }
    
    @Override
    public boolean isLockedLocalFile()
    {
        return false;
    }
    
     @Override
    public void copyFrom(Media media)
    {
	if(!(media instanceof FileMedia))
	{
	    throw new IllegalArgumentException("Can only copy from media of same type");
	}
	
	super.copyFrom(media);
	FileMedia other = (FileMedia) media;
	
	setSequenceAudioFile(other.getSequenceAudioFile());
	setIn(other.getIn());
	setOut(other.getOut());
	setIsSequence(other.isSequence());
    }
    
    @Override
    public Media copy()
    {
        DefaultRemoteFileMedia copy = new DefaultRemoteFileMedia();
        copy.copyFrom(this);
        return copy;
    }

	/**
	 * False when MediaUtils.isAudioFile classifies the remote path as audio.
	 */
	@Override
	public boolean thumbnailSupport() {
		return !MediaUtils.isAudioFile(getRemoteFile());
	}
}
