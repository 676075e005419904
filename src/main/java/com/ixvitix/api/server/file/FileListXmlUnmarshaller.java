package com.ixvitix.api.server.file;

import com.ixvitix.api.error.IxvitixApiXmlException;
import com.ixvitix.api.jdom.JdomUtils;

import java.util.List;

import org.jdom2.Element;

/**
 * Reads the XML of a FILEMANAGER LIST reply into a {@link ServerFileTree}.
 * <p>
 * The document is one {@code file} element for the listed path, without namespace, holding a
 * {@code file} element for each child as far as the request's recursion reaches:
 * <pre>
 * &lt;file path="/ixvitix/media" type="dir" size="0"&gt;
 *   &lt;file path="/ixvitix/media/clip.mov" type="file" size="1048576"/&gt;
 *   &lt;file path="/ixvitix/media/stills" type="dir" size="0"/&gt;
 * &lt;/file&gt;
 * </pre>
 * <ul>
 * <li>{@code path}: the absolute server path, required; name and location are taken from it;</li>
 * <li>{@code type}: {@code dir} or {@code file};</li>
 * <li>{@code size}: size in bytes, 0 when left out;</li>
 * <li>{@code found}: {@code false} for a path that does not exist, e.g.
 * {@code <file path="/ixvitix/media/gone.mov" found="false"/>}; true when left out.</li>
 * </ul>
 */
public class FileListXmlUnmarshaller {

    private static final String FILE_ELEMENT = "file";

    public ServerFileTree unmarshallFromString(String xml) {
        try {
            Element root = JdomUtils.readDocument(xml).getRootElement();
            return unmarshall(root);
        } catch (IxvitixApiXmlException | IllegalArgumentException ex) {
            throw new FileManagerException("Failed to parse file list XML", ex);
        }
    }

    private ServerFileTree unmarshall(Element element) {
        String path = element.getAttributeValue("path");
        if (!FILE_ELEMENT.equals(element.getName()) || path == null) {
            throw new IllegalArgumentException("Element " + element.getName() + " is not a file with a path");
        }
        boolean found = !"false".equals(element.getAttributeValue("found"));
        long size = Long.parseLong(element.getAttributeValue("size", "0"));
        List<Element> childElements = element.getChildren(FILE_ELEMENT);
        ServerFileTree[] children = new ServerFileTree[childElements.size()];
        for (int i = 0; i < children.length; i++) {
            children[i] = unmarshall(childElements.get(i));
        }
        return new ServerFileTree(path, element.getAttributeValue("type"), size, found, children);
    }
}
