package com.ixvitix.api.cue.actors;

import static org.junit.jupiter.api.Assertions.fail;

import akka.actor.ActorRef;
import akka.actor.ActorSystem;
import akka.actor.Props;
import akka.actor.UntypedActor;

import com.ixvitix.api.cue.actors.message.cue.AddCueRequest;
import com.ixvitix.api.cue.actors.message.cue.AddCueResponse;
import com.ixvitix.api.cue.actors.message.stack.AddCueStackRequest;
import com.ixvitix.api.cue.actors.message.stack.AddCueStackResponse;
import com.ixvitix.api.cue.actors.system.ProjectCueSystemActor;
import com.ixvitix.api.cue.actors.system.ProjectCueSystemState;
import com.ixvitix.api.cue.immutable.ImmutableCueParameterData;
import com.ixvitix.api.cue.impl.CueParameterDataImpl;
import com.ixvitix.api.cue.repository.CueRepository;
import com.ixvitix.api.model.control.ControlTree;
import com.ixvitix.api.model.control.impl.SimpleControlTree;
import com.ixvitix.api.model.control.path.rewrite.DefaultControlModelRewriter;
import com.ixvitix.api.server.StandInServer;
import com.ixvitix.api.server.connection.ServerConnection;
import com.ixvitix.api.server.model.control.ServerControlTreeBuilder;
import com.ixvitix.api.server.model.control.rewrite.PrettyModelRewriter;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;

/**
 * The cue system as a caller starts it: an ActorSystem with a ProjectCueSystemActor over the cue
 * repository on PostgreSQL (stubs/start-postgres.sh) and the control model of the stand-in media
 * server as reference model. Each test gets a fresh actor system; what it creates in the database
 * is deleted after it.
 */
abstract class CueSystemTestBase {

    static StandInServer standIn;
    static CueRepository repository;
    static ControlTree referenceModel;

    ActorSystem system;
    ProjectCueSystemState state;
    /** The test's own actor: what reaches it is queued for expect. */
    ActorRef probe;
    private final BlockingQueue<Object> heard = new LinkedBlockingQueue<>();
    final List<Integer> cueIds = new ArrayList<>();
    final List<Integer> stackIds = new ArrayList<>();
    private final List<Object> skipped = new ArrayList<>();

    /** The repository and the server's control model in its indexed form, from a connection to the stand-in. */
    @BeforeAll
    static void connect() throws Exception {
        standIn = new StandInServer();
        final ServerConnection connection = standIn.connected();
        repository = connection.getCueRepository();
        final SimpleControlTree server = new SimpleControlTree("server");
        new ServerControlTreeBuilder(connection).buildControlTree(server);
        final SimpleControlTree model = new SimpleControlTree("model");
        new DefaultControlModelRewriter().rewrite(server, model, new PrettyModelRewriter());
        referenceModel = model;
    }

    @AfterAll
    static void disconnect() {
        standIn.close();
    }

    @BeforeEach
    void startCueSystem() {
        system = ActorSystem.create("cues");
        probe = system.actorOf(Props.create(Probe.class, heard), "probe");
        final ActorRef cueSystem = system.actorOf(Props.create(ProjectCueSystemActor.class, repository, referenceModel), "project");
        state = ask(cueSystem, "getState", ProjectCueSystemState.class);
    }

    @AfterEach
    void stopCueSystem() throws Exception {
        system.shutdown();
        system.awaitTermination();
        // stacks first: their entries use the cues
        for (Integer id : stackIds) repository.deleteCueStack(id);
        for (Integer id : cueIds) repository.deleteCue(id);
    }

    /**
     * The next message of the given type that reaches the probe. Messages of other types are kept
     * in arrival order for later calls.
     */
    <T> T expect(Class<T> type) {
        for (Iterator<Object> it = skipped.iterator(); it.hasNext();) {
            final Object message = it.next();
            if (type.isInstance(message)) {
                it.remove();
                return type.cast(message);
            }
        }
        final long end = System.nanoTime() + TimeUnit.SECONDS.toNanos(5);
        try {
            for (Object message; (message = heard.poll(end - System.nanoTime(), TimeUnit.NANOSECONDS)) != null;) {
                if (type.isInstance(message)) return type.cast(message);
                skipped.add(message);
            }
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        return fail("No " + type.getSimpleName() + " within 5 s");
    }

    /** Adds a cue through the cue list actor, with parameters by server path and value. */
    Integer addCue(String name, Map<String, String> parameters) {
        final Map<String, ImmutableCueParameterData> map = new LinkedHashMap<>();
        parameters.forEach((fqpn, value) -> map.put(fqpn, ImmutableCueParameterData.copyOf(new CueParameterDataImpl(value))));
        final Integer id = ask(state.getCueListActor(), new AddCueRequest(name, map), AddCueResponse.class).getCueId();
        cueIds.add(id);
        return id;
    }

    Integer addStack(String name) {
        final Integer id = ask(state.getCueStackListActor(), new AddCueStackRequest(name), AddCueStackResponse.class).getCueStackId();
        stackIds.add(id);
        return id;
    }

    /** Waits up to 5 s for a condition that an actor brings about in the repository. */
    static boolean eventually(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 100 && !condition.getAsBoolean(); i++) Thread.sleep(50);
        return condition.getAsBoolean();
    }

    /** Sends with the probe as sender. */
    void send(ActorRef target, Object message) {
        target.tell(message, probe);
    }

    /** Sends with the probe as sender and waits for the reply of the given type. */
    <T> T ask(ActorRef target, Object message, Class<T> type) {
        send(target, message);
        return expect(type);
    }

    /** The probe watches the actor, so its Terminated message reaches expect. */
    void watch(ActorRef actor) {
        probe.tell(new Watch(actor), ActorRef.noSender());
    }

    record Watch(ActorRef actor) {}

    static class Probe extends UntypedActor {
        private final BlockingQueue<Object> heard;

        public Probe(BlockingQueue<Object> heard) {
            this.heard = heard;
        }

        @Override
        public void onReceive(Object message) {
            if (message instanceof Watch) getContext().watch(((Watch) message).actor());
            else heard.add(message);
        }
    }
}
