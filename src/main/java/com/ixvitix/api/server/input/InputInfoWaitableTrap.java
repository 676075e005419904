/*
 * Traps INPUT_INFO server messages, chosen by message type through the matcher given to the
 * superclass, and keeps their input_info_xml value for callers to read through
 * getInputInfoXmlString() afterwards. doTrap reports success only when that key is present.
 */
package com.ixvitix.api.server.input;

import com.ixvitix.api.server.message.AbstractWaitableServerMessageTrap;
import com.ixvitix.api.server.message.KeyValueMessage;
import com.ixvitix.api.server.message.ServerMessage;
import com.ixvitix.api.server.message.ServerMessageType;
import com.ixvitix.api.server.message.SimpleServerMessageMatcher;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class InputInfoWaitableTrap extends AbstractWaitableServerMessageTrap {

    private static final String INPUT_INFO_XML_KEY = "input_info_xml";

    /**
     * Overwritten by every trapped message, so it becomes null again when a later message lacks
     * the key.
     */
    private String inputInfoXmlString;

    private static final Logger log =
        LoggerFactory.getLogger(InputInfoWaitableTrap.class);

    public InputInfoWaitableTrap() {
        super(new SimpleServerMessageMatcher(ServerMessageType.INPUT_INFO));
    }

    /**
     * {@inheritDoc}
     */
    @Override
    protected boolean doTrap(ServerMessage message) {
        KeyValueMessage kvm =
            new KeyValueMessage(message, false);

        this.inputInfoXmlString = kvm.getValue(INPUT_INFO_XML_KEY);

        if (this.inputInfoXmlString == null) {
            return false;
        }

        return true;
    }

    public String getInputInfoXmlString() {
        return this.inputInfoXmlString;
    }

}
