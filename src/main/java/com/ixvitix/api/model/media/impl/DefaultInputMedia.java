/*
 * Represents an external input connection as a media item identified by a source string instead of
 * a file. Its local and remote file getters return null and their setters do nothing. The source
 * is set at construction and otherwise changes only through copyFrom, which takes the source of
 * another InputMedia after the base class copy. equals, hashCode and toString all include it.
 */
package com.ixvitix.api.model.media.impl;

import com.ixvitix.api.model.media.InputMedia;
import com.ixvitix.api.model.media.Media;
import com.ixvitix.api.model.media.MediaType;

import java.util.Objects;

import org.apache.commons.lang3.builder.EqualsBuilder;

/**
 * Represents an input connection as a ixvitix media.
 */
public class DefaultInputMedia extends AbstractMedia implements InputMedia {

    private static final long serialVersionUID = 1L;

    private String source;

    /**
     * Construct custom input media.
     *
     * @param name custom name
     * @param source source uri to create source for
     */
    public DefaultInputMedia(String name, String source) {
        super(MediaType.INPUT);
        setName(Objects.requireNonNull(name, "Null name"));
        // Both name and source are required. The source has no setter, so this constructor and
        // copyFrom are the only places it is assigned.
        this.source = Objects.requireNonNull(source, "Null source");
    }

    /**
     * Construct input media with default name set to "Unnamed media".
     *
     * @param source source uri to create source for
     */
    public DefaultInputMedia(String source) {
        this("Unnamed media", source);
    }

    @Override
    public String getLocalFile() {
        return null;
    }

    @Override
    public void setLocalFile(String value) {
        // no file to set
    }

    @Override
    public boolean isLockedLocalFile() {
        return false;
    }

    @Override
    public String getRemoteFile() {
        return null;
    }

    @Override
    public void setRemoteFile(String value) {
        // no file to set
    }

    @Override
    public String getSource() {
        return source;
    }

    @Override
    public void copyFrom(Media media) {
        // Any InputMedia implementation is accepted. Anything else is rejected before the base
        // class copy runs, leaving this object unchanged.
        if (!(media instanceof InputMedia)) {
            throw new IllegalArgumentException(
                    "Can only copy from media of same type");
        }
        super.copyFrom(media);
        InputMedia iMedia = (InputMedia) media;
        this.source = iMedia.getSource();
    }

    @Override
    public Media copy() {
        // Passing the current source satisfies the constructor's null check, and copyFrom(this)
        // then brings over the inherited state.
        DefaultInputMedia copy = new DefaultInputMedia(getName(), getSource());
        copy.copyFrom(this);
        return copy;
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), source);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null)
            return false;
        if (obj == this)
            return true;
        // Exact class comparison means subclass instances are never equal to an instance of this
        // class, which keeps equals symmetric.
        if (getClass() != obj.getClass())
            return false;

        DefaultInputMedia other = (DefaultInputMedia) obj;
        return new EqualsBuilder().
                appendSuper(super.equals(obj)).
                append(this.source, other.source).
                isEquals();
    }

    @Override
    public String toString() {
        StringBuilder sb = new StringBuilder();
        sb.append("InputMedia{source=");
        sb.append(source);
        sb.append(", name=");
        sb.append(getName());
        sb.append(", hashCode=");
        // The printed hash combines the base class hash with the source string.
        sb.append(hashCode());
        sb.append('}');
        return sb.toString();
    }

    @Override
    public boolean thumbnailSupport() {
        return false;
    }

}
