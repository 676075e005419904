/*
 * A server address fixed when it is constructed, with a host string and an InetAddress that never
 * change. Constructors taking a host string look it up at once with InetAddress.getByName, which
 * can throw UnknownHostException. Constructors taking an InetAddress use its textual IP as the
 * host. Every path ends in the private constructor, which validates its arguments and tries to
 * compute the broadcast address, leaving it null on failure. The instance always reports itself as
 * resolved, and resolveNow is unsupported.
 */
package com.ixvitix.api.server;

import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.Objects;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StaticServerAddress extends AbstractServerAddress {

	private static final long serialVersionUID = 1L;

	private static final Logger log = LoggerFactory.getLogger(StaticServerAddress.class);

	private final String host;

	/**
	 * Not transient, so it survives serialization. The inherited broadcast address does not,
	 * because deserialization skips the constructor that sets it.
	 */
	private final InetAddress address;

	public StaticServerAddress(String host) throws UnknownHostException {
		this(host, InetAddress.getByName(host), DEFAULT_TEXT_PORT, DEFAULT_DATA_PORT);
	}

	public StaticServerAddress(String host, int textPort, int dataPort) throws UnknownHostException {
		this(host, InetAddress.getByName(host), textPort, dataPort);
	}

	public StaticServerAddress(InetAddress address) {
		this(address, DEFAULT_TEXT_PORT, DEFAULT_DATA_PORT);
	}

	public StaticServerAddress(InetAddress address, int textPort, int dataPort) {
		this(address.getHostAddress(), address, textPort, dataPort);
	}

	public StaticServerAddress(ServerAddress address) {
		// Calls getAddress on the source, which throws IllegalStateException for an unresolved
		// DynamicServerAddress.
		this(address.getHost(), address.getAddress(), address.getTextPort(), address.getDataPort());
	}
	
	private StaticServerAddress(String host, InetAddress address, int textPort, int dataPort) {
		super(textPort, dataPort);
		if (host == null) {
			throw new IllegalArgumentException("Null host");
		}
		if (host.isEmpty()) {
			throw new IllegalArgumentException("Empty host");
		}
		this.host = host;
		// The host is assigned before the null check on the address. Either argument failing still
		// aborts construction, because the exception propagates.
		if (address == null) {
			throw new IllegalArgumentException("Null address");
		}
		this.address = address;
		try {
			this.broadcastAddress = resolveBroadcast(this.address);
		} catch (UnknownHostException ex) {
			// Ignored; the broadcast address stays unset
		}
	}

	@Override
	public String getHost() {
		return host;
	}

	@Override
	public InetAddress getAddress() {
		return address;
	}

	@Override
	public String getIp() {
		return address.getHostAddress();
	}

	@Override
	public String getStaticDesignation() {
		return address.getHostAddress() + ":" + getTextPort() + ":" + getDataPort();
	}

	@Override
	public boolean isStatic() {
		return true;
	}

	@Override
	public boolean isResolved() {
		return true;
	}

	@Override
	public void ensureResolved() throws UnknownHostException {
		// Nothing necessary since the instance is static
	}

	@Override
	public void resolveNow() throws UnknownHostException {
		// Throws instead of resolving again. Code that may hold either kind of address can call
		// isStatic first.
		throw new UnsupportedOperationException("A static address cannot be resolved.");
	}

	@Override
	public boolean equals(Object obj) {
		if (obj == null) {
			return false;
		}
		if (getClass() != obj.getClass()) {
			return false;
		}
		final StaticServerAddress other = (StaticServerAddress) obj;
		// The host string takes no part in equality. A name and an IP literal that resolve to the
		// same address, with the same ports and broadcast address, compare equal.
		if (!Objects.equals(this.address, other.address)) {
			return false;
		}
		if (!super.equals(obj)) {
			return false;
		}
		return true;
	}

	@Override
	public int hashCode() {
		int hash = super.hashCode();
		// Builds on the superclass hash of the ports and broadcast address, then adds the resolved
		// address. Objects equal under equals therefore hash alike.
		hash = 97 * hash + Objects.hashCode(this.address);
		return hash;
	}
	
	@Override
	public String toString() {
		// Prints the host as given, while getStaticDesignation prints the resolved IP.
		return host + ":" + getTextPort() + ":" + getDataPort();
	}
}
