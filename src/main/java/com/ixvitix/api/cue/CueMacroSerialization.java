/*
 * Converts cue macros to and from a small XML document, and to and from the string kept in the
 * database. marshall and serializeToDocument write a root element whose attributes hold the scalar
 * fields and whose child elements hold the network commands and text lines; unmarshall and
 * unmarshallFromDocument read that back through CueMacroBuilder. toDatabaseFormat wraps the XML
 * between markers inside a Lua block comment and appends the text lines, and fromDatabaseFormat
 * extracts the XML part again. A format version, chosen from the action id, decides whether the
 * spx attributes are written and read.
 */
package com.ixvitix.api.cue;

import com.ixvitix.api.cue.immutable.ImmutableCueMacro;
import com.ixvitix.api.jdom.JdomUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.jdom2.DataConversionException;
import org.jdom2.Document;
import org.jdom2.Element;
import org.jdom2.Namespace;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CueMacroSerialization {

    private CueMacroSerialization() {
        // Not used
    }

    private static final Logger log = LoggerFactory.getLogger(CueMacroSerialization.class);

    private static final String ERROR_NULL_CONTENT_MSG =
            "Implementation error! content cannot be " + "null.";

    /**
     * The embedded XML is wrapped in a Lua comment.
     */
    private static final String LUA_COMMENT_START = "--[[";
    private static final String LUA_COMMENT_END = "--]]";

    /**
     * Written directly after LUA_COMMENT_START and directly before LUA_COMMENT_END, which gives
     * "--[[GV1" + xml + "GV1--]]". DATABASE_FORMAT_REGEXP hard-codes the same text, so changing
     * either one alone stops stored macros from matching.
     */
    private static final String DATABASE_FORMAT_MARKER = "GV1";
    private static final String DATABASE_FORMAT_REGEXP =
            "\\-\\-\\[\\[GV1(?<XML>.*)GV1\\-\\-\\]\\](?<TEXT>.*)";
    /**
     * DOTALL lets the dot cross the line breaks in the XML and the text. The XML group is greedy,
     * so it runs to the last GV1--]] in the input. The TEXT group is never read, because text
     * lines are restored from the t elements.
     */
    private static final Pattern DATABASE_FORMAT_PATTERN = Pattern.compile(
            DATABASE_FORMAT_REGEXP, Pattern.DOTALL);
    private static final String XML_GROUP = "XML";
    private static final String TEXT_GROUP = "TEXT";

    /**
     * Version 1 covers actions up to CUSTOM and has no spx attributes; version 2 adds the spx
     * attributes for the two spx item actions; version 3 adds SPX_PANIC with the same attributes.
     */
    private static final int INITIAL_VERSION = 1;
    private static final Namespace NAMESPACE = Namespace.NO_NAMESPACE;

    private static final String ROOT_EL = "s";
    private static final String VERSION_ATTR = "v";
    private static final String ACTION_ATTR = "a";
    private static final String CUE_ID_ATTR = "ci";
    private static final String PLAYBACK_ID_ATTR = "pi";
    private static final String NETWORK_HOST_ATTR = "nh";
    private static final String NETWORK_PORT_ATTR = "np";
    private static final String NETWORK_COMMAND_SEPARATOR_ATTR = "ncs";
    private static final String NETWORK_COMMAND_EL = "nc";
    private static final String TEXT_EL = "t";

    private static final int SPX_SUPPORT_VERSION = 2;
    private static final String SPX_PROJECT_EL = "sp";
    private static final String SPX_RUNDOWN_EL = "sr";
    private static final String SPX_ITEM_ID_EL = "sii";
    private static final String SPX_RUNDOWN_COMMAND_EL = "src";
    private static final String SPX_LAYER_NUMBER_EL = "sln";
    private static final String SPX_FUNCTION_EL = "sf";
    private static final String SPX_FUNCTION_ARGUMENT_EL = "sfa";

    private static final int SECOND_SPX_SUPPORT_VERSION = 3;

    /**
     * Documents with a higher version are still read, but their action is replaced by CUSTOM.
     */
    private static final int LATEST_KNOWN_VERSION = SECOND_SPX_SUPPORT_VERSION;

    /**
     * Example: TRIGGER_NETWORK has id 2, which is not above CUSTOM's 3, so it gets version 1;
     * SPX_TEMPLATE_FUNCTION with id 5 gets 2; SPX_PANIC with id 6 gets 3. The final branch is
     * reached only for an action id above SPX_PANIC's.
     */
    public static int getVersion(CueMacroAction action) {
        if (action == null) {
            throw new IllegalArgumentException("Action argument cannot be null");
        }
        if (action.getId() <= CueMacroAction.CUSTOM.getId()) {
            return INITIAL_VERSION;
        } else if (action.getId() <= CueMacroAction.SPX_TEMPLATE_FUNCTION.getId()) {
            return SPX_SUPPORT_VERSION;
        } else if (action.getId() <= CueMacroAction.SPX_PANIC.getId()) {
            return SECOND_SPX_SUPPORT_VERSION;
        } else {
            throw new IllegalArgumentException("Implementation error! Unknown action " + action.getId());
        }
    }

    /**
     * Convert XML doc to CueMacroContent instance.
     *
     * @param macro
     * @return cue macro
     * @throws DataConversionException
     * @throws IllegalArgumentException if argument is null
     */
    public static ImmutableCueMacro unmarshall(String macro) throws DataConversionException {
        if (macro == null) {
            throw new IllegalArgumentException(ERROR_NULL_CONTENT_MSG);
        }
        final Document doc = JdomUtils.readDocument(macro);
        return unmarshallFromDocument(doc);
    }

    /**
     * Convert XML doc to CueMacroContent instance.
     *
     * @param doc document to unmarshall (non-null)
     * @return cue macro
     * @throws DataConversionException
     */
    public static ImmutableCueMacro unmarshallFromDocument(Document doc) throws DataConversionException {
        // Each required attribute is fetched with getAttribute, which in JDOM returns null when
        // the attribute is absent. A missing attribute therefore ends in NullPointerException, and
        // a non-numeric one in DataConversionException. Only the spx layer and the rundown command
        // recover from unparsable values.
        final Element root = doc.getRootElement();
        // The root name is compared without regard to case, so S is accepted as well as s.
        if (!ROOT_EL.equalsIgnoreCase(root.getName())) {
            throw new IllegalArgumentException("Invalid root element");
        }
        final CueMacroBuilder builder = new CueMacroBuilder();

        // Version
        final int version = root.getAttribute(VERSION_ATTR)
                .getIntValue();

        // A version above 3 may carry an action id unknown here, so the action attribute is not
        // read at all and CUSTOM is used instead. The other fields are still read, including the
        // spx ones, since any such version exceeds 2.
        if (version > LATEST_KNOWN_VERSION) {
            log.warn("Don't know how to parse version " + version + ". Treating "
                    + "the macro as custom.");
            builder.setCueMacroAction(CueMacroAction.CUSTOM);
        } else {
            // Action
            builder.setCueMacroAction(CueMacroAction.valueOf(root.getAttribute(ACTION_ATTR)
                    .getIntValue()));
        }
        // Cue id
        builder.setCueNumber(root.getAttribute(CUE_ID_ATTR)
                .getIntValue());
        // Playback id
        builder.setPlaybackNumber(root.getAttribute(PLAYBACK_ID_ATTR)
                .getIntValue());
        // Network host
        builder.setNetworkHost(root.getAttribute(NETWORK_HOST_ATTR)
                .getValue());
        // Network port
        builder.setNetworkPort(root.getAttribute(NETWORK_PORT_ATTR)
                .getIntValue());
        // Network command separator
        builder.setNetworkCommandSeparator(CueMacroNetworkCommandLineSeparator.valueOf(root
                .getAttribute(NETWORK_COMMAND_SEPARATOR_ATTR)
                .getIntValue()));

        // Network commands
        final List<String> networkCommands = new ArrayList<>();
        // getChildren keeps document order, so commands and text lines come back in the order
        // serializeToDocument wrote them.
        for (Element el : root.getChildren(NETWORK_COMMAND_EL)) {
            networkCommands.add(el.getText());
        }
        builder.setNetworkCommands(networkCommands);

        // Text lines
        final List<String> textLines = new ArrayList<>();
        for (Element el : root.getChildren(TEXT_EL)) {
            textLines.add(el.getText());
        }
        builder.setTextLines(textLines);

        // Version INITIAL_VERSION does not support spx stuff
        if (version >= SPX_SUPPORT_VERSION) {
            // Spx project name
            builder.setSpxProjectName(root.getAttribute(SPX_PROJECT_EL)
                    .getValue());
            // Spx rundown name
            builder.setSpxRundownName(root.getAttribute(SPX_RUNDOWN_EL)
                    .getValue());
            // Spx item id
            builder.setSpxItemId(root.getAttribute(SPX_ITEM_ID_EL)
                    .getValue());
            // Spx rundown command
            builder.setSpxRundownCommand(root.getAttribute(SPX_RUNDOWN_COMMAND_EL)
                    .getValue());

            // Catches any exception, including the NullPointerException from a missing sln
            // attribute, and keeps the builder's layer of 1.
            try {
                builder.setSpxLayerNumber(root.getAttribute(SPX_LAYER_NUMBER_EL)
                        .getIntValue());
            } catch (Exception ex) {
                log.warn("Failed to parse SPX layer from macro. Using default value. Error: "
                        + ex.getMessage());
            }
            // Spx function
            builder.setSpxFunction(root.getAttribute(SPX_FUNCTION_EL)
                    .getValue());
            // Spx function argument

            builder.setSpxFunctionArgument(root.getAttribute(SPX_FUNCTION_ARGUMENT_EL)
                    .getValue());
        }
        return builder.build();
    }

    /**
     * Convert CueMacroContent instance to XML doc.
     *
     * @param content
     * @return XML document as string
     * @throws IllegalArgumentException if argument is null
     */
    public static String marshall(CueMacro content) {
        if (content == null) {
            throw new IllegalArgumentException(ERROR_NULL_CONTENT_MSG);
        }
        final Document doc = serializeToDocument(content);
        return JdomUtils.toNonTrimmedString(doc);
    }

    public static Document serializeToDocument(CueMacro content) {
        if (content == null) {
            throw new IllegalArgumentException(ERROR_NULL_CONTENT_MSG);
        }
        final Element root = new Element(ROOT_EL, NAMESPACE);
        // The version depends only on the action. For actions up to CUSTOM the spx fields are left
        // out of the document, so after a round trip they come back as the builder defaults,
        // whatever the macro held.
        final int version = getVersion(content.getAction());
        root.setAttribute(VERSION_ATTR, Integer.toString(version));
        root.setAttribute(ACTION_ATTR, Integer.toString(content.getAction()
                .getId()));
        root.setAttribute(CUE_ID_ATTR, Integer.toString(content.getCueNumber()));
        root.setAttribute(PLAYBACK_ID_ATTR, Integer.toString(content.getPlaybackNumber()));
        root.setAttribute(NETWORK_HOST_ATTR, content.getNetworkHost());
        root.setAttribute(NETWORK_PORT_ATTR, Integer.toString(content.getNetworkPort()));
        root.setAttribute(NETWORK_COMMAND_SEPARATOR_ATTR, Integer.toString(content.getNetworkCommandSeparator()
                .getId()));
        for (String nc : content.getNetworkCommands()) {
            final Element ncEl = new Element(NETWORK_COMMAND_EL, NAMESPACE);
            ncEl.setText(nc);
            root.addContent(ncEl);
        }
        for (String tl : content.getText()) {
            final Element tEl = new Element(TEXT_EL, NAMESPACE);
            tEl.setText(tl);
            root.addContent(tEl);
        }
        if (version >= SPX_SUPPORT_VERSION) {
            root.setAttribute(SPX_PROJECT_EL, content.getSpxProjectName());
            root.setAttribute(SPX_RUNDOWN_EL, content.getSpxRundownName());
            root.setAttribute(SPX_ITEM_ID_EL, content.getSpxItemId());
            // Stored as the command's toString, and unmarshallFromDocument reads it back with
            // SpxRundownCommand.fromString, so those two must stay compatible.
            root.setAttribute(SPX_RUNDOWN_COMMAND_EL, content.getSpxRundownCommand()
                    .toString());
            root.setAttribute(SPX_FUNCTION_EL, content.getSpxFunction());
            root.setAttribute(SPX_LAYER_NUMBER_EL, Integer.toString(content.getSpxLayerNumber()));
            root.setAttribute(SPX_FUNCTION_ARGUMENT_EL, content.getSpxFunctionParams());
        }
        final Document document = new Document(root);

        return document;
    }

    /**
     * There are three outcomes. A null input gives MACRO_NOT_SET, matching the null that
     * toDatabaseFormat returns for MACRO_NOT_SET. A string of the right shape whose XML fails to
     * unmarshall also gives MACRO_NOT_SET. Any other string gives UNKNOWN_MACRO. Errors are
     * logged, not thrown.
     */
    public static ImmutableCueMacro fromDatabaseFormat(String macro) {
        if (macro == null) {
            return ImmutableCueMacro.MACRO_NOT_SET;
        }
        Matcher matcher = DATABASE_FORMAT_PATTERN.matcher(macro);
        // matches() requires the whole string to fit, so any text before the opening comment makes
        // the format unknown.
        if (matcher.matches()) {
            String xml = matcher.group(XML_GROUP);
            try {
                ImmutableCueMacro retVal = CueMacroSerialization.unmarshall(xml);
                return retVal;
            } catch (Exception ex) {
                log.error("Macro unmarshalling error (returning default instance): " + ex.getLocalizedMessage());
                return ImmutableCueMacro.MACRO_NOT_SET;
            }
        }
        log.error("Unexpected macro format. Returning default instance. Input (from db): ["
                + macro + "]");
        return ImmutableCueMacro.UNKNOWN_MACRO;
    }

    /**
     * Example: a CUSTOM macro with text lines a and b becomes "--[[GV1" + XML + "GV1--]]\n" +
     * "a\n" + "b\n". The text lines are stored twice, as t elements inside the XML and as plain
     * lines after it.
     */
    public static String toDatabaseFormat(CueMacro content) {
        // An unset macro is stored as null, and fromDatabaseFormat turns that null back into
        // MACRO_NOT_SET; the check relies on ImmutableCueMacro's equals.
        if (content == null || ImmutableCueMacro.MACRO_NOT_SET.equals(content)) {
            return null;
        }
        final StringBuilder sb = new StringBuilder();
        sb.append(LUA_COMMENT_START);
        sb.append(DATABASE_FORMAT_MARKER);
        sb.append(marshall(content));
        sb.append(DATABASE_FORMAT_MARKER);
        sb.append(LUA_COMMENT_END);
        sb.append("\n");
        for (String line : content.getText()) {
            sb.append(line);
            sb.append("\n");
        }
        final String result = sb.toString();
        return result;
    }

}
