/*
 * Keeps a fixed grid of media collections, each holding media slots, and indexes every media item
 * registered with it by type and integer key. It also tracks which slots hold each media key and
 * which registered media name each local or remote file, so callers can ask whether a media item
 * or file is in use and release it. The collections array and each collection are created on first
 * access, and an optional event broker is handed down to collections as they appear. Slot-to-media
 * usage changes only through notifyMediaChanged, which clear and reset suspend with the
 * majorChange flag before dropping the whole usage map. Transfers finish by swapping a transfer
 * media for a new remote file media in every slot that used it.
 */
package com.ixvitix.api.model.media.impl;

import com.google.common.primitives.Ints;
import com.ixvitix.api.model.control.Control;
import com.ixvitix.api.model.media.InputMedia;
import com.ixvitix.api.model.media.Media;
import com.ixvitix.api.model.media.MediaCollection;
import com.ixvitix.api.model.media.MediaLibrary;
import com.ixvitix.api.model.media.MediaLibraryAddress;
import com.ixvitix.api.model.media.MediaSlot;
import com.ixvitix.api.model.media.MediaType;
import com.ixvitix.api.model.media.RemoteFileMedia;
import com.ixvitix.api.model.media.TransferMedia;
import com.ixvitix.api.model.media.event.DefaultMediaLibraryEventBroker;
import com.ixvitix.api.model.media.event.MediaCollectionEventBroker;
import com.ixvitix.api.model.media.event.MediaLibraryEventBroker;
import com.ixvitix.api.model.media.event.SequenceTransferredEvent;

import java.util.ArrayList;
import java.util.Collections;
import java.util.EnumMap;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Map.Entry;
import java.util.Objects;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Registry of media plus the usage indexes that link media to slots and files; not synchronized,
 * so all access is expected from one thread at a time.
 */
public class DefaultMediaLibrary implements MediaLibrary {
	
	private static final Logger log = LoggerFactory.getLogger(DefaultMediaLibrary.class);

	private static final long serialVersionUID = 1L;
	
	/**
	 * Both dimensions are fixed at construction and bound every collection and slot index check.
	 */
	private final int collectionCount;
	private final int collectionSlotCount;
	/**
	 * One inner map per MediaType, filled in the constructor, so mediaMap.get(type) is non-null
	 * for every enum value.
	 */
	private final Map<MediaType, Map<Integer, Media>> mediaMap = new EnumMap<>(MediaType.class);
	/**
	 * Keyed by Media.getKey() alone, without the type; each set holds the slots currently showing
	 * media with that key.
	 */
	private final Map<Integer, Set<MediaSlot>> mediaUsageMap = new HashMap<Integer, Set<MediaSlot>>();
	/**
	 * Local file name to the registered media naming it; only media whose local file is locked are
	 * added here.
	 */
	private final Map<String, Set<Media>> localFileUsageMap = new HashMap<String, Set<Media>>();
	private final Map<String, Set<Media>> remoteFileUsageMap = new HashMap<String, Set<Media>>();
	
	/**
	 * Allocated on the first getCollection call; entries stay null until that collection index is
	 * requested.
	 */
	private DefaultMediaCollection[] collections;
	
	/**
	 * While true, notifyMediaChanged skips usage bookkeeping; clear and reset set it around their
	 * collection loops.
	 */
	private boolean majorChange;
	private MediaLibraryEventBroker eventBroker;

	/**
	 * Defaults to 256 collections of 256 slots, 65536 slots in all.
	 */
	public DefaultMediaLibrary() {
		this(256, 256);
	}
	
	public DefaultMediaLibrary(int collectionCount, int collectionSlotCount) {
		if (collectionCount <= 0) {
			throw new IllegalArgumentException("Positive collection count expected");
		}
		if (collectionSlotCount <= 0) {
			throw new IllegalArgumentException("Positive collection slot count expected");
		}
		this.collectionCount = collectionCount;
		this.collectionSlotCount = collectionSlotCount;
		// mediaMap holds registered media for each type
		for (MediaType type: MediaType.values()) {
			mediaMap.put(type, new HashMap<Integer, Media>());
		}
	}
	
	/**
	 * Goes through setEventBroker so that collections created earlier also receive collection
	 * brokers.
	 */
	public void createAndSetDefaultEventBroker() {
		setEventBroker(new DefaultMediaLibraryEventBroker(this));
	}
	
