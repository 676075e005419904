package com.ixvitix.api.server.timebase;

import com.ixvitix.api.server.connection.ClosedServerConnectionException;
import com.ixvitix.api.server.connection.ServerConnection;
import com.ixvitix.api.server.message.KeyXmlMessage;
import com.ixvitix.api.server.message.ServerMessage;
import com.ixvitix.api.server.message.ServerMessageType;
import com.ixvitix.api.server.message.handler.ServerMessageHandler;
import com.ixvitix.api.util.ApiUtils;
import com.ixvitix.api.version.VersionNumber;
import com.ixvitix.api.version.VersionNumberImpl;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Default implementation for {@link ProviderLocateManager}.
 * <p>
 * Will locate timebase providers, while provider functionality is supported in the server version.
 * </p>
 * Clients should register themselves as property change listeners. The property name used is
 * {@link #PROPERTY_LOCATED_PROVIDERS_CHANGED}. No data will be sent in property change event.
 * Clients should retrieve data with {@link #getProvidersPerHost() }.
 * <p>
 * String xml is parsed into well typed java entities at the moment data is received.
 * </p>
 * <p>
 * This class will start a poller when {@link #initialize() } has been called. It will
 * send the net_timebase_locate command and parse the incoming response.
 * </p>
 * <p>
 * It is safe to use {@link #destroy(boolean) } in sync mode. It will
 * wait for the polling thread to interrupt via join.
 * </p>
 * <p>
 * <i>Thread safety</i>: this class is thread safe and has its properties synchronized.
 * </p>
 * 
 */
public class DefaultProviderLocateManager implements ProviderLocateManager {

    private static final Logger log = LoggerFactory.getLogger(DefaultProviderLocateManager.class);
    
    
    public static final VersionNumber MINIMUM_VERSION_FOR_SERVER_SUPPORT = new VersionNumberImpl("3.4.0-beta1");
    

    public static final long WAIT_FOR_RESPONSE_MS= 1500l;
    
   
    /**
     * Guards providers. Every read and write of the list goes through this lock.
     */
    private final Object sourcesLock = new Object();
    private List<LocatedProvider> providers;
    private final ServerConnection connection;

    /**
     * Fixed at construction. When false, initialize, refresh and destroy do nothing.
     */
    final boolean support;
    
    private final PropertyChangeSupport pcs;
    
    public static final String PROPERTY_LOCATED_PROVIDERS_CHANGED = "propertyLocatedProvidersChanged";
    
    /**
     * Guards poller. The poller thread stops itself once this field no longer refers to it.
     */
    private  final Object pollerLock = new Object();
    private Poller poller;
    
    /**
     * Sixty seconds between requests. The thread sleeps before its first request, which is why
     * initialize sends one immediately.
     */
    private static final long POLLER_JOB_SLEEP = 60000l;
    
    private static final String XML_ROOT_NAME = "providers";

    private class Poller extends Thread implements ServerMessageHandler {

        // for poller, determine if responses are identical
        private String lastMessageText;

        // Regularly requests the provider list until this thread is no longer the active poller.
        // Identical responses are skipped in handle().
        @Override
        public void run() {
            // Each pass checks under pollerLock whether this thread is still the active poller.
            // stopPoller clears the field, so the thread returns on its next check.
            while (true) {
                synchronized (pollerLock) {
                    if (Thread.currentThread() != poller) {
                        return;
                    }
                }
                try {
                    Thread.sleep(POLLER_JOB_SLEEP);
                    requestRefresh();
                } catch (InterruptedException ex) {
                    // Restores the interrupt flag. After stopPoller's interrupt, the identity
                    // check at the top of the loop ends the thread.
                    Thread.currentThread().interrupt();
                } catch (ClosedServerConnectionException ex) {
                    // Connection is gone, stop polling.
                    log.debug("Connection is closed during ndi poll loop. Shutting down thread.");
                    return;
                } catch (Exception ex) {
                    log.error("Exception during refreshNdiSources: " + ex.getLocalizedMessage());
                }
            }
        }

        @Override
        public boolean handle(ServerMessage message) {
            // Only provider list responses are used. Null or empty text, and text equal to the
            // previous response, are ignored, so listeners hear only about changes.
            if (message.getType() == ServerMessageType.NET_TIMEBASE_LIST) {
                String newText = message.getMessageText();
                if (newText != null && newText.length() > 0) {
                    if (!newText.equals(lastMessageText)) {
                        try {
                            KeyXmlMessage keyXmlMessage = new KeyXmlMessage(message, XML_ROOT_NAME, false);
                            String xmlString = keyXmlMessage.getXmlString();
                            // Recorded only after KeyXmlMessage accepted the message, so a
                            // rejected message is processed again if it arrives again.
                            lastMessageText = newText;
                            updated(xmlString);
                        } catch (IllegalArgumentException ex) {
                            // server sends corrupted xml
                            log.error("Server sent invalid XML or implementation error.", ex);
                        }
                    }
                }
            }
            // do not consume the message, someone else might be interested as well.
            return false;
        }

        private void requestRefresh() {
            connection.sendCommand("net_timebase_locate");
        }

        private void updated(String xmlString) {
            try {
                // A parse failure arrives here as an empty or partial list rather than an
                // exception, and that list replaces the current one.
                List<LocatedProvider> p = LocatedProviderXmlParser.getInstance().parse(xmlString);
                setLocatedProviders(p);
            } catch (Exception ex) {
                log.error("Invalid NDI Find response, unable to parse.", ex);
            }
        }
    }

    public DefaultProviderLocateManager(ServerConnection connection) {
        if (connection == null) {
            throw new IllegalArgumentException("Implementation error! Null connection");
        }
        this.connection = connection;
        this.pcs = new PropertyChangeSupport(this);
        providers = new ArrayList<>();
        
        // A null version counts as supported. Otherwise the server must be at least 3.4.0-beta1.
        VersionNumber serverReleaseVersion = connection.getServerInfo().getServerReleaseVersion();
        if (serverReleaseVersion == null) {
            // Unknown server version: assume support.
            support = true;
        } else {
            this.support = serverReleaseVersion.isAtLeast(MINIMUM_VERSION_FOR_SERVER_SUPPORT);
        }
        if (this.support) {
            log.debug("Provider locate support enabled");
        } else {
            log.debug("Provider locate support disabled");
        }
    }

    /**
     * Replaces the contents in place under the lock. The event fires outside the lock, and it
     * fires even with both values null, because PropertyChangeSupport only suppresses events whose
     * old and new values are non-null and equal.
     */
    private void setLocatedProviders(List<LocatedProvider> parsed) {
        synchronized (sourcesLock) {
            providers.clear();
            providers.addAll(parsed);
        }
        pcs.firePropertyChange(PROPERTY_LOCATED_PROVIDERS_CHANGED, null, null);
    }
    
    @Override
    public Set<LocatedProvider> getProviders() {
        // Returns a new set on each call, so callers never see it change under them. Providers
        // with the same url collapse into one entry.
        Set<LocatedProvider> copy = new HashSet<>();
        synchronized (sourcesLock) {
            copy.addAll(providers);
        }
        return copy;
    }
    
    @Override
    public Map<String, Set<LocatedProvider>> getProvidersPerHost() {
        // Built from a single snapshot. An empty provider list gives an empty map.
        Set<LocatedProvider> provs = getProviders();
        Map<String, Set<LocatedProvider>> perHost = new HashMap<>();
        for (LocatedProvider provider : provs) {
            if (perHost.containsKey(provider.getHost())) {
                perHost.get(provider.getHost()).add(provider);
            } else {
                Set<LocatedProvider> set = new HashSet<>();
                set.add(provider);
                perHost.put(provider.getHost(), set);
            }
        }
        return perHost;
    }
    
    @Override
    public void refresh() {
        // Does nothing before initialize, after destroy, or on unsupported servers. The response
        // is picked up by the poller's handle().
        if (support) {
            Poller p;
            synchronized (pollerLock) {
                p = poller;
            }
            if (p != null) {
                p.requestRefresh();
            }
        }
    }
    
    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        pcs.addPropertyChangeListener(listener);
    }
    
    @Override
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        pcs.removePropertyChangeListener(listener);
    }

    @Override
    public void initialize() {
        if (support) {
            synchronized (pollerLock) {
                if (poller != null) {
                    log.warn("Already started");
                    return;
                }
                log.debug("Starting timebase provider locator poller");
                // A second call while a poller exists only logs a warning.
                poller = new Poller();
                if (connection == null) {
                    log.warn("Connection become null during start, unable to attach message handler");
                } else {
                    // The handler is attached before the thread starts and before the first
                    // request is sent, so the first response is not missed.
                    connection.addMessageHandler(poller, 50);
                    poller.start();
                }
            }
            // Called outside pollerLock. It gives a first result without waiting a full sleep
            // interval.
            refresh();
        }
    }

    @Override
    public void destroy(boolean connectionStable) {
        if (support) {
            stopPoller();
        }
    }
    
    private void stopPoller() {
        Poller toStop;
        synchronized (pollerLock) {
            if (connection == null) {
                log.warn("Connection is null before message handler could be removed");
            } else {
                connection.removeMessageHandler(poller);
            }
            toStop = poller;
            poller = null;
        }
        // The join runs outside pollerLock because the poller takes that lock on every loop pass.
        // Joining while holding it would block both threads. A join from the poller thread itself
        // would never return, so that case only logs.
        if (toStop != null) {
            if (toStop != Thread.currentThread()) {
                toStop.interrupt();
                ApiUtils.uninterruptibleJoin(toStop);
            } else {
                log.warn("Stop called from currentThread, not stopping");
            }
        }
    }
}
