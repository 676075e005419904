/*
 * Keeps a cached view of a server's SPX service: whether it answers, its project names and its
 * projects with their rundowns, all fetched through SpxHttpApiClient. initialize refreshes once
 * and then starts a background Poller that calls refreshAll every 60 seconds until destroy stops
 * it. Each cached value sits in an atomic holder, and a refresh replaces it only when the fetched
 * value differs, then fires a property change event with null old and new values, so listeners
 * must re-read through the getters. Getters return copies of the cached lists, and destroy clears
 * the cache after stopping the poller.
 */
package com.ixvitix.api.server.spx;

import com.google.common.base.Objects;
import com.ixvitix.api.server.ServerAddress;
import com.ixvitix.api.server.connection.ClosedServerConnectionException;
import com.ixvitix.api.util.ApiUtils;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;
import java.util.concurrent.atomic.AtomicReference;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultSpxManager implements SpxManager {

  private final PropertyChangeSupport pcs;

  private SpxHttpApiClient api;
  private AtomicBoolean isSpxEnabled;
  private AtomicReference<List<String>> projectNames;
  private AtomicReference<List<SpxProject>> projects;

  private static final Logger log = LoggerFactory.getLogger(DefaultSpxManager.class);

  /**
   * Event names fired through pcs; both old and new values are always null, so the name only says
   * which getter to call again.
   */
  public static final String PROPERTY_PROJECTS_CHANGED = "projectsChanged";
  public static final String PROPERTY_SPX_ENABLED_CHANGED = "spxEnabled";
  public static final String PROPERTY_PROJECT_NAMES_CHANGED = "projectNamesChanged";

  /**
   * Runs while it is the instance stored in poller; stopPoller clears that field, and the check at
   * the top of each loop turn makes the thread end.
   */
  private class Poller extends Thread {

    @Override
    public void run() {
      while (true) {
        // The lock pairs with startPoller and stopPoller, so the field is read consistently with
        // their writes.
        synchronized (pollerLock) {
          if (Thread.currentThread() != poller) {
            return;
          }
        }
        try {
          // Sleeping before the refresh means the first poll comes 60 seconds after start, since
          // initialize has already refreshed once.
          Thread.sleep(POLLER_JOB_SLEEP);
          refreshAll();
        } catch (InterruptedException ex) {
          // Restores the interrupt flag; on the next turn the poller check sees the field cleared
          // by stopPoller and returns.
          Thread.currentThread().interrupt();
        } catch (ClosedServerConnectionException ex) {
          log.debug("Connection is closed during refresh. Shutting down thread.");
          return;
        } catch (Exception ex) {
          log.error("Exception during refreshAll: " + ex.getLocalizedMessage());
        }
      }
    }

  }

  /**
   * Starts with SPX marked disabled and both lists empty, so the getters return empty copies until
   * a refresh succeeds.
   */
  public DefaultSpxManager(ServerAddress serverAddress) {
    this.pcs = new PropertyChangeSupport(this);
    this.api = new SpxHttpApiClient(serverAddress);
    this.isSpxEnabled = new AtomicBoolean(false);
    this.projectNames = new AtomicReference(Collections.emptyList());
    this.projects = new AtomicReference(Collections.emptyList());
  }

  @Override
  public void initialize() {
    // Refreshing before the poller starts means the cache is filled when initialize returns, not a
    // minute later.
    refreshAll();
    startPoller();
  }

  private final Object pollerLock = new Object();
  private Poller poller;
  private static final long POLLER_JOB_SLEEP = 60_000;

  private void startPoller() {
    synchronized (pollerLock) {
      // A second start only logs a warning, so at most one poller runs per manager until
      // stopPoller clears the field.
      if (poller != null) {
        log.warn("Already started");
        return;
      }

      log.debug("Starting SPX api Poller");
      poller = new Poller();
      poller.start();
    }
  }

  /**
   * Stops the poller first so no refresh runs against the cleared state, then resets the flag and
   * both lists to their initial empty values.
   */
  @Override
  public void destroy(boolean connectionStable) {
    stopPoller();
    this.api = null;
    this.isSpxEnabled = new AtomicBoolean(false);
    this.projectNames.set(Collections.emptyList());
    this.projects.set(Collections.emptyList());
  }

  private void stopPoller() {
    Poller toStop;
    synchronized (pollerLock) {
      toStop = poller;
      // Clearing the field under the lock is what makes the poller's loop check fail; the
      // interrupt below only cuts its sleep short.
      poller = null;
    }
    if (toStop != null) {
      // The join happens outside the lock because the poller takes pollerLock at the top of each
      // loop turn. When called from the poller itself, a join would wait on its own thread
      // forever, so only the cleared field ends it, at its next loop check.
      if (toStop != Thread.currentThread()) {
        toStop.interrupt();
        ApiUtils.uninterruptibleJoin(toStop);
      }
      else {
        log.warn("Stop called from currentThread, not stopping");
      }
    }
  }

  @Override
  public void refreshAll() {
    // Availability is checked first, so when SPX does not answer, names and projects are not
    // requested and keep their last cached values.
    boolean spxEnabled = isSpxEnabled(true);
    if (spxEnabled) {
      // We want to make sure we have these after refreshAll if SPX is available
      getProjectNames(true);
      getProjects(true);
    }
  }

  @Override
  public boolean isSpxEnabled(boolean refresh) {
    if (refresh) {
      // Update from api
      try {
        boolean spxAvailable = api.isSpxAvailable();
        boolean oldValue = isSpxEnabled.get();
        // An event fires only on a change, for example false to true when the service comes up,
        // and not on every poll.
        if (spxAvailable != oldValue) {
          isSpxEnabled.set(spxAvailable);
          pcs.firePropertyChange(PROPERTY_SPX_ENABLED_CHANGED, null, null);
        }
      }
      catch (SpxApiException ex) {
        // A failed query counts as unavailable, and a change event is fired if SPX was enabled.
        log.info("Failed to query spx status, assuming not available", ex);
        if (isSpxEnabled.getAndSet(false)) {
          pcs.firePropertyChange(PROPERTY_SPX_ENABLED_CHANGED, null, null);
        }
      }
    }
    // Returns the cached flag, so with refresh false no request is made.
    return isSpxEnabled.get();
  }

  @Override
  public List<String> getProjectNames(boolean refresh) {
    if (refresh) {
      // Update from api
      try {
        List<String> newProjectNames = api.getProjectNames();
        List<String> oldValues = projectNames.get();
        // Guava's Objects.equal is null-safe and compares lists element by element, so an
        // identical list of names fires no event.
        if (!Objects.equal(newProjectNames, oldValues)) {
          projectNames.set(newProjectNames);
          pcs.firePropertyChange(PROPERTY_PROJECT_NAMES_CHANGED, null, null);

        }
      }
      catch (SpxApiException ex) {
        log.info("Failed to query spx, assuming not available", ex);
        // On failure the names are cleared without firing an event, so listeners are not told of
        // this change.
        projectNames.set(Collections.emptyList());
      }
    }
    // Make a copy on return to avoid multithreading issues
    List<String> list = new ArrayList<>();
    list.addAll(projectNames.get());
    return list;
  }

  @Override
  public List<SpxProject> getProjects(boolean refresh) {
    if (refresh) {
      // Update from api
      try {
        List<SpxProject> newProjects = api.getProjects();
        List<SpxProject> oldProjects = projects.get();
        // SpxProject.equals compares names and rundown lists, so a change in any project's
        // rundowns also fires PROPERTY_PROJECTS_CHANGED.
        if (!Objects.equal(newProjects, oldProjects)) {
          projects.set(newProjects);
          pcs.firePropertyChange(PROPERTY_PROJECTS_CHANGED, null, null);
        }
      }
      catch (SpxApiException ex) {
        log.info("Failed to query spx, assuming not available", ex);
        // As with the names, a failed query empties the cached projects without firing an event.
        projects.set(Collections.emptyList());
      }
    }
    // Make a copy on return to avoid multithreading issues
    List<SpxProject> list = new ArrayList<>();
    list.addAll(projects.get());
    return list;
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
  public String getSpxControllerUrl() {
    return api.getSpxControllerUrl();
  }

}
