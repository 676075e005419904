/*
 * Declares a waitable trap over packets and commands of type T. trap sorts one packet into a
 * DataPacketTrapResult, and onQueueDeath receives a reason. The waits come in void forms and
 * boolean-returning soft forms, each also interruptible.
 */
package com.ixvitix.api.server.data.command;

import com.ixvitix.api.server.common.WaitableObject;
import com.ixvitix.api.server.data.DataPacket;

public interface DataPacketTrap<T> extends WaitableObject {

    boolean isValid();
    DataPacketTrapResult trap(DataPacket packet, T command);

    void onQueueDeath(String reason);

    void waitUntilSatisfied(long timeout);
    void waitUntilSatisfiedInterruptibly(long timeout) throws InterruptedException;
    boolean softWaitUntilSatisfied(long timeout);
    boolean softWaitUntilSatisfiedInterruptibly(long timeout) throws InterruptedException;
}
