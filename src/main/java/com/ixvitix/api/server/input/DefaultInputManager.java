/*
 * Keeps a fixed, insertion-ordered table of input sources as SpecialFileRep entries, filled either
 * from parsed input-info XML or from a built-in list. Each constructor fills the map first and
 * then takes one array snapshot of its values, which sources() hands out as copies. Lookups go by
 * map key or by a linear scan over file names. The lifecycle, refresh and listener methods do
 * nothing, so no method shown here changes the ids or entries after construction.
 */
package com.ixvitix.api.server.input;

import com.ixvitix.api.file.InputDeviceFileRep;
import com.ixvitix.api.file.SpecialFileRep;
import com.ixvitix.api.util.InputDevice;

import java.beans.PropertyChangeListener;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Default implementation of InputManager.
 */
public class DefaultInputManager implements InputManager {

    /**
     * LinkedHashMap keeps the order in which the constructor added entries, so sourceIds() and
     * sources() both follow that order; putting an existing key again replaces its value but keeps
     * its first position.
     */
    private final Map<String, SpecialFileRep> sourceMap =
        new LinkedHashMap<String, SpecialFileRep>();

    /**
     * Filled once at the end of each constructor from the map values, in the same order; it must
     * be taken after the last put or it would miss entries.
     */
    private final SpecialFileRep[] sources;

    /**
     * The devices parsed from XML; the no-argument constructor leaves this empty.
     */
    private final List<InputDevice> devices;

    public DefaultInputManager(String inputInfoXml) {
        // The parser logs failures instead of throwing and returns whatever devices it read before
        // the failure, sorted, so malformed XML gives fewer or no sources rather than an
        // exception.
        this.devices = InputInfoXmlParser.getInstance().parse(inputInfoXml);
        for (InputDevice d : devices) {
            // Keyed by media name, so devices sharing a name collapse: two parsed devices both
            // named "a" leave one map entry, the later one, while devices still holds two.
            this.sourceMap.put(d.getMediaName(), new InputDeviceFileRep(d));
        }
        Collection<SpecialFileRep> values = this.sourceMap.values();
        // Sizing the array to the map lets toArray fill it in place instead of allocating another.
        this.sources = new SpecialFileRep[values.size()];
        values.toArray(this.sources);
    }

