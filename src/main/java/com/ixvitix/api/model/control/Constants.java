package com.ixvitix.api.model.control;

import java.util.concurrent.TimeUnit;

public interface Constants {

    /** Number of milliseconds in a second */
    public static final long MILLIS_IN_SECOND = TimeUnit.SECONDS.toMillis(1);
    /** Number of microseconds in a second */
    public static final long MICROS_IN_SECOND = TimeUnit.SECONDS.toMicros(1);
    /** Number of nanoseconds in a second */
    public static final long NANOS_IN_SECOND = TimeUnit.SECONDS.toNanos(1);

    /** Minimal valid TCP port */
    public static final int MIN_TCP_PORT = 1;
    /** Maximal valid TCP port */
    public static final int MAX_TCP_PORT = 65535;

    /** Maximal length of TCP port textual representation */
    public static final int MAX_TCP_PORT_LENGTH = 5;
    /** Maximal length of IPv4 textual IP representation */
    public static final int MAX_IP4_LENGTH = 15;
    /** Maximal length of IP:port textual socket address representation */
    public static final int MAX_SOCKET_ADDRESS_LENGTH = 22;
}
