package com.ixvitix.api.model.media;

import com.ixvitix.api.model.media.event.MediaCollectionEventBroker;

import java.io.Serializable;

/**
 * A collection in a <code>MediaLibrary</code> that is an array of
 * <code>MediaSlot</code> and their containing <code>Media</code>.
 */
public interface MediaCollection extends Serializable {

	/**
	 * This is the same key string as Media.PROPERTY_NAME.
	 */
	public static final String PROPERTY_NAME = "name";

	public MediaLibrary getLibrary();

	public int getCollectionIndex();

	public String getName();
	public void setName(String name);

	public int getSlotCount();

	public boolean isSlotInitialized(int index);
	public MediaSlot getLazySlot(int index);
	public MediaSlot getSlot(int index);
	public Media getMedia(int index);

	public void clear();

	public void reset();

	public MediaCollectionEventBroker getEventBroker();
	public void setEventBroker(MediaCollectionEventBroker eventBroker);

	/**
	 * Removes the event broker.
	 *
	 * @param cascadeRemoveListeners whether the listeners are removed as well.
	 */
	public void removeEventBroker(boolean cascadeRemoveListeners);

	public void copyFrom(MediaCollection collection);
}
