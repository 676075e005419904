/*
 * Keeps an in-memory cache of cue stacks, keyed by id with a reverse index from stack number to
 * id, loaded from the sibling repository actor and kept current from the add, update and delete
 * results that pass through here. Until a model exists, incoming messages are stashed while an
 * exclusive behavior waits for the full list; refreshing a single stack uses a second exclusive
 * behavior in the same way. Id-list subscribers receive a CueStackIdListMessage on each list
 * change, and per-stack data subscribers receive CueStackDataMessage updates. While a repository
 * failure is recorded, every message other than Terminated or RefreshMessage is answered with a
 * RepositoryFailureMessage. Only a RefreshMessage clears that state.
 */
package com.ixvitix.api.cue.actors.stack.list;

import akka.actor.ActorRef;
import akka.actor.Terminated;
import akka.actor.UntypedActorWithStash;
import akka.event.Logging;
import akka.event.LoggingAdapter;
import akka.japi.Procedure;
import akka.pattern.Patterns;
import akka.util.Timeout;

import com.ixvitix.api.cue.CueStack;
import com.ixvitix.api.cue.actors.message.base.BaseMessage;
import com.ixvitix.api.cue.actors.message.error.InvalidCueStackIdMessage;
import com.ixvitix.api.cue.actors.message.error.InvalidCueStackNumberMessage;
import com.ixvitix.api.cue.actors.message.error.RepositoryFailureMessage;
import com.ixvitix.api.cue.actors.message.stack.AddCueStackRequest;
import com.ixvitix.api.cue.actors.message.stack.AddCueStackResponse;
import com.ixvitix.api.cue.actors.message.stack.DeleteCueStackRequest;
import com.ixvitix.api.cue.actors.message.stack.DeleteCueStackResponse;
import com.ixvitix.api.cue.actors.message.stack.DeleteCueStacksRequest;
import com.ixvitix.api.cue.actors.message.stack.DeleteCueStacksResponse;
import com.ixvitix.api.cue.actors.message.stack.GetAllCueStacksRequest;
import com.ixvitix.api.cue.actors.message.stack.GetAllCueStacksResponse;
import com.ixvitix.api.cue.actors.message.stack.GetCueStackRequest;
import com.ixvitix.api.cue.actors.message.stack.GetCueStackResponse;
import com.ixvitix.api.cue.actors.message.stack.UpdateCueStackRequest;
import com.ixvitix.api.cue.actors.message.stack.UpdateCueStackResponse;
import com.ixvitix.api.cue.actors.util.ActorSystemException;
import com.ixvitix.api.cue.actors.util.AkkaUtils;
import com.ixvitix.api.cue.actors.util.InterestedActorSet;
import com.ixvitix.api.cue.actors.util.RefreshMessage;
import com.ixvitix.api.cue.immutable.ImmutableCueStackData;
import com.ixvitix.api.cue.impl.CueStackImpl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import scala.concurrent.Future;

/**
 * Extends the stashing actor base so that messages arriving while a repository reply is pending
 * can be set aside and replayed in their original order.
 */
