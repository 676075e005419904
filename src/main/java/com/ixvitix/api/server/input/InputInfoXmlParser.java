/*
 * Turns input-info XML text into a sorted list of InputDevice, one for each child element of the
 * root. A wrong root name or version is only logged. Any failure while reading or while reading a
 * child is logged and ends the loop, and the devices gathered before it are still sorted and
 * returned. One shared instance, reached through getInstance(), serves every caller.
 */
package com.ixvitix.api.server.input;

import com.ixvitix.api.error.IxvitixApiXmlException;
import com.ixvitix.api.jdom.JdomUtils;
import com.ixvitix.api.util.InputDevice;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.jdom2.Attribute;
import org.jdom2.Document;
import org.jdom2.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InputInfoXmlParser {

    private static final Logger log =
        LoggerFactory.getLogger(InputInfoXmlParser.class);

    private static final String EXPECTED_ROOT_ELEMENT = "input_info";
    private static final String EXPECTED_VERSION_STRING = "1";
    private static final String MEDIA_NAME_ATTR = "media_name";
    private static final String DESCRIPTION_ATTR = "description";
    private static final String TYPE_ATTR = "type";
    private static final String MAKE_ATTR = "make";
    private static final String BOARD_INDEX_ATTR = "board_index";
    private static final String CHANNEL_INDEX_ATTR = "channel_index";

    private InputInfoXmlParser() {
    }

    /**
     * Created eagerly; the parser keeps no per-call state in fields, so one instance is enough.
     */
    private static final InputInfoXmlParser instance =
        new InputInfoXmlParser();

    public static InputInfoXmlParser getInstance() {
        return instance;
    }

    public List<InputDevice> parse(String xmlString) {
        List<InputDevice> devices = new ArrayList<InputDevice>();
        try {
            Document document = readDocument(xmlString);

            Element rootElement = document.getRootElement();
            if (!EXPECTED_ROOT_ELEMENT.equals(rootElement.getName())) {
                log.warn("Expected root element " + EXPECTED_ROOT_ELEMENT +
                          " got " + rootElement.getName());
            }

            Attribute versionAttribute =
                rootElement.getAttribute("version");
            if (versionAttribute == null) {
                log.warn("Null version attribute");
            } else if (!EXPECTED_VERSION_STRING.equals(
                           versionAttribute.getValue())) {

                log.warn("Expected version " + EXPECTED_VERSION_STRING +
                         " got " + versionAttribute.getValue());
            }

            // Each direct child, whatever its element name, must carry all six attributes. A
            // missing one makes getAttribute return null and the exception stops the loop, as does
            // a non-integer index in parseInt. With children A valid, B missing make and C valid,
            // only A is returned.
            for (Element children : rootElement.getChildren()) {
                String name = children.getAttribute(MEDIA_NAME_ATTR).getValue();
                String description = children.getAttribute(DESCRIPTION_ATTR).getValue();
                String type = children.getAttribute(TYPE_ATTR).getValue();
                String make = children.getAttribute(MAKE_ATTR).getValue();
                int board_index = Integer.parseInt(children.getAttribute(BOARD_INDEX_ATTR).getValue());
                int channel_index = Integer.parseInt(children.getAttribute(CHANNEL_INDEX_ATTR).getValue());
                devices.add(new InputDevice(name, description, type, make, board_index, channel_index));
            }

        } catch (Exception ex) {
            // Catching Exception here means parse does not throw for bad XML; callers get a
            // possibly empty list.
            log.error("Failed to parse xml", ex);
        }
        // Uses InputDevice's natural ordering and also runs on a partial list left by a failure.
        Collections.sort(devices);
        return devices;
    }

    private Document readDocument(String xmlString) {
        Document document = null;
        try {
            document = JdomUtils.readDocument(xmlString);
        } catch (IxvitixApiXmlException ex) {
            log.error("Failed to parse server info XML", ex);
            // Rethrown after logging, so parse's catch logs the same failure a second time.
            throw ex;
        }
        return document;
    }
}
