/*
 * Holds the cue library focus (active cue stack, active cue, bound cue) in one mutable object and
 * sends an immutable copy of it to subscribed actors whenever a change is applied. Focus changes
 * need the current cue and cue stack id lists, so the first focus change switches to a waiting
 * behavior that subscribes to the sibling list actors and stashes incoming messages until both
 * lists have arrived, then replays them. After that, each new list is checked, and focus ids
 * missing from it are cleared and published. Focus queries, subscriptions and cue selection are
 * answered at any time except while waiting, when they are stashed too.
 */
package com.ixvitix.api.cue.actors.library;

import akka.actor.ActorRef;
import akka.actor.Terminated;
import akka.actor.UntypedActorWithStash;
import akka.event.Logging;
import akka.event.LoggingAdapter;
import akka.japi.Procedure;

import com.ixvitix.api.cue.actors.cue.list.CueIdListMessage;
import com.ixvitix.api.cue.actors.cue.list.CueListSubscribeMessage;
import com.ixvitix.api.cue.actors.message.error.RepositoryFailureMessage;
import com.ixvitix.api.cue.actors.stack.list.CueStackIdListMessage;
import com.ixvitix.api.cue.actors.stack.list.CueStackListSubscribeMessage;
import com.ixvitix.api.cue.actors.util.RepositoryFailureException;
import com.ixvitix.api.util.ApiUtils;

import java.util.LinkedHashSet;
import java.util.Set;

/**
 * Keeps track of the cue library focus (active cue stack, active cue and bound cue) and
 * publishes it to subscribers.
 *
 */
public class CueLibraryActor extends UntypedActorWithStash {

    private final LoggingAdapter log = Logging.getLogger(getContext().system(), this);
    private final MutableCueLibraryFocus focus = new MutableCueLibraryFocus();
    /**
     * Focus subscribers, notified in insertion order; subscribing the same actor twice keeps a
     * single entry.
     */
    private final Set<ActorRef> subscriptions = new LinkedHashSet<>();
    /**
     * Set once both list actors have answered; until then list messages are not treated as
     * updates, and a focus change starts the subscription.
     */
    private boolean subscribed;

    /**
     * Temporary behavior while waiting for the first cue id list and cue stack id list; apart from
     * termination notices, list replies and repository failures, every message is stashed so it is
     * replayed in its original order afterwards.
     */
    private class SubscribeExclusiveBehavior implements Procedure<Object> {

        private boolean cuesSubscribed;
        private boolean cueStacksSubscribed;

        @Override
        public void apply(Object o) {
            boolean commonHandled = handleCommon(o);
            if (commonHandled) {
                return;
            }

            if (o instanceof CueIdListMessage) {
                cuesSubscribed = true;
                tryFinish();
            } else if (o instanceof CueStackIdListMessage) {
                cueStacksSubscribed = true;
                tryFinish();
            } else if (o instanceof RepositoryFailureMessage) {
                Throwable cause = ((RepositoryFailureMessage) o).getCause();
                if (cause != null) {
                    throw new RepositoryFailureException("Repository failure", cause);
                }
            } else {
                stash();
            }
        }

        /**
         * These first replies only set the two flags; their lists are not checked against the
         * focus, while later list messages take the handleListUpdate path.
         */
        private void tryFinish() {
            if (cuesSubscribed && cueStacksSubscribed) {
                subscribed = true;
                getContext().unbecome();
                // Replays the stashed messages, including the focus change that started the
                // subscription, through onReceive, where subscribed is now true.
                unstashAll();
            }
        }
    }

    @Override
    public void onReceive(Object o) throws Exception {
        boolean commonHandled = handleCommon(o);
        if (commonHandled) {
            return;
        }

        boolean focusQueryHandled = handleFocusQuery(o);
        if (focusQueryHandled) {
            return;
        }

        // Before subscription, list messages skip this step and end up in unhandled.
        if (subscribed) {
            boolean listUpdateHandled = handleListUpdate(o);
            if (listUpdateHandled) {
                return;
            }
        }

        boolean focusChangeHandled = handleFocusChange(o);
        if (focusChangeHandled) {
            return;
        }

        if (o instanceof SelectCueMessage) {
            selectCue((SelectCueMessage)o);
            return;
        }

        unhandled(o);
    }

    private boolean handleCommon(Object o) {
        if (o instanceof Terminated) {
            handleTerminated((Terminated)o);
            return true;
        }
        return false;
    }

    private boolean handleFocusChange(Object o) {
        if (!(o instanceof FocusChangeMessage)) {
            return false;
        }
        // The triggering message is stashed after the behavior switch, so it is applied once both
        // lists have arrived instead of being lost.
        if (!subscribed) {
            requestSubscribe();
            stash();
            return true;
        }

        if (o instanceof ActivateCueStackMessage) {
            setActiveStackId(((ActivateCueStackMessage)o).getCueStackId());

        } else if (o instanceof DeactivateCueStackMessage) {
            setActiveStackId(null);

        } else if (o instanceof ActivateCueMessage) {
            ActivateCueMessage msg = (ActivateCueMessage)o;
            setActiveCueId(msg.getCueId());

        } else if (o instanceof DeactivateCueMessage) {
            setActiveCueId(null);

        } else if (o instanceof BindCueMessage) {
            setBoundCueId(((BindCueMessage)o).getCueId());

        } else {
            return false;
        }

        return true;
    }

