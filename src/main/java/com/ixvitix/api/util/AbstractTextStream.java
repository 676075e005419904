/*
 * Reads an entire text source into one String. Subclasses supply the bytes through open(), and the
 * public readContent opens the stream, decodes it with the charset given at construction, and
 * copies it in chunks. The reader and then the stream are closed in finally blocks, and a failure
 * to close is only logged by ApiUtils.quietClose.
 */
package com.ixvitix.api.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.StringWriter;
import java.nio.CharBuffer;
import java.nio.charset.Charset;

public abstract class AbstractTextStream
{
    private final Charset encoding;


    protected AbstractTextStream(Charset encoding)
    {
        this.encoding = encoding;
    }

    public Charset getEncoding()
    {
        return encoding;
    }

    protected abstract InputStream open() throws IOException;

    public String readContent() throws IOException
    {
        InputStream is = open();
        try {

            return readContent(is);
        }

        finally {

            ApiUtils.quietClose(is);
        }
    }

    private String readContent(InputStream is) throws IOException
    {
        InputStreamReader isr = new InputStreamReader(is, encoding);
        try {

            return readContent(isr);
        }

        finally {

            ApiUtils.quietClose(isr);
        }
    }

    private String readContent(Reader r) throws IOException
    {
        // Characters are copied in chunks of up to 4096. The loop ends only when read returns -1,
        // so a read that returns 0 characters just repeats.
        CharBuffer buffer = CharBuffer.allocate(4096);
        StringWriter sw = new StringWriter();

        int num = -1;
        while ((num = r.read(buffer)) >= 0) {

            // flip exposes only the characters just read, from position 0, to append. Without it,
            // append would copy the unused remainder of the buffer. clear then readies the buffer
            // for the next read.
            buffer.flip();
            sw.append(buffer);
            buffer.clear();
        }

        return sw.toString();
    }
}
