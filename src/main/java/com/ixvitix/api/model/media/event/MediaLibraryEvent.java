/*
 * A library-wide change event whose only content is the library as its source.
 */
package com.ixvitix.api.model.media.event;

import com.ixvitix.api.model.media.MediaLibrary;

import java.util.EventObject;

public class MediaLibraryEvent extends EventObject
{
    private static final long serialVersionUID = 1L;
    
    public MediaLibraryEvent (MediaLibrary source)
    {
        super (source);
    }
}
