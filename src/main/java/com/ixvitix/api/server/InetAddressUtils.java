/*
 * Static helpers that turn socket addresses into strings. One pads text to a fixed width, one
 * writes the address bytes and port as hex, and one hashes that hex form.
 */
package com.ixvitix.api.server;

import com.ixvitix.api.util.FormatUtils;

import java.net.InetSocketAddress;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.CharBuffer;

public final class InetAddressUtils {

	private InetAddressUtils() {
		// prevent instantiation
	}

	public static String createPaddedAddress(String address) {
		int length = Math.max(address.length(), 22);
		CharBuffer buffer = CharBuffer.allocate(length);
		buffer.append(address);
		while (buffer.hasRemaining()) {
			buffer.put(' ');
		}
		// Without the rewind, toString would read from the end of the filled buffer and return an
		// empty string.
		buffer.rewind();
		return buffer.toString();
	}

	public static String hexEncodeSocketAddress(InetSocketAddress address) {
		byte[] addressBytes = address.getAddress().getAddress();
		// IPv4 gives 4 + 2 = 6 bytes, and IPv6 gives 16 + 2 = 18. An unresolved InetSocketAddress
		// has no InetAddress, so the call fails.
		ByteBuffer byteBuffer = ByteBuffer.allocate(addressBytes.length + 2).order(ByteOrder.BIG_ENDIAN);
		byteBuffer.put(addressBytes);
		// The port goes in as two big-endian bytes, so port 11000 becomes 0x2A 0xF8.
		short port = (short) (address.getPort() & 0xFFFF);
		byteBuffer.putShort(port);
		byte[] array = byteBuffer.array();
		return FormatUtils.toHex(array);
	}

	public static String hashSocketAddress(InetSocketAddress address) {
		String hexForm = hexEncodeSocketAddress(address);
		return FormatUtils.toHex(hexForm.hashCode());
	}
}
