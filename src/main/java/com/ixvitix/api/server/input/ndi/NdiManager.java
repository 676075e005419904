/*
 * Keeps the list of NDI sources that a server reports and tells listeners when it changes.
 * initialize starts a Poller thread and sends "ndi_find" at once, and the Poller sends it again
 * every 60 seconds. The same Poller, registered as a message handler, turns NDI_FIND replies into
 * XML, parses them with NdiFindXmlParser and replaces the list through setNdiReps. sourcesLock
 * guards the URL-keyed map and the reply-ordered array, and pollerLock guards which Poller is
 * current.
 */
package com.ixvitix.api.server.input.ndi;

import com.ixvitix.api.file.NdiStreamFileRep;
import com.ixvitix.api.file.SpecialFileRep;
import com.ixvitix.api.server.connection.ClosedServerConnectionException;
import com.ixvitix.api.server.connection.ServerConnection;
import com.ixvitix.api.server.input.InputManager;
import com.ixvitix.api.server.message.KeyXmlMessage;
import com.ixvitix.api.server.message.ServerMessage;
import com.ixvitix.api.server.message.ServerMessageType;
import com.ixvitix.api.server.message.handler.ServerMessageHandler;
import com.ixvitix.api.util.ApiUtils;
import com.ixvitix.api.version.VersionNumber;
import com.ixvitix.api.version.VersionNumberImpl;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class NdiManager implements InputManager {
  private static final Logger log = LoggerFactory.getLogger(NdiManager.class);
  public static final VersionNumber MINIMUM_VERSION_FOR_NDI_MANAGER = new VersionNumberImpl("2.8.0-beta1");
  public static final long WAIT_FOR_NDI_FIND_RESPONSE_MS = 1500L;

  /**
   * Keyed by source URL and rebuilt from the same reply as sources.
   */
  private final Map<String, SpecialFileRep> sourceMap = new LinkedHashMap<String, SpecialFileRep>();
  private final Object sourcesLock = new Object();
  /**
   * Starts as an empty array, so sources() returns an empty copy rather than null before the first
   * reply.
   */
  private SpecialFileRep[] sources;

  private final ServerConnection connection;

  /**
   * Set once in the constructor; when it is false, initialize, destroy and refreshSources do
   * nothing.
   */
  final boolean ndiSupport;

  // Change notifier support
  private final PropertyChangeSupport pcs;

  public static final String PROPERTY_NDI_SOURCES_CHANGED = "propertyNdiSourcesChanged";

  private final Object pollerLock = new Object();
  /**
   * The running Poller, or null before initialize and after destroy; a Poller thread exits once it
   * no longer matches this field.
   */
  private Poller poller;
  private static final long POLLER_JOB_SLEEP = 60000L;
  private static final String NDI_INFO_XML_KEY = "ndi_sources_xml";
  private static final String NDI_XML_ROOT = "ndi";

  private class Poller extends Thread implements ServerMessageHandler {
    /**
     * Text of the last NDI_FIND message that was turned into XML, so an identical repeated reply
     * neither rebuilds the list nor fires an event.
     */
    private String lastMessageText;

    @Override
    public void run() {
      while (true) {
        synchronized (pollerLock) {
          // This check runs under pollerLock before each sleep, so a thread that stopPoller has
          // cleared ends on its next pass.
          if (Thread.currentThread() != poller) {
            return;
          }
        }
        try {
          Thread.sleep(POLLER_JOB_SLEEP);
          requestNdiSourceRefresh();
        } catch (InterruptedException ex) {
          // Restores the interrupt flag; on the next pass the thread finds that stopPoller has
          // cleared poller and returns.
          Thread.currentThread().interrupt();
        } catch (ClosedServerConnectionException ex) {
          log.debug("Connection is closed during ndi poll loop. Shutting down thread.");
          return;
        } catch (Exception ex) {
          // catch other inc. RuntimeExceptions to avoid losing the poller
          log.error("Exception during refreshNdiSources: " + ex.getLocalizedMessage());
        }
      }
    }

    /**
     * Check info of interest from message.
     * 
     * @return false (always) for other handlers still to get the message.
     */
    @Override
    public boolean handle(ServerMessage message) {
      if (message.getType() == ServerMessageType.NDI_FIND) {
        String newText = message.getMessageText();
        if (newText != null && newText.length() > 0) {
          if (!newText.equals(lastMessageText)) {
            try {
              KeyXmlMessage keyXmlMessage =
                  new KeyXmlMessage(message, NDI_XML_ROOT, false);
              String xmlString = keyXmlMessage.getXmlString();
              // Recorded only after the XML was extracted, so a reply that failed to convert is
              // tried again if it arrives again.
              lastMessageText = newText;
              ndiUpdated(xmlString);
            } catch (IllegalArgumentException ex) {
              log.error("Server sent invalid XML or implementation error.", ex);
            }
          }
        }
      }
      return false;
    }

    private void requestNdiSourceRefresh() {
      connection.sendCommand("ndi_find");
    }

    private void ndiUpdated(String xmlString) {
      try {
        List<NdiStreamFileRep> parse = NdiFindXmlParser.getInstance().parse(xmlString);
        setNdiReps(parse);
      } catch (Exception ex) {
        log.error("Invalid NDI Find response, unable to parse.", ex);
      }
    }

  }

  public NdiManager(ServerConnection connection) {
    if (connection == null) {
      throw new IllegalArgumentException("Implementation error! Null connection");
    }
    this.connection = connection;
    pcs = new PropertyChangeSupport(this);
    sources = new NdiStreamFileRep[0];
    VersionNumber serverReleaseVersion = connection.getServerInfo().getServerReleaseVersion();
    if (serverReleaseVersion == null) {
      // IMPORTANT: assume ndi enabled if version is missing from server.
      ndiSupport = true;
    } else {
      ndiSupport = serverReleaseVersion.isAtLeast(MINIMUM_VERSION_FOR_NDI_MANAGER);
    }
    if (ndiSupport) {
      log.debug("NDI source support enabled");
    }
  }

  @Override
  public void initialize() {
    if (ndiSupport) {
      synchronized (pollerLock) {
        if (poller != null) {
          log.warn("Already started");
          return;
        }
        log.debug("Starting NDI Poller");
        poller = new Poller();
        if (connection == null) {
          log.warn("Connection become null during start, unable to attach message handler");
        } else {
          connection.addMessageHandler(poller, 50);

          poller.start();
        }
      }
      // Sends the first request now rather than after the Poller's first 60-second sleep; the
      // handler is already registered to catch the reply.
      refreshSources();
    }
  }

  @Override
  public void destroy(boolean connectionStable) {
    if (ndiSupport) {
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
      // The field is cleared under the lock, but interrupt and join run only after the lock is
      // released, because the Poller takes pollerLock to check whether it is still current and a
      // join made while holding the lock would never finish.
      toStop = poller;
      poller = null;
    }
    if (toStop != null) {
      // A Poller that stops itself would wait forever on its own join, so this case only logs.
      if (toStop != Thread.currentThread()) {
        toStop.interrupt();
        ApiUtils.uninterruptibleJoin(toStop);
      } else {
        log.warn("Stop called from currentThread, not stopping");
      }
    }
  }

  private void setNdiReps(List<NdiStreamFileRep> parse) {
    synchronized (sourcesLock) {
      sourceMap.clear();
      // Example: a reply with two sources that share one URL gives a two-element array but a
      // single map entry holding the later source, so sourceIds and access see only that one.
      sources = new NdiStreamFileRep[parse.size()];
      int i = 0;
      for (NdiStreamFileRep rep : parse) {
        sourceMap.put(rep.getUrl(), rep);
        sources[i] = rep;
        i++;
        log.debug("Found new NDI source " + rep.getUrl() + ", " + rep.getFileName());
      }
    }
    // Fired outside the lock with null old and new values, which PropertyChangeSupport still
    // delivers, so listeners must call sources() or sourceIds() to read the new list.
    pcs.firePropertyChange(PROPERTY_NDI_SOURCES_CHANGED, null, null);
  }

  @Override
  public Set<String> sourceIds() {
    synchronized (sourcesLock) {
      // This is a read-only snapshot of the key set. It does not reflect later updates.
      return Collections.unmodifiableSet(new LinkedHashSet<String>(sourceMap.keySet()));
    }
  }

  @Override
  public SpecialFileRep[] sources() {
    synchronized (sourcesLock) {
      return Arrays.copyOf(sources, sources.length);
    }
  }

  @Override
  public SpecialFileRep access(String id) {
    SpecialFileRep fileRep;
    synchronized (sourcesLock) {
      fileRep = sourceMap.get(id);
    }
    if (fileRep == null) {
      throw new IllegalArgumentException("No such id [" + id + "]");
    }
    return fileRep;
  }

  @Override
  public SpecialFileRep accessByFilename(String id) {
    // Scans a copy made under the lock and matches on file name rather than URL; the first match
    // wins.
    for (SpecialFileRep file : sources()) {
      if (file.getFileName().equals(id)) {
        return file;
      }
    }
    throw new IllegalArgumentException("No such id [" + id + "]");
  }

  @Override
  public void refreshSources() {
    Poller current;
    synchronized (pollerLock) {
      // The request is sent outside pollerLock; nothing is sent before initialize or after
      // destroy, when poller is null.
      current = poller;
    }
    if (ndiSupport && current != null) {
      current.requestNdiSourceRefresh();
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
}
