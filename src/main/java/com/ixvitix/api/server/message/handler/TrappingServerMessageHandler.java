package com.ixvitix.api.server.message.handler;

import com.ixvitix.api.server.message.ServerMessage;
import com.ixvitix.api.server.message.ServerMessageTrap;

import java.util.ArrayList;
import java.util.LinkedHashSet;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A handler that matches server messages against {@link ServerMessageTrap}s, in registration order.
 * Registered traps are handled sequentially for each incoming message. When a trap is satisfied, it is removed.
 */
public class TrappingServerMessageHandler implements ServerMessageHandler {
    private static final Logger log = LoggerFactory.getLogger(TrappingServerMessageHandler.class);
    
    /**
     * The monitor on this serializes handle and purge, so traps see one message at a time. lock
     * guards only the set, so addTrap and removeTrap never wait for trap code to run.
     */
    private final Object lock = new Object();
    /**
     * Insertion order gives registration order, and adding the same trap twice has no effect.
     */
    private final LinkedHashSet<ServerMessageTrap> traps = new LinkedHashSet<>();

    @Override
    public boolean handle(ServerMessage message) {
        synchronized (this) {
            ServerMessageTrap[] currentTraps;
            synchronized (lock) {
                if (traps.isEmpty()) {
                    //don't handle if we have no traps
                    return false;
                }
                
                // The traps are copied and then run outside lock, so a trap can add or remove
                // traps from its own callbacks.
                currentTraps = new ServerMessageTrap[traps.size()];
                traps.toArray(currentTraps);
            }
            
            for (int i = 0; i < currentTraps.length; i++) {
                // Only the first matching trap receives the message. It counts as handled even if
                // the trap stays active, so later traps and later handlers never see it.
                if (currentTraps[i].matches(message)) {
                    try {
                        boolean satisfied = currentTraps[i].trap(message);
                        if (satisfied) {
                            removeTrap(currentTraps[i]);
                            log.trace("Message [{}] caught by trap [{}], trap satisfied", message, currentTraps[i]);
                        } else {
                            log.trace("Message [{}] caught by trap [{}], trap still active", message, currentTraps[i]);
                        }
                    } catch (Exception ex) {
                        log.error("Trap [" + currentTraps[i] + "] threw exception and will be removed", ex);
                        removeTrap(currentTraps[i]);
                    }

                    return true;
                }
            }
            
            return false;            
        }        
    }
    
    /**
     * Purge registered traps.
     * Purging removes all traps and notifies them with {@link ServerMessageTrap#onTrapperDeath(String)};
     * Called when trapped conditions will never be satisfied.
     * 
     * @param reason - reason for message trapper (registration client) death, e.g. disconnect with server
     */
    public void purge(String reason) {
        synchronized (this) {
            ArrayList<ServerMessageTrap> leftovers;
            synchronized (lock) {
                leftovers = new ArrayList<>(traps.size());
                leftovers.addAll(traps);
                // The set is cleared before any trap is notified, so callbacks run outside lock. A
                // trap added during notification stays registered.
                traps.clear();                        
            }            

            for (ServerMessageTrap leftover : leftovers) {
                leftover.onTrapperDeath(reason);
                log.debug("Purged unsatisfied trap [{}]", leftover);
            }                        
        }        
    }
    
    /**
     * Add a trap to the pipeline.
     * 
     * @param trap - trap to add
     */
    public void addTrap(ServerMessageTrap trap) {
        synchronized (lock) {
            traps.add(trap);
        }
    }

    /**
     * Remove a trap from the pipeline.
     * 
     * @param trap - trap to remove
     */
    public void removeTrap(ServerMessageTrap trap) {
        synchronized (lock) {
            traps.remove(trap);            
        }
    }
    
    /**
     * The snapshot is in registration order.
     */
    protected ServerMessageTrap[] getTraps() {
        ServerMessageTrap[] result;
        synchronized (lock) {
            result = new ServerMessageTrap[traps.size()];
            traps.toArray(result);
        }
        
        return result;
    }
}
