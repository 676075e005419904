/*
 * Read-only view of a cue macro: one action plus every field any action kind can use, namely cue
 * and playback numbers, a network target with commands and separator, spx settings and free text
 * lines. The constants are the starting values of CueMacroBuilder's fields, so anything a builder
 * never sets ends up with these defaults.
 */
package com.ixvitix.api.cue;

import java.io.Serializable;
import java.util.List;

public interface CueMacro extends Serializable {

    public static final CueMacroAction DEFAULT_CUE_MACRO_ACTION = CueMacroAction.CUSTOM;
    public static final int DEFAULT_CUE_NUMBER = 1;
    public static final int DEFAULT_PLAYBACK_NUMBER = 1;
    public static final CueMacroNetworkCommandLineSeparator DEFAULT_NETWORK_COMMAND_SEPARATOR = CueMacroNetworkCommandLineSeparator.RN;
    public static final String DEFAULT_NETWORK_HOST = "";
    public static final int DEFAULT_NETWORK_PORT = 23;

    public static final String DEFAULT_SPX_ITEM_ID = "";
    public static final String DEFAULT_SPX_FUNCTION = "";
    public static final String DEFAULT_SPX_FUNCTION_PARAMS = "";
    public static final String DEFAULT_SPX_PROJECT_NAME = "";
    public static final String DEFAULT_SPX_RUNDOWN_NAME = "";
    public static final SpxRundownCommand DEFAULT_SPX_RUNDOWN_COMMAND = SpxRundownCommand.PLAY;
    public static final int DEFAULT_SPX_LAYER_NUMBER = 1;

    CueMacroAction getAction();

    /**
     * Returned list cannot be edited.
     *
     * @return list of text lines
     */
    List<String> getText();

    int getCueNumber();

    int getPlaybackNumber();

    String getNetworkHost();

    int getNetworkPort();

    /**
     * Returned list cannot be edited.
     *
     * @return list of network commands.
     */
    List<String> getNetworkCommands();

    CueMacroNetworkCommandLineSeparator getNetworkCommandSeparator();

    String getSpxItemId();

    String getSpxProjectName();

    String getSpxRundownName();

    String getSpxFunction();

    String getSpxFunctionParams();

    SpxRundownCommand getSpxRundownCommand();

    /**
     * When the stored layer attribute cannot be parsed as an integer, CueMacroSerialization keeps
     * DEFAULT_SPX_LAYER_NUMBER instead of failing.
     */
    int getSpxLayerNumber();

    boolean isUnknownCreator();

    CueMacro copy();
}
