/*
 * Tracks a position in a media library as a collection index and a slot index, and steps slot by
 * slot or collection by collection, wrapping at the ends. The slot index is kept at or above a
 * settable minimum, and stepping sets flags telling whether a collection was just entered, changed
 * or wrapped. Lookups pass the address back to its library, and addresses order by collection then
 * slot.
 */
package com.ixvitix.api.model.media;

public class MediaLibraryAddress implements Comparable<MediaLibraryAddress> {

	private final MediaLibrary mediaLibrary;

	private int collectionIndex;

	private int index;

	private int minIndex = 0;

	private boolean freshCollection = true;

	private boolean collectionAdvanced;

	private boolean collectionWrapped;

	public MediaLibraryAddress(MediaLibrary mediaLibrary) {
		if (mediaLibrary == null)
			throw new NullPointerException("Null media library");

		this.mediaLibrary = mediaLibrary;
	}

	/**
	 * Stores the indices as given, skipping the range checks that setIndices applies.
	 */
	public MediaLibraryAddress(MediaLibrary mediaLibrary, int collectionIndex, int index) {
		this(mediaLibrary);

		this.collectionIndex = collectionIndex;
		this.index = index;
	}

	public MediaLibrary getLibrary() {
		return mediaLibrary;
	}

	public Media getMedia() {
		return mediaLibrary.getMedia(this);
	}

	public MediaSlot getSlot() {
		return mediaLibrary.getSlot(this);
	}

	public int getMinIndex() {
		return minIndex;
	}

	/**
	 * Raising the minimum also pulls the current index up, so index 2 followed by setMinIndex(5)
	 * becomes 5.
	 */
	public void setMinIndex(int minIndex) {
		if (minIndex < 0 || minIndex >= mediaLibrary.getCollectionSlotCount()) {
			throw new IllegalArgumentException("Invalid index");
		}

		this.minIndex = minIndex;

		if (index < this.minIndex) {
			index = this.minIndex;
		}
	}

	public int getCollectionIndex() {
		return collectionIndex;
	}

	/**
	 * Jumping to a collection clears the advanced and wrapped flags but leaves freshCollection as
	 * it was.
	 */
	public void setCollectionIndex(int collectionIndex) {
		if (collectionIndex < 0 || collectionIndex >= mediaLibrary.getCollectionCount()) {
			throw new IllegalArgumentException("Invalid collection index");
		}

		this.collectionIndex = collectionIndex;

		collectionAdvanced = false;
		collectionWrapped = false;
	}

	public int getIndex() {
		return index;
	}

	public void setIndex(int index) {
		if (index < minIndex || index >= mediaLibrary.getCollectionSlotCount()) {
			throw new IllegalArgumentException("Invalid index");
		}

		this.index = index;
	}

	/**
	 * The collection is set before the slot, so if the slot index is invalid the collection change
	 * has already happened.
	 */
	public void setIndices(int collectionIndex, int index) {
		setCollectionIndex(collectionIndex);
		setIndex(index);
	}

	public boolean isCollectionAdvanced() {
		return collectionAdvanced;
	}

	public boolean isCollectionWrapped() {
		return collectionWrapped;
	}

	public boolean isFreshCollection() {
		return freshCollection;
	}

	public boolean advanceCollection() {
		return advanceCollection(true);
	}

	/**
	 * Returns true only when stepping past the last collection wraps to collection 0; with 3
	 * collections, index 2 becomes 0 and wrapped turns true.
	 */
	public boolean advanceCollection(boolean resetIndex) {
		++collectionIndex;

		collectionAdvanced = true;

		freshCollection = true;

		if (resetIndex) {
			index = minIndex;
		}

		if (collectionIndex >= mediaLibrary.getCollectionCount()) {
			collectionIndex = 0;

			collectionWrapped = true;

			return true;
		}

		return false;
	}

	public boolean advanceInCollection() {
		++index;

		freshCollection = false;

		if (index >= mediaLibrary.getCollectionSlotCount()) {
			index = minIndex;

			return true;
		}

		return false;
	}

	/**
	 * Steps one slot and rolls into the next collection at the end; with 8 slots per collection,
	 * index 7 becomes minIndex in the next collection and the method returns true even when that
	 * collection step did not wrap.
	 */
	public boolean advance() {
		++index;

		freshCollection = false;

		if (index >= mediaLibrary.getCollectionSlotCount()) {
			index = minIndex;

			advanceCollection();

			return true;
		}

		return false;
	}

	public void reset() {
		collectionIndex = 0;
		index = minIndex;

		collectionAdvanced = false;
		collectionWrapped = false;

		freshCollection = true;
	}

	/**
	 * The copy takes the position and minimum but not the flags, so it starts as a fresh
	 * collection with nothing advanced or wrapped.
	 */
	public MediaLibraryAddress freshCopy() {
		final MediaLibraryAddress copy = new MediaLibraryAddress(mediaLibrary);

		copy.minIndex = this.minIndex;

		copy.collectionIndex = this.collectionIndex;

		copy.index = this.index;

		return copy;
	}

	/**
	 * Equality needs the same library instance and the same two indices; the minimum and the flags
	 * are ignored.
	 */
	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}

		if (getClass() != obj.getClass()) {
			return false;
		}

		final MediaLibraryAddress other = (MediaLibraryAddress) obj;

		if (this.mediaLibrary != other.mediaLibrary) {
			return false;
		}

		if (this.collectionIndex != other.collectionIndex) {
			return false;
		}

		if (this.index != other.index) {
			return false;
		}

		return true;
	}

	@Override
	public int hashCode() {
		int hash = 7;

		hash = 53 * hash + this.mediaLibrary.hashCode();

		hash = 53 * hash + this.collectionIndex;

		hash = 53 * hash + this.index;

		return hash;
	}

	@Override
	public String
	toString() {
		return "MediaLibraryAddress{" + "mediaLibrary=" + mediaLibrary + ", collectionIndex=" + collectionIndex + ", index=" + index + '}';
	}

	/**
	 * Orders by collection first, then slot, and throws when the libraries differ.
	 */
	@Override
	public int compareTo(MediaLibraryAddress other) {
		if (other.mediaLibrary != mediaLibrary) {
			throw new IllegalArgumentException("Compared addresses must share the same library");
		}

		if (collectionIndex > other.collectionIndex) {
			return 1;
		}

		if (collectionIndex < other.collectionIndex) {
			return -1;
		}

		if (index > other.index) {
			return 1;
		}

		if (index < other.index) {
			return -1;
		}

		return 0;
	}

	public boolean isGreaterThan(MediaLibraryAddress other) {
		return compareTo(other) > 0;
	}

	public boolean isGreaterOrEqualThan(MediaLibraryAddress other) {
		return compareTo(other) >= 0;
	}

	public boolean isLesserThan(MediaLibraryAddress other) {
		return compareTo(other) < 0;
	}

	public boolean isLesserOrEqualThan(MediaLibraryAddress other) {
		return compareTo(other) <= 0;
	}

}
