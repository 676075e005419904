/*
 * Immutable pair of a node type and a name that identifies a child by its kind and name; the
 * constructor does not check either for null.
 */
package com.ixvitix.api.model.control;

public class ControlChildAddress {

    private final ControlTreeNodeType type;
    private final String name;


    public ControlChildAddress(ControlTreeNodeType type, String name) {
        this.type = type;
        this.name = name;
    }


    public ControlTreeNodeType getType() {
        return type;
    }

    public String getName() {
        return name;
    }
}
