/*
 * Turns an NDI find reply, given as XML text, into a list of NdiStreamFileRep objects, one for
 * each child of the root element, built from its url and name attributes. getInstance hands out
 * one shared instance that keeps no state between calls. parse does not pass parse errors on to
 * the caller: it logs them and returns whatever it has built so far.
 */
package com.ixvitix.api.server.input.ndi;

import com.ixvitix.api.error.IxvitixApiXmlException;
import com.ixvitix.api.file.NdiStreamFileRep;
import com.ixvitix.api.jdom.JdomUtils;

import java.util.ArrayList;
import java.util.List;

import org.jdom2.Document;
import org.jdom2.Element;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Parses XML data for NDI Find responses from a Ixvitix Server.
 * 
 */
public class NdiFindXmlParser {
  private static final Logger log = LoggerFactory.getLogger(NdiFindXmlParser.class);

  private static final String EXPECTED_ROOT_ELEMENT = "ndi";
  private static final String NAME_ATTR = "name";
  private static final String URL_ATTR = "url";

  private NdiFindXmlParser() {

  }

  private static final NdiFindXmlParser instance = new NdiFindXmlParser();

  public static NdiFindXmlParser getInstance() {
    return instance;
  }

  public List<NdiStreamFileRep> parse(String xmlString) {
    ArrayList<NdiStreamFileRep> devices = new ArrayList<NdiStreamFileRep>();
    try {
      Document document = readDocument(xmlString);
      Element rootElement = document.getRootElement();
      // A wrong root name is only logged, and its children are still read.
      if (!EXPECTED_ROOT_ELEMENT.equals(rootElement.getName())) {
        log.warn("Expected root element " + EXPECTED_ROOT_ELEMENT + " got " + rootElement.getName());
      }
      // If a child lacks either attribute, getAttribute returns null and the resulting exception
      // ends the loop, so the caller gets only the sources read before that child.
      for (Element children : rootElement.getChildren()) {
        String name = children.getAttribute(NAME_ATTR).getValue();
        String url = children.getAttribute(URL_ATTR).getValue();
        devices.add(new NdiStreamFileRep(url, name));
      }
    } catch (Exception ex) {
      log.error("Failed to parse xml", ex);
    }
    return devices;
  }

  private Document readDocument(String xmlString) {
    try {
      return JdomUtils.readDocument(xmlString);
    } catch (IxvitixApiXmlException ex) {
      log.error("Failed to parse NDI XML", ex);
      // Rethrown so that parse catches it and returns an empty list.
      throw ex;
    }
  }

}
