/*
 * Hands out one content actor per cue id. An AccessCueContentMessage is answered with whatever
 * accessActor returns for its cue id, and createActorProps supplies the Props for a given key.
 * Every content actor it builds shares the same reference model and rewriter.
 */
package com.ixvitix.api.cue.actors.cue.content;

import akka.actor.Props;

import com.ixvitix.api.cue.actors.util.AbstractKeyedPartitionAccessActor;
import com.ixvitix.api.model.control.ControlTree;
import com.ixvitix.api.model.control.path.rewrite.ControlPathRewriter;

/**
 * Manages single CueContent actors per cueId.
 *
 */
public class CueContentAccessActor extends AbstractKeyedPartitionAccessActor<Integer> {

    private final ControlTree referenceModel;
    private final ControlPathRewriter rewriter;

    /**
     * @param referenceModel the reference model to load data from.
     * @param rewriter rewriter to rewrite reference paths to internal paths
     */
    public CueContentAccessActor(ControlTree referenceModel, ControlPathRewriter rewriter) {
        super();
        this.referenceModel = referenceModel;
        this.rewriter = rewriter;
    }

    @Override
    protected Props createActorProps(Integer key) {
        // Akka picks the CueContentActor constructor that matches these three arguments in this
        // order. The named dispatcher must exist in the actor system configuration.
        return Props.create(CueContentActor.class, key, referenceModel, rewriter).withDispatcher("akka.dequeue-dispatcher");
    }

    @Override
    public void onReceive(Object message) throws Exception {
        if (message instanceof AccessCueContentMessage) {
            AccessCueContentMessage req = (AccessCueContentMessage)message;
            Integer id = req.getCueId();
            sender().tell(accessActor(id), self());
        } else {
            // Any other message goes to the keyed base class.
            super.onReceive(message);
        }
    }

}
