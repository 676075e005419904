/*
 * Adds three settings shared by file-backed media to the base media: a sequence audio file, a
 * default play mode and a still image duration. Each setter stores a value only when it changes.
 * Once a media event broker is attached, the setter also reports the old and new values through
 * it, while an unchanged value fires nothing. copyFrom copies the base fields first and then these
 * three, and equals and hashCode extend the base versions with the same three fields.
 */
package com.ixvitix.api.model.media.impl;

import com.ixvitix.api.model.media.DefaultPlayMode;
import com.ixvitix.api.model.media.FileMedia;
import com.ixvitix.api.model.media.Media;
import com.ixvitix.api.model.media.MediaType;
import com.ixvitix.api.model.media.MediaUtils;

import java.util.Objects;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base media class for single or multiple file media,
 * for example audio or video files, image sequences.
 * @see AbstractMedia
 */
public abstract class AbstractFileMedia extends AbstractMedia implements FileMedia {

    private static final long serialVersionUID = 1L;
    private static final Logger log = LoggerFactory.getLogger(AbstractFileMedia.class);

    private String sequenceAudioFile = DEFAULT_SEQUENCE_AUDIO_FILE;
    private DefaultPlayMode playMode = DEFAULT_DEFAULT_PLAY_MODE;
    /**
     * Starts at -1 rather than 0. The setter stores any double, including negative values,
     * unchecked.
     */
    private double stillImageDuration = -1;

    protected AbstractFileMedia(MediaType type) {
        super(type);
    }

    protected AbstractFileMedia(MediaType type, Media other) {
        this(type);
        copyFrom(other);
    }

    @Override
    public void copyFrom(Media other) {
        // A source that is not a FileMedia is rejected before any field is touched, so a failed
        // copy leaves this object unchanged. Because the base copy runs first, the base property
        // events fire before the file-specific ones.
        if (!(other instanceof FileMedia)) {
            throw new IllegalArgumentException("Can only copy from media of same type");
        }
        super.copyFrom(other);
        FileMedia fileMedia = (FileMedia) other;
        setSequenceAudioFile(fileMedia.getSequenceAudioFile());
        setDefaultPlayMode(fileMedia.getDefaultPlayMode());
        setStillImageDuration(fileMedia.getStillImageDuration());
    }

    @Override
    public void setSequenceAudioFile(final String value) {
        final String oldSequenceAudioFile = getSequenceAudioFile();
        // A new value is kept only if it differs from the current one and is either null or
        // accepted by MediaUtils.isAudioFile. Any other value is dropped without an exception or
        // an event, so a copy from a source holding such a value leaves the old file in place.
        if (!Objects.equals(oldSequenceAudioFile, value) && (value == null || MediaUtils.isAudioFile(value))) {
            sequenceAudioFile = value;
            if (eventBroker != null) {
                eventBroker.firePropertyChange("sequenceAudioFile", oldSequenceAudioFile, value);
            }
        }
    }

    @Override
    public String getSequenceAudioFile() {
        return sequenceAudioFile;
    }

    @Override
    public void setDefaultPlayMode(DefaultPlayMode playMode) {
        // Unlike the other setters here, a null play mode is refused with an exception instead of
        // being stored.
        if (playMode == null) {
            throw new IllegalArgumentException("DefaultPlayMode cannot be null");
        }
        if (this.playMode != playMode) {
            DefaultPlayMode oldPlayMode = this.playMode;
            this.playMode = playMode;
            if (eventBroker != null) {
                eventBroker.firePropertyChange("defaultPlayMode", oldPlayMode, this.playMode);
            }
        }
    }

    @Override
    public DefaultPlayMode getDefaultPlayMode() {
        return this.playMode;
    }

    @Override
    public void setStillImageDuration(double newDuration) {
        // Uses plain double comparison. NaN never equals itself, so each
        // setStillImageDuration(NaN) call stores the value and fires an event again.
        if (stillImageDuration != newDuration) {
            double oldDuration = stillImageDuration;
            stillImageDuration = newDuration;
            if (eventBroker != null) {
                // The event is named "duration", not after the field, so listeners must match that
                // name.
                eventBroker.firePropertyChange("duration", oldDuration, stillImageDuration);
            }
        }
    }

    @Override
    public double getStillImageDuration() {
        return stillImageDuration;
    }

    @Override
    public int hashCode() {
        // Combines the base hash with the three file fields, which are the same fields equals
        // adds.
        return Objects.hash(super.hashCode(), sequenceAudioFile, playMode, stillImageDuration);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        // Requires an exact class match, so media of two different subclasses are never equal,
        // even with identical values.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final AbstractFileMedia other = (AbstractFileMedia) obj;
        // EqualsBuilder compares doubles by their bit patterns. As a result, a duration of 0.0 and
        // one of -0.0 differ, while two NaN durations count as equal.
        return new EqualsBuilder()
                .appendSuper(super.equals(obj))
                .append(this.sequenceAudioFile, other.sequenceAudioFile)
                .append(this.playMode, other.playMode)
                .append(this.stillImageDuration, other.stillImageDuration)
                .isEquals();
    }
}
