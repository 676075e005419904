/*
 * Holds the settings of one cue macro as a value object: its action, cue and playback numbers,
 * network target and commands, text lines and SPX settings. A macro is built from explicit values,
 * copied from any CueMacro, or taken from one of two shared defaults. Both list fields are copied
 * when a macro is built and again when read, so callers never receive the stored lists. equals and
 * hashCode compare the same set of fields. toDatabaseString hands the whole object to
 * CueMacroSerialization for storage.
 */
package com.ixvitix.api.cue.immutable;

import com.ixvitix.api.cue.CueMacro;
import com.ixvitix.api.cue.CueMacroAction;
import com.ixvitix.api.cue.CueMacroNetworkCommandLineSeparator;
import com.ixvitix.api.cue.CueMacroSerialization;
import com.ixvitix.api.cue.SpxRundownCommand;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

public class ImmutableCueMacro implements CueMacro {
    private static final long serialVersionUID = 1L;
    
    /**
     * Both shared defaults carry identical settings and differ only in unknownCreator. Because
     * equals and hashCode ignore that flag, the two compare equal, so isUnknownCreator() or
     * identity is what tells them apart.
     */
    public static final ImmutableCueMacro MACRO_NOT_SET = new ImmutableCueMacro(false);
    public static final ImmutableCueMacro UNKNOWN_MACRO = new ImmutableCueMacro(true);
    
    private final List<String> text;
    private final int cueNumber;
    private final int playbackNumber;
    private final String networkHost;
    private final int networkPort;
    private final List<String> networkCommands;
    private final CueMacroNetworkCommandLineSeparator networkCommandSeparator;
    private final CueMacroAction action;
    
    /**
     * Only the copy constructor and the private default constructor can set this flag; the value
     * constructor always clears it.
     */
    private final boolean unknownCreator;
    
    private final String spxItemId;
    private final String spxFunction;
    private final String spxFunctionParams;
    private final String spxProjectName;
    private final String spxRundownName;
    private final SpxRundownCommand spxRundownCommand;
    private final int spxLayerNumber;

    /**
     * networkCommands must not be null, because the ArrayList copy constructor throws on null,
     * while a null text is kept as null; the other arguments are stored without checks.
     */
    public ImmutableCueMacro(CueMacroAction action, int cueNumber, int playbackNumber,
            String networkHost, int networkPort, CueMacroNetworkCommandLineSeparator networkCommandSeparator,
            List<String> networkCommands, List<String> text, String itemId,
            String spxFunction, String spxFunctionParameters, String spxProjectName, String spxRundownName,
            SpxRundownCommand spxRundownCommand, int spxLayerNumber) {
        this.action = action;
        this.cueNumber = cueNumber;
        this.playbackNumber = playbackNumber;
        this.networkHost = networkHost;
        this.networkPort = networkPort;
        this.networkCommandSeparator = networkCommandSeparator;
        this.networkCommands = new ArrayList<>(networkCommands);
        this.text = text == null ? null : new ArrayList<>(text);
        this.spxItemId = itemId;
        this.spxFunction = spxFunction;
        this.spxFunctionParams = spxFunctionParameters;
        this.spxProjectName = spxProjectName;
        this.spxRundownName = spxRundownName;
        this.spxRundownCommand = spxRundownCommand;
        this.spxLayerNumber = spxLayerNumber;
        
        this.unknownCreator = false;
    }

    public ImmutableCueMacro(CueMacro original) {
        this.action = original.getAction();
        this.cueNumber = original.getCueNumber();
        this.playbackNumber = original.getPlaybackNumber();
        this.networkHost = original.getNetworkHost();
        this.networkPort = original.getNetworkPort();
        this.networkCommandSeparator = original.getNetworkCommandSeparator();
        // The original's lists are copied, so later changes to them do not reach this macro. As in
        // the value constructor, a null command list fails here while a null text stays null.
        this.networkCommands = new ArrayList<>(original.getNetworkCommands());
        this.text = original.getText() == null ? null : new ArrayList<>(original.getText());
        // Unlike the value constructor, this carries over the original's unknownCreator flag.
        this.unknownCreator = original.isUnknownCreator();
        this.spxItemId = original.getSpxItemId();
        this.spxFunction = original.getSpxFunction();
        this.spxFunctionParams = original.getSpxFunctionParams();
        this.spxProjectName = original.getSpxProjectName();
        this.spxRundownName = original.getSpxRundownName();
        this.spxRundownCommand = original.getSpxRundownCommand();
        this.spxLayerNumber = original.getSpxLayerNumber();
    }

    @Override
    public CueMacro copy() {
        // Returns a fresh instance with identical fields, unknownCreator included; it equals this
        // one.
        return new ImmutableCueMacro(this);
    }
    
    /**
     * Fills every field with fixed defaults: numbers and layer 1, port 23, empty strings and
     * lists, and the DEFAULT_ constants inherited through CueMacro for action, separator and
     * rundown command.
     */
    private ImmutableCueMacro(boolean unknownCreator) {
        this.action = DEFAULT_CUE_MACRO_ACTION;
        this.cueNumber = 1;
        this.playbackNumber = 1;
        this.networkCommandSeparator = DEFAULT_NETWORK_COMMAND_SEPARATOR;
        this.text = new ArrayList<>();
        this.networkHost = "";
        this.networkPort = 23;
        this.networkCommands = new ArrayList<>();
        this.spxItemId = "";
        this.spxFunction = "";
        this.spxFunctionParams = "";
        this.spxRundownName = "";
        this.spxProjectName = "";
        this.spxRundownCommand = DEFAULT_SPX_RUNDOWN_COMMAND;
        this.spxLayerNumber = 1;
        
        this.unknownCreator = unknownCreator;
    }
    