    /**
     * Builds a fixed table of 40 entries: four cards with eight inputs each under keys
     * deltacastB_C, then video0 to video7. The map key is not the first InputDeviceFileRep
     * argument, so access() and accessByFilename() use different strings for the same entry.
     */
    public DefaultInputManager() {
        this.sourceMap.put("deltacast0_0", new InputDeviceFileRep("deltacast.deltacast0_0", "Input card 1, input 1"));
        this.sourceMap.put("deltacast0_1", new InputDeviceFileRep("deltacast.deltacast0_1", "Input card 1, input 2"));
        this.sourceMap.put("deltacast0_2", new InputDeviceFileRep("deltacast.deltacast0_2", "Input card 1, input 3"));
        this.sourceMap.put("deltacast0_3", new InputDeviceFileRep("deltacast.deltacast0_3", "Input card 1, input 4"));
        this.sourceMap.put("deltacast0_4", new InputDeviceFileRep("deltacast.deltacast0_4", "Input card 1, input 5"));
        this.sourceMap.put("deltacast0_5", new InputDeviceFileRep("deltacast.deltacast0_5", "Input card 1, input 6"));
        this.sourceMap.put("deltacast0_6", new InputDeviceFileRep("deltacast.deltacast0_6", "Input card 1, input 7"));
        this.sourceMap.put("deltacast0_7", new InputDeviceFileRep("deltacast.deltacast0_7", "Input card 1, input 8"));
        this.sourceMap.put("deltacast1_0", new InputDeviceFileRep("deltacast.deltacast1_0", "Input card 2, input 1"));
        this.sourceMap.put("deltacast1_1", new InputDeviceFileRep("deltacast.deltacast1_1", "Input card 2, input 2"));
        this.sourceMap.put("deltacast1_2", new InputDeviceFileRep("deltacast.deltacast1_2", "Input card 2, input 3"));
        this.sourceMap.put("deltacast1_3", new InputDeviceFileRep("deltacast.deltacast1_3", "Input card 2, input 4"));
        this.sourceMap.put("deltacast1_4", new InputDeviceFileRep("deltacast.deltacast1_4", "Input card 2, input 5"));
        this.sourceMap.put("deltacast1_5", new InputDeviceFileRep("deltacast.deltacast1_5", "Input card 2, input 6"));
        this.sourceMap.put("deltacast1_6", new InputDeviceFileRep("deltacast.deltacast1_6", "Input card 2, input 7"));
        this.sourceMap.put("deltacast1_7", new InputDeviceFileRep("deltacast.deltacast1_7", "Input card 2, input 8"));
        this.sourceMap.put("deltacast2_0", new InputDeviceFileRep("deltacast.deltacast2_0", "Input card 3, input 1"));
        this.sourceMap.put("deltacast2_1", new InputDeviceFileRep("deltacast.deltacast2_1", "Input card 3, input 2"));
        this.sourceMap.put("deltacast2_2", new InputDeviceFileRep("deltacast.deltacast2_2", "Input card 3, input 3"));
        this.sourceMap.put("deltacast2_3", new InputDeviceFileRep("deltacast.deltacast2_3", "Input card 3, input 4"));
        this.sourceMap.put("deltacast2_4", new InputDeviceFileRep("deltacast.deltacast2_4", "Input card 3, input 5"));
        this.sourceMap.put("deltacast2_5", new InputDeviceFileRep("deltacast.deltacast2_5", "Input card 3, input 6"));
        this.sourceMap.put("deltacast2_6", new InputDeviceFileRep("deltacast.deltacast2_6", "Input card 3, input 7"));
        this.sourceMap.put("deltacast2_7", new InputDeviceFileRep("deltacast.deltacast2_7", "Input card 3, input 8"));
        this.sourceMap.put("deltacast3_0", new InputDeviceFileRep("deltacast.deltacast3_0", "Input card 4, input 1"));
        this.sourceMap.put("deltacast3_1", new InputDeviceFileRep("deltacast.deltacast3_1", "Input card 4, input 2"));
        this.sourceMap.put("deltacast3_2", new InputDeviceFileRep("deltacast.deltacast3_2", "Input card 4, input 3"));
        this.sourceMap.put("deltacast3_3", new InputDeviceFileRep("deltacast.deltacast3_3", "Input card 4, input 4"));
        this.sourceMap.put("deltacast3_4", new InputDeviceFileRep("deltacast.deltacast3_4", "Input card 4, input 5"));
        this.sourceMap.put("deltacast3_5", new InputDeviceFileRep("deltacast.deltacast3_5", "Input card 4, input 6"));
        this.sourceMap.put("deltacast3_6", new InputDeviceFileRep("deltacast.deltacast3_6", "Input card 4, input 7"));
        this.sourceMap.put("deltacast3_7", new InputDeviceFileRep("deltacast.deltacast3_7", "Input card 4, input 8"));
        this.sourceMap.put("video0", new InputDeviceFileRep("video0.v4l2", "DVI ver. 2009, input 1"));
        this.sourceMap.put("video1", new InputDeviceFileRep("video1.v4l2", "DVI ver. 2009, input 2"));
        this.sourceMap.put("video2", new InputDeviceFileRep("video2.v4l2", "DVI ver. 2009, input 3"));
        this.sourceMap.put("video3", new InputDeviceFileRep("video3.v4l2", "DVI ver. 2009, input 4"));
        this.sourceMap.put("video4", new InputDeviceFileRep("video4.v4l2", "DVI ver. 2009, input 5"));
        this.sourceMap.put("video5", new InputDeviceFileRep("video5.v4l2", "DVI ver. 2009, input 6"));
        this.sourceMap.put("video6", new InputDeviceFileRep("video6.v4l2", "DVI ver. 2009, input 7"));
        this.sourceMap.put("video7", new InputDeviceFileRep("video7.v4l2", "DVI ver. 2009, input 8"));
        Collection<SpecialFileRep> values = this.sourceMap.values();
        this.sources = new SpecialFileRep[values.size()];
        values.toArray(this.sources);

        // The built-in table has no InputDevice objects behind it.
        this.devices = new ArrayList<InputDevice>();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Set<String> sourceIds() {
        // A read-only view over the map's own key set, so callers cannot add or remove ids through
        // it.
        return Collections.unmodifiableSet(this.sourceMap.keySet());
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public SpecialFileRep[] sources() {
        // Each call returns a new array, so callers that replace elements do not affect the
        // snapshot; the SpecialFileRep objects themselves are shared.
        return Arrays.copyOf(this.sources, this.sources.length);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public SpecialFileRep access(String id) {
        // Exact match on the map key, which is the media name or the built-in key; an unknown id,
        // including null, falls through to the exception.
        SpecialFileRep fileRep = this.sourceMap.get(id);
        if (fileRep == null) {
            throw new IllegalArgumentException("No such id [" + id + "]");
        }
        return fileRep;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public SpecialFileRep accessByFilename(String id) {
        // Scans in insertion order and returns the first entry whose getFileName() equals the
        // argument; the parameter holds a file name, not a map key.
        for (SpecialFileRep file : this.sourceMap.values()) {
            if (file.getFileName().equals(id)) {
                return file;
            }
        }
        // Also reached when the map is empty.
        throw new IllegalArgumentException("No such id [" + id + "]");
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void initialize() {
        // no-op
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void destroy(boolean connectionStable) {
        // no-op
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void refreshSources() {
        // no-op
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void addPropertyChangeListener(PropertyChangeListener listener) {
        // no-op
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void removePropertyChangeListener(PropertyChangeListener listener) {
        // no-op
    }

}
