package com.ixvitix.api.server.model.control;

import java.util.List;

/**
 * Data from one CTRLSTATUS message: controls with their parameter values, as
 * {@link CtrlStatusParser} reads them. An instance is meant to be reused for message after
 * message: {@link #clearControls()} starts over, {@link #getNextControl()} hands out the next
 * control slot (reusing the slots of earlier messages) and {@link #retrieveControls()} returns the
 * slots handed out since the last clear. Not thread safe.
 */
public class CtrlStatusMessage {

    private final ReusableSlots<Control> controls = new ReusableSlots<Control>(Control::new);

    public CtrlStatusMessage () {}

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
     * One control line: the control's name and its parameters.
     */
    public static class Control {

        private final ReusableSlots<Parameter> parameters = new ReusableSlots<Parameter>(Parameter::new);

        private String line;

        private String name;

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
     * One parameter of a control line. The value is as received: a quoted value keeps its quotes.
     */
    public static class Parameter {

        private String name;

        private String value;

        public String getName () {
            return name;
        }

        public void setName (String name) {
            this.name = name;
        }

        public String getValue () {
            return value;
        }

        public void setValue (String value) {
            this.value = value;
        }
    }
}