    /**
     * Serialization is left entirely to CueMacroSerialization.toDatabaseFormat, which receives
     * this macro.
     */
    public String toDatabaseString() {
        return CueMacroSerialization.toDatabaseFormat(this);
    }

    @Override
    public int hashCode() {
        // Folds the fields in a fixed order as hash = 37 * hash + fieldHash, starting from 7, so
        // after the first step the value is 259 + hash(text). Int overflow simply wraps, and
        // unknownCreator is not included, matching equals.
        int hash = 7;
        hash = 37 * hash + Objects.hashCode(this.text);
        hash = 37 * hash + this.cueNumber;
        hash = 37 * hash + this.playbackNumber;
        hash = 37 * hash + Objects.hashCode(this.networkHost);
        hash = 37 * hash + this.networkPort;
        hash = 37 * hash + Objects.hashCode(this.networkCommands);
        hash = 37 * hash + Objects.hashCode(this.networkCommandSeparator);
        hash = 37 * hash + Objects.hashCode(this.action);
        hash = 37 * hash + Objects.hashCode(this.spxFunction);
        hash = 37 * hash + Objects.hashCode(this.spxFunctionParams);
        hash = 37 * hash + Objects.hashCode(this.spxRundownName);
        hash = 37 * hash + Objects.hashCode(this.spxProjectName);
        hash = 37 * hash + Objects.hashCode(this.spxItemId);
        hash = 37 * hash + Objects.hashCode(this.spxRundownCommand);
        hash = 37 * hash + this.spxLayerNumber;
        return hash;
    }

    @Override
    public boolean equals(Object obj) {
        if (this == obj) return true;
        if (obj == null) return false;
        // Requires an exact class match, so a subclass instance never equals an ImmutableCueMacro,
        // even with the same fields.
        if (getClass() != obj.getClass()) return false;
        final ImmutableCueMacro other = (ImmutableCueMacro) obj;
        if (this.cueNumber != other.cueNumber) return false;
        if (this.playbackNumber != other.playbackNumber) return false;
        if (this.networkPort != other.networkPort) return false;
        if (!Objects.equals(this.text, other.text)) return false;
        if (!Objects.equals(this.networkHost, other.networkHost)) return false;
        if (!Objects.equals(this.networkCommandSeparator, other.networkCommandSeparator)) return false;
        if (!Objects.equals(this.networkCommands, other.networkCommands)) return false;
        // Actions are compared by reference rather than through equals.
        if (this.action != other.action) return false;
        if (!Objects.equals(this.spxFunction, other.spxFunction)) return false;
        if (!Objects.equals(this.spxFunctionParams, other.spxFunctionParams)) return false;
        if (!Objects.equals(this.spxItemId, other.spxItemId)) return false;
        if (!Objects.equals(this.spxRundownName, other.spxRundownName)) return false;
        if (!Objects.equals(this.spxProjectName, other.spxProjectName)) return false;
        if (!Objects.equals(this.spxRundownCommand, other.spxRundownCommand)) return false;
        if (this.spxLayerNumber != other.spxLayerNumber) return false;
        return true;
    }

    @Override
    public List<String> getText() {
        // Returns a new list on each call, or null when text is null, so edits by the caller never
        // change this macro.
        return this.text == null ? null : new ArrayList<>(this.text);
    }
    
    @Override
    public int getCueNumber() {
        return this.cueNumber;
    }

    @Override
    public int getPlaybackNumber() {
        return this.playbackNumber;
    }

    @Override
    public String getNetworkHost() {
        return this.networkHost;
    }

    @Override
    public int getNetworkPort() {
        return this.networkPort;
    }

    @Override
    public List<String> getNetworkCommands() {
        // Returns a fresh list on each call; the stored list is never null, because every
        // constructor creates one.
        return new ArrayList<>(this.networkCommands);
    }
    
    @Override
    public CueMacroNetworkCommandLineSeparator getNetworkCommandSeparator() {
        return this.networkCommandSeparator;
    }

    @Override
    public CueMacroAction getAction() {
        return this.action;
    }

    @Override
    public boolean isUnknownCreator() {
        return this.unknownCreator;
    }

    @Override
    public String getSpxItemId() {
        return this.spxItemId;
    }

    @Override
    public String getSpxProjectName() {
        return this.spxProjectName;
    }

    @Override
    public String getSpxRundownName() {
        return this.spxRundownName;
    }

    @Override
    public String getSpxFunction() {
        return this.spxFunction;
    }

    @Override
    public String getSpxFunctionParams() {
        return this.spxFunctionParams;
    }

    @Override
    public SpxRundownCommand getSpxRundownCommand() {
        return this.spxRundownCommand;
    }

    @Override
    public int getSpxLayerNumber() {
        return this.spxLayerNumber;
    }

    @Override
    public String toString() {
        // Leaves out the text lines, so two macros that print the same may still differ.
        return "ImmutableCueMacro{" + "cueNumber=" + cueNumber + ", playbackNumber=" + playbackNumber + ", networkHost=" + networkHost + ", networkPort=" + networkPort + ", networkCommands=" + networkCommands + ", networkCommandSeparator=" + networkCommandSeparator + ", action=" + action + ", unknownCreator=" + unknownCreator + ", spxItemId=" + spxItemId + ", spxFunction=" + spxFunction + ", spxFunctionParams=" + spxFunctionParams + ", spxProjectName=" + spxProjectName + ", spxRundownName=" + spxRundownName + ", spxRundownCommand=" + spxRundownCommand + ", spxLayerNumber=" + spxLayerNumber + '}';
    }
    
}
