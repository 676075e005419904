package com.ixvitix.api.util;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.CharBuffer;
import java.nio.charset.CharacterCodingException;
import java.nio.charset.Charset;
import java.nio.charset.CharsetDecoder;
import java.nio.charset.CodingErrorAction;
import java.nio.charset.StandardCharsets;

/**
 * Static decoding of the strings in the server's binary packets. A zero-terminated string ends at the first
 * zero unit (one zero byte in UTF-8, two in UTF-16LE); the buffer is left positioned after the terminator, so
 * several strings can be read in sequence. The strict variants throw {@link BufferUnderflowException} when
 * no terminator is left in the buffer and {@link CharacterCodingException} on malformed input; the quiet
 * variants read to the limit when there is no terminator and replace malformed input.
 */
public final class StringEncodingUtils
{
    private StringEncodingUtils()
    {
    }

    public static String decodeZeroTerminatedUTF16LE(ByteBuffer buffer) throws CharacterCodingException
    {
        return decode(zeroTerminated(buffer, 2, true), StandardCharsets.UTF_16LE, true);
    }

    public static String decodeZeroTerminatedUTF8(ByteBuffer buffer) throws CharacterCodingException
    {
        return decode(zeroTerminated(buffer, 1, true), StandardCharsets.UTF_8, true);
    }

    public static String decodeZeroTerminatedUTF16LEQuiet(ByteBuffer buffer)
    {
        return decodeQuiet(zeroTerminated(buffer, 2, false), StandardCharsets.UTF_16LE);
    }

    public static String decodeZeroTerminatedUTF8Quiet(ByteBuffer buffer)
    {
        return decodeQuiet(zeroTerminated(buffer, 1, false), StandardCharsets.UTF_8);
    }

    /** Decodes the buffer's remaining bytes strictly. */
    public static String decodeString(ByteBuffer buffer, Charset charset) throws CharacterCodingException
    {
        return decode(buffer, charset, true);
    }

    /**
     * @return the bytes before the terminator, as a buffer of their own; the given buffer moves past the
     *         terminator
     */
    private static ByteBuffer zeroTerminated(ByteBuffer buffer, int unitSize, boolean terminatorRequired)
    {
        int start = buffer.position();
        int end = start;
        while (end + unitSize <= buffer.limit()) {
            boolean zero = true;
            for (int i = 0; i < unitSize; i++) {
                zero &= buffer.get(end + i) == 0;
            }
            if (zero) {
                ByteBuffer result = buffer.duplicate();
                result.limit(end);
                buffer.position(end + unitSize);
                return result;
            }
            end += unitSize;
        }
        if (terminatorRequired) {
            throw new BufferUnderflowException();
        }
        ByteBuffer result = buffer.duplicate();
        buffer.position(buffer.limit());
        return result;
    }

    private static String decodeQuiet(ByteBuffer buffer, Charset charset)
    {
        try {
            return decode(buffer, charset, false);
        } catch (CharacterCodingException ex) {
            throw new IllegalStateException("Replacing decoder failed", ex);
        }
    }

    private static String decode(ByteBuffer buffer, Charset charset, boolean strict) throws CharacterCodingException
    {
        CodingErrorAction action = strict ? CodingErrorAction.REPORT : CodingErrorAction.REPLACE;
        CharsetDecoder decoder = charset.newDecoder().onMalformedInput(action).onUnmappableCharacter(action);
        CharBuffer chars = decoder.decode(buffer);
        return chars.toString();
    }
}
