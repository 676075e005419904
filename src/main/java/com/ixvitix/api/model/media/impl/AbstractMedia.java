/*
 * Holds the common description of a media item: file locations, name, frame rate, in and out
 * points, preferred size, crossfade and fade settings, byte size, codec and offline state. It also
 * keeps a map of extra properties as raw strings. Apart from setUnknownProperty and
 * setEventBroker, the setters share one pattern. Each compares the new value with the current one
 * and stores it only on change. Then, if a media event broker is attached, it fires a property
 * change with a fixed name and the old and new values. equals covers a subset of the fields, and
 * the hash code doubles as the media key.
 */
package com.ixvitix.api.model.media.impl;

import com.ixvitix.api.model.media.CrossfadeType;
import com.ixvitix.api.model.media.Media;
import com.ixvitix.api.model.media.MediaSlot;
import com.ixvitix.api.model.media.MediaType;
import com.ixvitix.api.model.media.MediaUtils;
import com.ixvitix.api.model.media.event.MediaEventBroker;
import com.ixvitix.api.video.CodecType;

import java.util.HashMap;
import java.util.Map;
import java.util.Objects;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Base class for all media classes.
 */
public abstract class AbstractMedia implements Media {

    private static final long serialVersionUID = 1L;
    private static final Logger log = LoggerFactory.getLogger(AbstractMedia.class);

    /**
     * Fixed at construction. copyFrom never changes it, so copying from a media of another type
     * keeps this media's own type.
     */
    private final MediaType type;
    private String remoteFile = "";
    private String name = "Unnamed media";
    private double fps = 0;
    private String description = "";
    private boolean isSequence = false;
    /**
     * in starts at 0 and out at 1. setIn and setOut store any double without checking its range or
     * that in stays below out.
     */
    private double in = 0;
    private double out = 1;
    private int preferredWidth = 0;
    private int preferredHeight = 0;
    private CrossfadeType crossfadeType = DEFAULT_CROSSFADE_TYPE;
    private double crossfadeDuration = 1;
    private double crossfadeSmoothing = 1;
    private double fadeInDuration = 0;
    private double fadeOutDuration = 0;
    private boolean fadeLoop = true;
    private long size;
    private CodecType codecType = DEFAULT_CODEC_TYPE;
    private boolean offline;
    private String localFile = "";

    /**
     * Null until setEventBroker attaches a broker. Every setter checks for null, so changes made
     * before a broker is attached fire no events.
     */
    protected MediaEventBroker eventBroker;
    /**
     * Name/value pairs that have no typed field. copyFrom copies them as a whole and
     * getUnknownProperties hands out a copy, but equals and hashCode ignore them.
     */
    protected Map<String, String> unknownProperties = new HashMap<>();

    protected AbstractMedia(MediaType type) {
        this.type = type;
    }

    /**
     * Copies the other media right after the type is set. eventBroker is still null at this point,
     * so none of the copied values fires an event.
     */
    protected AbstractMedia(MediaType type, Media other) {
        this(type);
        copyFrom(other);
    }

    /**
     * Goes through the setters, so with a broker attached each value that differs fires its own
     * event, in the order listed here. For example, setFps normalizes the copied rate. The type
     * and the event broker are not copied.
     */
    @Override
    public void copyFrom(Media other) {
        setRemoteFile(other.getRemoteFile());
        setName(other.getName());
        setFps(other.getFps());
        setDescription(other.getDescription());
        setIsSequence(other.isSequence());
        setIn(other.getIn());
        setOut(other.getOut());
        setPreferredWidth(other.getPreferredWidth());
        setPreferredHeight(other.getPreferredHeight());
        setCrossfadeType(other.getCrossfadeType());
        setCrossfadeDuration(other.getCrossfadeDuration());
        setCrossfadeSmoothing(other.getCrossfadeSmoothing());
        setFadeInDuration(other.getFadeInDuration());
        setFadeOutDuration(other.getFadeOutDuration());
        setFadeLoop(other.isFadeLoop());
        setSize(other.getSize());
        setCodecType(other.getCodecType());
        setOffline(other.isOffline());
        setLocalFile(other.getLocalFile());
        // Replaces the map with a new one without firing an event, so later edits to either
        // media's map leave the other's map alone.
        unknownProperties = new HashMap<String, String>(other.getUnknownProperties());
    }

