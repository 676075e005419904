/*
 * Outcome that DataPacketTrap.trap returns for each packet offered to it.
 */
package com.ixvitix.api.server.data.command;

public enum DataPacketTrapResult {
    SATISFIED,
    CONSUMED,
    IGNORED;
}
