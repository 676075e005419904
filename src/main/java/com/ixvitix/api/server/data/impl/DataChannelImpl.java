/*
 * Binds a channel id and a service type to a DataStream. Sending wraps the bytes in a
 * DataPacketImpl for this channel and hands it to the stream, and delete asks the stream to drop
 * the channel by id. Equality and hashing use only the id and the service type, not the stream.
 */
package com.ixvitix.api.server.data.impl;

import com.ixvitix.api.error.UnexpectedInterruptError;
import com.ixvitix.api.server.connection.OnFailureAction;
import com.ixvitix.api.server.connection.OnFailureResponse;
import com.ixvitix.api.server.data.DataChannel;
import com.ixvitix.api.server.data.DataPacket;
import com.ixvitix.api.server.data.DataStream;
import com.ixvitix.api.server.data.ServiceType;

class DataChannelImpl implements DataChannel {
    private final DataStream stream;

    private final long channelId;

    private final ServiceType serviceType;


    /**
     * Rejects a null stream, a null service type and a negative id; DataPacketImpl repeats the id
     * check.
     */
    DataChannelImpl(DataStream stream, long channelId, ServiceType serviceType) {
        if (stream == null) {
            throw new IllegalArgumentException("Null stream");
        }
        if (channelId < 0) {
            throw new IllegalArgumentException("Negative channel id");
        }
        if (serviceType == null) {
            throw new IllegalArgumentException("Null service type");
        }

        this.stream = stream;
        this.channelId = channelId;
        this.serviceType = serviceType;
    }


    @Override
    public long getChannelId() {
        return channelId;
    }

    @Override
    public ServiceType getServiceType() {
        return serviceType;
    }

    @Override
    public void sendPacketNoWait(byte[] data) {
        // The packet keeps the caller's array as is, and its constructor throws
        // IllegalArgumentException above MAX_DATA_SIZE.
        DataPacket packet = new DataPacketImpl(channelId, serviceType, data);

        // sendPacket declares InterruptedException, which this method cannot throw, so an
        // interrupt is rethrown as UnexpectedInterruptError.
        try {
            stream.sendPacket(packet, 0l, false,
                    OnFailureResponse.THROW, OnFailureAction.NOTHING);
        } catch (InterruptedException ex) {
            throw new UnexpectedInterruptError(ex);
        }
    }

    @Override
    public void delete() {
        stream.deleteChannel(channelId);
    }

    @Override
    public boolean equals(Object obj) {
        if (obj == null) {
            return false;
        }
        // Uses getClass rather than instanceof, so an instance of a subclass never equals one of
        // this class.
        if (getClass() != obj.getClass()) {
            return false;
        }

        final DataChannelImpl other = (DataChannelImpl) obj;

        if (this.channelId != other.channelId) {
            return false;
        }
        // Service types are compared by reference.
        if (this.serviceType != other.serviceType) {
            return false;
        }
        return true;
    }

    @Override
    public int hashCode() {
        int hash = 7;
        // XOR of the high and low halves folds the 64-bit id into an int. For example, id 5 gives
        // 5, and the hash becomes 67*(67*7+5) = 31758 plus serviceType.hashCode().
        hash = 67 * hash + (int) (this.channelId ^ (this.channelId >>> 32));
        hash = 67 * hash + this.serviceType.hashCode();
        return hash;
    }

    @Override
    public String toString() {
        return "DataChannelImpl{channelId=" + channelId + ", serviceType=" + serviceType + '}';
    }
}
