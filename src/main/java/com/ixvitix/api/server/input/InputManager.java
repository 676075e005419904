/*
 * The contract for a store of input sources exposed as SpecialFileRep objects: lookup by id or by
 * file name, refreshing, property-change listeners, and the ManagerLifecycle methods.
 */
package com.ixvitix.api.server.input;

import com.ixvitix.api.file.SpecialFileRep;
import com.ixvitix.api.util.ManagerLifecycle;

import java.beans.PropertyChangeListener;
import java.util.Set;

public interface InputManager extends ManagerLifecycle {

    Set<String> sourceIds();

    SpecialFileRep[] sources();

    SpecialFileRep access(String id);
    SpecialFileRep accessByFilename(String filename);

    void refreshSources();

    void addPropertyChangeListener(PropertyChangeListener listener);

    void removePropertyChangeListener(PropertyChangeListener listener);

}