	/**
	 * A collection created while no library broker is set stays without a broker until
	 * setEventBroker attaches one.
	 */
	private DefaultMediaCollection createCollection(int index) {
		DefaultMediaCollection collection = new DefaultMediaCollection(this, index, collectionSlotCount);

		if (eventBroker != null) {
			collection.setEventBroker(eventBroker.createCollectionEventBroker(collection));
		}

		return collection;
	}

	@Override
	public Media getRegisteredMedia(Media media) {
		// Looks up by type first and then by key, returning null when nothing is registered under
		// that pair.
		return mediaMap.get(media.getType()).get(media.getKey());
	}

	@Override
	public boolean isAllowedMedia(Media media) {
		return mediaMap.get(media.getType()).containsKey(media.getKey());
	}

	@Override
	public void registerMedia(Media media) {
		// Throws for any entry with the same type and key, even when it is the same instance being
		// registered again.
		Media registered = getRegisteredMedia(media);
		if (registered != null) {
			throw new IllegalStateException("Conflicting media already registered");
		}
		registerNewMedia(media);
	}

	@Override
	public Media ensureRegistration(Media media) {
		// Returns the already registered instance when one exists, so callers must continue with
		// the returned object rather than their argument.
		Media registered = getRegisteredMedia(media);
		if (registered == null) {
			registerNewMedia(media);
			return media;
		} else {
			return registered;
		}
	}

	@Override
	  public Set<MediaSlot> getSourceUsage(String source)
	  {
		// Collects the slots of INPUT media that occupy at least one slot; a null source matches
		// every input, otherwise iMedia.getSource() must equal it.
		Set <MediaSlot> result = new HashSet<>();

	    for (Map.Entry<Integer, Set<MediaSlot>> entry : this.mediaUsageMap.entrySet()) {
	      // Usage keys that have no INPUT media registered under them are skipped, which leaves
	      // out file and transfer media.
	      Media media = this.mediaMap.get(MediaType.INPUT).get(entry.getKey());
	      if (media != null)
	      {
	          Set<MediaSlot> usage = entry.getValue();
	          if (!usage.isEmpty())
	          {
	                InputMedia iMedia = (InputMedia)media;
	                
	                if ((source != null) && (!source.equals(iMedia.getSource()))) {
	                    continue;
	                }
	                
	                result.addAll(usage);
	          }
	      }	
	    }
	    
	    return result;
	  }

	
	
	@Override
	public TransferMedia ensureRegistration(TransferMedia media) {
		Media registered = getRegisteredMedia(media);
		if (registered == null) {
			registerNewMedia(media);
			return media;
		} else {
			return (TransferMedia) registered;
		}
	}

	@Override
	public RemoteFileMedia completeTransfer(TransferMedia transferMedia) {
		return completeTransferInternal(transferMedia, false);
	}

	@Override
	public RemoteFileMedia completeEncoding(TransferMedia transferMedia) {
		return completeTransferInternal(transferMedia, true);
	}

	/**
	 * Completes nested sequence media depth-first before this one, firing a sequence-transferred
	 * event after each nested completion. Media that is part of a sequence is only unregistered
	 * and yields null; otherwise its slots are moved to a new remote file media and the transfer
	 * media is unregistered.
	 */
	public RemoteFileMedia completeTransferInternal(TransferMedia transferMedia, boolean encodingFinished) {
		Objects.requireNonNull(transferMedia, "Null media");

		if (transferMedia.getSequenceMedia() != null) {
			
			completeTransferInternal(transferMedia.getSequenceMedia(), encodingFinished);	
			
			if (eventBroker != null) {
				eventBroker.fireSequenceTransferred(new SequenceTransferredEvent(transferMedia.getSequenceMedia()));
			}
		}
		
		
		if (transferMedia.getInSequence()) {
			// Not really "completed" by itself
			doReleaseUnusedMedia(transferMedia);
			return null;
		}
		
		DefaultRemoteFileMedia remoteMedia = new DefaultRemoteFileMedia(transferMedia);
		// When encoding is done the resulting remote media is no longer flagged as a sequence.
		if (encodingFinished) {
			remoteMedia.setIsSequence(false);
		}
		
		// We need to register new remote file media before calling any update method
		registerNewMedia(remoteMedia);
		
		updateUsage(transferMedia, remoteMedia);
		
		// We are interested only in remote file
		doReleaseUnusedMedia(transferMedia);
		return remoteMedia;
	}
	
