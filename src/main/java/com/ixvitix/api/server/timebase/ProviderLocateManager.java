package com.ixvitix.api.server.timebase;

import com.ixvitix.api.util.ManagerLifecycle;

import java.beans.PropertyChangeListener;
import java.util.Map;
import java.util.Set;

/**
 * Provider manager can be used to obtain located timebase providers and/or refresh them.
 * Providers will be refreshed automatically and listeners are notified once
 * providers have been updated.
 * <p>
 * Instances of this interface must be initialized when the server connection
 * has been established. Use {@link #initialize()} and {@link #destroy(boolean)}
 * after a server connection has been established/dropped.
 * </p>
 * <p>
 * Clients should register themselves as property change listeners. The property name used is
 * {@link DefaultProviderLocateManager#PROPERTY_LOCATED_PROVIDERS_CHANGED}. No data will be sent in property change event.
 * Clients should retrieve data with {@link #getProvidersPerHost() }.
 * </p>
 * <p>
 * Thread safety: the implementation must be thread safe with synchronized properties. Instances
 * must be initialized/destroyed after the server connection has been established/dropped.
 * </p>
 * 
 */
public interface ProviderLocateManager extends ManagerLifecycle {
    
    /**
     * Collection of available providers. Can be used to construct map of providers per host:
     * {@link #getProvidersPerHost() }.
     * @return collection of providers. Empty if there are no providers.
     */
    Set<LocatedProvider> getProviders();
    
    /**
     * Convenience method for obtaining map of providers keyed by host name.
     * @return map of providers or empty map.
     */
    Map<String, Set<LocatedProvider>> getProvidersPerHost();
    
    /**
     * Refreshes located providers once.
     * <p>
     * It is not necessary to call this method on a timer, the implementation will
     * already do provider refresh using a poller thread.
     * </p>
     */
    void refresh();

    /**
     * Events carry no old or new value, so re-read getProviders or getProvidersPerHost after each
     * one. In the default implementation, a listener added twice is notified twice.
     */
    void addPropertyChangeListener(PropertyChangeListener listener);
    
    /**
     * In the default implementation, removing a listener that was never added has no effect.
     */
    void removePropertyChangeListener(PropertyChangeListener listener);
}
