/*
 * Each test pushes raw MSG(...) lines through a DefaultServerFeedPipeline. Its sift stage is a
 * DefaultFeedSifter, and its process stage is a ServerMessageParser that hands messages to a
 * dispatcher. The collected ServerMessage then goes to a control parser or to a key value or key
 * xml wrapper. The received list is the only output: feedOne clears it, filters one line and
 * requires exactly one message. Line breaks inside a message are written as a backslash followed
 * by n, and values that span them come back with real newlines.
 */
package com.ixvitix.api.server.message.parser;

import static org.junit.jupiter.api.Assertions.*;

import com.ixvitix.api.model.control.ControlTreeBuilderException;
import com.ixvitix.api.server.feed.ServerFeedPipelineStage;
import com.ixvitix.api.server.feed.impl.DefaultFeedSifter;
import com.ixvitix.api.server.feed.impl.DefaultServerFeedPipeline;
import com.ixvitix.api.server.message.KeyValueMessage;
import com.ixvitix.api.server.message.KeyXmlMessage;
import com.ixvitix.api.server.message.ServerMessage;
import com.ixvitix.api.server.message.ServerMessageType;
import com.ixvitix.api.server.message.handler.ServerMessageHandlerDispatcher;
import com.ixvitix.api.server.model.control.CtrlInfoMessage;
import com.ixvitix.api.server.model.control.CtrlInfoParser;
import com.ixvitix.api.server.model.control.CtrlStatusMessage;
import com.ixvitix.api.server.model.control.CtrlStatusObjectMessage;
import com.ixvitix.api.server.model.control.CtrlStatusParser;
import com.ixvitix.api.server.model.control.ParameterValueType;

import java.util.ArrayList;
import java.util.List;

import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/** Text feed lines through the feed pipeline as DefaultServerConnection joins it, then the message parsers. */
class ServerFeedParseTest {

    /**
     * Filled only by the handler that joinFeed adds to the dispatcher.
     */
    private final List<ServerMessage> received = new ArrayList<>();
    private final DefaultServerFeedPipeline feed = new DefaultServerFeedPipeline();

    /**
     * JUnit builds a new instance for each test, so every test gets its own pipeline with one
     * sifter and one parser.
     */
    @BeforeEach
    void joinFeed() {
        ServerMessageHandlerDispatcher dispatcher = new ServerMessageHandlerDispatcher();
        dispatcher.addHandler(received::add, 50);
        feed.addFilter(new DefaultFeedSifter(), ServerFeedPipelineStage.SIFT);
        feed.addFilter(new ServerMessageParser(dispatcher), ServerFeedPipelineStage.PROCESS);
    }

    /**
     * Fails, with the line as the message, unless the line yields exactly one message.
     */
    private ServerMessage feedOne(String line) {
        received.clear();
        feed.filter(line);
        assertEquals(1, received.size(), line);
        return received.get(0);
    }

    @Test
    void ctrlInfoAndCtrlStatusIntoReusedMessages() throws Exception {
        // The numbers after MSG( may have spaces around them. The asserts show the second number
        // becoming the source and the third leading to CTRLINFO.
        ServerMessage info = feedOne("MSG( 0 , 7 ,14, Control:object:0:\"Layer 1\"\\nParameter:name:String:\"\":0:layer1"
                + "\\nParameter:description:String:\"\":0:First layer\\nControl:opacity:0:\"Opacity\""
                + "\\nParameter:value:Double:\"Value\":1:1.0:0.0:1.0\\nParameter:label:String:\"Label\":0:a:b\\n )");
        assertEquals(ServerMessageType.CTRLINFO, info.getType());
        assertEquals(7, info.getSource());
        // Parameter lines are colon-separated: name, type, label, flags, then default or length,
        // minimum and maximum. A String parameter keeps any further colons inside its default, as
        // a:b shows.
        CtrlInfoMessage infoMessage = CtrlInfoParser.getInstance().parseMessage(info, null);
        assertEquals("layer1", infoMessage.getObjectName());
        assertEquals("First layer", infoMessage.getObjectDescription());
        CtrlInfoMessage.Control opacity = infoMessage.retrieveControls().get(0);
        assertEquals("opacity", opacity.getName());
        List<CtrlInfoMessage.Parameter> parameters = opacity.retrieveParameters();
        assertEquals(ParameterValueType.find("Double"), parameters.get(0).getType());
        // For value, the fields are flags 1, default 1.0, minimum 0.0 and maximum 1.0, all kept as
        // strings.
        assertEquals(List.of("1", "1.0", "0.0", "1.0"), List.of(parameters.get(0).getFlags(),
                parameters.get(0).getDefaultOrLength(), parameters.get(0).getMinimum(), parameters.get(0).getMaximum()));
        assertEquals("a:b", parameters.get(1).getDefaultOrLength());
        // label has only a default after its flags, so no minimum is set.
        assertNull(parameters.get(1).getMinimum());

        // This one message object is passed into each parseObjectMessage call below.
        CtrlStatusObjectMessage status = new CtrlStatusObjectMessage();
        CtrlStatusParser parser = CtrlStatusParser.getInstance();
        // A status line is a control name, a space, then comma-separated name=value pairs. A
        // quoted value keeps both its comma and its quotes.
        parser.parseObjectMessage(feedOne("MSG(0,7,13,object name=\"layer1\",id=7\\nopacity value=0.5,label=\"x,y\"\\nmix a=1\\n)"), status);
        assertEquals("layer1", status.getObjectName());
        // The object line sets the name and is not counted as a control, which leaves opacity and
        // mix.
        assertEquals(2, status.retrieveControls().size());
        CtrlStatusMessage.Parameter label = status.retrieveControls().get(0).retrieveParameters().get(1);
        assertEquals("label", label.getName());
        assertEquals("\"x,y\"", label.getValue());
        // The same instance takes the next message, with only its controls.
        assertSame(status, parser.parseObjectMessage(feedOne("MSG(0,7,13,object name=\"layer1\",\\nmix a=2\\n)"), status));
        assertEquals(1, status.retrieveControls().size());
        assertEquals("2", status.retrieveControls().get(0).retrieveParameters().get(0).getValue());
        // A partial change message (no object line) is ignored by the object style parser.
        assertNull(parser.parseObjectMessage(feedOne("MSG(0,7,13,mix a=3\\n)"), status));
        // Passing null instead of a reuse target, parseMessage still returns a result for the
        // partial message that parseObjectMessage refused.
        assertEquals("3", parser.parseMessage(feedOne("MSG(0,7,13,mix a=3\\n)"), null)
                .retrieveControls().get(0).retrieveParameters().get(0).getValue());
    }

