/*
 * Watches lines passing through the feed, and for each line shaped like MSG(destination, source,
 * type, text) builds a ServerMessage and hands it to the dispatcher. Every line is returned
 * unchanged, whether or not it was a message. Malformed lines, unsupported types and exceptions
 * from dispatch are logged and the line is skipped, so the feed keeps running.
 */
package com.ixvitix.api.server.message.parser;

import com.ixvitix.api.server.feed.ServerFeedFilter;
import com.ixvitix.api.server.message.ServerMessage;
import com.ixvitix.api.server.message.ServerMessageType;
import com.ixvitix.api.server.message.handler.ServerMessageDispatcher;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Class used to parse and dispatch server messages.
 */
public class ServerMessageParser implements ServerFeedFilter {
    private static final Logger log = LoggerFactory.getLogger(ServerMessageParser.class);
    /**
     * The groups are destination, source, type and text. The text group is greedy up to the last
     * closing parenthesis, so MSG(4, 7, 12, a(b) ) gives " a(b) ", trimmed later to "a(b)".
     */
    private static final Pattern messagePattern = Pattern.compile("^MSG\\(\\s*([0-9]+)\\s*,\\s*(\\d+)\\s*,\\s*(\\d+)\\s*,(.*)\\)\\s*$");

    private final ServerMessageDispatcher dispatcher;

    public ServerMessageParser(ServerMessageDispatcher dispatcher) {
        this.dispatcher = dispatcher;
    }

    @Override
    public String filter(String line) {
        if (line.startsWith("MSG(")) {
            parseAndDispatch(line);
        }

        return line;
    }

    private void parseAndDispatch(String line) {
        Matcher matcher = messagePattern.matcher(line);
        if (!matcher.matches()) {
            log.warn("Line starts with MSG( but does not match pattern: [{}]", line);
            return;
        }

        ServerMessageType type;
        try {
            // Digits can still overflow an int. NumberFormatException is caught first because it
            // is a subclass of IllegalArgumentException, which the type lookup may throw.
            int typeId = Integer.parseInt(matcher.group(3));
            type = ServerMessageType.valueOf(typeId);
        } catch (NumberFormatException ex) {
            log.error("Invalid id [" + matcher.group(3) + "] on message [" + line + "]", ex);
            return;
        } catch (IllegalArgumentException ex) {
            log.error("Unsupported type [" + matcher.group(3) + "] on message [" + line + "]", ex);
            return;
        }

        int destination;
        try {
            destination = Integer.parseInt(matcher.group(1));
        } catch (NumberFormatException ex) {
            log.error("Invalid destination [" + matcher.group(1) + "] on message [" + line + "]", ex);
            return;
        }

        int source;
        try {
            source = Integer.parseInt(matcher.group(2));
        } catch (NumberFormatException ex) {
            log.error("Invalid source [" + matcher.group(2) + "] on message [" + line + "]", ex);
            return;
        }

        String messageText = matcher.group(4).trim();
        ServerMessage message = new ServerMessage(type, source, destination, messageText);

        // Catching here keeps a failing handler from propagating out of filter.
        try {
            dispatcher.dispatch(message);
        } catch (Exception ex) {
            log.error("Exception in message dispatch: [" + line + "]", ex);
        }
    }
}
