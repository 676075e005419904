/*
 * Checks how the cue system's actors report failures in place of normal replies. Requests for the
 * id -1, taken to belong to no cue or stack, come back as InvalidCueIdMessage or
 * InvalidCueStackIdMessage, and the content actor for such a cue stops. A cue still used in a
 * stack is refused deletion, with a GlobalErrorMessage on the actor system's event stream. The
 * last test starts a second cue system over a database that cannot be reached and expects
 * RepositoryFailureMessage from its cue list actor.
 */
package com.ixvitix.api.cue.actors;

import static org.junit.jupiter.api.Assertions.*;

import akka.actor.ActorRef;
import akka.actor.Props;
import akka.actor.Terminated;

import com.ixvitix.api.cue.actors.cue.content.AccessCueContentMessage;
import com.ixvitix.api.cue.actors.cue.content.GetCueContentModelRequest;
import com.ixvitix.api.cue.actors.cue.list.*;
import com.ixvitix.api.cue.actors.message.cue.DeleteCueRequest;
import com.ixvitix.api.cue.actors.message.cue.UpdateCueRequest;
import com.ixvitix.api.cue.actors.message.error.*;
import com.ixvitix.api.cue.actors.stack.content.*;
import com.ixvitix.api.cue.actors.stack.list.CueStackListGetMessage;
import com.ixvitix.api.cue.actors.system.ProjectCueSystemActor;
import com.ixvitix.api.cue.actors.system.ProjectCueSystemState;
import com.ixvitix.api.cue.impl.CueDataImpl;
import com.ixvitix.api.cue.immutable.ImmutableCueData;
import com.ixvitix.api.cue.repository.spring.DatabaseCueRepositoryContextHolder;

import java.util.List;
import java.util.Map;

import org.junit.jupiter.api.Test;
import org.springframework.transaction.CannotCreateTransactionException;

/** Failures of the repository come back as the actors' error messages. */
class CueSystemErrorTest extends CueSystemTestBase {

    @Test
    void missingCuesAndStacksAreReported() {
        final Integer missing = -1;
        final ActorRef cueList = state.getCueListActor();
        final CueDataImpl data = new CueDataImpl();
        data.setName("gone");
        // The probe is both sender and the one party in the list, and the error reply is awaited
        // with expect.
        send(cueList, new UpdateCueRequest(missing, ImmutableCueData.copyOf(data), List.of(probe)));
        assertEquals(missing, expect(InvalidCueIdMessage.class).getCueId());
        // Subscribing to a missing cue's data, and getting a missing stack, answer with an error
        // message in place of data.
        assertEquals(missing, ask(cueList, new CueDataSubscribeMessage(missing, probe), InvalidCueIdMessage.class).getCueId());
        assertEquals(missing, ask(state.getCueStackListActor(), new CueStackListGetMessage(missing), InvalidCueStackIdMessage.class).getCueStackId());

        // the content actor of a missing cue stops
        final ActorRef content = ask(state.getCueContentAccessActor(), new AccessCueContentMessage(missing), ActorRef.class);
        // Watching before the request makes sure the Terminated message cannot be missed.
        watch(content);
        send(content, new GetCueContentModelRequest(missing));
        assertEquals(content, expect(Terminated.class).actor());
    }

    @Test
    void aCueUsedInAStackIsNotDeleted() {
        final Integer stackId = addStack("show");
        final Integer cueId = addCue("intro", Map.of());
        final ActorRef content = ask(state.getCueStackContentAccessActor(), new AccessCueStackContentMessage(stackId), ActorRef.class);
        ask(content, new CueStackContentListSubscribeMessage(stackId, probe), CueStackContentListMessage.class);
        send(content, new AppendToCueStackMessage(stackId, List.of(cueId), null));
        expect(CueStackContentListMessage.class);

        // The error is published on the event stream rather than sent to the requester, so the
        // probe subscribes to that message type first.
        system.eventStream().subscribe(probe, GlobalErrorMessage.class);
        send(state.getCueListActor(), new DeleteCueRequest(cueId));
        final Integer cueNumber = repository.getCueById(cueId).getData().getNumber();
        final Integer stackNumber = repository.getCueStackById(stackId).getData().getNumber();
        // The text names the cue and the stack by their numbers, not their ids, which is why both
        // are read from the repository.
        assertEquals("Cue " + cueNumber + " is used in stack(s) no. " + stackNumber, expect(GlobalErrorMessage.class).getMessage());
        // A fresh subscription still lists the cue, so it was not deleted.
        assertTrue(ask(state.getCueListActor(), new CueListSubscribeMessage(probe), CueIdListMessage.class).getCueIds().contains(cueId));
    }

    @Test
    void aDatabaseThatDoesNotAnswerFailsTheLists() throws Exception {
        // The connection settings point to a database that cannot be reached, so opening a
        // transaction fails with CannotCreateTransactionException.
        final DatabaseCueRepositoryContextHolder offline = new DatabaseCueRepositoryContextHolder("CueRepository[offline]",
            Map.of("jdbcDriver", "org.postgresql.Driver", "jdbcUrl", "jdbc:postgresql://127.0.0.1:1/ixvitix_db",
                "user", "picmedia", "password", "PASSWORD_PLACEHOLDER"));
        try {
            // The name offline keeps it apart from the project actor started in setup, since both
            // live in the same actor system.
            final ActorRef cueSystem = system.actorOf(Props.create(ProjectCueSystemActor.class, offline.getCueRepository(), referenceModel), "offline");
            final ActorRef cueList = ask(cueSystem, "getState", ProjectCueSystemState.class).getCueListActor();
            final RepositoryFailureMessage failure = ask(cueList, new CueListSubscribeMessage(probe), RepositoryFailureMessage.class);
            // The failure reaches the subscriber as a message wrapping the exception, not as a
            // thrown error.
            assertInstanceOf(CannotCreateTransactionException.class, failure.getCause());
            // it stays failed, without asking the database again
            assertSame(failure.getCause(), ask(cueList, new CueDataSubscribeMessage(1, probe), RepositoryFailureMessage.class).getCause());
        } finally {
            // destroy in finally releases the holder even when an assertion fails.
            offline.destroy();
        }
    }
}
