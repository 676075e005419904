/*
 * Describes a web page item by its URL, a reload period and a JavaScript snippet kept as
 * onLoadEndJs, with the browser width and height stored as the preferred size. The URL, reload and
 * script setters store only a changed value and then fire property changes named "url",
 * "reloadPeriod" and "onloadendJs" through eventBroker when one is set; none of them rejects null
 * or checks ranges. The local and remote file accessors return null or do nothing. copy constructs
 * an instance from the name, URL and preferred size, then copyFrom overwrites the base and web
 * fields from any WebMedia.
 */
package com.ixvitix.api.model.media.impl;

import com.ixvitix.api.model.media.Media;
import com.ixvitix.api.model.media.MediaType;
import com.ixvitix.api.model.media.WebMedia;

import java.util.Objects;

import org.apache.commons.lang3.builder.EqualsBuilder;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultWebMedia extends AbstractMedia implements WebMedia {

  private static final long serialVersionUID = 1L;
  private static final Logger log = LoggerFactory.getLogger(DefaultWebMedia.class);
  private String url;
  private int reloadPeriod;
  private String onLoadEndJs;

  public DefaultWebMedia(String name, String url, int browserWidth, int browserHeight) {
    super(MediaType.WEB);
    // The url argument assigned a few lines below replaces this value, so the starting URL is
    // always the argument.
    this.url = "http://";
    this.reloadPeriod = 0;
    // Every new instance starts with this script; setOnLoadEndJs can replace it, null included.
    this.onLoadEndJs = "ixvitix_hide_scrollbars();";
    this.url = Objects.requireNonNull(url, "Null url");
    setName(Objects.requireNonNull(name, "Null name"));
    // The browser dimensions become the preferred size with no range check here; the no-argument
    // constructor passes 1920 by 1080.
    setPreferredHeight(browserHeight);
    setPreferredWidth(browserWidth);
  }

  public DefaultWebMedia() {
    this("Unnamed media", "http://", 1920, 1080);
  }

  @Override
  public String getLocalFile() {
    return null;
  }

  @Override
  public void setLocalFile(String value) {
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
  }

  @Override
  public String getUrl() {
    return url;
  }

  @Override
  public void copyFrom(Media media) {
    // Any WebMedia implementation is accepted; null or another media type throws before the base
    // copy.
    if (!(media instanceof WebMedia)) {
      throw new IllegalArgumentException("Can only copy from media of same type");
    }
    super.copyFrom(media);
    WebMedia wMedia = (WebMedia) media;
    url = wMedia.getUrl();
    reloadPeriod = wMedia.getReloadPeriod();
    onLoadEndJs = wMedia.getOnLoadEndJs();
  }

  @Override
  public int hashCode() {
    return Objects.hash(super.hashCode(), url, reloadPeriod, onLoadEndJs);
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == null) {
      return false;
    } else if (obj == this) {
      return true;
    } else if (getClass() != obj.getClass()) {
      return false;
    }
    final DefaultWebMedia other = (DefaultWebMedia) obj;
    // Compares the base state, then the URL, reload period and script, which are the same fields
    // that hashCode uses.
    return new EqualsBuilder()
            .appendSuper(super.equals(obj))
            .append(url, other.getUrl())
            .append(reloadPeriod, other.getReloadPeriod())
            .append(onLoadEndJs, other.getOnLoadEndJs())
            .isEquals();
  }

  @Override
  public Media copy() {
    // Width and height are read through the getters, so the preferred size survives the copy even
    // before copyFrom runs.
    DefaultWebMedia copy = new DefaultWebMedia(getName(), getUrl(), getPreferredWidth(), getPreferredHeight());
    copy.copyFrom(this);
    return copy;
  }

  @Override
  public String toString() {
    StringBuilder sb = new StringBuilder();
    sb.append("WebMedia{url=");
    sb.append(url);
    sb.append(", name=");
    sb.append(getName());
    sb.append(", hashCode=");
    // Because the hash is included, the printed text changes whenever any hashed field changes.
    sb.append(hashCode());
    sb.append('}');
    return sb.toString();
  }
  
  @Override
  public void setUrl(String url) {
    String oldValue = getUrl();
    if(!Objects.equals(oldValue, url)) {
      this.url = url;
      if(eventBroker != null) {
        eventBroker.firePropertyChange("url", oldValue, url);
      }
    }
  }
  
  @Override
  public int getReloadPeriod() {
    return reloadPeriod;
  }
  
  @Override
  public void setReloadPeriod(int seconds) {
    int oldValue = getReloadPeriod();
    // Any int is stored, zero and negative values included; zero is the constructor default.
    if(oldValue != seconds) {
      this.reloadPeriod = seconds;
      if(eventBroker != null) {
        eventBroker.firePropertyChange("reloadPeriod", oldValue, seconds);
      }
    }
  }

  @Override
  public boolean thumbnailSupport() {
    return false;
  }

  @Override
  public String getOnLoadEndJs() {
    return onLoadEndJs;
  }

  @Override
  public void setOnLoadEndJs(String js) {
    String oldValue = getOnLoadEndJs();
    if(!Objects.equals(oldValue, js)) {
      onLoadEndJs = js;
      if(eventBroker != null) {
        // Reports the stored value, which equals js at this point.
        eventBroker.firePropertyChange("onloadendJs", oldValue, onLoadEndJs);
      }
    }
  }
}
