package com.ixvitix.api.model.control;

/**
 * Allowed types of control tree nodes
 */
public enum ControlTreeNodeType {
    /** General control */
    CONTROL,
    /** Specialized collection */
    COLLECTION,
    /** Specialized attribute */
    ATTRIBUTE,
}
