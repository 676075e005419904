/*
 * Runs the repository's cue and cue-parameter operations against the database, from creation
 * through update, clone and delete, as well as the errors for duplicate parameters and missing
 * cues. Parameters are read back through getCueParameters and reduced by values() to a map from
 * path to value, so each such assertion compares the full parameter set of a cue.
 */
package com.ixvitix.api.cue.repository.database;

import static org.junit.jupiter.api.Assertions.*;

import com.ixvitix.api.cue.Cue;
import com.ixvitix.api.cue.CueData;
import com.ixvitix.api.cue.CueMacroAction;
import com.ixvitix.api.cue.CueMacroBuilder;
import com.ixvitix.api.cue.CueMacroUtils;
import com.ixvitix.api.cue.CueParameter;
import com.ixvitix.api.cue.CueParameterData;
import com.ixvitix.api.cue.CueParameterKey;
import com.ixvitix.api.cue.impl.CueParameterDataImpl;
import com.ixvitix.api.cue.repository.database.exceptions.CueNotFoundException;
import com.ixvitix.api.cue.repository.database.exceptions.CueParameterNotFoundException;
import com.ixvitix.api.cue.repository.database.exceptions.DuplicateCueParameterException;

import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import org.junit.jupiter.api.Test;

class DatabaseCueRepositoryCueTest extends CueRepositoryTestBase {

    @Test
    void createsReadsUpdatesClonesAndDeletesCuesWithParameters() throws Exception {
        // The LinkedHashMap keeps opacity before media, so the different order read back below
        // comes from the repository and not from the map.
        final Map<String, CueParameterData> parameters = new LinkedHashMap<>();
        // Wait time 1000, a null fade time and transition type 2; the null is expected to come
        // back as null.
        parameters.put("layers[1].opacity", new CueParameterDataImpl("0.5", 1_000L, null, 2));
        parameters.put("layers[1].media", new CueParameterDataImpl("clip.mov"));
        final Cue cue = createCue("intro", parameters);
        final Integer id = cue.getId();
        assertNotNull(cue.getData().getNumber());

        final List<CueParameter> stored = repository.getCueParameters(id);
        // Parameters come back as media then opacity, not in the order given, which is why index 1
        // below is opacity.
        assertEquals(List.of("layers[1].media", "layers[1].opacity"),
            stored.stream().map(p -> p.getKey().getFqpn()).collect(Collectors.toList()));
        final CueParameterData opacity = stored.get(1).getData();
        assertEquals("0.5", opacity.getValue());
        assertEquals(1_000L, opacity.getWaitTime());
        assertNull(opacity.getFadeTime());
        assertEquals(2, opacity.getTransitionTypeId());

        // data with a macro, and parameters changed, removed and added
        final CueData data = cue.getData();
        data.setName("intro, then cue 7");
        data.setFadeTimeSeconds(2.5);
        final CueMacroBuilder macro = new CueMacroBuilder();
        macro.setCueMacroAction(CueMacroAction.TRIGGER_CUE);
        macro.setCueNumber(7);
        macro.setTextLines(CueMacroUtils.generateTriggerCueMacro(7));
        data.setMacro(macro.build());
        // The whole data object, including name, fade time and macro, must equal what getCueById
        // returns.
        repository.updateCue(id, data);
        assertEquals(data, repository.getCueById(id).getData());

        // A LinkedHashMap rather than Map.of, because Map.of rejects the null value that asks for
        // media to be removed; an existing key is updated and an unknown key is added.
        final Map<CueParameterKey, CueParameterData> changes = new LinkedHashMap<>();
        changes.put(new CueParameterKey(id, "layers[1].opacity"), new CueParameterDataImpl("0.8"));
        changes.put(new CueParameterKey(id, "layers[1].media"), null);
        changes.put(new CueParameterKey(id, "layers[2].opacity"), new CueParameterDataImpl("1.0"));
        repository.manageCueParameters(changes);
        assertEquals(Map.of("layers[1].opacity", "0.8", "layers[2].opacity", "1.0"), values(id));

        // a clone gets the next number and a copy of the parameters
        final Cue clone = repository.cloneCue(id);
        // cloneCue bypasses createCue, so the clone's id is recorded here for cleanup.
        cueIds.add(clone.getId());
        assertEquals("intro, then cue 7", repository.getCueById(clone.getId()).getData().getName());
        assertTrue(clone.getData().getNumber() > data.getNumber());
        assertEquals(values(id), values(clone.getId()));

        // deleting a cue deletes its parameters
        final Integer parameterId = stored.get(1).getId();
        assertTrue(repository.deleteCue(id));
        assertThrows(CueNotFoundException.class, () -> repository.getCueById(id));
        assertThrows(CueParameterNotFoundException.class, () -> repository.getCueParameterById(parameterId));
    }

    @Test
    void reportsDuplicateParametersAndMissingCues() {
        final Cue cue = createCue("errors", Map.of("a.b", new CueParameterDataImpl("1")));
        final CueParameterKey key = new CueParameterKey(cue.getId(), "a.b");
        assertThrows(DuplicateCueParameterException.class,
            () -> repository.createCueParameter(key, new CueParameterDataImpl("2")));

        // a batch that fails is rolled back whole
        final Map<CueParameterKey, CueParameterData> batch = new LinkedHashMap<>();
        batch.put(new CueParameterKey(cue.getId(), "c.d"), new CueParameterDataImpl("3"));
        batch.put(key, new CueParameterDataImpl("4"));
        assertThrows(DuplicateCueParameterException.class, () -> repository.createCueParameters(batch));
        assertEquals(Map.of("a.b", "1"), values(cue.getId()));

        // The tests expect no cue to have id -1; creating a parameter, reading parameters and
        // updating against it all report CueNotFoundException.
        final Integer missing = -1;
        assertThrows(CueNotFoundException.class,
            () -> repository.createCueParameter(new CueParameterKey(missing, "a.b"), new CueParameterDataImpl("1")));
        assertThrows(CueNotFoundException.class, () -> repository.getCueParameters(missing));
        assertThrows(CueNotFoundException.class, () -> repository.updateCue(missing, cue.getData()));
    }

    /**
     * Collectors.toMap throws on a repeated key; the duplicate test shows a cue holds at most one
     * parameter per path, so no key repeats here.
     */
    private static Map<String, String> values(Integer cueId) {
        return repository.getCueParameters(cueId).stream()
            .collect(Collectors.toMap(p -> p.getKey().getFqpn(), p -> p.getData().getValue()));
    }
}
