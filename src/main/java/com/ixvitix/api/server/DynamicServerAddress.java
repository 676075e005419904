/*
 * A server address identified by a host name and resolved to an InetAddress only when asked. Every
 * read and write of the resolved address happens under a private lock. getAddress, getIp and
 * getStaticDesignation throw IllegalStateException until ensureResolved or resolveNow has
 * succeeded. ensureResolved resolves only the first time, while resolveNow looks the host up again
 * on every call. Both also try to set the broadcast address and keep the earlier value if that
 * fails. Equality covers the host, ports and broadcast address, and hashing covers the host and
 * ports.
 */
package com.ixvitix.api.server;

import java.net.InetAddress;
import java.net.UnknownHostException;

public class DynamicServerAddress extends AbstractServerAddress {

	private static final long serialVersionUID = 1L;

	private final Object lock = new Object();
	
	private final String host;
	
	/**
	 * Transient, so a deserialized instance starts out unresolved.
	 */
	private transient InetAddress resolvedAddress;

	public DynamicServerAddress(String host) {
		this(host, DEFAULT_TEXT_PORT, DEFAULT_DATA_PORT);
	}

	public DynamicServerAddress(String host, int textPort, int dataPort) {
		super(textPort, dataPort);
		if (host == null) {
			throw new IllegalArgumentException("Null host");
		}
		if (host.isEmpty()) {
			throw new IllegalArgumentException("Empty host");
		}
		this.host = host;
	}

	public DynamicServerAddress(ServerAddress address) {
		// Only the host and ports are copied, so the new instance is unresolved even if the source
		// was resolved.
		this(address.getHost(), address.getTextPort(), address.getDataPort());
	}

	@Override
	public String getHost() {
		return host;
	}

	@Override
	public InetAddress getAddress() {
		synchronized (lock) {
			if (resolvedAddress == null) {
				throw new IllegalStateException("Not resolved");
			}
			return resolvedAddress;
		}
	}

	@Override
	public String getIp() {
		synchronized (lock) {
			if (resolvedAddress == null) {
				throw new IllegalStateException("Not resolved");
			}
			return resolvedAddress.getHostAddress();
		}
	}
	
	@Override
	public String getStaticDesignation() {
		synchronized (lock) {
			if (resolvedAddress == null) {
				throw new IllegalStateException("Not resolved");
			}
			return resolvedAddress.getHostAddress() + ":" + getTextPort() + ":" + getDataPort();
		}
	}

	@Override
	public boolean isStatic() {
		return false;
	}

	@Override
	public boolean isResolved() {
		synchronized (lock) {
			return resolvedAddress != null;
		}
	}

	@Override
	public void ensureResolved() throws UnknownHostException {
		synchronized (lock) {
			if (resolvedAddress == null) {
				// If the lookup throws, resolvedAddress stays null and the exception reaches the
				// caller.
				resolvedAddress = InetAddress.getByName(host);
				try {
					broadcastAddress = resolveBroadcast(resolvedAddress);
				} catch (UnknownHostException ex) {
					// Ignored; the broadcast address is left as it is
				}
			}
		}
	}

	@Override
	public void resolveNow() throws UnknownHostException {
		synchronized (lock) {
			// If the lookup throws, the previously resolved address is kept.
			resolvedAddress = InetAddress.getByName(host);
			try {
				broadcastAddress = resolveBroadcast(resolvedAddress);
			} catch (UnknownHostException ex) {
				// Ignored; the broadcast address is left as it is
			}
		}
	}
	
	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		final DynamicServerAddress other = (DynamicServerAddress) obj;
		if ((this.host == null) ? (other.host != null) : !this.host.equals(other.host)) {
			return false;
		}
		if (!super.equals(obj)) {
			return false;
		}
		return true;
	}

	@Override
	public int hashCode() {
		// With the default ports this starts at 17 * 11000 + 11001 = 198001, before the host hash
		// is folded in.
		int hash = 17 * getTextPort() + getDataPort();
		hash = 17 * hash + (this.host != null ? this.host.hashCode() : 0);
		return hash;
	}
	
	@Override
	public String toString() {
		return host + ":" + getTextPort() + ":" + getDataPort();
	}
}
