package com.ixvitix.api.server.common;

import com.ixvitix.api.server.InetAddressUtils;
import com.ixvitix.api.server.audit.AuditLogUtils;
import com.ixvitix.api.server.time.ServerTimeProvider;
import com.ixvitix.api.util.ObjectSource;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Default implementation of the logger interface
 *
 * @param <I> Incoming class type
 * @param <O> Outgoing class type
 */
public class DefaultCommunicationLogger<I,O> implements CommunicationLogger<I,O> {
    private final String remoteAddress;

    private final Logger outgoingLog;
    private final Logger incomingLog;

    private final ToStringConverter<? super O> outgoingConverter;
    private final ToStringConverter<? super I> incomingConverter;

    private final ObjectSource<? extends ServerTimeProvider> serverTimeProviderSource;

    /**
     * Volatile so switching from another thread takes effect without locking. Both start false, so
     * nothing is logged until enabled.
     */
    private volatile boolean outgoingEnabled;
    private volatile boolean incomingEnabled;

    /**
     * Create an instance with the specified parameters
     *
     * @param remoteHost The logical name (DNS or IP address) of remote host
     * @param remotePort The logical remote port
     * @param logNamePrefix Prefix to add to the log names `OUT` and `IN`. If {@code null}
     *                      no prefix is used
     * @param serverTimeProviderSource Access source for the server time
     */
    public DefaultCommunicationLogger(
        String remoteHost,
        int remotePort,
        String logNamePrefix,
        ObjectSource<? extends ServerTimeProvider> serverTimeProviderSource
    ) {
        this(remoteHost, remotePort, logNamePrefix, DefaultToStringConverter.getInstance(),
            DefaultToStringConverter.getInstance(), serverTimeProviderSource);
    }

    /**
     * Create an instance with the specified parameters
     *
     * @param remoteHost The logical name (DNS or IP address) of remote host
     * @param remotePort The logical remote port
     * @param logNamePrefix Prefix to add to the log names `OUT` and `IN`. If {@code null}
     *                      no prefix is used
     * @param outgoingConverter Converter for `to string` of outgoing data
     * @param incomingConverter Converter for `to string` of incoming data
     * @param serverTimeProviderSource Access source for the server time
     */
    public DefaultCommunicationLogger(
        String remoteHost,
        int remotePort,
        String logNamePrefix,
        ToStringConverter<? super O> outgoingConverter,
        ToStringConverter<? super I> incomingConverter,
        ObjectSource<? extends ServerTimeProvider> serverTimeProviderSource
    ) {
        // The host must be non-empty; the port is not checked.
        if (remoteHost == null || remoteHost.isEmpty()) {
            throw new IllegalArgumentException("Null or empty host [" + remoteHost + "]");
        }

        if (outgoingConverter == null) {
            throw new IllegalArgumentException("Null outgoing converter");
        }

        if (incomingConverter == null) {
            throw new IllegalArgumentException("Null incoming converter");
        }

        if (serverTimeProviderSource == null) {
            throw new IllegalArgumentException("Null server time provider source");
        }

        this.incomingConverter = incomingConverter;
        this.outgoingConverter = outgoingConverter;
        this.serverTimeProviderSource = serverTimeProviderSource;

        // A null prefix gives plain loggers "OUT" and "IN". For example, prefix "srv." gives
        // "srv.OUT" and "srv.IN".
        final String logNamePrefixDefaulted = logNamePrefix != null ? logNamePrefix : "";

        this.outgoingLog = LoggerFactory.getLogger(logNamePrefixDefaulted + "OUT");
        this.incomingLog = LoggerFactory.getLogger(logNamePrefixDefaulted + "IN");

        // For example, host "media" and port 5000 give "media:5000" before padding. Computed once
        // and reused for every entry.
        final String address = remoteHost + ":" + remotePort;
        this.remoteAddress = InetAddressUtils.createPaddedAddress(address);
    }

    @Override
    public String getRemoteAddress() {
        return remoteAddress;
    }

    @Override
    public boolean isOutgoingEnabled() {
        return outgoingEnabled;
    }

    @Override
    public void setOutgoingEnabled(boolean outgoingEnabled) {
        this.outgoingEnabled = outgoingEnabled;
    }

    @Override
    public boolean isIncomingEnabled() {
        return incomingEnabled;
    }

    @Override
    public void setIncomingEnabled(boolean incomingEnabled) {
        this.incomingEnabled = incomingEnabled;
    }

    public ToStringConverter<? super O> getOutgoingConverter() {
        return outgoingConverter;
    }

    public ToStringConverter<? super I> getIncomingConverter() {
        return incomingConverter;
    }

    @Override
    public void logOutgoing(O data) {
        // Both the switch and the info level must allow it. The converter runs only then, so
        // disabled logging costs no conversion.
        if (outgoingEnabled && outgoingLog.isInfoEnabled()) {
            // The time provider is fetched for each entry. The converted text is passed as the
            // single argument to the "{}" pattern.
            AuditLogUtils.logOutgoing(
                outgoingLog,
                serverTimeProviderSource.getObject(),
                remoteAddress,
                null,
                "{}",
                outgoingConverter.convert(data)
            );
        }
    }

    @Override
    public void logIncoming(I data) {
        // Same gating as outgoing: switch and info level first, conversion only when logging.
        if (incomingEnabled && incomingLog.isInfoEnabled()) {
            AuditLogUtils.logIncoming(
                incomingLog,
                serverTimeProviderSource.getObject(),
                remoteAddress,
                null,
                "{}",
                incomingConverter.convert(data)
            );
        }
    }
}
