/*
 * Extends the parsed CTRLSTATUS data with the object it targets: the raw object line and the
 * object name taken from it, both set by CtrlStatusParser.parseObjectMessage.
 */
package com.ixvitix.api.server.model.control;

/**
 * Data from one CTRLSTATUS message targeted to a single object.
 */
public class CtrlStatusObjectMessage extends CtrlStatusMessage {

    private String objectLine;

    private String objectName;

    public CtrlStatusObjectMessage () {}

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

}
