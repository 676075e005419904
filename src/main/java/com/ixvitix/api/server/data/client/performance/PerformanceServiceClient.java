/*
 * Builds request packets for the performance service and decodes its replies with big-endian
 * ByteBuffer reads and writes. A reply is handled in two steps. First, initHandleResponsePacket
 * reads the leading int type id and returns a header whose buffer sits just past it. Then the
 * caller picks the handle method for that type, which checks the type and reads the rest.
 * Malformed or unsupported content is reported as ServerServiceException, and a header of the
 * wrong type gives IllegalArgumentException; the class keeps no state between packets.
 */
package com.ixvitix.api.server.data.client.performance;

import com.ixvitix.api.server.data.client.DataPacketSizer;
import com.ixvitix.api.server.data.client.ServerServiceException;
import com.ixvitix.api.server.performance.PerformanceCounterInfo;
import com.ixvitix.api.server.performance.PerformanceCounterType;
import com.ixvitix.api.util.StringEncodingUtils;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.charset.CharacterCodingException;

public class PerformanceServiceClient {
    
    public PerformanceServiceClient() {
    }
    
    /**
     * This request is the type id alone and carries no parameters.
     */
    public byte[] createEnumCountersRequestPacket() {
        
        DataPacketSizer sizer = new DataPacketSizer();
        sizer.addInt();
        
        byte[] data = new byte[sizer.getSize()];
        ByteBuffer buffer = ByteBuffer.wrap(data);
        buffer.putInt(PerformanceMessageType.ENUM_COUNTERS_RQ.getId());

        return data;
        
    }
    
    /**
     * The layout is the type id as an int, then the counter id, start and end as longs, in that
     * order. Keep the sizer calls in step with the puts below, because the array is allocated from
     * the sizer's total before any field is written.
     */
    public byte[] createCounterValueRequestPacket(long id, long start, long end) {
        
        DataPacketSizer sizer = new DataPacketSizer();
        sizer.addInt();
        sizer.addLong();
        sizer.addLong();
        sizer.addLong();
        
        byte[] data = new byte[sizer.getSize()];
        ByteBuffer buffer = ByteBuffer.wrap(data);
        buffer.putInt(PerformanceMessageType.COUNTER_VALUE_RQ.getId());
        buffer.putLong(id);
        buffer.putLong(start);
        buffer.putLong(end);
        
        return data;
    }
    
    public PerformanceMessageHeader initHandleResponsePacket(byte[] packet) {
        
        ByteBuffer buffer = ByteBuffer.wrap(packet);
        
        PerformanceMessageHeader header;
        
        try {
            
            // With fewer than four bytes, getInt throws BufferUnderflowException, which is turned
            // into ServerServiceException further down; an unknown id is turned into one right
            // here.
            int messageId = buffer.getInt();
            
            PerformanceMessageType type;
            try {
                type = PerformanceMessageType.valueOf(messageId);
            } catch (IllegalArgumentException ex) {
                throw new ServerServiceException("Unsupported message " + messageId, ex);
            }
            
            // The header keeps this same buffer, now positioned after the type id, so the handle
            // methods continue reading from there.
            header = new PerformanceMessageHeader(type, buffer);
            
        } catch (BufferUnderflowException ex) {
            throw new ServerServiceException("Invalid packet contents, too short", ex);
        }
        
        return header;
    }
    
