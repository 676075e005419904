package com.ixvitix.api.server.model.control;

import java.util.ArrayList;
import java.util.List;

/**
 * Data from one CTRLSTATUS message: controls with their parameter values, as
 * {@link CtrlStatusParser} reads them. An instance is meant to be reused for message after
 * message: {@link #clearControls()} starts over, {@link #getNextControl()} hands out the next
 * control slot (reusing the slots of earlier messages) and {@link #retrieveControls()} returns the
 * slots handed out since the last clear. Not thread safe.
 */
public class CtrlStatusMessage {

    private final List<Control> controls = new ArrayList<Control>();
    private int controlCount;

    public CtrlStatusMessage () {}

    public void clearControls () {
        controlCount = 0;
    }

    public Control getNextControl () {
        if (controlCount == controls.size()) {
            controls.add(new Control());
        }
        return controls.get(controlCount++);
    }

    public List<Control> retrieveControls () {
        return new ArrayList<Control>(controls.subList(0, controlCount));
    }

    /**
     * One control line: the control's name and its parameters.
     */
    public static class Control {

        private final List<Parameter> parameters = new ArrayList<Parameter>();
        private int parameterCount;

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
            parameterCount = 0;
        }

        public Parameter getNextParameter () {
            if (parameterCount == parameters.size()) {
                parameters.add(new Parameter());
            }
            return parameters.get(parameterCount++);
        }

        public List<Parameter> retrieveParameters () {
            return new ArrayList<Parameter>(parameters.subList(0, parameterCount));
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
