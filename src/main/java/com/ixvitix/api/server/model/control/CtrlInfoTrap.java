/*
 * Waits for CTRLINFO messages, one for each child object of a target Control, and builds each
 * object's control and attribute nodes from them. Each trapped message is parsed by the shared
 * CtrlInfoParser into one reused CtrlInfoMessage buffer. applyMessage then adds a child node for
 * each control, and an attribute with a typed constraint for each parameter. The expected names
 * are taken from the target's children once, at construction; doTrap removes each received name
 * and returns true once none remain, or when a message fails, and a failure is kept for getError.
 * A lock guards the remaining names, the count and the error, so other threads can read progress.
 */
package com.ixvitix.api.server.model.control;

import com.ixvitix.api.error.ImplementationError;
import com.ixvitix.api.model.control.Control;
import com.ixvitix.api.model.control.ControlAttribute;
import com.ixvitix.api.model.control.ControlAttributeFlag;
import com.ixvitix.api.model.control.ControlTreeBuilderException;
import com.ixvitix.api.model.control.converter.DefaultStringConverterRegistry;
import com.ixvitix.api.model.control.converter.StringConverter;
import com.ixvitix.api.model.control.converter.StringConverterException;
import com.ixvitix.api.model.control.converter.StringConverterRegistry;
import com.ixvitix.api.model.control.impl.SimpleControlAttributeConstraint;
import com.ixvitix.api.server.message.AbstractWaitableServerMessageTrap;
import com.ixvitix.api.server.message.ServerMessage;
import com.ixvitix.api.server.message.ServerMessageType;
import com.ixvitix.api.server.message.SimpleServerMessageMatcher;

import java.io.Serializable;
import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A server message trap (i.e. a listener that waits for a given server message
 * and then applies it to a control data tree), which waits for CTRLINFO
 * messages for all child objects of a given target {@link Control} node.
 */
public class CtrlInfoTrap extends AbstractWaitableServerMessageTrap {

    private static final Logger log = LoggerFactory.getLogger(
            CtrlInfoTrap.class);

    /**
     * Maps a parameter's value class to the converter that turns its default, minimum and maximum
     * text into values.
     */
    private static final StringConverterRegistry converterRegistry = DefaultStringConverterRegistry
            .getInstance();

    private static final CtrlInfoParser parser = CtrlInfoParser.getInstance();

    private final Control target;

    /**
     * Parse buffer reused for every message; it is filled and read outside the lock, so only one
     * doTrap call at a time may use it.
     */
    private final CtrlInfoMessage ctrlInfoMessage = new CtrlInfoMessage();

    /**
     * Matches object names made of audio and a number; for those objects, parameters named channel
     * plus a number get a special default.
     */
    private static final Pattern audioPattern = Pattern.compile("audio([0-9]+)");

    private static final Pattern channelPattern = Pattern.compile("channel([0-9]+)");

    /**
     * Guards remainingObjectNames, receivedCount and error, which other threads read through the
     * getters.
     */
    private final Object lock = new Object();

    /**
     * Fixed snapshot of the expected names, used to tell a duplicate message apart from one for an
     * unknown object.
     */
    private final Set<String> objectNames;

    /**
     * Names still awaited; the LinkedHashSet keeps the iteration order of the target's child-name
     * set.
     */
    private final Set<String> remainingObjectNames;

    /**
     * Counts every message parsed and applied without error, including duplicates and unexpected
     * names.
     */
    private int receivedCount;

    private ControlTreeBuilderException error;

    /**
     * Only CTRLINFO messages reach doTrap. The child names are copied now, so children added to
     * the target later are not awaited.
     */
    public CtrlInfoTrap (Control target) {
        super(new SimpleServerMessageMatcher(ServerMessageType.CTRLINFO));
        this.target = target;
        Set<String> childNames = target.getChildNames();
        this.objectNames = Collections.unmodifiableSet(new LinkedHashSet<>(
                childNames));
        this.remainingObjectNames = new LinkedHashSet<>(childNames);
    }

    /**
     * Returns true after a failing message or once no expected name remains. A failed message
     * leaves the name set and the count unchanged, and a later error replaces the stored one.
     */
    @Override
    public boolean doTrap (ServerMessage message) {
        try {
            parser.parseMessage(message,
                    ctrlInfoMessage);
            applyMessage(ctrlInfoMessage);
        } catch (ControlTreeBuilderException ex) {
            log.error("Failed to parse message [" + message + "]", ex);
            synchronized (lock) {
                this.error = ex;
            }
            return true;
        }
        // The name is recorded only after its message has been applied, so its nodes are already
        // in the tree when the count rises.
        synchronized (lock) {
            String objectName = ctrlInfoMessage.getObjectName();
            boolean removed = remainingObjectNames.remove(objectName);
            // A name missing from the remaining set is only logged, as a duplicate if it was
            // expected and as unknown otherwise; the message still counts toward receivedCount.
            if (!removed) {
                if (objectNames.contains(objectName)) {
                    log.warn(
                            "Received a duplicate CTRLINFO message for object [{}] - this message will be ignored, full message [{}]",
                            objectName,
                            message.getMessageText());
                } else {
                    log.warn(
                            "Received CTRLINFO message for unknown object [{}] not declared in previous ENUMOBJECTS message - this message will be ignored, full message [{}]",
                            objectName,
                            message.getMessageText());
                }
            }
            ++receivedCount;
            return remainingObjectNames.isEmpty();
        }
    }

