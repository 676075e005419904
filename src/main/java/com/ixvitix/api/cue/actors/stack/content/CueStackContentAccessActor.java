/*
 * Replies to an AccessCueStackContentMessage with the content actor for that stack id, obtained
 * through the inherited accessActor; any other message goes to the superclass handler.
 */
package com.ixvitix.api.cue.actors.stack.content;

import akka.actor.Props;

import com.ixvitix.api.cue.actors.util.AbstractKeyedPartitionAccessActor;

public class CueStackContentAccessActor
	extends AbstractKeyedPartitionAccessActor<Integer>
{
    @Override
    protected Props createActorProps( Integer key ) {
        // The stack id becomes the content actor's constructor argument, and the actor runs on the
        // named dispatcher.
        return Props
            .create( CueStackContentActor.class, key )
            .withDispatcher( "akka.dequeue-dispatcher" )
        ;
    }

    @Override
    public void onReceive( Object o ) throws Exception {
        if( o instanceof AccessCueStackContentMessage ) {
            Integer cueStackId = ((AccessCueStackContentMessage)o).getCueStackId();
            sender().tell( accessActor( cueStackId ), self() );
        }
        else
            super.onReceive( o );
    }
}
