package com.ixvitix.api.server.model.control;

import java.util.List;

/**
 * Data from one CTRLINFO message: an object, its controls and their parameter declarations, as
 * {@link CtrlInfoParser} reads them. An instance is meant to be reused for message after message:
 * {@link #clearControls()} starts over, {@link #getNextControl()} hands out the next control slot
 * (reusing the slots of earlier messages) and {@link #retrieveControls()} returns the slots handed
 * out since the last clear. Not thread safe.
 */
public class CtrlInfoMessage {

    private final ReusableSlots<Control> controls = new ReusableSlots<Control>(Control::new);

    private String objectLine;

    private String objectName;

    private String objectDescription;

    public CtrlInfoMessage () {}

    public String getObjectLine () {
        return objectLine;
    }

    public void setObjectLine (String objectLine) {
        this.objectLine = objectLine;
    }

    public String getObjectName () {
        return objectName;
    }

    public void setObjectName (String objectName) {
        this.objectName = objectName;
    }

    public String getObjectDescription () {
        return objectDescription;
    }

    public void setObjectDescription (String objectDescription) {
        this.objectDescription = objectDescription;
    }

    public void clearControls () {
        controls.clear();
    }

    public Control getNextControl () {
        return controls.next();
    }

    public List<Control> retrieveControls () {
        return controls.retrieve();
    }

    /**
     * One control declaration with its parameters.
     */
    public static class Control {

        private final ReusableSlots<Parameter> parameters = new ReusableSlots<Parameter>(Parameter::new);

        private String line;

        private int index;

        private String name;

        private String description;

        public String getLine () {
            return line;
        }

        public void setLine (String line) {
            this.line = line;
        }

        public void setIndex (int index) {
            this.index = index;
        }

        public String getName () {
            return name;
        }

        public void setName (String name) {
            this.name = name;
        }

        public String getDescription () {
            return description;
        }

        public void setDescription (String description) {
            this.description = description;
        }

        public void clearParameters () {
            parameters.clear();
        }

        public Parameter getNextParameter () {
            return parameters.next();
        }

        public List<Parameter> retrieveParameters () {
            return parameters.retrieve();
        }
    }

    /**
     * One parameter declaration. Flags, default (the length for array types), minimum and maximum
     * stay text; minimum and maximum are null for strings.
     */
    public static class Parameter {

        private String line;

        private String name;

        private ParameterValueType type;

        private String description;

        private String flags;

        private String defaultOrLength;

        private String minimum;

        private String maximum;

        public String getLine () {
            return line;
        }

        public void setLine (String line) {
            this.line = line;
        }

        public String getName () {
            return name;
        }

        public void setName (String name) {
            this.name = name;
        }

        public ParameterValueType getType () {
            return type;
        }

        public void setType (ParameterValueType type) {
            this.type = type;
        }

        public String getDescription () {
            return description;
        }

        public void setDescription (String description) {
            this.description = description;
        }

        public String getFlags () {
            return flags;
        }

        public void setFlags (String flags) {
            this.flags = flags;
        }

        public String getDefaultOrLength () {
            return defaultOrLength;
        }

        public void setDefaultOrLength (String defaultOrLength) {
            this.defaultOrLength = defaultOrLength;
        }

        public String getMinimum () {
            return minimum;
        }

        public void setMinimum (String minimum) {
            this.minimum = minimum;
        }

        public String getMaximum () {
            return maximum;
        }

        public void setMaximum (String maximum) {
            this.maximum = maximum;
        }
    }
}
