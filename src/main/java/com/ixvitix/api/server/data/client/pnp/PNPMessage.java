/*
 * Holds a PNP protobuf header together with its raw payload bytes and keeps the header's payload
 * size field in step with the payload. Protobuf headers are immutable, so any change to the header
 * is made by building a replacement. validate is the check senders apply before framing, and
 * validateSoft gives the same result as a boolean.
 */
package com.ixvitix.api.server.data.client.pnp;

import com.ixvitix.api.server.pnp.generated.PNPCore;

import java.nio.ByteBuffer;

public class PNPMessage
{
    private PNPCore.PNPHeader header;
    /**
     * Starts as an empty array so that header-only messages have a zero-length payload.
     */
    private byte[] payload = new byte[0];

    public PNPMessage()
    {
    }

    public PNPMessage(String handler, long id, String message, byte[] payload)
    {
        // The payload size field is taken from the array length, so a message built here passes
        // validate.
        this.header = PNPCore.PNPHeader.newBuilder().setHandler(handler).setId(id).setPayloadSize(payload.length).setMessage(message).build();
        this.payload = payload;
    }

    public PNPMessage(PNPCore.PNPHeader header)
    {
        this.header = header;
    }

    public PNPMessage(PNPCore.PNPHeader header, byte[] payload)
    {
        if (payload == null) throw new IllegalArgumentException("Payload cannot be null");
        this.header = header;
        this.payload = payload;
    }

    public PNPMessage(PNPCore.PNPHeader header, ByteBuffer payload)
    {
        if (payload == null) throw new IllegalArgumentException("Payload cannot be null");
        this.header = header;
        this.payload = payload.array();
    }

    public void setPayloadSize()
    {
        if (this.header.getPayloadSize() != this.payload.length)
        {
            // Rebuilds the header only when the size differs; for example, a header saying 10 over
            // an 8-byte payload is rebuilt to say 8.
            this.header = PNPCore.PNPHeader.newBuilder(this.header).setPayloadSize(this.payload.length).build();
        }
    }

    public PNPCore.PNPHeader getHeader()
    {
        return header;
    }

    public void setHeader(PNPCore.PNPHeader header)
    {
        this.header = header;
    }

    public byte[] getPayload()
    {
        return payload;
    }

    public void setPayload(byte[] payload)
    {
        if (payload == null) throw new IllegalArgumentException("Payload cannot be null");
        this.payload = payload;
    }

    @Override
    public String toString()
    {
        StringBuilder builder = new StringBuilder();
        builder.append("PNPMessage handler [");
        builder.append(this.header.getHandler());
        builder.append("] ");
        builder.append("payload_size [");
        builder.append(this.header.getPayloadSize());
        builder.append("] id [");
        builder.append(this.header.getId());
        builder.append("] message [");
        builder.append(this.header.getMessage());
        builder.append("]");
        return builder.toString();
    }

    public boolean validate()
    {
        // Sizes above Integer.MAX_VALUE are rejected first because payload arrays are indexed by
        // int.
        if (Integer.MAX_VALUE < getHeader().getPayloadSize()) throw new IllegalArgumentException("Currently payload cannot be larger than " + Integer.MAX_VALUE);
        // Example: a header of 10 with an 8-byte payload throws here, and validateSoft returns
        // false for the same message.
        if (getPayload().length != getHeader().getPayloadSize()) {
            throw new IllegalArgumentException(
                "Mismatch between payload size in header ["
                + getHeader().getPayloadSize()
                + "] and real payload size ["
                + getPayload().length
                + "]");
        }
        return true;
    }
    
    public boolean validateSoft() {
        try {
            return validate();
        }
        catch (IllegalArgumentException ex) {
            return false;
        }
    }
}
