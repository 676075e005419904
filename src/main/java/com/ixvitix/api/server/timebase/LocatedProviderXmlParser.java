/*
 * Turns a providers XML string into a list of LocatedProvider, built from the url attribute of
 * each child of the root element. Parsing stops at the first failure, which is logged, and the
 * providers built before it are returned, so callers get a possibly partial or empty list rather
 * than an exception.
 */
package com.ixvitix.api.server.timebase;

import com.ixvitix.api.error.IxvitixApiXmlException;
import com.ixvitix.api.jdom.JdomUtils;

import java.util.ArrayList;
import java.util.List;

import org.jdom2.Document;
import org.jdom2.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class LocatedProviderXmlParser {

    private static final Logger log = LoggerFactory.getLogger(LocatedProviderXmlParser.class);
    
    private static final String EXPECTED_ROOT_ELEMENT = "providers";
    
    private static final String PROVIDER_ELEMENT = "provider";
    private static final String URL_ATTR = "url";
    
    private LocatedProviderXmlParser() {}
    
    private static LocatedProviderXmlParser instance = new LocatedProviderXmlParser();
    
    public static LocatedProviderXmlParser getInstance() {
        return instance;
    }
    
     public List<LocatedProvider> parse(String xmlString) {
         List<LocatedProvider> providers = new ArrayList<>();
         try {
            Document document = readDocument(xmlString);
            Element rootElement = document.getRootElement();
            // A wrong root name only warns; the children are still read.
            if (!EXPECTED_ROOT_ELEMENT.equals(rootElement.getName())) {
                log.warn("Expected root element " + EXPECTED_ROOT_ELEMENT + " got " + rootElement.getName());
            }

            List<Element> children = rootElement.getChildren();
            // Every child is read whatever its element name; a child without a url attribute
            // throws at getAttribute(...).getValue() and ends the loop.
            for (Element child : children) {
                String url = child.getAttribute(URL_ATTR).getValue();
                providers.add(new LocatedProvider(url));
            }
        } catch (Exception ex) {
            log.error("Failed to parse xml", ex);
        }
        return providers;
     }
 
    private Document readDocument(String xmlString) {
        try {
            Document document = JdomUtils.readDocument(xmlString);
            return document;
        } catch (IxvitixApiXmlException ex) {
            log.error("Failed to parse providers XML", ex);
            // Rethrown so that the catch in parse ends parsing with an empty list.
            throw ex;
        }
    }
    
    
    
}