	@Override
	public void updateUsage(Media oldMedia, Media newMedia) {
		// Does nothing when the old media occupies no slot; otherwise every slot that held
		// oldMedia is pointed at newMedia.
		Set<MediaSlot> slots = mediaUsageMap.get(oldMedia.getKey());
		if (slots == null || slots.isEmpty()) {
			return;
		}
		
		// We need to copy to avoid concurrent modification
		List<MediaSlot> slotList = new ArrayList<MediaSlot>(slots);
		for (MediaSlot slot: slotList) {
			slot.setMedia(newMedia);
		}
	}
	
	private void registerNewMedia(Media media) {
		// A local file is indexed only while locked, but a remote file is indexed whenever
		// present.
		if (media.isLockedLocalFile()) {
			String localFile = media.getLocalFile();
			if (localFile != null) {
				registerLocalFileUsage(media);
			}
		}
		String remoteFile = media.getRemoteFile();
		if (remoteFile != null) {
			registerRemoteFileUsage(media);
		}
		// Overwrites any entry with the same type and key, so registerMedia and ensureRegistration
		// check for one before calling this.
		mediaMap.get(media.getType()).put(media.getKey(), media);
	}
	
	private void registerLocalFileUsage(Media media) {
		String localFile = media.getLocalFile();
		// The set for a file is created on its first media.
		Set<Media> localFileUsage = localFileUsageMap.get(localFile);
		if (localFileUsage == null) {
			localFileUsage = new HashSet<Media>();
			localFileUsageMap.put(localFile, localFileUsage);
		}
		localFileUsage.add(media);
	}
	
	private void unregisterLocalFileUsage(Media media) {
		String localFile = media.getLocalFile();
		// Also reached for media that were never indexed, such as unlocked local files, so a
		// missing set or absent member is tolerated.
		Set<Media> localFileUsage = localFileUsageMap.get(localFile);
		if (localFileUsage == null) {
			return;
		}
		localFileUsage.remove(media);
		// Dropping empty sets keeps the map's keys limited to files that still have registered
		// media.
		if (localFileUsage.isEmpty()) {
			localFileUsageMap.remove(localFile);
		}
	}

	private void registerRemoteFileUsage(Media media) {
		String remoteFile = media.getRemoteFile();
		Set<Media> remoteFileUsage = remoteFileUsageMap.get(remoteFile);
		if (remoteFileUsage == null) {
			remoteFileUsage = new HashSet<Media>();
			remoteFileUsageMap.put(remoteFile, remoteFileUsage);
		}
		remoteFileUsage.add(media);
	}

	private void unregisterRemoteFileUsage(Media media) {
		String remoteFile = media.getRemoteFile();
		Set<Media> remoteFileUsage = remoteFileUsageMap.get(remoteFile);
		if (remoteFileUsage == null) {
			return;
		}
		remoteFileUsage.remove(media);
		if (remoteFileUsage.isEmpty()) {
			remoteFileUsageMap.remove(remoteFile);
		}
	}

	@Override
	public int getCollectionCount() {
		return collectionCount;
	}

	@Override
	public int getCollectionSlotCount() {
		return collectionSlotCount;
	}

	@Override
	public int getTotalSlotCount() {
		// Plain int product; with the defaults 256 * 256 gives 65536.
		return collectionCount * collectionSlotCount;
	}

	@Override
	public int getSlotCountFrom(int collectionIndex, int index) {
		checkCollectionIndex(collectionIndex);
		checkSlotIndex(index);
		// Counts the slots from the given position to the end of the library, inclusive. With 256
		// collections of 256 slots, collection 254 at index 10 gives 246 remaining slots there
		// plus 256 in collection 255, 502 in total.
		int firstCount = collectionSlotCount - index;
		int restCount = collectionSlotCount * (collectionCount - (collectionIndex + 1));
		return firstCount + restCount;
	}
	
	@Override
	public boolean isCollectionInitialized(int collectionIndex) {
		// Neither this nor getLazyCollection allocates the array or a collection, unlike
		// getCollection.
		return collections != null && collections[collectionIndex] != null;
	}

	@Override
	public MediaCollection getLazyCollection(int collectionIndex) {
		if (collections == null || collections[collectionIndex] == null) {
			return null;
		}
		return collections[collectionIndex];
	}

