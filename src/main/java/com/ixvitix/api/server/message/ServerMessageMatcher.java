/*
 * Single-method test that decides whether a server message is wanted.
 */
package com.ixvitix.api.server.message;

public interface ServerMessageMatcher {

    public boolean matches(ServerMessage message);
}
