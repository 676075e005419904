/*
 * A matcher that can also take in a message and receive disconnect notices.
 */
package com.ixvitix.api.server.message;

public interface ServerMessageTrap
    extends ServerMessageMatcher {

    public boolean trap(ServerMessage message);

    // Receives disconnect notification
    public void onTrapperDeath(String reason);

}
