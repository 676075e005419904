/*
 * Declares the SPX manager contract: the lifecycle from ManagerLifecycle, queries whose refresh
 * flag asks the server before returning, the controller URL, and listener registration for change
 * events.
 */
package com.ixvitix.api.server.spx;

import com.ixvitix.api.util.ManagerLifecycle;

import java.beans.PropertyChangeListener;
import java.util.List;

public interface SpxManager extends ManagerLifecycle {

  public void refreshAll();

  public boolean isSpxEnabled(boolean refresh);

  public List<String> getProjectNames(boolean refresh);

  public List<SpxProject> getProjects(boolean refresh);

  public String getSpxControllerUrl();

  public void addPropertyChangeListener(PropertyChangeListener listener);

  public void removePropertyChangeListener(PropertyChangeListener listener);

}
