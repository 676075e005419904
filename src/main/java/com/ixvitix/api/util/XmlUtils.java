package com.ixvitix.api.util;

import java.io.IOException;
import java.net.URL;

import javax.xml.transform.Source;
import javax.xml.transform.stream.StreamSource;

/** Static XML utilities */
public final class XmlUtils
{
    private XmlUtils()
    {
    }

    /**
     * @return a source reading the resource at that class path, with its URL as system id so that
     *         relative references resolve
     * @throws IOException when there is no such resource
     */
    public static Source createPackagedSource(ClassLoader classLoader, String path) throws IOException
    {
        URL url = classLoader.getResource(path);
        if (url == null) {
            throw new IOException("Resource not found: " + path);
        }
        return new StreamSource(url.openStream(), url.toExternalForm());
    }
}
