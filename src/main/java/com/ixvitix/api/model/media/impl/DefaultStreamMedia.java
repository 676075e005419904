/*
 * Describes a network stream by its URL, transport, buffer size and reorder queue size, with no
 * local or remote file: those getters return null and those setters ignore their input. The
 * transport, buffer and queue setters validate their input, store only a changed value and then
 * fire a property change through eventBroker when one is set, while setUrl assigns the value
 * directly with no check and no event. The protocol is not stored; it is detected from the current
 * URL on each call. copy builds an instance from the name and URL and then lets copyFrom overwrite
 * the base state and every stream field.
 */
package com.ixvitix.api.model.media.impl;

import com.ixvitix.api.model.media.Media;
import com.ixvitix.api.model.media.MediaType;
import com.ixvitix.api.model.media.StreamMedia;

import java.util.Objects;

import org.apache.commons.lang3.builder.EqualsBuilder;

public class DefaultStreamMedia extends AbstractMedia implements StreamMedia {
	private static final long serialVersionUID = 1L;
	private String url;
	private Transport transport;
	private int bufferSize;
	private int reorderQueueSize;


	public DefaultStreamMedia(String name, String url) {
		super(MediaType.STREAM);
		this.url = Objects.requireNonNull(url, "Null url");
		this.transport = DEFAULT_RTSP_TRANSPORT;
		// Defaults are 10000000 for the buffer size and 10 for the reorder queue; the code states
		// no unit for either.
		this.bufferSize = 10000000;
		this.reorderQueueSize = 10;
		setName(Objects.requireNonNull(name, "Null name"));
	}

	public DefaultStreamMedia() {
		// An empty URL passes the constructor because only null is rejected; getProtocol then runs
		// detection on "".
		this("Untitled Stream Media", "");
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
	public void copyFrom(Media media) {
		// Any StreamMedia implementation is accepted, not just this class; a null or other media
		// type throws before the base copy runs.
		if(!(media instanceof StreamMedia))
		{
			throw new IllegalArgumentException("Can only copy from media of same type");
		}
		super.copyFrom(media);
		StreamMedia streamMedia = (StreamMedia)media;
		url = streamMedia.getUrl();
		// Fields are assigned directly rather than through the setters, so copying skips their
		// range checks and fires none of the stream property events.
		bufferSize = streamMedia.getBufferSize();
		reorderQueueSize = streamMedia.getReorderQueueSize();
		transport = streamMedia.getTransport();
	}
	
	@Override
	public Media copy() {
		// The constructor arguments satisfy its non-null checks; copyFrom then overwrites every
		// field anyway.
		DefaultStreamMedia copy = new DefaultStreamMedia(getName(), getUrl());
		copy.copyFrom(this);
		return copy;
	}
	
	@Override
	public String toString() {
		StringBuilder sb = new StringBuilder();
		// Only the stream fields are printed; the name and base state are left out.
		sb.append("DefaultStreamMedia{url=");
		sb.append(url);
		sb.append(", transport=");
		sb.append(transport);
		sb.append(", bufferSize=");
		sb.append(bufferSize);
		sb.append(", reorderQueueSize=");
		sb.append(reorderQueueSize);
		sb.append('}');
		return sb.toString();
	}

	@Override
	public int hashCode() {
		int hash = super.hashCode();
		// Each step multiplies by 37 before adding the next field, so field order matters;
		// Objects.hashCode gives 0 for a null URL or transport.
		hash = 37 * hash + Objects.hashCode(this.url);
		hash = 37 * hash + Objects.hashCode(this.transport);
		hash = 37 * hash + this.bufferSize;
		hash = 37 * hash + this.reorderQueueSize;
		return hash;
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (obj == this) {
			return true;
		}
		// An exact class match is required, so subclasses never compare equal to this class.
		if (getClass() != obj.getClass()) {
			return false;
		}
		final DefaultStreamMedia other = (DefaultStreamMedia) obj;
		return new EqualsBuilder()
						.appendSuper(super.equals(obj))
						.append(this.bufferSize, other.bufferSize)
						.append(this.reorderQueueSize, other.reorderQueueSize)
						.append(this.url, other.url)
						.append(this.transport, other.transport)
						.isEquals();
	}
	
	@Override
	public String getUrl() {
		return url;
	}
	
	@Override
	public void setUrl(String url) {
		// Unlike the other setters, this accepts null and fires no property change.
		this.url = url;
	}
	
	@Override
	public Protocol getProtocol() {
		// The protocol is detected again on every call, so it follows setUrl immediately.
		return Protocol.detect(url);
	}
	
	@Override
	public Transport getTransport() {
		return transport;
	}
	
	@Override
	public final void setTransport(Transport newValue) {
		if (newValue == null) {
			throw new IllegalArgumentException("Transport cannot be null.");
		}
		Transport oldValue = transport;
		if (!Objects.equals(oldValue, newValue)) {
			transport = newValue;

			if (eventBroker != null) {
				eventBroker.firePropertyChange("stream_transport", oldValue, newValue);
			}
		}
	}
	
	@Override
	public int getBufferSize() {
		return bufferSize;
	}
	
	@Override
	public final void setBufferSize(int bufferSize) {
		// Zero is allowed; only negative sizes throw, and they do so before any state changes.
		if (bufferSize < 0) {
			throw new IllegalArgumentException("Buffer size cannot be less than zero.");
		}
		int oldValue = getBufferSize();
		if (oldValue != bufferSize) {
			this.bufferSize = bufferSize;
			if (eventBroker != null) {
				eventBroker.firePropertyChange("stream_buffer_size", oldValue, bufferSize);
			}
		}
	}
	
	@Override
	public int getReorderQueueSize() {
		return reorderQueueSize;
	}
	
	@Override
	public final void setReorderQueueSize(int reorderQueueSize) {
		// Same rule as the buffer size: zero passes, negatives throw with nothing changed.
		if (reorderQueueSize < 0) {
			throw new IllegalArgumentException("Reorder queue size cannot be less than zero.");
		}
		int oldValue = getReorderQueueSize();
		if (oldValue != reorderQueueSize) {
			this.reorderQueueSize = reorderQueueSize;
			if (eventBroker != null) {
				eventBroker.firePropertyChange("stream_reorder_queue_size", oldValue, reorderQueueSize);
			}
		}
	}
	
	@Override
	public boolean thumbnailSupport() {
		return false;
	}
}
