/*
 * Describes one place in a media collection, known by its collection index and slot index, holding
 * a media or null. Besides replacing or removing the media, it offers setters that apply media
 * settings through the slot and update methods that each take a media of one specific kind.
 */
package com.ixvitix.api.model.media;

import com.ixvitix.api.model.media.event.MediaSlotEventBroker;

import java.io.Serializable;

/**
 * A slot within a <code>MediaCollection</code> of a <code>MediaLibrary</code>
 * that holds a <code>Media</code> which may be empty (by being null).
 */
public interface MediaSlot extends Serializable {

	public MediaCollection getCollection();

	public int getCollectionIndex();
	public int getIndex();

	public Media getMedia();
	
	public Media setMedia(Media media);
	public Media removeMedia();

	public MediaSlotEventBroker getEventBroker();
	public void setEventBroker(MediaSlotEventBroker eventBroker);

	public void copyFrom(MediaSlot slot);

	public void setMediaInOut(double in, double out);
	public void setMediaDefaultPlayMode(DefaultPlayMode defaultPlayMode);
	/**
	 * Fps, duration and fade durations take a boxed Double, so callers may pass null where the
	 * other setters take primitives.
	 */
	public void setMediaFps(Double fps);
	public void setMediaName(String name);
	public void setMediaSequenceAudioFile(String sequenceAudioFile);
	public void setMediaPreferredWidthHeight(int preferredWidth, int preferredHeight);

	public void setMediaCrossfadeType(CrossfadeType crossfadeType);
	public void setMediaCrossfadeDuration(double crossfadeDuration);
	public void setMediaCrossfadeSmoothing(double crossfadeSmoothing);

	public void setMediaDuration(Double duration);

	public void setMediaFadeInDuration(Double fadeInDuration);
	public void setMediaFadeOutDuration(Double fadeOutDuration);
	public void setMediaFadeLoop(boolean fadeLoop);

	public void updateStreamMediaFrom(StreamMedia streamMedia);
	public void updateTextMediaFrom(TextMedia textMedia);
	public void updateHtmlMediaFrom(HtmlMedia htmlMedia);
	public void updateWebMediaFrom(WebMedia webMedia);
	public void updateSpxMediaFrom(SpxMedia spxMedia);
}
