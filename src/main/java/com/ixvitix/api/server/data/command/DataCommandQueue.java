/*
 * Declares a queue of DataCommand objects over a type T. Commands are added with or without a
 * timeout, in plain and interruptible forms, and two forms take failure settings and return a
 * boolean. Packet traps can be added and removed, and destroy takes a force flag.
 */
package com.ixvitix.api.server.data.command;

import com.ixvitix.api.server.connection.OnFailureAction;
import com.ixvitix.api.server.connection.OnFailureResponse;

public interface DataCommandQueue<T> {

    void addCommand(DataCommand<T> command);
    void addCommand(DataCommand<T> command, long timeout);
    void addCommandInterruptibly(DataCommand<T> command, long timeout)
            throws InterruptedException;

    boolean addCommand(DataCommand<T> command, long timeout,
            OnFailureResponse onFailureResponse,
            OnFailureAction onFailureAction);
    boolean addCommandInterruptibly(DataCommand<T> command, long timeout,
            OnFailureResponse onFailureResponse,
            OnFailureAction onFailureAction) throws InterruptedException;

    void addPacketTrap(DataPacketTrap<T> trap);
    void removePacketTrap(DataPacketTrap<T> trap);

    void destroy(boolean force);
}
