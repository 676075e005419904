/*
 * Wraps another XML exception, keeping it as the cause and adding the number and name of the cue
 * in which it happened.
 */
package com.ixvitix.api.error;

/** Enhances {@link IxvitixApiXmlException}, providing cue context information */
public class IxvitixApiCueXmlException extends IxvitixApiXmlException {

    private static final long serialVersionUID = 1L;


    private final int cueNumber;
    private final String cueName;


    public IxvitixApiCueXmlException( Integer cueNumber, String cueName, IxvitixApiXmlException originalException )
    {
        super(originalException);

        this.cueName = cueName;
        // Unboxing means a null cueNumber throws NullPointerException here.
        this.cueNumber = cueNumber.intValue();
    }

    public IxvitixApiXmlException getCauseApiException()
    {
        // The cast holds because the constructor passed the wrapped IxvitixApiXmlException to
        // super as the cause.
        return (IxvitixApiXmlException) getCause();
    }

    public int getCueNumber()
    {
        return cueNumber;
    }

    public String getCueName()
    {
        return cueName;
    }
}