	@Override
	public MediaCollection getCollection(int collectionIndex) {
		// Does not call checkCollectionIndex, so an index outside the array surfaces as an array
		// index exception.
		if (collections == null) {
			collections = new DefaultMediaCollection[collectionCount];
		}
		if (collections[collectionIndex] == null) {
			collections[collectionIndex] = createCollection(collectionIndex);
		}
		return collections[collectionIndex];
	}
	
	@Override
	public boolean isSlotInitialized(int collectionIndex, int index) {
		return collections != null && collections[collectionIndex] != null && collections[collectionIndex].isSlotInitialized(index);
	}

	@Override
	public MediaSlot getSlot(int collectionIndex, int index) {
		// Creates the collection if needed; creating the slot is left to the collection.
		return getCollection(collectionIndex).getSlot(index);
	}

	@Override
	public MediaSlot getLazySlot(int collectionIndex, int index) {
		MediaCollection collection = getLazyCollection(collectionIndex);
		return collection != null ? collection.getLazySlot(index) : null;
	}

	@Override
	public MediaSlot getSlot(MediaLibraryAddress address) {
		// Compares identity, so an address from a copy of this library is rejected even when its
		// indices are valid.
		if (this != address.getLibrary()) {
			throw new IllegalArgumentException("Address from the same collection required");
		}
		return getSlot(address.getCollectionIndex(), address.getIndex());
	}

	@Override
	public MediaSlot getLazySlot(MediaLibraryAddress address) {
		if (this != address.getLibrary()) {
			throw new IllegalArgumentException("Address from the same collection required");
		}
		return getLazySlot(address.getCollectionIndex(), address.getIndex());
	}

	@Override
	public Media getMedia(int collectionIndex, int index) {
		// Uses the lazy lookup so that reading media never creates collections or slots; an
		// uncreated slot reads as null.
		MediaSlot slot = getLazySlot(collectionIndex, index);
		return slot != null ? slot.getMedia() : null;
	}

	@Override
	public Media getMedia(MediaLibraryAddress address) {
		if (this != address.getLibrary()) {
			throw new IllegalArgumentException("Address from the same collection required");
		}
		return getMedia(address.getCollectionIndex(), address.getIndex());
	}
	
	@Override
	public boolean isMediaUsed(Media media) {
		Objects.requireNonNull(media, "Null media");
		// Checks the key only, so media of another type sharing the key would count as used too.
		Set<MediaSlot> usage = mediaUsageMap.get(media.getKey());
		return usage != null && !usage.isEmpty();
	}

	@Override
	public List<MediaSlot> getMediaUsage(Media media) {
		Objects.requireNonNull(media, "Null media");
		Set<MediaSlot> usage = mediaUsageMap.get(media.getKey());
		if (usage == null || usage.isEmpty()) {
			return Collections.emptyList();
		}
		// Returns a fresh list in the order slots were first registered, which callers may iterate
		// while slots change.
		return new ArrayList<MediaSlot>(usage);
	}
	
	@Override
	public Set<String> getUsedLocalFiles() {
		Set<String> result = new HashSet<String>();
		for (Entry<String, Set<Media>> entry: localFileUsageMap.entrySet()) {
			Set<Media> usage = entry.getValue();
			if (usage.isEmpty()) {
				continue;
			}
			for (Media media: usage) {
				Set<MediaSlot> mediaSlots = mediaUsageMap.get(media.getKey());
				if (mediaSlots != null && !mediaSlots.isEmpty()) {
					result.add(entry.getKey());
					break;
				}
			}
		}
		return result;
	}

