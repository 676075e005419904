/*
 * Adds file-based settings to Media: the play mode used by default, an optional audio file for
 * sequences and how long a still image is shown, each with a property key and a default value.
 */
package com.ixvitix.api.model.media;

/**
 * Base interface for file based media.
 */
public interface FileMedia extends Media {

	public static final String PROPERTY_SEQUENCE_AUDIO_FILE = "sequenceAudioFile";
	public static final String DEFAULT_SEQUENCE_AUDIO_FILE = null;

	public static final String PROPERTY_DEFAULT_PLAY_MODE = "defaultPlayMode";

	public static final String PROPERTY_STILL_IMAGE_DURATION = "duration";
	
	public static final DefaultPlayMode DEFAULT_DEFAULT_PLAY_MODE = DefaultPlayMode.MM_PLAY_LOOP;

	/**
	 * A duration of -1 marks a still image with no time limit, and that is also the default.
	 */
	public static final double INFINITE_STILL_IMAGE_DURATION = -1;

	public static final double DEFAULT_STILL_IMAGE_DURATION = INFINITE_STILL_IMAGE_DURATION;

	public void setDefaultPlayMode(DefaultPlayMode defaultPlayMode);

	public DefaultPlayMode getDefaultPlayMode();

	public void setSequenceAudioFile(String sequenceAudioFile);

	public String getSequenceAudioFile();

	public void setStillImageDuration(double stillImageDuration);

	public double getStillImageDuration();
}