    @Override
    public MediaType getType() {
        return type;
    }

    @Override
    public String getName() {
        return name;
    }

    @Override
    public void setName(String name) {
        // Objects.equals treats two nulls as equal. A null name is stored like any other value,
        // and setting null over null fires nothing. setLocalFile and setRemoteFile behave the same
        // way.
        final String oldValue = getName();
        if (!Objects.equals(oldValue, name)) {
            this.name = name;
            if (eventBroker != null) {
                eventBroker.firePropertyChange("name", oldValue, name);
            }
        }
    }

    @Override
    public String getLocalFile() {
        return localFile;
    }

    @Override
    public void setLocalFile(final String newFile) {
        final String oldFile = getLocalFile();
        if (!Objects.equals(oldFile, newFile)) {
            this.localFile = newFile;
            if (eventBroker != null) {
                eventBroker.firePropertyChange("localFile", oldFile, newFile);
            }
        }
    }

    @Override
    public String getRemoteFile() {
        return remoteFile;
    }

    @Override
    public void setRemoteFile(String remoteFile) {
        final String oldValue = getRemoteFile();
        if (!Objects.equals(oldValue, remoteFile)) {
            this.remoteFile = remoteFile;
            if (eventBroker != null) {
                eventBroker.firePropertyChange("remoteFile", oldValue, remoteFile);
            }
        }
    }

    @Override
    public String getDescription() {
        return description;
    }

    @Override
    public void setDescription(String value) {
        // A hand-written null-safe comparison with the same result as Objects.equals, so a null
        // description is accepted here too.
        if ((this.description == null) ? (value != null) : !this.description.equals(value)) {
            String oldValue = description;
            this.description = value;
            if (eventBroker != null) {
                eventBroker.firePropertyChange("description", oldValue, value);
            }
        }
    }

    @Override
    public long getSize() {
        return size;
    }

    @Override
    public void setSize(long size) {
        if (this.size != size) {
            long oldSize = this.size;
            this.size = size;
            if (eventBroker != null) {
                eventBroker.firePropertyChange("size", oldSize, size);
            }
        }
    }

    @Override
    public CodecType getCodecType() {
        return codecType;
    }

    @Override
    public void setCodecType(CodecType codecType) {
        if (this.codecType != codecType) {
            CodecType oldCodecType = this.codecType;
            this.codecType = codecType;
            if (eventBroker != null) {
                eventBroker.firePropertyChange("codecType", oldCodecType, codecType);
            }
        }
    }

    @Override
    public boolean isOffline() {
        return offline;
    }

    @Override
    public void setOffline(boolean offline) {
        if (this.offline != offline) {
            boolean oldOffline = this.offline;
            this.offline = offline;
            if (eventBroker != null) {
                eventBroker.firePropertyChange("offline", oldOffline, offline);
            }
        }
    }

    @Override
    public double getFps() {
        return fps;
    }

    @Override
    public void setFps(double fps) {
        // Zero skips normalization and is stored as it is. Any other rate first passes through
        // MediaUtils.normalizeFps, and the change check compares the normalized value. So a rate
        // that normalizes to the current fps fires no event, and the event carries the normalized
        // rate, not the argument.
        if (fps != 0) {
            fps = MediaUtils.normalizeFps(fps);
        }
        if (getFps() != fps) {
            double oldFps = getFps();
            this.fps = fps;
            if (eventBroker != null) {
                eventBroker.firePropertyChange("fps", oldFps, fps);
            }
        }
    }

    @Override
    public MediaEventBroker getEventBroker() {
        return eventBroker;
    }

    @Override
    public void setEventBroker(MediaEventBroker eventBroker) {
        // Setting the same broker again does nothing, and passing null detaches the broker without
        // a check.
        if (this.eventBroker != eventBroker) {
            // The owner test uses equals, not identity. Since equals compares property values, a
            // broker owned by an equal copy of this media also passes.
            if (eventBroker != null && !this.equals(eventBroker.getOwner())) {
                throw new IllegalArgumentException("This media is not the owner of "
                        + "provided broker");
            }
            this.eventBroker = eventBroker;
        }
    }