    private void requestSubscribe() {
        getContext().become(new SubscribeExclusiveBehavior());

        // The relative paths address sibling actors under the same parent.
        ActorRef cueListActor = getContext().actorFor("../cueList");
        ActorRef cueStackListActor = getContext().actorFor("../cueStackList");

        cueListActor.tell(new CueListSubscribeMessage(self()), self());
        cueStackListActor.tell(new CueStackListSubscribeMessage(self()), self());
    }

    private boolean handleFocusQuery(Object o) {
        if (o instanceof CueLibraryFocusRequest) {
            // Replies with a copy, so the receiver never shares the mutable focus.
            sender().tell(new CueLibraryFocusMessage(ImmutableCueLibraryFocus.copyOf(focus)),
                          self());

        } else if (o instanceof CueLibraryFocusSubscribeMessage) {
            handleFocusSubscribe((CueLibraryFocusSubscribeMessage)o);

        } else if (o instanceof CueLibraryFocusUnsubscribeMessage) {
            handleFocusUnsubscribe((CueLibraryFocusUnsubscribeMessage)o);

        } else {
            return false;
        }
        return true;
    }

    private boolean handleListUpdate(Object o) {
        if (o instanceof CueIdListMessage) {
            checkNewCueIdList(((CueIdListMessage)o).getCueIds());

        } else if (o instanceof CueStackIdListMessage) {
            checkNewCueStackIdList(((CueStackIdListMessage)o).getCueStackIds());

        } else {
            return false;
        }
        return true;
    }

    private void handleFocusSubscribe(CueLibraryFocusSubscribeMessage message) {
        ActorRef subscribent = message.getActor();
        // Watching lets a later Terminated notice remove the subscriber, so stopped actors are no
        // longer notified.
        getContext().watch(subscribent);
        subscriptions.add(subscribent);

        // The new subscriber gets the current focus at once, without waiting for a change.
        subscribent.tell(new CueLibraryFocusMessage(ImmutableCueLibraryFocus.copyOf(focus)),
                         self());
    }

    private void handleFocusUnsubscribe(CueLibraryFocusUnsubscribeMessage message) {
        subscriptions.remove(message.getActor());
    }

    private void handleTerminated(Terminated t) {
        subscriptions.remove(t.actor());
    }

    /**
     * Forwards the selection message itself to every focus subscriber; it leaves the focus
     * untouched and does not need the list subscription.
     */
    private void selectCue(SelectCueMessage msg) {
        if (!subscriptions.isEmpty()) {
            for (ActorRef actor : subscriptions) {
                actor.tell(msg, self());
            }
        }
    }

    private void setActiveStackId(Integer stackId) {
        Integer old = focus.getActiveCueStackId();

        // Nothing is published when the id is unchanged; for example, activating stack 4 while 4
        // is already active sends no message.
        if (!ApiUtils.nnEquals(old, stackId)) {
            focus.setActiveCueStackId(stackId);
            publishFocus();
            log.debug("Active cue stack id changed to [{}]", stackId);
        }
    }

    private void setActiveCueId(Integer cueId) {
        Integer old = focus.getActiveCueId();

        if (!ApiUtils.nnEquals(old, cueId)) {
            focus.setActiveCueId(cueId);
            publishFocus();
            log.debug("Active cue id changed to [{}]", cueId);
        }
    }

    private void setBoundCueId(Integer cueId) {
        Integer old = focus.getBoundCueId();

        if (!ApiUtils.nnEquals(old, cueId)) {
            focus.setBoundCueId(cueId);
            publishFocus();
            log.debug("Bound cue id changed to [{}]", cueId);
        }
    }

    /**
     * One snapshot is built and shared by all subscribers; with no subscribers, no copy is made.
     */
    private void publishFocus() {
        if (!subscriptions.isEmpty()) {
            Object notification = new CueLibraryFocusMessage(ImmutableCueLibraryFocus.
                    copyOf(focus));

            for (ActorRef actor : subscriptions) {
                actor.tell(notification, self());
            }
        }
    }

    /**
     * Clears the active and bound cue if they are missing from the new list, and publishes at most
     * once. Example: with active 7, bound 9 and list {9, 12}, the active cue is cleared, the bound
     * cue stays and one message goes out; with list {12}, both are cleared and still only one
     * message is sent.
     */
    private void checkNewCueIdList(Set<Integer> ids) {
        boolean fire = false;

        Integer activeCueId = focus.getActiveCueId();
        if (activeCueId != null) {
            if (!ids.contains(activeCueId)) {
                focus.setActiveCueId(null);
                log.debug("Active cue [{}] disappeared, cleared active cue", activeCueId);
                fire = true;
            }
        }

        Integer boundCueId = focus.getBoundCueId();
        if (boundCueId != null) {
            if (!ids.contains(boundCueId)) {
                focus.setBoundCueId(null);
                log.debug("Bound cue [{}] disappeared, cleared bound cue", boundCueId);
                fire = true;
            }
        }

        if (fire) {
            publishFocus();
        }
    }

    /**
     * Same check for the active cue stack; it publishes directly, since only this one id can
     * change.
     */
    private void checkNewCueStackIdList(Set<Integer> ids) {
        Integer activeCueStackId = focus.getActiveCueStackId();
        if (activeCueStackId != null) {
            if (!ids.contains(activeCueStackId)) {
                focus.setActiveCueStackId(null);
                log.debug("Active cue stack [{}] disappeared, cleared active cue stack",
                          activeCueStackId);
                publishFocus();
            }
        }
    }
}
