/*
 * Declares the contract for one media item held in library slots: its type and key, local and
 * remote file paths, descriptive data, frame rate, in and out points, preferred size, crossfade
 * and fade settings, plus an event broker and a map for properties without a named field. Each
 * PROPERTY_ string names a setting and the matching DEFAULT_ constant gives its initial value,
 * while copy and copyFrom move settings between instances.
 */
package com.ixvitix.api.model.media;

import com.ixvitix.api.model.media.event.MediaEventBroker;
import com.ixvitix.api.video.CodecType;

import java.io.Serializable;
import java.util.Map;

public interface Media extends Serializable {

	public static final String PROPERTY_NAME = "name";

	public static final String PROPERTY_DESCRIPTION = "description";

	public static final String PROPERTY_LOCAL_FILE = "localFile";

	public static final String PROPERTY_REMOTE_FILE = "remoteFile";
	
	public static final String PROPERTY_REMOTE_FILE_AND_AUDIO_FILE = "remoteFileAndAudioFile";

	public static final String PROPERTY_SIZE = "size";

	public final static String PROPERTY_CODEC_TYPE = "codecType";

	public static final String PROPERTY_OFFLINE = "offline";

	public static final String PROPERTY_THUMBNAIL = "thumbnail";

	public static final String PROPERTY_FPS = "fps";
	/**
	 * FPS_NOT_SET is 0, below MIN_FPS, so an unset rate can never be mistaken for a valid one in
	 * the 1 to 140 range.
	 */
	public final static double FPS_NOT_SET = 0;
	public final static double MIN_FPS = 1;
	public final static double MAX_FPS = 140;
	public final static double DEFAULT_FPS = 30;
	
	public static final String PROPERTY_IS_SEQUENCE = "isSequence";

	public static final String PROPERTY_IN = "in";

	public static final String PROPERTY_OUT = "out";

	public static final String PROPERTY_PREFERRED_WIDTH = "preferredWidth";

	public static final String PROPERTY_PREFERRED_HEIGHT = "preferredHeight";

	/**
	 * Crossfade and fade keys use snake_case strings unlike the camelCase keys above, so the
	 * string values, not the constant names, must be matched when reading or writing them.
	 */
	public static final String PROPERTY_CROSSFADE_TYPE = "crossfade_transition_type";

	public static final String PROPERTY_CROSSFADE_DURATION = "crossfade_transition_duration";

	public static final String PROPERTY_CROSSFADE_SMOOTHING = "crossfade_transition_smoothing";
	
	public static final String PROPERTY_FADE_IN_DURATION = "fade_in";

	public static final String PROPERTY_FADE_OUT_DURATION = "fade_out";

	public static final String PROPERTY_FADE_LOOP = "fade_loop";

	public static final String ACTION_TAKE_MEDIA = "takeMedia";

	public final static String DEFAULT_NAME = "Unnamed media";
	/**
	 * The default codec type is null, so code that starts from this default must handle a null
	 * codec.
	 */
	public final static CodecType DEFAULT_CODEC_TYPE = null;
	public final static String DEFAULT_LOCAL_FILE = "";
	public final static String DEFAULT_DESCRIPTION = "";
	public final static String DEFAULT_REMOTE_FILE = "";
	public static final boolean DEFAULT_IS_SEQUENCE = false;
	public static final double DEFAULT_IN = 0;
	public static final double DEFAULT_OUT = 1;
	public static final int DEFAULT_PREFERRED_WIDTH = 0;
	public static final int DEFAULT_PREFERRED_HEIGHT = 0;
	/**
	 * Crossfades default to DISABLED, while duration and smoothing still carry a default of 1
	 * each.
	 */
	public static final CrossfadeType DEFAULT_CROSSFADE_TYPE = CrossfadeType.DISABLED;
	public static final double DEFAULT_CROSSFADE_DURATION = 1;
	public static final double DEFAULT_CROSSFADE_SMOOTHING = 1;
	public static final double DEFAULT_FADE_IN_DURATION = 0;
	public static final double DEFAULT_FADE_OUT_DURATION = 0;
	/**
	 * Fades default to zero length in and out, with fade looping switched on.
	 */
	public static final boolean DEFAULT_FADE_LOOP = true;

	public MediaType getType();

	public Integer getKey();

	public String getLocalFile();
	public boolean isLockedLocalFile();
	
	public void setLocalFile(String localFile);

	public String getRemoteFile();
	public void setRemoteFile(String remoteFile);

	public String getName();
	public void setName(String name);

	public String getDescription();
	public void setDescription(String description);

	public long getSize();
	public void setSize(long size);

	public CodecType getCodecType();
	public void setCodecType(CodecType codecType);

	/**
	 * @return true if and only if the current media is offline.
	 */
	public boolean isOffline();
	public void setOffline(boolean offline);

	public double getFps();
	public void setFps(double fps);

	public MediaEventBroker getEventBroker();
	public void setEventBroker(MediaEventBroker eventBroker);
	
	/**
	 * copyFrom overwrites this instance's settings from another media, while copy returns a new
	 * instance; which fields each one carries is decided by the implementing class.
	 */
	public void copyFrom(Media media);
	public Media copy();
	
	public void takeAction(MediaSlot slot);

	public boolean isSequence();
	public void setIsSequence(boolean sequence);

	public void setIn(double in);
	public double getIn();

	public void setOut(double out);
	public double getOut();

	public int getPreferredWidth();
	public int getPreferredHeight();

	public void setPreferredWidth(int preferredWidth);
	public void setPreferredHeight(int preferredHeight);

	/**
	 * Holds string pairs under arbitrary keys for settings that have no dedicated getter and
	 * setter; getUnknownProperties returns them as one map.
	 */
	public void setUnknownProperty(String key, String value);
	public String getUnknownProperty(String key);
	public Map<String, String> getUnknownProperties();

	public void setCrossfadeType(CrossfadeType crossfadeType);
	public CrossfadeType getCrossfadeType();

	public void setCrossfadeDuration(double crossfadeDuration);
	public double getCrossfadeDuration();

	public void setCrossfadeSmoothing(double crossfadeSmoothing);
	public double getCrossfadeSmoothing();

	public boolean thumbnailSupport();

	public double getFadeInDuration();
	public void setFadeInDuration(double fadeInDuration);

	public double getFadeOutDuration();
	public void setFadeOutDuration(double fadeOutDuration);
	
	public boolean isFadeLoop();
	public void setFadeLoop(boolean fadeLoop);

}