    @Override
    public void takeAction(MediaSlot mediaSlot) {
        // Fires a one-off "takeMedia" event with a null old value and the slot as the new value.
        // Nothing is stored, and without a broker the call has no effect.
        if (eventBroker != null) {
            eventBroker.firePropertyChange("takeMedia", null, mediaSlot);
        }
    }

    @Override
    public boolean isSequence() {
        return isSequence;
    }

    @Override
    public void setIsSequence(boolean isSequence) {
        boolean oldValue = this.isSequence;
        if (oldValue != isSequence) {
            this.isSequence = isSequence;
            if (eventBroker != null) {
                eventBroker.firePropertyChange("isSequence", oldValue, isSequence);
            }
        }
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        if (obj == this) {
            return true;
        }
        // Requires an exact class match, then reads the other media's values through its Media
        // getters.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final Media other = (Media) obj;
        // type, size, codecType, offline, localFile and the unknown properties are not compared.
        // Two media of the same class that differ only in these count as equal.
        return new EqualsBuilder()
                .append(this.name, other.getName())
                .append(this.remoteFile, other.getRemoteFile())
                .append(this.description, other.getDescription())
                .append(this.fps, other.getFps())
                .append(this.in, other.getIn())
                .append(this.out, other.getOut())
                .append(this.isSequence, other.isSequence())
                .append(this.preferredHeight, other.getPreferredHeight())
                .append(this.preferredWidth, other.getPreferredWidth())
                .append(this.crossfadeType, other.getCrossfadeType())
                .append(this.crossfadeDuration, other.getCrossfadeDuration())
                .append(this.crossfadeSmoothing, other.getCrossfadeSmoothing())
                .append(this.fadeInDuration, other.getFadeInDuration())
                .append(this.fadeOutDuration, other.getFadeOutDuration())
                .append(this.fadeLoop, other.isFadeLoop())
                .isEquals();
    }

    @Override
    public int hashCode() {
        // Built from mutable properties, so the hash, and with it getKey, changes whenever one of
        // these fields is set. A media should therefore be edited only while it is outside
        // hash-based collections.
        return Objects.hash(type, name, remoteFile, description, fps, isSequence, in, out, preferredHeight,
                preferredWidth, crossfadeType, crossfadeDuration, crossfadeSmoothing, fadeInDuration, fadeOutDuration,
                fadeLoop);
    }

    @Override
    public String toString() {
        // Shows only the number of unknown properties and appends the hash code, which is also the
        // key.
        StringBuilder sb = new StringBuilder();
        sb.append("Media{type=");
        sb.append(type);
        sb.append(", name=");
        sb.append(name);
        sb.append(", remoteFile=");
        sb.append(remoteFile);
        sb.append(", fps=");
        sb.append(fps);
        sb.append(", crossfadeType=");
        sb.append(crossfadeType);
        sb.append(", crossfadeDuration=");
        sb.append(crossfadeDuration);
        sb.append(", fadeIn=");
        sb.append(fadeInDuration);
        sb.append(", fadeOut=");
        sb.append(fadeOutDuration);
        sb.append(", unknownProperties=");
        sb.append(unknownProperties.size());
        sb.append(", hashCode=");
        sb.append(hashCode());
        sb.append('}');
        return sb.toString();
    }

    /**
     * The key is the hash code, so it depends on property values. For example, setName("A")
     * followed by setName("B") gives a different key, and two distinct media with the same values
     * share one key.
     */
    @Override
    public Integer getKey() {
        return hashCode();
    }

    @Override
    public void setUnknownProperty(String name, String value) {
        // Stores the pair without firing an event, and a repeated name replaces the earlier value.
        unknownProperties.put(name, value);
    }

    @Override
    public String getUnknownProperty(String name) {
        // Returns null both for a name that is absent and for a name stored with a null value.
        return unknownProperties.get(name);
    }

    @Override
    public Map<String, String> getUnknownProperties() {
        // Returns a copy, so changes to the result do not reach the stored map.
        return new HashMap<String, String>(unknownProperties);
    }

    @Override
    public double getIn() {
        return this.in;
    }

    @Override
    public double getOut() {
        return this.out;
    }

