/*
 * Extracts an XML fragment and an optional status attribute from a server message's text. The
 * constructor builds a regex around the expected root element name and requires the whole text to
 * match it. It takes the element from the named group xmlContent and de-escapes it unless told to
 * skip that. The status is the first status="..." value found by a separate case-insensitive
 * search, or null when that search does not match. Because '.' does not cross line breaks in
 * either pattern, both matches need the relevant text on one line.
 */
package com.ixvitix.api.server.message;

import com.ixvitix.api.util.StringUtils;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class KeyXmlMessage {

    private static final Logger log = LoggerFactory.getLogger(KeyXmlMessage.class);

    private final String xml;
    private final String status;

    private static final String statusPatternString =
            "^(.*?)(status=\\\"(?<statusValue>.*?)\\\")(.*?)$";

    /**
     * matches() must cover the whole text, so this finds a status only when the entire text is a
     * single line; the lazy prefix picks the first occurrence.
     */
    private static final Pattern statusPattern =
            Pattern.compile(statusPatternString, Pattern.CASE_INSENSITIVE | Pattern.MULTILINE);

    public KeyXmlMessage(final ServerMessage message, String xmlRoot, boolean skipMsgParameterDeEscape) {

        final String text = message.getMessageText();
        // xmlRoot is inserted into the regex without quoting, so any regex metacharacters in it
        // act as regex syntax.
        final Pattern pattern = buildPattern(xmlRoot);
        final Matcher matcher = pattern.matcher(text);

        if (!matcher.matches()) {
            throw new IllegalArgumentException("Malformed key xml message: [" + text + "], expected xmlRoot: [" + xmlRoot + "]");
        }

        if (matcher.groupCount() < 3) {
            throw new IllegalArgumentException("Malformed key xml message: [" + text + "], not enough groups: [" + matcher.groupCount() + "]");
        }

        try {

            // Named group lookup; any IndexOutOfBoundsException is reported below as a malformed
            // message.
            String xmlGroup = matcher.group("xmlContent");
            if (xmlGroup != null) {
                if (skipMsgParameterDeEscape) {
                    xml = xmlGroup;
                } else {
                    xml = StringUtils.deEscapeMsgParameterString(xmlGroup);
                }

            } else {
                throw new IllegalArgumentException("Malformed key xml message: [" + text + "], unable to match expected group");
            }

            final Matcher statusMatcher = statusPattern.matcher(text);
            if (statusMatcher.matches()) {
                String statusValueGroup = statusMatcher.group("statusValue");
                status = statusValueGroup;
            } else {
                log.debug("No status attribute match");
                status = null;
            }

        } catch (IndexOutOfBoundsException ex) {
            // Rethrown as IllegalArgumentException, so malformed input of every kind fails from
            // this constructor with that one type.
            throw new IllegalArgumentException("Malformed key xml message: [" + text + "], got IndexOutOfBoundsException");
        }

    }

    private Pattern buildPattern(String xmlRoot) {
        StringBuilder sb = new StringBuilder();
        sb.append("^(.+?|(<\\?xml.+?\\?>))(?<xmlContent><");
        sb.append(xmlRoot);
        // The greedy .* runs to the last closing tag of the root, so repeated elements stay in one
        // fragment; for example, "x<a>1</a><a>2</a>y" with root a gives "<a>1</a><a>2</a>".
        sb.append(".*>.*</");
        sb.append(xmlRoot);
        sb.append(">)(.*)$");
        return Pattern.compile(sb.toString(), Pattern.MULTILINE);
    }


    public String getXmlString() {
        return xml;
    }

    public String getStatus() {
        return status;
    }

}