    /**
     * @return number of correctly processed CTRLINFO messages
     */
    public int getReceivedCount () {
        synchronized (lock) {
            return receivedCount;
        }
    }

    /**
     * @return the names previously received from ENUMOBJECTS and used to expect
     * that many CTRLINFO messages
     */
    public List<String> getObjectNames () {
        // objectNames is unmodifiable and never reassigned, so copying it needs no lock.
        return new ArrayList<>(objectNames);
    }

    /**
     * @return names of objects not mentioned in any of the received CTRLINFO
     * messages yet.
     */
    public List<String> getRemainingObjectNames () {
        synchronized (lock) {
            return new ArrayList<>(remainingObjectNames);
        }
    }

    /**
     * If an error occured then it is stored so it can be rethrown if/when
     * needed.
     *
     * @return if an error was thrown then returns that error (e.g. illegal
     * message that was ignored)
     */
    public ControlTreeBuilderException getError () {
        synchronized (lock) {
            return error;
        }
    }

    /**
     * Adds one child node for each control under the object's node and one attribute for each
     * parameter, stopping at the first bad value; nodes added before the failure stay in the tree.
     */
    private void applyMessage (CtrlInfoMessage ctrlInfoMessage) throws ControlTreeBuilderException {
        String objectName = ctrlInfoMessage.getObjectName();
        // The object must already be a child of the target; otherwise the whole message is
        // rejected, not just logged.
        Control objectNode = target.getChild(objectName);
        if (objectNode == null) {
            throw new ControlTreeBuilderException(
                    "Unknown object [" + objectName + "] on line [" +
                            ctrlInfoMessage.getObjectLine() + "]");
        }
        boolean objectNameMatchesAudioPattern = audioPattern.matcher(objectName).matches();
        List<CtrlInfoMessage.Control> controls = ctrlInfoMessage.retrieveControls();
        for (CtrlInfoMessage.Control control : controls) {
            String controlName = control.getName();
            // A control name already present under the object, whether from this message or an
            // earlier one, is an error.
            if (objectNode.containsChildNode(controlName)) {
                throw new ControlTreeBuilderException(
                        "Duplicate child node with name [" + controlName + "] on line [" + control.getLine() + "]");
            }
            Control controlNode = objectNode.addChild(controlName);
            controlNode.setDescription(control.getDescription());
            List<CtrlInfoMessage.Parameter> parameters = control.retrieveParameters();
            for (CtrlInfoMessage.Parameter parameter : parameters) {
                String parameterName = parameter.getName();
                if (controlNode.containsChildNode(parameterName)) {
                    throw new ControlTreeBuilderException(
                            "Duplicate child node with name [" + parameterName + "] on line [" +
                                    parameter.getLine() + "]");
                }
                ParameterValueType type = parameter.getType();
                // The converter is chosen by the type's value class and reused for the default,
                // the minimum and the maximum.
                StringConverter<?> converter = converterRegistry.getConverter(
                        type.getValueClass());
                if (converter == null) {
                    throw new ControlTreeBuilderException(
                            "Missing converter for parameter type [" + type +
                                    "] (class " + type.getValueClass().getName() + ") on line [" +
                                    parameter.getLine() + "]");
                }
                int flags;
                try {
                    // Flags are a decimal bit mask; unknown bits are only warned about in binary,
                    // so if unknownFlags returns 4 the log shows 0b100.
                    flags = Integer.parseInt(parameter.getFlags());
                } catch (NumberFormatException ex) {
                    throw new ControlTreeBuilderException(
                            "Illegal parameter flags on line [" + parameter.
                                    getLine() + "]", ex);
                }
                int unknownFlags = ControlAttributeFlag.unknownFlags(flags);
                if (unknownFlags != 0) {
                    log.warn("Unrecognized flags on line [{}]: 0b{}",
                            parameter.getLine(), Integer.toBinaryString(unknownFlags));
                }
                Set<ControlAttributeFlag> flagSet = ControlAttributeFlag.toSet(
                        flags, false);

                final int length;
                final Serializable defaultValue;

                // For array types the first value field is the element count and the default comes
                // from the type itself; for scalars that field is the default text and the length
                // is 1.
                if (type.isArray()) {
                    try {
                        length = Integer.parseInt(parameter.getDefaultOrLength());
                    } catch (NumberFormatException ex) {
                        throw new ControlTreeBuilderException(
                                "Illegal parameter length on line [" + parameter.
                                        getLine() + "]", ex);
                    }
                    defaultValue = type.getImplicitDefault();
                } else {
                    length = 1;
                    try {
                        defaultValue = converter.convertOneFromString(parameter.
                                getDefaultOrLength());
                    } catch (StringConverterException ex) {
                        throw new ControlTreeBuilderException(
                                "Illegal parameter default on line [" + parameter.
                                        getLine() + "]", ex);
                    }
                }

                String minimumString = parameter.getMinimum();
                Serializable minimumValue;
                if (minimumString != null) {
                    try {
                        minimumValue = converter.convertOneFromString(
                                minimumString);
                    } catch (StringConverterException ex) {
                        throw new ControlTreeBuilderException(
                                "Illegal parameter minimum on line [" + parameter.
                                        getLine() + "]", ex);
                    }
                } else {
                    minimumValue = null;
                }
                String maximumString = parameter.getMaximum();
                Serializable maximumValue;
                if (maximumString != null) {
                    try {
                        maximumValue = converter.convertOneFromString(
                                maximumString);
                    } catch (StringConverterException ex) {
                        throw new ControlTreeBuilderException(
                                "Illegal parameter maximum on line [" + parameter.
                                        getLine() + "]", ex);
                    }
                } else {
                    maximumValue = null;
                }
                /*
                 * Scalar values -> vector of the parameter length.
                 */
                Serializable[] minimumValues;
                // A single minimum or maximum is copied into every element, so a length of 4 with
                // minimum 0 gives four zeros; a missing bound stays null rather than becoming an
                // array. Array.newInstance builds an array of the value class itself, and the cast
                // to Serializable[] holds only for a reference value class.
                if (minimumValue != null) {
                    minimumValues = (Serializable[]) Array.newInstance(type.
                            getValueClass(), length);
                    Arrays.fill(minimumValues, minimumValue);
                } else {
                    minimumValues = null;
                }
                Serializable[] maximumValues;
                if (maximumValue != null) {
                    maximumValues = (Serializable[]) Array.newInstance(type.
                            getValueClass(), length);
                    Arrays.fill(maximumValues, maximumValue);
                } else {
                    maximumValues = null;
                }

                // The default is spread over all elements the same way, before the audio override
                // below changes any of them.
                Serializable[] defaultValues = (Serializable[]) Array.
                        newInstance(type.getValueClass(), length);
                Arrays.fill(defaultValues, defaultValue);

                /* audio objects: parameter channelN defaults to 1.0 at index N-1 */
                try {
                    if (objectNameMatchesAudioPattern) {
                        Matcher channelParameterNameMatcher = channelPattern.matcher(parameterName);
                        if (channelParameterNameMatcher.matches()) {
                            String channelNumberString = channelParameterNameMatcher.group(1);
                            int channelNumber;
                            try {
                                channelNumber = Integer.parseInt(channelNumberString);
                            } catch (NumberFormatException ex) {
                                throw new ImplementationError(
                                        "Failed to parse a number selected with [0-9]+ pattern", ex);
                            }
                            // For example, channel2 on audio1 sets element 1. For channel0 the
                            // index is -1, and a channel number beyond the length is out of range.
                            // These cases, like an element type that cannot hold the boxed Double
                            // 1.0, end in the warning below, and the defaults keep their filled
                            // values.
                            int outputIndex = channelNumber - 1;
                            defaultValues[outputIndex] = 1.0;
                        }
                    }
                } catch (Exception e) {
                    log.warn("Overriding default values for audio channels failed: " + e.getLocalizedMessage());
                }

                SimpleControlAttributeConstraint<? extends Serializable> constraint;
                try {
                    // The raw constructor call lets the wildcard value class through; an
                    // IllegalArgumentException from the constructor is logged with the parameter,
                    // control and object names.
                    constraint = new SimpleControlAttributeConstraint(
                            type.getValueClass(),
                            length,
                            minimumValues,
                            maximumValues,
                            defaultValues,
                            flagSet);
                } catch (IllegalArgumentException ex) {
                    log.info("Failed to initialize control attribute contraint on parameter, name: [" + parameterName + "] line: [" + 
                    parameter.getLine() + "]. Parameter is on control [" + controlName + "], on object [" + objectName + "]");
                    // Wrapped so that doTrap records it as the error.
                    throw new ControlTreeBuilderException(
                            "Illegal parameter constraint on line [" + parameter.
                                    getLine() + "]", ex);
                }
                // The attribute is created under the control node with its constraint; only the
                // description is set afterwards.
                ControlAttribute<? extends Serializable> attribute = controlNode.
                        addAttribute(parameterName, constraint);
                attribute.setDescription(parameter.getDescription());
            }
        }
    }

}