public class CueStackListActor
        extends UntypedActorWithStash {

    /**
     * Holds the cached state. A full load or a repository failure replaces the whole instance
     * rather than clearing it.
     */
    private static class Model {

        private static final long serialVersionUID = 1L;

        /**
         * A LinkedHashMap keeps insertion order, so published id lists follow repository order
         * after a load, with later additions appended.
         */
        private final Map<Integer, CueStack> stackMap = new LinkedHashMap<>();

        /**
         * A reverse index from stack number to id. Removal paths delete an entry only when it
         * still maps to the stack being removed, so an entry that points at another stack
         * survives.
         */
        private final Map<Integer, Integer> stackNumberToIdMap = new HashMap<>();
    }

    /**
     * Pushed by requestModel while the full stack list is outstanding. Every message except
     * Terminated, the list response or a failure is stashed.
     */
    private class GetCueStackListExclusiveBehavior
            implements Procedure<Object> {

        @Override
        public void apply(final Object o)
                throws Exception {
            final boolean commonHandled = handleCommon(o);
            if (commonHandled) {
                return;
            }
            if (o instanceof GetAllCueStacksResponse) {
                final GetAllCueStacksResponse response = (GetAllCueStacksResponse) o;
                final List<CueStack> stacks = response.getCueStacks();
                // Building a fresh Model means nothing from the previous cache survives. If two
                // stacks share a number, the later one in the list owns the index entry.
                final Model newModel = new Model();
                for (final CueStack stack : stacks) {
                    newModel.stackMap.put(stack.getId(), stack);
                    newModel.stackNumberToIdMap.put(stack.getData().getNumber(), stack.getId());
                }
                model = newModel;
                repositoryFailure = null;
                publishStackList();
                // The model must be set before unstashAll, so replayed messages reach
                // handleWhenHasModel instead of triggering another load.
                getContext().unbecome();
                unstashAll();
            } else if (o instanceof RepositoryFailureMessage) {
                // This leaves an empty model with the failure set, so the stashed messages, once
                // replayed, are answered with RepositoryFailureMessage.
                handleRepositoryFailure((RepositoryFailureMessage) o);
                getContext().unbecome();
                unstashAll();
            } else {
                stash();
            }
        }
    }

    /**
     * Pushed while a single stack is re-read from the repository. Unrelated messages are stashed
     * until that stack's response or an error arrives.
     */
    private class RefreshCueStackExclusiveBehavior
            implements Procedure<Object> {

        private final Integer refreshedStackId;

        private RefreshCueStackExclusiveBehavior(final Integer refreshedStackId) {
            this.refreshedStackId = refreshedStackId;
        }

        @Override
        public void apply(final Object o)
                throws Exception {
            final boolean commonHandled = handleCommon(o);
            if (commonHandled) {
                return;
            }
            if (o instanceof GetCueStackResponse) {
                final GetCueStackResponse response = (GetCueStackResponse) o;
                final Integer stackId = response.getCueStackId();
                // A response for any id other than the requested one is raised as an
                // ActorSystemException from inside the actor.
                if (!refreshedStackId.equals(stackId)) {
                    throw new ActorSystemException("Actor conversation inconsistency - returned id different than requested");
                }
                final CueStack oldStack = model.stackMap.get(stackId);
                model.stackMap.put(stackId, new CueStackImpl(stackId, response.getData()));
                final Integer oldNumber = oldStack != null ? oldStack.getData().getNumber() : null;
                final Integer newNumber = response.getData().getNumber();
                // The number index changes only when a cached stack existed and its number
                // differs. For example, an old number of 3 and a new number of 5 remove 3 and map
                // 5 to this id.
                if (oldNumber != null && !oldNumber.equals(newNumber)) {
                    model.stackNumberToIdMap.remove(oldNumber);
                    model.stackNumberToIdMap.put(newNumber, stackId);
                }
                // Only actors subscribed to this particular stack id are notified.
                dataSubscriptions.publish(stackId,
                        new CueStackDataMessage(stackId, response.getData()), self());
                getContext().unbecome();
                unstashAll();
            } else if (o instanceof InvalidCueStackIdMessage) {
                // An unknown id evicts the stack from the cache and tells list subscribers before
                // normal processing resumes.
                handleInvalidCueStackId((InvalidCueStackIdMessage) o);
                getContext().unbecome();
                unstashAll();
            } else if (o instanceof RepositoryFailureMessage) {
                handleRepositoryFailure((RepositoryFailureMessage) o);
                getContext().unbecome();
                unstashAll();
            } else {
                stash();
            }
        }
    }

    private final LoggingAdapter log
            = Logging.getLogger(getContext().system(), this);

    /**
     * Resolved relative to this actor's path, so the repository must be a sibling under the same
     * parent.
     */
    private final ActorRef repositoryDelegate
            = getContext().actorFor("../cueRepository");

    /**
     * Null means no list has been loaded yet. A load or a repository failure always sets it to a
     * non-null Model.
     */
    private Model model;

    /**
     * A set, so a repeated subscribe does not cause duplicate notifications. Notifications go out
     * in subscription order.
     */
    private final Set<ActorRef> subscriptions
            = new LinkedHashSet<>();

    /**
     * Interest registrations keyed by stack id. An actor receives data updates only for the ids it
     * subscribed to.
     */
    private final InterestedActorSet<Integer> dataSubscriptions
            = new InterestedActorSet<>();

    /**
     * When non-null, onReceive stops normal processing and replies with this cause instead.
     */
    private Throwable repositoryFailure;

    /**
     * The order of checks matters: Terminated, then Refresh, then failure mode, then the missing
     * model, then normal handling. A refresh therefore works even while a failure is recorded.
     */
    @Override
    public void onReceive(final Object message)
            throws Exception {
        final boolean commonHandled = handleCommon(message);
        if (commonHandled) {
            return;
        }
        if (message instanceof RefreshMessage) {
            // The RefreshMessage itself is consumed, not stashed. Clearing the failure lets the
            // load behavior take over.
            model = null;
            repositoryFailure = null;
            requestModel();
        } else if (repositoryFailure != null) {
            handleWhenRepositoryFailing(message);
        } else if (model == null) {
            // requestModel switches behavior first, and stash then saves the current message, so
            // the message is replayed once the list has arrived.
            requestModel();
            stash();
        } else {
            handleWhenHasModel(message);
        }
    }

    /**
     * Switches to the exclusive load behavior before sending the query. The reply from the
     * repository is expected back at this actor as GetAllCueStacksResponse or
     * RepositoryFailureMessage.
     */
    private void requestModel()
            throws Exception {
        getContext().become(new GetCueStackListExclusiveBehavior());
        final Timeout timeout = AkkaUtils.getDefaultFutureTimeout();
        final Future<Object> getModelQuery
                = Patterns.ask(repositoryDelegate, new GetAllCueStacksRequest(), timeout);
        AkkaUtils.configureFutureResultForwarding(getModelQuery, self(), getContext().system().dispatcher());
    }

    /**
     * The content of the message is ignored; whoever sent it gets the stored failure cause.
     */
    private void handleWhenRepositoryFailing(final Object message)
            throws Exception {
        final ActorRef sender = sender();
        log.debug("Sending repository failure to [{}]", sender);
        sender.tell(new RepositoryFailureMessage(repositoryFailure), self());
    }

    /**
     * Messages named init* are passed to the repository with this actor as the sender, so the
     * matching response comes back here and the finish* methods update the cache.
     */
    private void handleWhenHasModel(final Object message)
            throws Exception {
        if (message instanceof CueStackListSubscribeMessage) {
            handleListSubscribe((CueStackListSubscribeMessage) message);
        } else if (message instanceof CueStackListUnsubscribeMessage) {
            handleListUnsubscribe((CueStackListUnsubscribeMessage) message);
        } else if (message instanceof CueStackDataSubscribeMessage) {
            handleDataSubscribe((CueStackDataSubscribeMessage) message);
        } else if (message instanceof CueStackListGetMessage) {
            handleDataGet((CueStackListGetMessage) message);
        } else if (message instanceof CueStackDataUnsubscribeMessage) {
            handleDataUnsubscribe((CueStackDataUnsubscribeMessage) message);
        } else if (message instanceof RefreshCueStackMessage) {
            initRefreshCueStack((RefreshCueStackMessage) message);
        } else if (message instanceof CueStackNumberMappingRequest) {
            handleCueStackNumberMapping((CueStackNumberMappingRequest) message);
        } else if (message instanceof AddCueStackRequest) {
            initAddCueStack((AddCueStackRequest) message);
        } else if (message instanceof AddCueStackResponse) {
            finishAddCueStack((AddCueStackResponse) message);
        } else if (message instanceof UpdateCueStackRequest) {
            initModifyCueStackData((UpdateCueStackRequest) message);
        } else if (message instanceof UpdateCueStackResponse) {
            finishModifyCueStackData((UpdateCueStackResponse) message);
        } else if (message instanceof DeleteCueStackRequest) {
            initDeleteCueStack((DeleteCueStackRequest) message);
        } else if (message instanceof DeleteCueStackResponse) {
            finishDeleteCueStack((DeleteCueStackResponse) message);
        } else if (message instanceof DeleteCueStacksRequest) {
            initDeleteCueStacks((DeleteCueStacksRequest) message);
        } else if (message instanceof DeleteCueStacksResponse) {
            finishDeleteCueStacks((DeleteCueStacksResponse) message);
        } else if (message instanceof InvalidCueStackIdMessage) {
            handleInvalidCueStackId((InvalidCueStackIdMessage) message);
        } else if (message instanceof RepositoryFailureMessage) {
            // While a model is present, a downstream failure is only relayed to its parties. The
            // cache and failure mode stay unchanged.
            handleDownstreamException((RepositoryFailureMessage) message);
        } else {
            unhandled(message);
        }
    }

    /**
     * Shared by all three behaviors, so dead watchers are removed even while a load or refresh is
     * pending.
     */
    private boolean handleCommon(final Object message) {
        if (message instanceof Terminated) {
            handleTerminated((Terminated) message);
            return true;
        }
        return false;
    }

    private void handleListSubscribe(final CueStackListSubscribeMessage message) {
        // The actor named in the message is registered, which may differ from the sender. It is
        // watched so that its termination removes it, and it gets the current id list at once.
        final ActorRef subscribent = message.getActor();
        getContext().watch(subscribent);
        subscriptions.add(subscribent);
        subscribent.tell(new CueStackIdListMessage(model.stackMap.keySet()), self());
    }

    private void handleListUnsubscribe(final CueStackListUnsubscribeMessage message) {
        // The actor stays watched. A later Terminated only removes it again from sets it is no
        // longer in.
        subscriptions.remove(message.getActor());
    }

    private void handleDataGet(final CueStackListGetMessage message) {
        final Integer stackId = message.getCueStackId();
        final CueStack stack = model.stackMap.get(stackId);
        if (stack != null) {
            // Replies with a copy of the cached data. No subscription is registered.
            sender().tell(
                    new CueStackDataMessage(stackId, ImmutableCueStackData.copyOf(stack.getData())),
                    self());
        } else {
            sender().tell(new InvalidCueStackIdMessage(stackId), self());
        }
    }

    private void handleDataSubscribe(final CueStackDataSubscribeMessage message) {
        final Integer stackId = message.getCueStackId();
        final CueStack stack = model.stackMap.get(stackId);
        final ActorRef subscribent = message.getActor();
        // The initial state goes to the subscribing actor, but an unknown id is reported to the
        // sender, and no subscription is added in that case.
        if (stack != null) {
            getContext().watch(subscribent);
            dataSubscriptions.addActorForKey(subscribent, stackId);
            subscribent.tell(
                    new CueStackDataMessage(stackId, ImmutableCueStackData.copyOf(stack.getData())),
                    self());

        } else {
            sender().tell(new InvalidCueStackIdMessage(stackId), self());
        }
    }

    private void handleDataUnsubscribe(final CueStackDataUnsubscribeMessage message) {
        dataSubscriptions.removeActorForKey(message.getActor(), message.getCueStackId());
    }

    private void initRefreshCueStack(final RefreshCueStackMessage request) {
        final Integer stackId = request.getCueStackId();
        // No query is sent for an unknown id. The id list is republished so subscribers can notice
        // the stack is gone.
        if (!model.stackMap.containsKey(stackId)) {
            log.warning("Received refresh request for missing stack [{}]", stackId);
            publishStackList();
            return;
        }
        getContext().become(new RefreshCueStackExclusiveBehavior(stackId));
        final Timeout timeout = AkkaUtils.getDefaultFutureTimeout();
        final Future<Object> getEntryQuery
                = Patterns.ask(repositoryDelegate, new GetCueStackRequest(stackId), timeout);
        AkkaUtils.configureFutureResultForwarding(getEntryQuery, self(), getContext().system().dispatcher());
    }

    /**
     * The request guarantees exactly one of id or number is set, and the id branch takes
     * precedence. For example, number 7 indexed to id 12 produces a response of (12, 7), while an
     * unindexed number produces InvalidCueStackNumberMessage.
     */
    private void handleCueStackNumberMapping(final CueStackNumberMappingRequest request) {
        {
            final Integer knownId = request.getCueStackId();
            if (knownId != null) {
                final CueStack stack = model.stackMap.get(knownId);
                if (stack != null) {
                    sender().tell(
                            new CueStackNumberMappingResponse(knownId, stack.getData().getNumber()),
                            self());
                } else {
                    sender().tell(new InvalidCueStackIdMessage(knownId), self());
                }
                // Returning here keeps the number branch from running after an id lookup.
                return;
            }
        }
        {
            final Integer knownNumber = request.getNumber();
            if (knownNumber != null) {
                final Integer id = model.stackNumberToIdMap.get(knownNumber);
                if (id != null) {
                    sender().tell(
                            new CueStackNumberMappingResponse(id, knownNumber),
                            self());
                } else {
                    sender().tell(
                            new InvalidCueStackNumberMessage(knownNumber),
                            self());
                }
            }
        }
    }

    /**
     * Rebuilds the request with the original sender as the only party, so the response carries who
     * should be told. Any parties already on the incoming request are not carried over.
     */
    private void initAddCueStack(final AddCueStackRequest request) {
        repositoryDelegate.tell(
                new AddCueStackRequest(request.getName(), Arrays.asList(sender())), self());
    }

    /**
     * The response is relayed to its parties first. The stack is cached only if its id is new, and
     * the list is republished in either case.
     */
    private void finishAddCueStack(final AddCueStackResponse response) {
        final Integer stackId = response.getCueStackId();
        final List<ActorRef> parties = response.getParties();
        for (final ActorRef party : parties) {
            party.tell(response, self());
        }
        if (!model.stackMap.containsKey(stackId)) {
            model.stackMap.put(stackId, new CueStackImpl(stackId, response.getData()));
            // This overwrites any existing index entry for the same number.
            model.stackNumberToIdMap.put(response.getData().getNumber(), stackId);
        } else {
            log.error("Cue stack id {} already exists", stackId);
        }
        publishStackList();
    }

    private void initModifyCueStackData(final UpdateCueStackRequest reqest) {
        repositoryDelegate.tell(reqest, self());
    }

    /**
     * The stored data is a copy, while subscribers receive the response's own data. If the old
     * number was null, the index is not touched, so the new number is not added.
     */
    private void finishModifyCueStackData(final UpdateCueStackResponse response) {
        final Integer cueStackId = response.getCueStackId();
        if (model.stackMap.containsKey(cueStackId)) {
            final CueStack oldStack = model.stackMap.put(cueStackId, new CueStackImpl(cueStackId, response.getData().copy()));
            final Integer oldNumber = oldStack.getData().getNumber();
            final Integer newNumber = response.getData().getNumber();
            if (oldNumber != null && !oldNumber.equals(newNumber)) {
                // Example: stack 4 moves from number 2 to 9. The entry for 2 is removed only if it
                // still maps to 4, and 9 is then mapped to 4.
                if (cueStackId.equals(model.stackNumberToIdMap.get(oldNumber))) {
                    model.stackNumberToIdMap.remove(oldNumber);
                }
                model.stackNumberToIdMap.put(newNumber, cueStackId);
            }
            dataSubscriptions.publish(
                    cueStackId,
                    new CueStackDataMessage(cueStackId, response.getData()),
                    self());
        } else {
            log.warning("Modified cue stack {} no longer found", cueStackId);
        }
    }

    private void initDeleteCueStack(final DeleteCueStackRequest request) {
        repositoryDelegate.tell(request, self());
    }

    /**
     * The cache entry and the data subscriptions for the id are dropped even when the repository
     * reports nothing was deleted. Data subscribers get no message about the removal.
     */
    private void finishDeleteCueStack(final DeleteCueStackResponse response) {
        final Integer stackId = response.getCueStackId();
        if (!response.isDeleted()) {
            log.info("The stack with id {} was not actually deleted", stackId);
        }
        final CueStack oldStack = model.stackMap.remove(stackId);
        if (oldStack != null) {
            final Integer oldNumber = oldStack.getData().getNumber();
            final Integer id = model.stackNumberToIdMap.get(oldNumber);
            if (id != null && id.equals(stackId)) {
                model.stackNumberToIdMap.remove(oldNumber);
            }
        }
        dataSubscriptions.removeKey(stackId);
        publishStackList();
    }

    private void initDeleteCueStacks(final DeleteCueStacksRequest request) {
        repositoryDelegate.tell(request, self());
    }

    /**
     * Iterates the requested ids, not the deleted ones, so every requested stack leaves the cache.
     * The list is published once at the end.
     */
    private void finishDeleteCueStacks(final DeleteCueStacksResponse response) {
        final List<Integer> cueStackIds = response.getCueStackIds();
        if (cueStackIds.size() != response.getDeletedCueStackIds().size()) {
            log.info("Some stacks were not actually deleted");
        }
        for (final Integer cueStackId : cueStackIds) {
            final CueStack oldStack = model.stackMap.remove(cueStackId);
            if (oldStack != null) {
                final Integer oldNumber = oldStack.getData().getNumber();
                final Integer id = model.stackNumberToIdMap.get(oldNumber);
                if (id != null && id.equals(cueStackId)) {
                    model.stackNumberToIdMap.remove(oldNumber);
                }
            }
            dataSubscriptions.removeKey(cueStackId);
        }
        publishStackList();
    }

    /**
     * Removes the dead actor from both the list subscriptions and every per-stack registration.
     */
    private void handleTerminated(final Terminated t) {
        final ActorRef deadActor = t.actor();
        subscriptions.remove(deadActor);
        dataSubscriptions.removeActor(deadActor);
    }

    /**
     * List subscribers receive an empty id list together with the cause.
     */
    private void handleRepositoryFailure(final RepositoryFailureMessage message) {
        model = new Model();
        repositoryFailure = message.getCause();
        publishStackList();
    }

    /**
     * Evicts the stale stack and its data subscriptions and republishes the list. Only after that
     * is the error forwarded to the parties named in the message.
     */
    private void handleInvalidCueStackId(final InvalidCueStackIdMessage message) {
        final Integer stackId = message.getCueStackId();
        log.warning("Invalid stack id {} reported back to stack list actor", stackId);
        final CueStack oldStack = model.stackMap.remove(stackId);
        if (oldStack != null) {
            final Integer oldNumber = oldStack.getData().getNumber();
            final Integer id = model.stackNumberToIdMap.get(oldNumber);
            if (id != null && id.equals(stackId)) {
                model.stackNumberToIdMap.remove(oldNumber);
            }
        }
        dataSubscriptions.removeKey(stackId);
        publishStackList();
        for (final ActorRef actorRef : message.getParties()) {
            actorRef.tell(message, self());
        }
    }

    /**
     * Forwards the message unchanged to each listed party. With no parties, nothing is sent.
     */
    private void handleDownstreamException(final BaseMessage message) {
        for (final ActorRef actorRef : message.getParties()) {
            actorRef.tell(message, self());
        }
    }

    /**
     * When there are subscribers, one message is built and shared among them. Its constructor
     * copies the current ids into an unmodifiable ordered set and attaches the current failure,
     * which may be null.
     */
    private void publishStackList() {
        if (!subscriptions.isEmpty()) {
            final CueStackIdListMessage notification = new CueStackIdListMessage(model.stackMap.keySet(), repositoryFailure);
            for (final ActorRef sub : subscriptions) {
                sub.tell(notification, self());
            }
        }
    }

}