    /**
     * For example, setIn(0.25) on a fresh media stores 0.25 and, with a broker attached, fires
     * "in" from 0.0 to 0.25. Calling setIn(0.25) again fires nothing.
     */
    @Override
    public void setIn(double normalizedIn) {
        final double oldValue = getIn();
        if (oldValue != normalizedIn) {
            this.in = normalizedIn;
            if (eventBroker != null) {
                eventBroker.firePropertyChange("in", oldValue, normalizedIn);
            }
        }
    }

    @Override
    public void setOut(final double normalizedOut) {
        final double oldValue = getOut();
        if (oldValue != normalizedOut) {
            this.out = normalizedOut;
            if (eventBroker != null) {
                eventBroker.firePropertyChange("out", oldValue, normalizedOut);
            }
        }
    }

    @Override
    public int getPreferredWidth() {
        return this.preferredWidth;
    }

    @Override
    public void setPreferredWidth(final int width) {
        final int oldValue = getPreferredWidth();
        if (oldValue != width) {
            this.preferredWidth = width;
            if (eventBroker != null) {
                eventBroker.firePropertyChange("preferredWidth", oldValue, width);
            }
        }
    }

    @Override
    public int getPreferredHeight() {
        return this.preferredHeight;
    }

    @Override
    public void setPreferredHeight(final int height) {
        final int oldValue = getPreferredHeight();
        if (oldValue != height) {
            this.preferredHeight = height;
            if (eventBroker != null) {
                eventBroker.firePropertyChange("preferredHeight", oldValue, height);
            }
        }
    }

    @Override
    public void setCrossfadeType(CrossfadeType type) {
        CrossfadeType oldValue = getCrossfadeType();
        if (oldValue != type) {
            this.crossfadeType = type;
            if (eventBroker != null) {
                // Crossfade and fade events use underscore names such as crossfade_transition_type
                // and fade_in instead of the field names, so listeners must match these strings.
                eventBroker.firePropertyChange("crossfade_transition_type", oldValue, type);
            }
        }
    }

    @Override
    public CrossfadeType getCrossfadeType() {
        return this.crossfadeType;
    }

    @Override
    public void setCrossfadeDuration(double duration) {
        double oldValue = getCrossfadeDuration();
        if (oldValue != duration) {
            this.crossfadeDuration = duration;
            if (eventBroker != null) {
                eventBroker.firePropertyChange("crossfade_transition_duration", oldValue, duration);
            }
        }
    }

    @Override
    public double getCrossfadeDuration() {
        return this.crossfadeDuration;
    }

    @Override
    public void setCrossfadeSmoothing(double smoothing) {
        double oldValue = getCrossfadeSmoothing();
        if (oldValue != smoothing) {
            this.crossfadeSmoothing = smoothing;
            if (eventBroker != null) {
                eventBroker.firePropertyChange("crossfade_transition_smoothing", oldValue, smoothing);
            }
        }
    }

    @Override
    public double getCrossfadeSmoothing() {
        return this.crossfadeSmoothing;
    }

    @Override
    public double getFadeInDuration() {
        return fadeInDuration;
    }

    @Override
    public void setFadeInDuration(double duration) {
        double oldValue = getFadeInDuration();
        if (oldValue != duration) {
            this.fadeInDuration = duration;
            if (eventBroker != null) {
                eventBroker.firePropertyChange("fade_in", oldValue, duration);
            }
        }
    }

    @Override
    public double getFadeOutDuration() {
        return fadeOutDuration;
    }

    @Override
    public void setFadeOutDuration(double duration) {
        double oldValue = getFadeOutDuration();
        if (oldValue != duration) {
            this.fadeOutDuration = duration;
            if (eventBroker != null) {
                eventBroker.firePropertyChange("fade_out", oldValue, duration);
            }
        }
    }

    @Override
    public boolean isFadeLoop() {
        return fadeLoop;
    }

    /**
     * fadeLoop starts as true, so copying from a media whose value is false fires "fade_loop"
     * once, with a broker attached.
     */
    @Override
    public void setFadeLoop(boolean isFadeLoop) {
        boolean oldValue = this.fadeLoop;
        if (oldValue != isFadeLoop) {
            this.fadeLoop = isFadeLoop;
            if (eventBroker != null) {
                eventBroker.firePropertyChange("fade_loop", oldValue, isFadeLoop);
            }
        }
    }

}
