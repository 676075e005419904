/*
 * Collects macro fields through setters and turns them into an ImmutableCueMacro with build().
 * Every field except the action starts at the matching CueMacro default, and both lists start
 * empty, so a caller only has to set the action and the fields that action uses.
 * CueMacroSerialization.unmarshallFromDocument fills one of these while reading stored XML.
 */
package com.ixvitix.api.cue;

import com.ixvitix.api.cue.immutable.ImmutableCueMacro;

import java.util.ArrayList;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class CueMacroBuilder {

    private static final Logger log = LoggerFactory.getLogger(CueMacroBuilder.class);

    /**
     * Starts null and stays null until setCueMacroAction is called; build throws
     * IllegalStateException while it is null.
     */
    private CueMacroAction cueMacroAction;
    private int cueNumber = CueMacro.DEFAULT_CUE_NUMBER;
    private int playbackNumber = CueMacro.DEFAULT_PLAYBACK_NUMBER;
    private CueMacroNetworkCommandLineSeparator separator = CueMacro.DEFAULT_NETWORK_COMMAND_SEPARATOR;
    private String networkHost = CueMacro.DEFAULT_NETWORK_HOST;
    private int networkPort = CueMacro.DEFAULT_NETWORK_PORT;
    /**
     * Package-private, unlike the other fields, so code in this package can reach it directly; the
     * constructor gives it an empty list.
     */
    List<String> networkCommands;
    private String spxItemId = CueMacro.DEFAULT_SPX_ITEM_ID;
    private String spxFunction = CueMacro.DEFAULT_SPX_FUNCTION;
    private String spxFunctionArgument = CueMacro.DEFAULT_SPX_FUNCTION_PARAMS;
    private String spxProjectName = CueMacro.DEFAULT_SPX_PROJECT_NAME;
    private String spxRundownName = CueMacro.DEFAULT_SPX_RUNDOWN_NAME;
    private int spxLayer = CueMacro.DEFAULT_SPX_LAYER_NUMBER;
    private SpxRundownCommand spxRundownCommand = CueMacro.DEFAULT_SPX_RUNDOWN_COMMAND;

    private List<String> textLines;

    public CueMacroBuilder() {
        networkCommands = new ArrayList<>();
        spxLayer = 1;
        textLines = new ArrayList<>();
    }

    /**
     * Apart from the action, nothing is checked: null strings, null lists or out-of-range numbers
     * set through the setters go straight to ImmutableCueMacro. Each call reads the current
     * fields, so one builder can produce several macros.
     */
    public ImmutableCueMacro build() {
        // Only validated field is cue macro action
        if (cueMacroAction == null) {
            throw new IllegalStateException("Cannot build macro without action");
        }
        return new ImmutableCueMacro(
                cueMacroAction,
                cueNumber,
                playbackNumber,
                networkHost,
                networkPort,
                separator,
                networkCommands,
                textLines,
                spxItemId,
                spxFunction,
                spxFunctionArgument,
                spxProjectName,
                spxRundownName,
                spxRundownCommand,
                spxLayer
        );
    }

    public void setCueNumber(int cueNumber) {
        this.cueNumber = cueNumber;
    }

    public void setCueMacroAction(CueMacroAction action) {
        this.cueMacroAction = action;
    }

    public void setPlaybackNumber(int playbackNumber) {
        this.playbackNumber = playbackNumber;
    }

    public void setNetworkHost(String value) {
        this.networkHost = value;
    }

    public void setNetworkPort(int value) {
        this.networkPort = value;
    }

    public void setNetworkCommandSeparator(CueMacroNetworkCommandLineSeparator separator) {
        this.separator = separator;
    }

    /**
     * Stores the given reference as is, so changes the caller makes to that list before build is
     * called are seen by the builder.
     */
    public void setNetworkCommands(List<String> networkCommands) {
        this.networkCommands = networkCommands;
    }

    public void setTextLines(List<String> textLines) {
        this.textLines = textLines;
    }

    /**
     * Setter of spx item id.
     *
     * @param value new value
     */
    public void setSpxItemId(String value) {
        this.spxItemId = value;
    }

    public void setSpxFunction(String value) {
        this.spxFunction = value;
    }

    public void setSpxFunctionArgument(String value) {
        this.spxFunctionArgument = value;
    }

    public void setSpxProjectName(String value) {
        this.spxProjectName = value;
    }

    public void setSpxRundownName(String value) {
        this.spxRundownName = value;
    }

    public void setSpxRundownCommand(SpxRundownCommand command) {
        this.spxRundownCommand = command;
    }

    public void setSpxLayerNumber(int layerNumber) {
        this.spxLayer = layerNumber;
    }

    /**
     * Setter for spx rundown command.
     *
     * As a side effect, if parsing string fails, spx command is not set and
     * error message is logged. If parsing is successful then the parsed
     * {@code SpxRundownCommand} is set.
     *
     * @param commandString
     */
    public void setSpxRundownCommand(String commandString) {
        try {
            spxRundownCommand = SpxRundownCommand.fromString(commandString);
        } catch (IllegalArgumentException ex) {
            log.error("Failed to parse spx rundown command string", ex);
        }
    }

}