	@Override
	public boolean isLocalFileUsed(String localFile) {
		Objects.requireNonNull(localFile, "Null local file");
		Set<Media> usage = localFileUsageMap.get(localFile);
		if (usage == null || usage.isEmpty()) {
			return false;
		}
		for (Media media: usage) {
			Set<MediaSlot> mediaSlots = mediaUsageMap.get(media.getKey());
			if (mediaSlots != null && !mediaSlots.isEmpty()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public List<MediaSlot> getLocalFileUsage(String localFile) {
		Objects.requireNonNull(localFile, "Null local file");
		Set<Media> usage = localFileUsageMap.get(localFile);
		if (usage == null || usage.isEmpty()) {
			return Collections.emptyList();
		}
		// Slots shared between media of the same file appear once; the result order is
		// unspecified.
		Set<MediaSlot> slots = new HashSet<MediaSlot>();
		for (Media media: usage) {
			Set<MediaSlot> mediaSlots = mediaUsageMap.get(media.getKey());
			if (mediaSlots != null) {
				slots.addAll(mediaSlots);
			}
		}
		return new ArrayList<MediaSlot>(slots);
	}
	
	@Override
	public Set<String> getUsedRemoteFiles() {
		Set<String> result = new HashSet<String>();
		for (Entry<String, Set<Media>> entry: remoteFileUsageMap.entrySet()) {
			Set<Media> usage = entry.getValue();
			if (usage.isEmpty()) {
				continue;
			}
			for (Media media: usage) {
				Set<MediaSlot> mediaSlots = mediaUsageMap.get(media.getKey());
				if (mediaSlots != null && !mediaSlots.isEmpty()) {
					result.add(entry.getKey());
					break;
				}
			}
		}
		return result;
	}

	@Override
	public boolean isRemoteFileUsed(String remoteFile) {
		Objects.requireNonNull(remoteFile, "Null remote file");
		Set<Media> usage = remoteFileUsageMap.get(remoteFile);
		if (usage == null || usage.isEmpty()) {
			return false;
		}
		for (Media media: usage) {
			Set<MediaSlot> mediaSlots = mediaUsageMap.get(media.getKey());
			if (mediaSlots != null && !mediaSlots.isEmpty()) {
				return true;
			}
		}
		return false;
	}

	@Override
	public Set<MediaSlot> getRemoteFileUsage(String remoteFile) {
		Objects.requireNonNull(remoteFile, "Null remote file");
		Set<Media> usage = remoteFileUsageMap.get(remoteFile);
		if (usage == null) {
			return Collections.emptySet();
		}
		Set<MediaSlot> slots = new HashSet<MediaSlot>();
		for (Media media: usage) {
			Set<MediaSlot> mediaSlots = mediaUsageMap.get(media.getKey());
			if (mediaSlots != null) {
				slots.addAll(mediaSlots);
			} else {
				log.debug("Media " + media + " is in Usage map but has null slots. This is implementation bug!");
			}	
		}
		return slots;
	}

	@Override
	public void releaseMedia(Media media, boolean removeUsage) {
		Objects.requireNonNull(media, "Null media");
		
		List<MediaSlot> mediaUsage = getMediaUsage(media);
		
		if (!mediaUsage.isEmpty()) {
			if (!removeUsage) {
				throw new IllegalStateException("Used media cannot be released");
			}
			
			for (MediaSlot usageSlot: mediaUsage) {
				usageSlot.removeMedia();
			}
		}
		doReleaseUnusedMedia(media);
	}
	
	/**
	 * Removes whatever is registered under the media's type and key, plus its file index entries,
	 * then fires a release event. It leaves mediaUsageMap untouched, so callers release only media
	 * without slots or whose slots were emptied first.
	 */
	private void doReleaseUnusedMedia(Media media) {
		String localFile = media.getLocalFile();
		if (localFile != null) {
			unregisterLocalFileUsage(media);
		}
		String remoteFile = media.getRemoteFile();
		if (remoteFile != null) {
			unregisterRemoteFileUsage(media);
		}

		mediaMap.get(media.getType()).remove(media.getKey());
		
		if(eventBroker != null) {
			eventBroker.fireMediaRelease(media);
		}
		
	}
	
	@Override
	public void receivedLibraryApplied(){
		if (eventBroker != null) {
			eventBroker.fireReceivedLibraryApplied();
		}
	}
	
	@Override
	public void releaseLocalFile(String localFile, boolean removeUsage) {
		Objects.requireNonNull(localFile, "Null local file");
		Set<Media> usage = localFileUsageMap.get(localFile);
		if (usage == null || usage.isEmpty()) {
			return;
		}
		
		// We copy collection to avoid concurrent modification exception
		List<Media> usageCopy = new ArrayList<Media>(usage);
		for (Media media: usageCopy) {
			releaseMedia(media, removeUsage);
		}
	}

	@Override
	public void releaseRemoteFile(String remoteFile, boolean removeUsage) {
		Objects.requireNonNull(remoteFile, "Null remote file");
		Set<Media> usage = remoteFileUsageMap.get(remoteFile);
		if (usage == null || usage.isEmpty()) {
			return;
		}

		// We copy collection to avoid concurrent modification exception
		List<Media> usageCopy = new ArrayList<Media>(usage);
		for (Media media: usageCopy) {
			releaseMedia(media, removeUsage);
		}
	}

	@Override
	public void purgeUnusedMedia() {
		// We need to copy unused medias to avoid concurrent modification
		List<Media> unusedMedia = new ArrayList<Media>(256);

		// Media still in a sequence and media occupying any slot are kept; everything else is
		// released after the scan.
		for (Map<Integer, Media> map: mediaMap.values()) {
			for (Entry<Integer, Media> entry: map.entrySet()) {
				Integer key = entry.getKey();
				Media media = entry.getValue();
				// Only a mismatch between the map key and the media's own key is logged; the media
				// is still considered for purging.
				if (!media.getKey().equals(key)) {
					log.warn("Found key mismatch in mediaMap. Media.getKey(): " + media.getKey() + " Key: " + key);
				}
				if (media instanceof TransferMedia && ((TransferMedia) media).getInSequence()) {
					continue;
				}
				Set<MediaSlot> usage = mediaUsageMap.get(media.getKey());
				if (usage != null && !usage.isEmpty()) {
					continue;
				}
				unusedMedia.add(media);
			}	
		}
		
		for (Media media: unusedMedia) {
			doReleaseUnusedMedia(media);
		}	
	}

	
	/**
	 * Debug dump of the usage counts and of the FILE and INPUT media maps, tagged with this
	 * library's hash code.
	 */
	private void printOutMediaMaps() {
        
        log.debug("************* ****" + this.hashCode() + "*** ************");
		
        log.debug("************* printOutMediaMaps ************");
		
	     for (Entry<Integer, Set<MediaSlot>> entry : this.mediaUsageMap.entrySet()) {
	    	 log.debug("mediaUsageMap: " + entry.getKey() +  " slots: " + entry.getValue().size());
	     }
	     
	     for (Entry<Integer, Media> e : this.mediaMap.get(MediaType.FILE).entrySet()) {
	    	 log.debug("mediaMap(FILE): " + e.getKey() + " -> " + e.getValue());
	    	 
	     }
	     
	     for (Entry<Integer, Media> e : this.mediaMap.get(MediaType.INPUT).entrySet()) {
	    	 log.debug("mediaMap(INPUT): " + e.getKey() + " -> " + e.getValue());
	     }
	}

	/**
	 * Adding a slot that is already present changes nothing, since usage is a set.
	 */
	private void registerMediaUsage(Media media, MediaSlot slot) {
		Integer key = media.getKey();
		Set<MediaSlot> usage = mediaUsageMap.get(key);
		if (usage == null) {
			// Keeps insertion order when getting all slots using specific media
			usage = new LinkedHashSet<MediaSlot>();
			mediaUsageMap.put(key, usage);
		}
		usage.add(slot);
	}

	private void unregisterMediaUsage(Media media, MediaSlot slot) {
		Integer key = media.getKey();
		Set<MediaSlot> usage = mediaUsageMap.get(key);
		if (usage == null) {
			return;
		}
		usage.remove(slot);
		// Removing the emptied set keeps an absent key equivalent to an unused media for every
		// lookup here.
		if (usage.isEmpty()) {
			mediaUsageMap.remove(key);
		}
	}

	@Override
	public void clear() {
		// Usage tracking is suspended while collections are cleared; the usage map is cleared afterwards
		majorChange = true;
		try {
			if (collections != null) {
				for (DefaultMediaCollection collection: collections) {
					if (collection != null) {
						collection.clear();
					}
				}
			}
		} finally {
			// The finally block restores bookkeeping even if a collection throws while clearing.
			majorChange = false;
		}
		// Needed because unregistration was skipped for every slot emptied above; collections that
		// were never created have no usage to drop.
		mediaUsageMap.clear();	
		if(eventBroker != null) {
			eventBroker.fireLibraryChange();
		}
	}

	@Override
	public void reset() {
		// Follows the same suspend-then-drop pattern as clear, while the collections are reset
		// instead of cleared.
		majorChange = true;
		try {
			if (collections != null) {
				for (DefaultMediaCollection collection: collections) {
					if (collection != null) {
						collection.reset();
					}
				}
			}
		} finally {
			majorChange = false;
		}
		mediaUsageMap.clear();
		if(eventBroker != null) {
			eventBroker.fireLibraryChange();
		}
	}

	@Override
	public MediaLibraryEventBroker getEventBroker() {
		return eventBroker;
	}

	@Override
	public void setEventBroker(MediaLibraryEventBroker eventBroker) {
		// Passing the current broker again does nothing; a non-null broker must report this
		// library as its owner.
		if (this.eventBroker == eventBroker) {
			// nothing to do
			return;
		}
		
		if (eventBroker != null) {
			if (!this.equals(eventBroker.getOwner())) {
				throw new IllegalArgumentException("This library is not the owner of provided broker");
			}
		}
		
		MediaLibraryEventBroker oldBroker = this.eventBroker;
		this.eventBroker = eventBroker;
		
		if (collections != null) {
			for (int i = 0; i < collections.length; i++) {
				if (collections[i] != null) {
					MediaCollectionEventBroker collectionEventBroker = collections[i].getEventBroker();
					// A collection without a broker gets a fresh child broker; one whose broker's
					// parent is the old library broker is reparented, possibly to null. Collection
					// brokers with any other parent are left alone.
					if (collectionEventBroker == null) {
						if (eventBroker != null) {
							collections[i].setEventBroker(eventBroker.createCollectionEventBroker(collections[i]));
						}
					} else if (oldBroker == collectionEventBroker.getParentBroker()) {
						collectionEventBroker.setParentBroker(eventBroker);
					}
				}
			}
		}

	}
	
	@Override
	public void removeEventBroker(boolean recursive) {
		// Detaches the library broker first; the recursive pass then also clears each collection
		// broker's parent and asks the collection to drop its own brokers.
		setEventBroker(null);
		
		if (recursive && collections != null) {
			for (int i = 0; i < collections.length; i++) {
				if (collections[i] != null) {
					MediaCollectionEventBroker collectionEventBroker = collections[i].getEventBroker();
					if (collectionEventBroker != null) {
						collectionEventBroker.setParentBroker(null);
					}
					collections[i].removeEventBroker(recursive);
				}
			}
		}
	}
	
	@Override
	public void copyFrom(MediaLibrary other) {
		// Only the collection count is compared here; collections absent from the other library
		// are reset here if they exist and are not created.
		if (other.getCollectionCount() != collectionCount) {
			throw new IllegalArgumentException("Collection count is different");
		}
		for (int i = 0; i < collectionCount; i++) {
			MediaCollection otherCollection = other.getLazyCollection(i);
			if (otherCollection != null) {
				getCollection(i).copyFrom(otherCollection);
			} else if (collections != null && collections[i] != null) {
				collections[i].reset();
			}
		}
	}

	@Override
	public MediaLibrary copy() {
		// The copy starts without an event broker, since none is set before copyFrom.
		DefaultMediaLibrary copy = new DefaultMediaLibrary(collectionCount, collectionSlotCount);
		copy.copyFrom(this);
		return copy;
	}

	public void checkCollectionIndex(int collectionIndex) {
		if (collectionIndex < 0 || collectionIndex >= collectionCount) {
			throw new IllegalArgumentException("Illegal collection index " + collectionIndex + ". Media library contains indices from 0 to " + (collectionCount - 1));
		}
	}

	public void checkSlotIndex(int slotIndex) {
		if (slotIndex < 0 || slotIndex >= collectionSlotCount) {
			throw new IllegalArgumentException("Illegal slot index " + slotIndex + ". Media collection contains indices from 0 to " + (collectionSlotCount - 1));
		}
	}

	/**
	 * The only path that updates mediaUsageMap. For a slot switching from media A to media B, the
	 * slot leaves A's set before joining B's; a null old or new side skips that half, and nothing
	 * is recorded while majorChange is true.
	 */
	void notifyMediaChanged(MediaSlot slot, Media oldMedia, Media newMedia) {
		if (!majorChange) {
			if (oldMedia != null) {
				unregisterMediaUsage(oldMedia, slot);
			}
			if (newMedia != null) {
				registerMediaUsage(newMedia, slot);
			}
		}
	}

	@Override
	public Media getMediaOnLayer(Control layerControl) {
		// Both attributes are read as Long values and narrowed with Ints.saturatedCast, which
		// clamps values outside the int range to its bounds; the lookup itself never creates
		// collections or slots.
		Long collection = (Long) layerControl.resolveAttribute("source.selection.collection").asOfClass(Long.class)
				.getValue();
		Long slot = (Long) layerControl.resolveAttribute("source.selection.slot").asOfClass(Long.class).getValue();
		return this.getMedia(Ints.saturatedCast(collection.longValue()), Ints.saturatedCast(slot.longValue()));
	}
}
