package com.ixvitix.api.util;

import java.net.InetAddress;
import java.net.InterfaceAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/** Static network interface and MAC address utilities */
public final class WakeOnLanUtils
{
    private WakeOnLanUtils()
    {
    }

    /** @return the addresses of this machine's interfaces that are up, loopback left out */
    public static List<InterfaceAddress> listAddresses() throws SocketException
    {
        List<InterfaceAddress> addresses = new ArrayList<InterfaceAddress>();
        for (NetworkInterface networkInterface : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            if (networkInterface.isUp() && !networkInterface.isLoopback()) {
                addresses.addAll(networkInterface.getInterfaceAddresses());
            }
        }
        return addresses;
    }

    /**
     * @return the address of this machine that lies on the same subnet as the given address, or null
     */
    public static InterfaceAddress getCorrespondingAddress(InetAddress address) throws SocketException
    {
        byte[] target = address.getAddress();
        for (InterfaceAddress interfaceAddress : listAddresses()) {
            byte[] own = interfaceAddress.getAddress().getAddress();
            if (own.length == target.length && Arrays.equals(mask(own, interfaceAddress.getNetworkPrefixLength()),
                                                             mask(target, interfaceAddress.getNetworkPrefixLength()))) {
                return interfaceAddress;
            }
        }
        return null;
    }

    /** @return the MAC address as six upper-case hex pairs separated by colons, e.g. 00:1A:2B:3C:4D:5E */
    public static String macBytesToString(byte[] mac)
    {
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < mac.length; i++) {
            if (i > 0) {
                builder.append(':');
            }
            builder.append(String.format("%02X", mac[i] & 0xFF));
        }
        return builder.toString();
    }

    private static byte[] mask(byte[] address, int prefixLength)
    {
        byte[] result = new byte[address.length];
        for (int i = 0; i < address.length; i++) {
            int bits = Math.max(0, Math.min(8, prefixLength - i * 8));
            result[i] = (byte) (address[i] & (0xFF << (8 - bits)));
        }
        return result;
    }
}