    @Test
    void keyValueAndKeyXmlTexts() {
        // Text is split at the first = only, so raw keeps a=b. A quoted value comes back without
        // its quotes, with its escaped newline turned into a real one.
        KeyValueMessage keyValue = new KeyValueMessage(feedOne("MSG(0,0,38,done=true\\nname=\"two\\nlines\"\\nraw=a=b)"), false);
        // Keys keep the order in which they appear.
        assertEquals(List.of("done", "name", "raw"), new ArrayList<>(keyValue.getKeys()));
        assertTrue(keyValue.isTrue("done"));
        assertEquals("two\nlines", keyValue.getValue("name"));
        assertEquals("a=b", keyValue.getValue("raw"));

        // The text after the first = is kept as the XML. A root without a STATUS attribute gives a
        // null status.
        KeyXmlMessage ndi = new KeyXmlMessage(feedOne("MSG(0,0,41,ndi_sources_xml=<ndi><x name=\"A (1)\" url=\"u\"/></ndi>)"), "ndi", false);
        assertEquals("<ndi><x name=\"A (1)\" url=\"u\"/></ndi>", ndi.getXmlString());
        assertNull(ndi.getStatus());
        // The key x differs from the root name, just as ndi_sources_xml did above. Only the root
        // element is matched against the name passed in.
        KeyXmlMessage state = new KeyXmlMessage(feedOne("MSG(0,0,44,x=<ixvitix_state STATUS=\"ERROR_CLIPPED\"><a>1\\n2</a></ixvitix_state>)"),
                "ixvitix_state", false);
        assertEquals("ERROR_CLIPPED", state.getStatus());
        assertEquals("<ixvitix_state STATUS=\"ERROR_CLIPPED\"><a>1\n2</a></ixvitix_state>", state.getXmlString());
    }

    @Test
    void malformedInput() {
        // Cleared by hand because feedOne, which would clear it, is not used for these lines.
        received.clear();
        // An empty line yields null. A line whose third field is not a number comes back unchanged
        // and reaches no handler.
        assertNull(feed.filter(""));
        assertEquals("MSG(1,2,x,text)", feed.filter("MSG(1,2,x,text)"));
        // Neither a line with an unknown type nor a line missing its closing parenthesis reaches
        // received.
        feed.filter("MSG(0,0,5,no such type)");
        feed.filter("MSG(0,0,13,no closing parenthesis");
        assertTrue(received.isEmpty());

        // One line without = makes the whole key value text invalid, even though ok=1 is well
        // formed.
        ServerMessage message = feedOne("MSG(0,0,33,ok=1\\nno value)");
        assertThrows(IllegalArgumentException.class, () -> new KeyValueMessage(message, false));
        // Key xml text without a key= part is refused.
        assertThrows(IllegalArgumentException.class, () -> new KeyXmlMessage(feedOne("MSG(0,0,41,<ndi></ndi>)"), "ndi", false));
        // mix b= has an empty value, which the status parser refuses with
        // ControlTreeBuilderException.
        assertThrows(ControlTreeBuilderException.class,
                () -> CtrlStatusParser.getInstance().parseMessage(feedOne("MSG(0,0,13,mix a=1\\nmix b=)"), null));
        // A control line with no object line before it has nowhere to go in the tree.
        assertThrows(ControlTreeBuilderException.class,
                () -> CtrlInfoParser.getInstance().parseMessage(feedOne("MSG(0,0,14,Control:mix:0:\"no object\"\\n)"), null));
    }
}
