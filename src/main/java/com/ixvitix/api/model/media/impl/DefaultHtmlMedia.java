/*
 * Treats an HTML markup string as a media item with no local or remote file, defaulting to a 1920
 * by 1080 preferred size. copyFrom and copy carry the markup along with the base class state.
 * equals and hashCode combine the markup with the base class results, and setHtml reports changes
 * through the inherited event broker when one is attached.
 */
package com.ixvitix.api.model.media.impl;

import com.ixvitix.api.model.media.HtmlMedia;
import com.ixvitix.api.model.media.Media;
import com.ixvitix.api.model.media.MediaType;

import java.util.Objects;

import org.apache.commons.lang3.builder.EqualsBuilder;

public class DefaultHtmlMedia extends AbstractMedia implements HtmlMedia {
    
    private static final long serialVersionUID = 1L;

    private String html;

    public DefaultHtmlMedia(String name, String html) {
        super(MediaType.HTML);
        // The markup is checked before the name, so a call with both null fails with the html
        // message. The no-argument constructor passes an empty string, which is allowed.
        this.html = Objects.requireNonNull(html, "Null html");
        setName(Objects.requireNonNull(name, "Null name"));
        setPreferredWidth(1920);
        setPreferredHeight(1080);
    }
    
    public DefaultHtmlMedia() {
        this("Untitled Html Media", "");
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
    public void copyFrom(Media media) {
        // Any HtmlMedia implementation is accepted, and other media are rejected before any state
        // is touched.
        if (!(media instanceof HtmlMedia)) {
            throw new IllegalArgumentException(
                    "Can only copy from media of same type");
        }
        super.copyFrom(media);
        HtmlMedia other = (HtmlMedia) media;
        html = other.getHtml();
    }

    @Override
    public Media copy() {
        DefaultHtmlMedia copy = new DefaultHtmlMedia(getName(), getHtml());
        // The constructor already took the name and markup; copyFrom(this) then runs the base
        // class copy so the inherited state follows.
        copy.copyFrom(this);
        return copy;
    }

    @Override
    public int hashCode() {
        return Objects.hash(super.hashCode(), html);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null)
            return false;
        if (obj == this)
            return true;
        // Comparing exact classes means an instance never equals a subclass instance, even with
        // the same markup.
        if (getClass() != obj.getClass())
            return false;

        DefaultHtmlMedia other = (DefaultHtmlMedia) obj;
        return new EqualsBuilder().
                appendSuper(super.equals(obj)).
                append(html, other.html).isEquals();
    }
    
    // ---------- HtmlMedia interface ------------

    @Override
    public String getHtml() {
        return html;
    }

    @Override
    public void setHtml(String newValue) {
        Objects.requireNonNull(newValue, "Html cannot be null");
        String oldValue = this.html;
        if (!Objects.equals(oldValue, newValue)) {
            this.html = newValue;
            if (eventBroker != null) {
                eventBroker.firePropertyChange("html", oldValue, newValue);
            }
        }
    }

    @Override
    public String getTextIdentifier() {
        return "html://" + Integer.toString(Math.abs(hashCode() & 0x7fffffff));
    }
    
    @Override
    public boolean thumbnailSupport() {
        return false;
    }
    
}
