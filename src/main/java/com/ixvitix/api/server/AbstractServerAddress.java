/*
 * Holds the text and data port pair and a broadcast address shared by the server address kinds.
 * The constructor rejects ports outside 1 to 65535 and a data port equal to the text port.
 * Subclasses fill the broadcast address by passing their resolved server address to
 * resolveBroadcast. That method looks up an InterfaceAddress for the server through
 * WakeOnLanUtils.getCorrespondingAddress and returns its broadcast address. Equality and hashing
 * cover both ports and the broadcast address.
 */
package com.ixvitix.api.server;

import com.ixvitix.api.util.WakeOnLanUtils;

import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.SocketException;
import java.net.UnknownHostException;
import java.util.Objects;

public abstract class AbstractServerAddress implements ServerAddress {

	private final int textPort;

	private final int dataPort;

	/**
	 * Transient, so it is null after deserialization until a subclass sets it again. Volatile, so
	 * a value written under a subclass lock is seen by getBroadcastAddress, which reads without
	 * locking.
	 */
	transient volatile InetAddress broadcastAddress;

	protected AbstractServerAddress(int textPort, int dataPort) {
		if (textPort < 1 || textPort > 65535) {
			throw new IllegalArgumentException("Invalid text port");
		}
		this.textPort = textPort;
		if (dataPort < 1 || dataPort > 65535) {
			throw new IllegalArgumentException("Invalid data port");
		}
		// Equal ports are rejected, so 11000 and 11000 fail even though each is in range.
		if (dataPort == textPort) {
			throw new IllegalArgumentException("Data port same as text port");
		}
		this.dataPort = dataPort;
	}

	@Override
	public int getTextPort() {
		return textPort;
	}

	@Override
	public int getDataPort() {
		return dataPort;
	}

	@Override
	public InetAddress getBroadcastAddress() {
		return broadcastAddress;
	}

	InetAddress resolveBroadcast(InetAddress serverAddress) throws UnknownHostException {
		try {
			InterfaceAddress correspondingAddress = WakeOnLanUtils.getCorrespondingAddress(serverAddress);
			if (correspondingAddress == null) {
				throw new UnknownHostException("Unable to determine which of our addresses is used to communicate with server!");
			}
			// InterfaceAddress.getBroadcast returns null where the interface has no broadcast
			// address, for example IPv6.
			return correspondingAddress.getBroadcast();
		} catch (SocketException ex) {
			// The SocketException is wrapped so that callers only have to handle
			// UnknownHostException.
			throw new UnknownHostException(ex.getLocalizedMessage());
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
		final AbstractServerAddress other = (AbstractServerAddress) obj;
		if (this.textPort != other.textPort) {
			return false;
		}
		if (this.dataPort != other.dataPort) {
			return false;
		}
		// A broadcast address that was set on one side and left null on the other makes the two
		// objects unequal.
		return Objects.equals(this.broadcastAddress, other.broadcastAddress);
	}

	@Override
	public int hashCode() {
		int hash = 5;
		hash = 17 * hash + this.textPort;
		hash = 17 * hash + this.dataPort;
		hash = 17 * hash + Objects.hashCode(this.broadcastAddress);
		return hash;
	}
}
