/*
 * Builds fourteen metadata leaf paths for a source, from aspect_ratio to width, each as the
 * location given at construction with one fixed name appended. LayerSourcePathBuilder.getMetadata
 * creates it under the metadata element, so a full path reads source location, metadata, then the
 * leaf name. Every getter follows the same pattern: on the first call it builds the path, stores
 * it in its own field and returns it, and later calls return the stored object without reading the
 * location again.
 */
package com.ixvitix.api.paths;

import com.ixvitix.api.model.control.path.ControlPath;
import com.ixvitix.api.model.control.path.ControlPathElementImpl;
import com.ixvitix.api.model.control.path.builder.StaticControlPathBuilder;

public class LayerSourceMetadataPathBuilder extends StaticControlPathBuilder {
    /**
     * Each constant is used by exactly one getter; changing a value changes the path that getter
     * produces but not which field caches it.
     */
    public final static String ASPECT_RATIO_NAME = "aspect_ratio";
    public final static String AUDIO_CODEC_NAME = "audio_codec";
    public final static String CHANNELS_NAME = "channels";
    public final static String FPS_NAME = "fps";
    public final static String FREQUENCY_NAME = "frequency";
    public final static String HAS_AUDIO_NAME = "has_audio";
    public final static String HAS_VIDEO_NAME = "has_video";
    public final static String HEIGHT_NAME = "height";
    public final static String MEDIA_CONTAINER_NAME = "media_container";
    public final static String MEDIA_TYPE_NAME = "media_type";
    public final static String SUPPORTED_AUDIO_NAME = "supported_audio";
    public final static String SUPPORTED_VIDEO_NAME = "supported_video";
    public final static String VIDEO_CODEC_NAME = "video_codec";
    public final static String WIDTH_NAME = "width";

    /**
     * One field per name constant, all null until their getter runs; a getter that is never called
     * never builds its path.
     */
    private ControlPath aspectRatio;
    private ControlPath audioCodec;
    private ControlPath channels;
    private ControlPath fps;
    private ControlPath frequency;
    private ControlPath hasAudio;
    private ControlPath hasVideo;
    private ControlPath height;
    private ControlPath mediaContainer;
    private ControlPath mediaType;
    private ControlPath supportedAudio;
    private ControlPath supportedVideo;
    private ControlPath videoCodec;
    private ControlPath width;

    public LayerSourceMetadataPathBuilder() {

    }

    /**
     * The location given here is read lazily, once per field, by each getter's first call.
     */
    public LayerSourceMetadataPathBuilder(ControlPath location) {
        super(location);
    }

    /**
     * For example, under source location S the metadata builder sits at S, metadata, and the first
     * call here returns S, metadata, aspect_ratio; a second call returns that same object.
     */
    public ControlPath getAspectRatio() {
        if (aspectRatio == null) {
            aspectRatio = getLocation().append(new ControlPathElementImpl(ASPECT_RATIO_NAME));
        }
        return aspectRatio;
    }

    public ControlPath getAudioCodec() {
        if (audioCodec == null) {
            audioCodec = getLocation().append(new ControlPathElementImpl(AUDIO_CODEC_NAME));
        }
        return audioCodec;
    }

    public ControlPath getChannels() {
        if (channels == null) {
            channels = getLocation().append(new ControlPathElementImpl(CHANNELS_NAME));
        }
        return channels;
    }

    public ControlPath getFps() {
        if (fps == null) {
            fps = getLocation().append(new ControlPathElementImpl(FPS_NAME));
        }
        return fps;
    }

    public ControlPath getFrequency() {
        if (frequency == null) {
            frequency = getLocation().append(new ControlPathElementImpl(FREQUENCY_NAME));
        }
        return frequency;
    }

    /**
     * has_audio and has_video are leaves of their own beside audio_codec and video_codec, not
     * nested under them.
     */
    public ControlPath getHasAudio() {
        if (hasAudio == null) {
            hasAudio = getLocation().append(new ControlPathElementImpl(HAS_AUDIO_NAME));
        }
        return hasAudio;
    }

    public ControlPath getHasVideo() {
        if (hasVideo == null) {
            hasVideo = getLocation().append(new ControlPathElementImpl(HAS_VIDEO_NAME));
        }
        return hasVideo;
    }

    public ControlPath getHeight() {
        if (height == null) {
            height = getLocation().append(new ControlPathElementImpl(HEIGHT_NAME));
        }
        return height;
    }

    public ControlPath getMediaContainer() {
        if (mediaContainer == null) {
            mediaContainer = getLocation().append(new ControlPathElementImpl(MEDIA_CONTAINER_NAME));
        }
        return mediaContainer;
    }

    public ControlPath getMediaType() {
        if (mediaType == null) {
            mediaType = getLocation().append(new ControlPathElementImpl(MEDIA_TYPE_NAME));
        }
        return mediaType;
    }

    /**
     * supported_audio and supported_video follow the same build-once and cache step as every other
     * getter here.
     */
    public ControlPath getSupportedAudio() {
        if (supportedAudio == null) {
            supportedAudio = getLocation().append(new ControlPathElementImpl(SUPPORTED_AUDIO_NAME));
        }
        return supportedAudio;
    }

    public ControlPath getSupportedVideo() {
        if (supportedVideo == null) {
            supportedVideo = getLocation().append(new ControlPathElementImpl(SUPPORTED_VIDEO_NAME));
        }
        return supportedVideo;
    }

    public ControlPath getVideoCodec() {
        if (videoCodec == null) {
            videoCodec = getLocation().append(new ControlPathElementImpl(VIDEO_CODEC_NAME));
        }
        return videoCodec;
    }

    /**
     * Last of the fourteen getters; a new metadata path needs a constant, a field and a getter in
     * this same shape.
     */
    public ControlPath getWidth() {
        if (width == null) {
            width = getLocation().append(new ControlPathElementImpl(WIDTH_NAME));
        }
        return width;
    }
}
