/*
 * Decides which server messages a trap accepts. It holds a matcher fixed at construction and hands
 * matches to it, and an absent matcher accepts every message. The trap and onTrapperDeath
 * behaviour required by ServerMessageTrap is left to subclasses.
 */
package com.ixvitix.api.server.message;

public abstract class AbstractServerMessageTrap
    implements ServerMessageTrap {

    /***************************************************************************
    *                                                                         *
    * Fields                                                                  *
    *                                                                         *
    **************************************************************************/
    private final ServerMessageMatcher matcher;

    /***************************************************************************
    *                                                                         *
    * Constructors                                                            *
    *                                                                         *
    **************************************************************************/

    public AbstractServerMessageTrap() {
        // The no-argument form leaves the matcher null, which matches below turns into accept-all.
        this.matcher = null;
    }

    public AbstractServerMessageTrap(ServerMessageMatcher matcher) {
        this.matcher = matcher;
    }

    /***************************************************************************
    *                                                                         *
    * Others                                                                  *
    *                                                                         *
    **************************************************************************/

    public ServerMessageMatcher getMatcher() {
        return matcher;
    }

    @Override
    public boolean matches(ServerMessage message) {
        // With no matcher, every message is accepted, including null; otherwise the result and any
        // null handling belong to the matcher.
        return matcher != null ? matcher.matches(message) : true;
    }
}
