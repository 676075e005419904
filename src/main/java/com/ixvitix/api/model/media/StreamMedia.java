/*
 * Media settings for network streams: a URL, the protocol taken from it, and the transport, buffer
 * size and reorder queue size. It defines property keys, defaults and upper limits for these
 * values. Protocol.detect picks a protocol from the URL's scheme prefix, and Transport converts to
 * and from numeric ids.
 */
package com.ixvitix.api.model.media;

public interface StreamMedia extends Media {

	
	final static String PROPERTY_TRANSPORT = "stream_transport";
	final static String PROPERTY_BUFFER_SIZE = "stream_buffer_size";
	final static String PROPERTY_REORDER_QUEUE_SIZE = "stream_reorder_queue_size";
	
	final static String DEFAULT_STREAM_MEDIA_URL = "";
	final static StreamMedia.Transport DEFAULT_RTSP_TRANSPORT = StreamMedia.Transport.UDP;
	/**
	 * The reorder queue defaults to 10 and is capped at 1000.
	 */
	final static int DEFAULT_REORDER_QUEUE_SIZE = 10;
	final static int MAX_REORDER_QUEUE_SIZE = 1000;
	/**
	 * The buffer defaults to 10,000,000. Its cap equals Integer.MAX_VALUE, so any non-negative int
	 * is within the limit.
	 */
	final static int DEFAULT_BUFFER_SIZE = 10000000;
	final static int MAX_BUFFER_SIZE = 2147483647;
	
	
	String getUrl();
	void setUrl(String url);
	
	Protocol getProtocol();
	StreamMedia.Transport getTransport();
	int getReorderQueueSize();
	int getBufferSize();
	
	void setTransport(StreamMedia.Transport transport);
	void setReorderQueueSize(int reorderQueueSize);
	void setBufferSize(int bufferSize);

	
	public static enum Protocol {
		/**
		 * NOT_SUPPORTED has an empty value string and is the answer for any URL that detect does
		 * not recognize.
		 */
		RTSP("rtsp"), RTMP("rtmp"), NOT_SUPPORTED(""), UDP("udp"), SRT("srt"), NDI("ndi");
		
		private final String value;
		
		private Protocol(final String value) {
			this.value = value;
		}
		public String getProtocol() {
			return this.value;
		}

		public static Protocol detect(final String url) {
			if (url == null) {
				return Protocol.NOT_SUPPORTED;
			}
			if (url.startsWith("rtsp://")) {
				return Protocol.RTSP;
			}
			if (url.startsWith("rtmp://")) {
				return Protocol.RTMP;
			}
			if (url.startsWith("udp://")) {
				return Protocol.UDP;
			}
			if (url.startsWith("srt://")) {
				return Protocol.SRT;
			}
			if (url.startsWith("ndi://")) {
				return Protocol.NDI;
			}
			return Protocol.NOT_SUPPORTED;
		}
	}
	
	
	public static enum Transport {
		UDP(0), TCP(1), UDP_BROADCAST(2), HTTP(3);
		
		private final int id;
		
		private Transport(final int id) {
			this.id = id;
		}
		public int getId() {
			return this.id;
		}
		public long getLongId() {
			return this.id;
		}

		/**
		 * Equals HTTP's id, so ids 0 to 3 resolve and id 4 throws IllegalArgumentException.
		 */
		private final static int MAX_ID = 3;
		private final static Transport[] map;
		static {
			map = new Transport[MAX_ID+1];
			for (final Transport type : Transport.values()) {
				map[type.id] = type;
			}
		};
		public static Transport valueOf(final int id) {
			if (id <= MAX_ID && Transport.map[id] != null) {
				return Transport.map[id];
			}
			throw new IllegalArgumentException("No transport with id " + Integer.toString(id));
		}
		public static Transport valueOf(final long id) {
			return Transport.valueOf((int) id);
		}
	}
}
