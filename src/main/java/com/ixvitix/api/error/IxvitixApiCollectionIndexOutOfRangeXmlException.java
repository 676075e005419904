/*
 * Holds the details of an index that fell outside a collection while an XML path was followed: the
 * index, the collection size, the full path and its last element. All four are fixed at
 * construction and read back through getters, next to the message handed to the parent XML
 * exception.
 */
package com.ixvitix.api.error;

/** Thrown if a collection index in an XML path is out of range. */
public class IxvitixApiCollectionIndexOutOfRangeXmlException extends IxvitixApiXmlException {

    private static final long serialVersionUID = 1L;


    private final int index;
    private final int size;
    private final String fullPath;
    private final String lastPathElement;


    public IxvitixApiCollectionIndexOutOfRangeXmlException( String msg, int index, int size, String path, String lastPathElement )
    {
        super(msg);
        this.index = index;
        this.size = size;
        this.fullPath = path;
        this.lastPathElement = lastPathElement;
    }

    public int getIndex()
    {
        return index;
    }

    public int getSize()
    {
        return size;
    }

    /**
     * Returns the value received as the constructor's path argument.
     */
    public String getPath()
    {
        return fullPath;
    }

    public String getLastPathElement()
    {
        return lastPathElement;
    }
}