    public PerformanceCounterInfo[] handleEnumCountersResponsePacket(PerformanceMessageHeader header) {
        
        if (header.getType() != PerformanceMessageType.ENUM_COUNTERS) {
            throw new IllegalArgumentException("Wrong message type");
        }
        
        ByteBuffer buffer = header.getRemainder();
        
        PerformanceCounterInfo[] counters;
        
        try {
        
            // The counter count arrives as a long and is bounded twice before it is used to size
            // the array.
            long longCounterCount = buffer.getLong();
            if (longCounterCount > Integer.MAX_VALUE) {
                throw new ServerServiceException("Too many counters reported (server reports long, client only supports unsigned int maximum): " + longCounterCount);
            }

            // Each counter takes at least a long id and an int type (12 bytes) before its name, so
            // any count above remaining/12 cannot fit. For example, 30 bytes left allows at most
            // 2, and a claim of 3 is rejected before any allocation; negative counts are rejected
            // here too.
            if (longCounterCount < 0 || longCounterCount > buffer.remaining() / (Long.BYTES + Integer.BYTES)) {
                throw new ServerServiceException("Invalid packet contents, counter count does not match packet size: " + longCounterCount);
            }

            int counterCount = (int) longCounterCount;

            counters = new PerformanceCounterInfo[counterCount];
            for (int i = 0; i < counterCount; ++i) {

                long id = buffer.getLong();
                int typeId = buffer.getInt();
                // A CharacterCodingException raised while decoding the name is reported below as
                // an undecodable string.
                String name = StringEncodingUtils.decodeZeroTerminatedUTF8(buffer);
                
                PerformanceCounterType type;
                try {
                    type = PerformanceCounterType.valueOf(typeId);
                } catch (IllegalArgumentException ex) {
                    throw new ServerServiceException("Unsupported counter type id: " + typeId, ex);
                }
                
                counters[i] = new PerformanceCounterInfo(id, type, name);
            }
            
        } catch (BufferUnderflowException ex) {
            throw new ServerServiceException("Invalid packet contents, too short", ex);
        } catch (CharacterCodingException ex) {
            throw new ServerServiceException("Invalid packet contents, can't decode string", ex);
        }
        
        return counters;
    }
    
    public CounterValueResponse handleCounterValueResponsePacket(PerformanceMessageHeader header) {
        
        if (header.getType() != PerformanceMessageType.COUNTER_VALUE) {
            throw new IllegalArgumentException("Wrong message type");
        }
        
        ByteBuffer buffer = header.getRemainder();
        
        CounterValueResponse response;
        
        try {
            
            long counterId = buffer.getLong();
            long start = buffer.getLong();
            long end = buffer.getLong();

            // Uses the same bounding as for counters, but each sample needs at least 16 bytes
            // (counter id and timestamp) ahead of its value string. For example, 40 bytes left
            // permits at most 2 samples.
            long longSampleCount = buffer.getLong();
            if (longSampleCount > Integer.MAX_VALUE) {
                throw new ServerServiceException("Too many samples reported (server reports long, client only supports unsigned int maximum): " + longSampleCount);
            }

            if (longSampleCount < 0 || longSampleCount > buffer.remaining() / (Long.BYTES + Long.BYTES)) {
                throw new ServerServiceException("Invalid packet contents, sample count does not match packet size: " + longSampleCount);
            }

            int sampleCount = (int) longSampleCount;

            long timestamps[] = new long[sampleCount];
            String samples[] = new String[sampleCount];

            for (int i = 0; i < sampleCount; ++i) {
                long sampleCounterId = buffer.getLong();
                // Every sample repeats the counter id, and a sample naming another counter fails
                // the whole reply instead of being skipped.
                if (sampleCounterId != counterId) {
                    throw new ServerServiceException("Server reported inconsistent counter ids, in header: " + counterId + ", in sample " + i + ": " + sampleCounterId);
                }
                timestamps[i] = buffer.getLong();
                samples[i] = StringEncodingUtils.decodeZeroTerminatedUTF8(buffer);
            }
            
            // Both arrays were sized from sampleCount, so the constructor's length check always
            // passes here.
            response = new CounterValueResponse(counterId, start, end, timestamps, samples);

            
        } catch (BufferUnderflowException ex) {
            throw new ServerServiceException("Invalid packet contents, too short", ex);
        } catch (CharacterCodingException ex) {
            throw new ServerServiceException("Invalid packet contents, can't decode string", ex);
        }
        
        return response;
    }
}
