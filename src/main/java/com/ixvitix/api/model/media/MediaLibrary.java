package com.ixvitix.api.model.media;

import com.ixvitix.api.model.control.Control;
import com.ixvitix.api.model.media.event.MediaLibraryEventBroker;

import java.io.Serializable;
import java.util.List;
import java.util.Set;

/**
 * MediaLibraryAddress bounds the slot index of every collection by getCollectionSlotCount, so all
 * collections are treated as having that many slots.
 */
public interface MediaLibrary extends Serializable {

	/**
	 * Returns the registered instance matching the provided media within the
	 * current library if registration exists, otherwise null.
	 * 
	 * @param media
	 *            a library instance
	 * @return the registered media or null
	 */
	public Media getRegisteredMedia(Media media);

	/**
	 * Return true if the provided media contains identifiers allowed to be
	 * registered.
	 * 
	 * @param media
	 *            instance
	 * @return true if the provided media contains identifiers allowed to be
	 *         registered.
	 */
	public boolean isAllowedMedia(Media media);

	/**
	 * Registers the provided media in the library.
	 * 
	 * @param media
	 *            instance.
	 */
	public void registerMedia(Media media);

	/**
	 * Ensures the provided media is registered and returns the registered
	 * media instance.
	 * 
	 * @param media
	 *            to be registered and returned.
	 * @return media
	 */
	public Media ensureRegistration(Media media);

	/**
	 * Ensures the provided transfer media is registered and returns the
	 * registered instance.
	 * 
	 * @param media
	 *            to be registered and returned.
	 * @return media
	 */
	public TransferMedia ensureRegistration(TransferMedia media);

	/**
	 * Completes the transfer of the provided transfer media.
	 * 
	 * @param transferMedia
	 * @return the resulting remote file media
	 */
	public RemoteFileMedia completeTransfer(TransferMedia transferMedia);
	
	public RemoteFileMedia completeEncoding(TransferMedia transferMedia);

	public int getCollectionCount();

	/**
	 * MediaLibraryAddress uses this as the slot limit when it steps or wraps in any collection.
	 */
	public int getCollectionSlotCount();

	public int getTotalSlotCount();

	public int getSlotCountFrom(int collectionIndex, int slotIndex);

	public boolean isCollectionInitialized(int collectionIndex);
	
	public MediaCollection getLazyCollection(int collectionIndex);
	
	public MediaCollection getCollection(int collectionIndex);

	public boolean isSlotInitialized(int collectionIndex, int slotIndex);

	public MediaSlot getSlot(int collectionIndex, int slotIndex);
	public MediaSlot getLazySlot(int collectionIndex, int slotIndex);

	/**
	 * MediaLibraryAddress.getSlot and getMedia delegate to these address overloads.
	 */
	public MediaSlot getSlot(MediaLibraryAddress address);
	public MediaSlot getLazySlot(MediaLibraryAddress address);

	public Media getMedia(int collectionIndex, int slotIndex);
	public Media getMedia(MediaLibraryAddress address);

	public boolean isMediaUsed(Media media);

	/**
	 * Return all slots in the library that use the provided media.
	 * @param media
	 * @return 
	 */
	public List<MediaSlot> getMediaUsage(Media media);

	public Set<String> getUsedLocalFiles();
	public boolean isLocalFileUsed(String localFile);
	public List<MediaSlot> getLocalFileUsage(String localFile);
	/**
	 * Local file usage comes as a List, but remote file and source usage come as Sets, so those
	 * carry no order or duplicates.
	 */
	public Set<String> getUsedRemoteFiles();
	public boolean isRemoteFileUsed(String remoteFile);
	public Set<MediaSlot> getRemoteFileUsage(String remoteFile);

	public Set<MediaSlot> getSourceUsage(String source);

	public void releaseMedia(Media media, boolean release);
	public void releaseLocalFile(String localFile, boolean release);
	public void releaseRemoteFile(String remoteFile, boolean release);

	public void clear();

	public void reset();

	public void purgeUnusedMedia();
	
	public MediaLibraryEventBroker getEventBroker();
	public void setEventBroker(MediaLibraryEventBroker eventBroker);

	/**
	 * Removes the event broker.
	 * 
	 * @param cascadeRemoveListeners whether the listeners are removed as well.
	 */
	public void removeEventBroker(boolean cascadeRemoveListeners);
	public void copyFrom(MediaLibrary library);
	public MediaLibrary copy();

	/**
	 * Gives the media on the layer of the provided control.
	 * 
	 * @param control layer
	 * @return media
	 */
	public Media getMediaOnLayer(Control control);
	
	public void receivedLibraryApplied();

	/**
	 * @param oldMedia
	 * @param newMedia 
	 */
	public void updateUsage(Media oldMedia, Media newMedia);
}
