package com.ixvitix.api.server.synchronize;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

/**
 * Represents a change to all props of a personality node.
 */
class ObjectChange
{
    private final Integer objectId;
    /**
     * Insertion order is kept, because access order is off. A second put for the same control name
     * replaces the value but keeps the entry's original position.
     */
    private final Map<String,ControlChange> controlChanges = new LinkedHashMap<String,ControlChange>(4,0.75f,false);

    /**
     * Creates a new object change object.
     *
     * @param objectId the ID of the object this change applies to
     */
    ObjectChange(Integer objectId)
    {
        this.objectId = objectId;
    }

    /**
     * @return the ID of the object this change applies to
     */
    public Integer getObjectId()
    {
        return objectId;
    }

    /**
     * Looks up the change for the specified control within this change.
     *
     * @param name the name of the control to check
     * @return a change for a control with the specified name; null if not found
     */
    public ControlChange getControlChange(String name)
    {
        return controlChanges.get(name);
    }

    /**
     * Adds a control change to this object change.
     *
     * @param change the change to append
     */
    public void putControlChange(ControlChange change)
    {
        // Keyed by control name, so a later change for the same control replaces the earlier one
        // rather than adding a second entry.
        controlChanges.put(change.getControlName(),change);
    }

    /**
     * Provides access to the list of control changes within this object change.
     *
     * @return a collection of control changes
     */
    public Collection<ControlChange> accessControlChanges()
    {
        // Returns a live view of the map, so clear() also empties any collection already handed
        // out.
        return controlChanges.values();
    }

    /**
     * Clears all the control changes within this object change.
     */
    public void clear()
    {
        controlChanges.clear();
    }
}
