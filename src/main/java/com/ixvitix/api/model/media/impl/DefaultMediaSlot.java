/*
 * Holds one media item at a fixed index inside a media collection and changes that media
 * copy-on-write, keeping the collection, the library and the event brokers in step. Each setMedia*
 * and update*From method follows the same path. It rejects an empty slot, returns early when
 * nothing would change, and requires the library to report usage for the current media. It then
 * copies the media, applies the change to the copy, passes the copy through the library's
 * ensureRegistration, and swaps the result in with setMedia. setMedia notifies the collection,
 * moves the media's broker from the old media to the new one, and fires the change event.
 * setEventBroker keeps the current media's broker attached to whichever slot broker is installed.
 */
package com.ixvitix.api.model.media.impl;

import com.google.common.base.Objects;
import com.ixvitix.api.model.media.CrossfadeType;
import com.ixvitix.api.model.media.DefaultPlayMode;
import com.ixvitix.api.model.media.FileMedia;
import com.ixvitix.api.model.media.HtmlMedia;
import com.ixvitix.api.model.media.Media;
import com.ixvitix.api.model.media.MediaCollection;
import com.ixvitix.api.model.media.MediaLibrary;
import com.ixvitix.api.model.media.MediaSlot;
import com.ixvitix.api.model.media.SpxMedia;
import com.ixvitix.api.model.media.StreamMedia;
import com.ixvitix.api.model.media.TextMedia;
import com.ixvitix.api.model.media.WebMedia;
import com.ixvitix.api.model.media.event.MediaEventBroker;
import com.ixvitix.api.model.media.event.MediaSlotEventBroker;
import com.ixvitix.api.util.CodePointUtils;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultMediaSlot implements MediaSlot
{

	
	/**
	 * Used only to warn when setMedia runs on a slot that has no collection.
	 */
	private static final Logger log = LoggerFactory.getLogger(DefaultMediaSlot.class);

	private static final long serialVersionUID = 0x1L;
	
	/**
	 * Null only for slots built with the no-arg constructor. Such slots skip the allowed-media
	 * check and collection notification, but getCollectionIndex and every setMedia* or update*From
	 * method that reaches getCollection().getLibrary() dereference it.
	 */
	private final DefaultMediaCollection mediaCollection;
	
	/**
	 * Position of this slot within its collection; together with the collection it decides equals
	 * and hashCode.
	 */
	private final int index;
	
	/**
	 * Null means the slot is empty.
	 */
	private Media media;
	
	/**
	 * Optional; while null, setMedia neither rewires media brokers nor fires events.
	 */
	private MediaSlotEventBroker eventBroker;
	
	/**
	 * Builds a slot with no collection at index 0. Through equals it matches only itself, and it
	 * hashes by identity.
	 */
	public DefaultMediaSlot()
	{
		this(null, 0);
	}
	
	DefaultMediaSlot(DefaultMediaCollection mediaCollection, int index)
	{
		this.mediaCollection = mediaCollection;
		this.index = index;
	}
	
	@Override
	public MediaCollection getCollection()
	{
		return mediaCollection;
	}

    @Override
    public int getCollectionIndex()
    {
	// Delegates to the collection, so it needs a non-null collection.
	return mediaCollection.getCollectionIndex();
    }
	
	@Override
	public int getIndex()
	{
		return index;
	}
	
	@Override
	public Media getMedia()
	{
		return media;
	}
	
	@Override
	public Media setMedia(Media media)
	{
		Media oldMedia = this.media;
		if (!Objects.equal(this.media, media))
		{
			
			// Clearing the slot with null skips the allowed-media check.
			if (media != null)
			{
				if (mediaCollection!=null)
				{
				if (!mediaCollection.isAllowedMedia(media))
				{
					throw new IllegalArgumentException("Media not allowed (media must be registered in the collection to be added to its libraries)");
				}
				}
			}
			
			// Assigned before the collection and broker callbacks run, so they observe the new
			// media through getMedia.
			this.media = media;
			
			if (mediaCollection != null)
            {
                mediaCollection.notifyMediaChanged(this, oldMedia, media);
            }
            else
            {
                log.warn("MediaCollection is null, unable to notify Media change");
            }

			
			// The old media's broker is detached from this slot's broker before the new media's
			// broker is attached. If the new media has no broker, the slot broker creates one for
			// it.
			if (eventBroker != null)
			{
				if (oldMedia != null)
				{
					MediaEventBroker oldMediaEventBroker = oldMedia.getEventBroker();
					
					if (oldMediaEventBroker != null)
					{
						oldMediaEventBroker.removeParentBroker(eventBroker);
					}
				}
				
				if (media != null)
				{
					MediaEventBroker mediaEventBroker = media.getEventBroker();
					
					if (mediaEventBroker == null)
					{
						media.setEventBroker(eventBroker.createMediaEventBroker(media));
					}
					else
					{
						mediaEventBroker.addParentBroker(eventBroker);
					}
				}
				
				// Fired last, after the collection notification and the broker rewiring.
				eventBroker.fireMediaChanged(oldMedia, media);
			}
		}
		
		return oldMedia;
	}
	
	@Override
	public Media removeMedia()
	{
		// Returns the media that was removed; on an empty slot this is null and nothing fires.
		return setMedia(null);
	}
	
	
	
	/**
	 * Message pieces shared by the modifier methods; the zero-usage message is built as the
	 * prefix, the media's toString, then the suffix.
	 */
	private static final String MEDIA_MSG = "Media ";
	
	private static final String ZERO_USAGE_ERROR_MSG = " is in slot but has zero usage. Invalid state.";
	
	private static final String NOT_FILE_MEDIA_CANNOT_MODIFY_MSG = "Not file media, cannot modify";
	
	private static final String NULL_MEDIA_CANNOT_MODIFY_MSG = "Null media, cannot modify";
	
	@Override
	public void setMediaDefaultPlayMode(DefaultPlayMode mode)
	{
		if (media == null)
		{
			throw new IllegalStateException(NULL_MEDIA_CANNOT_MODIFY_MSG);
		}
		if (!(media instanceof FileMedia))
		{
			throw new IllegalStateException(NOT_FILE_MEDIA_CANNOT_MODIFY_MSG);
		}
		
		FileMedia fileMedia = (FileMedia) media;
		
		if (fileMedia.getDefaultPlayMode() == mode)
		{
			return;
		}
		MediaLibrary library = getCollection().getLibrary();
		
		// A media held by a slot must show library usage. Empty usage is treated as a broken state
		// and aborts before any copy is made.
		if (library.getMediaUsage(media).isEmpty())
		{
			throw new IllegalStateException(MEDIA_MSG + media + ZERO_USAGE_ERROR_MSG);
		}
		
		// The shared instance is never modified. ensureRegistration may return a different,
		// already-registered instance, and that returned instance is what ends up in the slot.
		FileMedia copy = (FileMedia) fileMedia.copy();
		copy.setDefaultPlayMode(mode);
		copy = (FileMedia) library.ensureRegistration(copy);
		setMedia(copy);
	}
	
	@Override
	public void setMediaFps(Double value)
	{
		if (media == null)
		{
			throw new IllegalStateException(NULL_MEDIA_CANNOT_MODIFY_MSG);
		}
		if (media.getFps() == value)
		{
			return;
		}
		MediaLibrary library = getCollection().getLibrary();
		
		if (library.getMediaUsage(media).isEmpty())
		{
			throw new IllegalStateException(MEDIA_MSG + media + ZERO_USAGE_ERROR_MSG);
		}
		
		Media copy = media.copy();
		copy.setFps(value);
		copy = library.ensureRegistration(copy);
		setMedia(copy);
	}
	

	@Override
	public void setMediaName(String name)
	{
		if (media == null)
		{
			throw new IllegalStateException(NULL_MEDIA_CANNOT_MODIFY_MSG);
		}
		String oldName = media.getName();
		// A null current name never short-circuits, so it always leads to a copy.
		if (oldName != null && oldName.equals(name))
		{
			return;
		}
		
		MediaLibrary library = getCollection().getLibrary();
		
		if (library.getMediaUsage(media).isEmpty())
		{
			throw new IllegalStateException(MEDIA_MSG + media + ZERO_USAGE_ERROR_MSG);
		}
		// Checked only after the usage check, so an empty usage is reported ahead of a bad name. A
		// failing name throws IllegalArgumentException and leaves the slot unchanged.
		if (!CodePointUtils.validateCommonIssuesUTF16LE(name))
		{
			throw new IllegalArgumentException("Invalid filename!");
		}
		
 		Media copy = media.copy();
		copy.setName(name);
		copy = library.ensureRegistration(copy);
		setMedia(copy);
		
	}
	
	@Override
	public void setMediaInOut(double in, double out)
	{
		if (media == null)
		{
			throw new IllegalStateException(NULL_MEDIA_CANNOT_MODIFY_MSG);
		}
		if (!(media instanceof FileMedia))
		{
			throw new IllegalStateException(NOT_FILE_MEDIA_CANNOT_MODIFY_MSG);
		}
		MediaLibrary library = getCollection().getLibrary();
		
		if (library.getMediaUsage(media).isEmpty())
		{
			throw new IllegalStateException(MEDIA_MSG + media + ZERO_USAGE_ERROR_MSG);
		}
		Media copy = media.copy();
		copy.setIn(in);
		copy.setOut(out);
		copy = library.ensureRegistration(copy);
		setMedia(copy);
	}
	
	@Override
	public void setMediaSequenceAudioFile(String audioFile)
	{
		if (media == null)
		{
			throw new IllegalStateException(NULL_MEDIA_CANNOT_MODIFY_MSG);
		}
		if (!(media instanceof FileMedia))
		{
			throw new IllegalStateException(NOT_FILE_MEDIA_CANNOT_MODIFY_MSG);
		}
		FileMedia fileMedia = (FileMedia) media;
		String oldValue = fileMedia.getSequenceAudioFile();
		// A null stored audio file never short-circuits.
		if (oldValue != null && oldValue.equals(audioFile))
		{
			return;
		}
		MediaLibrary library = getCollection().getLibrary();
		
		if (library.getMediaUsage(media).isEmpty())
		{
			throw new IllegalStateException(MEDIA_MSG + media + ZERO_USAGE_ERROR_MSG);
		}
		FileMedia copy = (FileMedia) fileMedia.copy();
		copy.setSequenceAudioFile(audioFile);
		copy = (FileMedia) library.ensureRegistration(copy);
		setMedia(copy);
	}
	
	@Override
	public void setMediaPreferredWidthHeight(int newWidth, int newHeight)
	{
		if (media == null)
		{
			throw new IllegalStateException(NULL_MEDIA_CANNOT_MODIFY_MSG);
		}
		// Skips only when both sizes match. For example, the same width with a new height still
		// copies.
		if (media.getPreferredWidth() == newWidth && media.getPreferredHeight() == newHeight)
		{
			return;
		}
		MediaLibrary library = getCollection().getLibrary();
		
		if (library.getMediaUsage(media).isEmpty())
		{
			throw new IllegalStateException(MEDIA_MSG + media + ZERO_USAGE_ERROR_MSG);
		}
		Media copy = media.copy();
		copy.setPreferredWidth(newWidth);
		copy.setPreferredHeight(newHeight);
		copy = library.ensureRegistration(copy);
		setMedia(copy);
	}
	
	@Override
	public void updateStreamMediaFrom(StreamMedia other)
	{
		if (media == null)
		{
			throw new IllegalStateException(NULL_MEDIA_CANNOT_MODIFY_MSG);
		}
		if (!(media instanceof StreamMedia))
		{
			throw new IllegalStateException("Not stream media, cannot modify");
		}
		StreamMedia streamMedia = (StreamMedia) media;
		if (streamMedia.equals(other))
		{
			return;
		}
		MediaLibrary library = getCollection().getLibrary();
		
		if (library.getMediaUsage(media).isEmpty())
		{
			throw new IllegalStateException(MEDIA_MSG + media + ZERO_USAGE_ERROR_MSG);
		}
		StreamMedia copy = (StreamMedia) streamMedia.copy();
		copy.setTransport(other.getTransport());
		copy.setBufferSize(other.getBufferSize());
		copy.setReorderQueueSize(other.getReorderQueueSize());
		copy = (StreamMedia) library.ensureRegistration(copy);
		setMedia(copy);
		
	}
	
	@Override
	public void updateTextMediaFrom(TextMedia other)
	{
		if (media == null)
		{
			throw new IllegalStateException(NULL_MEDIA_CANNOT_MODIFY_MSG);
		}
		if (!(media instanceof TextMedia))
		{
			throw new IllegalStateException("Not text media, cannot modify");
		}
		TextMedia textMedia = (TextMedia) media;
		if (textMedia.equals(other))
		{
			return;
		}
		MediaLibrary library = getCollection().getLibrary();
		
		if (library.getMediaUsage(media).isEmpty())
		{
			throw new IllegalStateException(MEDIA_MSG + media + ZERO_USAGE_ERROR_MSG);
		}
		TextMedia copy = (TextMedia) textMedia.copy();
		copy.setText(other.getText());
		copy.setFontFamily(other.getFontFamily());
		copy.setFontSize(other.getFontSize());
		copy.setFontStyle(other.getFontStyle());
		copy.setFontColor(other.getFontColor());
		copy.setScrollDirection(other.getScrollDirection());
		copy.setScrollSpeed(other.getScrollSpeed());
		copy.setScrollBounce(other.getScrollBounce());

		copy.setName(other.getName());
		copy.setPreferredHeight(other.getPreferredHeight());
		copy.setPreferredWidth(other.getPreferredWidth());
		
		copy = (TextMedia) library.ensureRegistration(copy);
		setMedia(copy);
	}
	
	@Override
	public void updateHtmlMediaFrom(HtmlMedia other)
	{
		if (media == null)
		{
			throw new IllegalStateException(NULL_MEDIA_CANNOT_MODIFY_MSG);
		}
		if (!(media instanceof HtmlMedia))
		{
			throw new IllegalStateException("Not html media, cannot modify");
		}
		HtmlMedia htmlMedia = (HtmlMedia) media;
		
		if (htmlMedia.equals(other))
		{
			return;
		}
		MediaLibrary library = getCollection().getLibrary();
		
		if (library.getMediaUsage(media).isEmpty())
		{
			throw new IllegalStateException(MEDIA_MSG + media + ZERO_USAGE_ERROR_MSG);
		}
		HtmlMedia copy = (HtmlMedia) htmlMedia.copy();
		copy.setHtml(other.getHtml());
		copy.setName(other.getName());
		copy = (HtmlMedia) library.ensureRegistration(copy);
		setMedia(copy);
	}
	
	@Override
	public void updateWebMediaFrom(WebMedia other)
	{
		if (media == null)
		{
			throw new IllegalStateException(NULL_MEDIA_CANNOT_MODIFY_MSG);
		}
		if (!(media instanceof WebMedia))
		{
			throw new IllegalStateException("Not web media, cannot modify");
		}
		WebMedia webMedia = (WebMedia) media;
		if (webMedia.equals(other))
		{
			return;
		}
		
		MediaLibrary library = getCollection().getLibrary();
		
		if (library.getMediaUsage(media).isEmpty())
		{
			throw new IllegalStateException(MEDIA_MSG + media + ZERO_USAGE_ERROR_MSG);
		}
		WebMedia copy = (WebMedia) webMedia.copy();
		copy.setName(other.getName());
		copy.setPreferredWidth(other.getPreferredWidth());
		copy.setPreferredHeight(other.getPreferredHeight());
		copy.setReloadPeriod(other.getReloadPeriod());
		copy.setOnLoadEndJs(other.getOnLoadEndJs());
		copy = (WebMedia) library.ensureRegistration(copy);
		setMedia(copy);
		
	}
	
	@Override
	public void updateSpxMediaFrom(SpxMedia other)
	{
		if (media == null)
		{
			throw new IllegalStateException(NULL_MEDIA_CANNOT_MODIFY_MSG);
		}
		if (!(media instanceof SpxMedia))
		{
			throw new IllegalStateException("Not spx media, cannot modify");
		}
		SpxMedia spxMedia = (SpxMedia) media;
		if (spxMedia.equals(other))
		{
			return;
		}
		
		MediaLibrary library = getCollection().getLibrary();
		
		if (library.getMediaUsage(media).isEmpty())
		{
			throw new IllegalStateException(MEDIA_MSG + media + ZERO_USAGE_ERROR_MSG);
		}
		
		SpxMedia copy = (SpxMedia) spxMedia.copy();
		copy.setName(other.getName());
		copy.setPreferredWidth(other.getPreferredWidth());
		copy.setPreferredHeight(other.getPreferredHeight());
		copy.setSpxLayers(other.getSpxLayers());
		copy.setIsProgramOrPreview(other.getIsProgramOrPreview());
		copy = (SpxMedia) library.ensureRegistration(copy);
		setMedia(copy);
	}
	
	@Override
	public void setMediaCrossfadeType(CrossfadeType newValue)
	{
		if (media == null)
		{
			throw new IllegalStateException(NULL_MEDIA_CANNOT_MODIFY_MSG);
		}
		CrossfadeType oldValue = media.getCrossfadeType();
		// A null stored crossfade type never short-circuits, so it always copies.
		if (oldValue != null && oldValue.equals(newValue))
		{
			return;
		}
		MediaLibrary library = getCollection().getLibrary();
		
		if (library.getMediaUsage(media).isEmpty())
		{
			throw new IllegalStateException(MEDIA_MSG + media + ZERO_USAGE_ERROR_MSG);
		}
		
		Media copy = media.copy();
		copy.setCrossfadeType(newValue);
		copy = library.ensureRegistration(copy);
		setMedia(copy);
	}
	
	@Override
	public void setMediaCrossfadeDuration(double newValue)
	{
		if (media == null)
		{
			throw new IllegalStateException(NULL_MEDIA_CANNOT_MODIFY_MSG);
		}
		double oldValue = media.getCrossfadeDuration();
		if (oldValue == newValue)
		{
			return;
		}
		
		MediaLibrary library = getCollection().getLibrary();
		
		if (library.getMediaUsage(media).isEmpty())
		{
			throw new IllegalStateException(MEDIA_MSG + media + ZERO_USAGE_ERROR_MSG);
		}
		
		Media copy = media.copy();
		copy.setCrossfadeDuration(newValue);
		copy = library.ensureRegistration(copy);
		setMedia(copy);
	}
	
	@Override
	public void setMediaCrossfadeSmoothing(double newValue)
	{
		if (media == null)
		{
			throw new IllegalStateException(NULL_MEDIA_CANNOT_MODIFY_MSG);
		}
		double oldValue = media.getCrossfadeSmoothing();
		if (oldValue == newValue)
		{
			return;
		}
		MediaLibrary library = getCollection().getLibrary();
		
		if (library.getMediaUsage(media).isEmpty())
		{
			throw new IllegalStateException(MEDIA_MSG + media + ZERO_USAGE_ERROR_MSG);
		}
		
		Media copy = media.copy();
		copy.setCrossfadeSmoothing(newValue);
		copy = library.ensureRegistration(copy);
		setMedia(copy);
	}

	@Override
	public void setMediaDuration(Double value) 
	{
		if (media == null)
		{
			throw new IllegalStateException(NULL_MEDIA_CANNOT_MODIFY_MSG);
		}
		if (!(media instanceof FileMedia))
		{
			throw new IllegalStateException(NOT_FILE_MEDIA_CANNOT_MODIFY_MSG);
		}
		FileMedia fileMedia = (FileMedia) media;
		if (fileMedia.getStillImageDuration() == value)
		{
			return;
		}
		MediaLibrary library = getCollection().getLibrary();
		
		if (library.getMediaUsage(media).isEmpty())
		{
			throw new IllegalStateException(MEDIA_MSG + media + ZERO_USAGE_ERROR_MSG);
		}
		FileMedia copy = (FileMedia) fileMedia.copy();
		copy.setStillImageDuration(value);
		copy = (FileMedia) library.ensureRegistration(copy);
		setMedia(copy);
	}

	@Override
	public void setMediaFadeInDuration(Double newValue)
	{
		if (media == null)
		{
			throw new IllegalStateException(NULL_MEDIA_CANNOT_MODIFY_MSG);
		}
		// newValue is unboxed to compare against the primitive, so passing null throws
		// NullPointerException here before anything changes.
		double oldValue = media.getFadeInDuration();
		
		if(oldValue == newValue)
		{
			return;
		}
		
		MediaLibrary library = getCollection().getLibrary();
		
		if (library.getMediaUsage(media).isEmpty())
		{
			throw new IllegalStateException(MEDIA_MSG + media + ZERO_USAGE_ERROR_MSG);
		}
		
		Media copy = media.copy();
		copy.setFadeInDuration(newValue);
		copy = library.ensureRegistration(copy);
		setMedia(copy);
	}
	
	@Override
	public void setMediaFadeOutDuration(Double newValue)
	{
		if (media == null)
		{
			throw new IllegalStateException(NULL_MEDIA_CANNOT_MODIFY_MSG);
		}
		// As with fade-in, a null newValue fails at this unboxing comparison.
		double oldValue = media.getFadeOutDuration();
		
		if(oldValue == newValue)
		{
			return;
		}
		
		MediaLibrary library = getCollection().getLibrary();
		
		if (library.getMediaUsage(media).isEmpty())
		{
			throw new IllegalStateException(MEDIA_MSG + media + ZERO_USAGE_ERROR_MSG);
		}
		
		Media copy = media.copy();
		copy.setFadeOutDuration(newValue);
		copy = library.ensureRegistration(copy);
		setMedia(copy);
	}
	
	@Override
	public void setMediaFadeLoop(boolean newValue)
	{
		if (media == null)
		{
			throw new IllegalStateException(NULL_MEDIA_CANNOT_MODIFY_MSG);
		}
		boolean oldValue = media.isFadeLoop();
		
		if(oldValue == newValue)
		{
			return;
		}
		
		MediaLibrary library = getCollection().getLibrary();
		
		if (library.getMediaUsage(media).isEmpty())
		{
			throw new IllegalStateException(MEDIA_MSG + media + ZERO_USAGE_ERROR_MSG);
		}
		
		Media copy = media.copy();
		copy.setFadeLoop(newValue);
		copy = library.ensureRegistration(copy);
		setMedia(copy);
	}

	@Override
	public MediaSlotEventBroker getEventBroker()
	{
		return eventBroker;
	}
	
	@Override
	public void setEventBroker(MediaSlotEventBroker eventBroker)
	{
		if (this.eventBroker != eventBroker)
		{
			if (eventBroker != null)
			{
				if (!equals(eventBroker.getOwner()))
				{
					throw new IllegalArgumentException("This media library slot is not the owner of provided broker");
				}
			}
			
			MediaSlotEventBroker oldBroker = this.eventBroker;
			
			this.eventBroker = eventBroker;
			
			if (media != null)
			{
				MediaEventBroker mediaEventBroker = media.getEventBroker();

				if (mediaEventBroker == null)
				{
					if (eventBroker != null)
					{
						media.setEventBroker(eventBroker.createMediaEventBroker(media));
					}
				}
				else if ((oldBroker == null || mediaEventBroker.removeParentBroker(oldBroker)) && eventBroker != null)
				{
					mediaEventBroker.addParentBroker(eventBroker);
				}
			}
		}
	}
	
	@Override
	public void copyFrom(MediaSlot other)
	{
		Media otherMedia = other.getMedia();
				
		if (otherMedia == null)
		{
			setMedia(null);
		}
		else
		{
			if (media != null && media.equals(otherMedia))
			{
				media.copyFrom(otherMedia);
			}
			else
			{
				Media copy = otherMedia.copy();
				
				if (mediaCollection != null)
				{
					MediaLibrary library = mediaCollection.getLibrary();
					
					if (library != null)
					{
						copy = library.ensureRegistration(copy);
					}
				}
				
				setMedia(copy);
			}
		}
	}
	
	@Override
	public boolean equals(Object obj)
	{
		if (obj == this)
		{
			return true;
		}
		else if (obj == null)
		{
			return false;
		}
		else if (getClass() != obj.getClass())
		{
			return false;
		}

		final DefaultMediaSlot other = (DefaultMediaSlot) obj;
		
		if (mediaCollection != other.mediaCollection && (mediaCollection == null || !mediaCollection.equals(other.mediaCollection)))
		{
			return false;
		}
		else if (mediaCollection == null)
		{
			return false;
		}
		
		return index == other.index;
	}
	
	@Override
	public int hashCode()
	{
		if (mediaCollection == null)
		{
			return super.hashCode();
		}
		
		int hash = 3 + mediaCollection.hashCode();
		hash = 47 * hash + index;
		return hash;
	}
	
	@Override
	public String toString()
	{
		return "MediaSlot{" +
		"mediaCollection=" + mediaCollection +
		", index=" + index +
		'}';
	}
}
