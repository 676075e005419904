/*
 * Checks a table of server control paths against their readable form in both directions. A
 * DefaultControlPathRewriter with one PrettyModelRewriter rule makes server paths readable, and
 * InversePathRewriter turns them back. Rewriters built with false map the table's paths as they
 * stand. The no-argument constructors swap the first element for their own root name. Readable
 * paths that name no single server element must be refused with ControlModelException.
 */
package com.ixvitix.api.server.model.control.rewrite;

import static org.junit.jupiter.api.Assertions.*;

import com.ixvitix.api.model.control.ControlModelException;
import com.ixvitix.api.model.control.path.ControlPathImpl;
import com.ixvitix.api.model.control.path.rewrite.DefaultControlPathRewriter;

import org.junit.jupiter.api.Test;

/** Server control paths to the readable model (as the cue system's rewriter does) and back (as show files do). */
class ServerPathRewriteTest {

    /**
     * Server indices count from 1 and readable ones from 0, so layer3 becomes layers[2]. source4,
     * audio2 and canvas1.layer2 each fold into a part of one layer. fx_l2_fx3 carries both a layer
     * index and an effect index.
     */
    private static final String[][] SERVER_AND_PRETTY = {
            {"layer3.opacity.value", "layers[2].opacity.value"},
            {"source4.clip.speed", "layers[3].source.clip.speed"},
            {"audio2.volume", "layers[1].audio.volume"},
            {"fx_l2_fx3.fx.amount", "layers[1].effects[2].amount"},
            {"canvas1.layer2.offset", "layers[1].timing.offset"},
            {"canvas1.warp2.mode", "displays[1].warp.mode"},
            {"gpu1.display2.rate", "gpus[0].displays[1].rate"},
            {"cue5.state", "cue_system.cue_playbacks[4].state"},
            {"stack2.state", "cue_system.stack_playbacks[1].state"},
            {"fx_info.fx_2_5.name", "fx_info.libraries[1].effects[4].name"},
            {"netgroup1.name", "netgroups[0].name"},
            {"audio_driver1.channel2.gain", "audio_drivers[0].channels[1].gain"},
            {"audio_driver2.device", "audio_drivers[1].device"},
            {"citp.enabled", "citp.enabled"},
    };

    @Test
    void prettyAndBack() {
        DefaultControlPathRewriter pretty = new DefaultControlPathRewriter();
        pretty.addRule(new PrettyModelRewriter(false));
        InversePathRewriter inverse = new InversePathRewriter(false);
        for (String[] pair : SERVER_AND_PRETTY) {
            // The source path is the failure message, so a failing row names itself.
            assertEquals(pair[1], pretty.rewrite(new ControlPathImpl(pair[0])).getPathString(), pair[0]);
            assertEquals(pair[0], inverse.rewrite(new ControlPathImpl(pair[1])).getPathString(), pair[1]);
        }
        // Rooted, the first element gives way to each model's own root.
        assertEquals("model.layers[0].x", new PrettyModelRewriter().rewrite(new ControlPathImpl("server.layer1.x")).getPathString());
        // The first element, model, is replaced by inverseModel, and the rest is rewritten from
        // readable to server form.
        assertEquals("inverseModel.layer1.x", new InversePathRewriter().rewrite(new ControlPathImpl("model.layers[0].x")).getPathString());
    }

    @Test
    void readablePathsWithoutServerPath() {
        InversePathRewriter inverse = new InversePathRewriter(false);
        // Each path either drops an index that the server form needs or ends before reaching any
        // part that maps to a server element.
        for (String path : new String[] {"layers.opacity", "displays[0]", "layers[0].effects.amount", "cue_system"}) {
            assertThrows(ControlModelException.class, () -> inverse.rewrite(new ControlPathImpl(path)), path);
        }
    }
}
