/*
 * Immutable description of a numbered image file sequence, derived from a single anchor file. The
 * constructor uses ImageSequenceUtils to extract the raw name, the anchor's number and the
 * playback name. It computes the last number from the given length and precomputes every display
 * name and path variant once. Validity is also fixed at construction, from the length and from
 * whether the anchor's parent is itself a sequence. The ImageSequenceKey built from the anchor
 * supplies the count of numbers that ImageSequenceFilter compares against candidate names.
 */
package com.ixvitix.api.file;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class ImageSequence {
	
	private static final Logger log = LoggerFactory.getLogger(ImageSequence.class);
	
	public static final String UNNAMED_SEQUENCE_NAME = "";
	public static final String UNNAMED_SEQUENCE_NAME_NON_BLANK = "Unnamed sequence";
	public static final int MINIMUM_IMAGES_IN_SEQUENCE = 49;
			
	private final String nameRaw;
	
	private final long firstSequenceNumber;
	private final long lastSequenceNumber;
	private final String extension;
	private final String nameWithLength;
	private final String nameWithDots;
	private final String playbackName;
	private final String pathWithNameWithLength;
	private final String pathWithNameWithDots;
	private final String pathWithPlaybackName;
	private final String path;
	private final long fileSizeSum;
	private final long length;
	private final boolean parentIsSequence;
	
	private final boolean valid;
	
	private final ImageSequenceKey key;
	
	/**
	 * The anchor's number is taken as the first frame. The last is first + length - 1, so first
	 * 100 with length 50 gives 149. The sequenceName check runs only after extraction, so a
	 * failure inside ImageSequenceUtils surfaces before the mismatch exception.
	 */
	public ImageSequence(FileRep anchor, String sequenceName, long sequenceLength, long fileSizeSum) {
		length = sequenceLength;
		
		nameRaw = ImageSequenceUtils.extractSequenceName(anchor);
		firstSequenceNumber = ImageSequenceUtils.extractSequenceNumber(anchor, nameRaw);
		lastSequenceNumber = firstSequenceNumber + length - 1;
		if(nameRaw.equals(sequenceName) == false) { 
			throw new IllegalArgumentException("Sequence name doesn't match FileRep");			
		}
		extension = anchor.getExtension();
		// If nameRaw were "shot_" with frames 100 to 149 and extension "exr", this gives
		// "shot_[100 - 149].exr", and nameWithDots gives "shot_[...].exr".
		nameWithLength = nameRaw + "[" + getFirstSequenceNumber() + " - " + getLastSequenceNumber() + "]." + anchor.getExtension();
		nameWithDots = nameRaw + "[...]." + anchor.getExtension();
						
		playbackName = ImageSequenceUtils.extractPlaybackName(anchor, nameRaw);
		// The path-prefixed names below are plain concatenations; no separator is inserted between
		// path and name.
		path = ImageSequenceUtils.pathFromAbsolutePath(anchor.getAbsolutePath(), anchor.getFileName());

		pathWithNameWithLength = path + nameWithLength;
		
		pathWithNameWithDots = path + nameWithDots;
		
		pathWithPlaybackName = path + playbackName;
		this.fileSizeSum = fileSizeSum;
		key = new ImageSequenceKey(anchor);
		FileRep parent = anchor.getParent();
		// A null parent counts as not being a sequence.
		parentIsSequence = (parent != null && parent.isSequence());
		// Must run last, because validate reads length and parentIsSequence, which are assigned
		// above. For example, length 49 is valid and 48 is not.
		valid = validate(); 
	}
	
	
	public String getNameRaw() {
		return nameRaw;
	}


	public String getExtension() {
		return extension;
	}

	public String getNameWithLength() {
		return nameWithLength;
	}

	public long getLength() {
		return length;
	}


	public String getPathWithNameWithLength() {
		return pathWithNameWithLength;
	}
	
	public String getPathWithNameWithDots() {
		return pathWithNameWithDots;
	}


	public String getPathWithPlaybackName() {
		return pathWithPlaybackName;
	}


	public String getPath() {
		return path;
	}


	public String getPlaybackName() {
		return playbackName;
	}

	public long getFileSizeSum() {
		return fileSizeSum;
	}
	
	@Override
	public String toString() {		
		return "ImageSequence " + (getNameRaw()) + " items: " + getLength() + " localPath: " + getPathWithNameWithLength() +
				" valid: " + Boolean.toString(valid) + "  hashCode: " + hashCode();
	}


	public final long getFirstSequenceNumber() {
		return firstSequenceNumber;
	}


	public final long getLastSequenceNumber() {
		return lastSequenceNumber;
	}


	public String getNameWithDots() {
		return nameWithDots;
	}


	public ImageSequenceKey getKey() {
		return key;
	}		

	/**
	 * 
	 * @return true if sequence has MINIMUM_IMAGES_IN_SEQUENCE or more images
	 *         and its parent is not a sequence
	 */
	private boolean validate() {
		return length >= MINIMUM_IMAGES_IN_SEQUENCE && !parentIsSequence;		
	}


	public boolean isValid() {
		return valid;
	}
	
	public int getSequenceNumberCount() {
		return key.getNumberCount();
	}

	
}
