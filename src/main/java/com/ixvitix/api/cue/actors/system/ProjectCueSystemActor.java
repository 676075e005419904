/*
 * Builds the cue actor tree for one project and hands out references to its main children. At
 * start it creates a pool of repository actors, three list and library actors on a named
 * dispatcher, and two content access actors. It then packs the references into one
 * ProjectCueSystemState. Callers get that state by sending the string "getState" and must then
 * talk to the child actors directly. One supervisor strategy decides whether a failing child is
 * restarted or stopped.
 */
package com.ixvitix.api.cue.actors.system;

import akka.actor.ActorRef;
import akka.actor.OneForOneStrategy;
import akka.actor.Props;
import akka.actor.SupervisorStrategy;
import akka.actor.UntypedActor;
import akka.actor.UntypedActorContext;
import akka.routing.RoundRobinRouter;

import com.ixvitix.api.cue.actors.CueRepositoryActor;
import com.ixvitix.api.cue.actors.cue.content.CueContentAccessActor;
import com.ixvitix.api.cue.actors.cue.list.CueListActor;
import com.ixvitix.api.cue.actors.library.CueLibraryActor;
import com.ixvitix.api.cue.actors.stack.content.CueStackContentAccessActor;
import com.ixvitix.api.cue.actors.stack.list.CueStackListActor;
import com.ixvitix.api.cue.actors.util.RepositoryFailureException;
import com.ixvitix.api.cue.repository.CueRepository;
import com.ixvitix.api.model.control.ControlTree;
import com.ixvitix.api.model.control.path.rewrite.DefaultControlPathRewriter;
import com.ixvitix.api.server.model.control.rewrite.PrettyModelRewriter;

import java.util.concurrent.TimeUnit;

import scala.concurrent.duration.Duration;

public class ProjectCueSystemActor extends UntypedActor {

  /**
   * Looked up as a dispatcher path in the Akka configuration, so that entry must be defined for
   * these children to be created.
   */
  private static final String AKKA_DEQUEUE_DISPATCHER = "akka.dequeue-dispatcher";

  /**
   * One-for-one, so only the failing child is affected; a child may be restarted up to three times
   * within one second, and a fourth failure inside that window stops it.
   */
  private static final SupervisorStrategy sStrategy = new OneForOneStrategy(3, Duration.create(1, TimeUnit.SECONDS),
        t -> {
          // A repository failure is not retried: the child is stopped at once, whatever the
          // restart count.
          if (t instanceof RepositoryFailureException) {
            return SupervisorStrategy.stop();
          }
          return SupervisorStrategy.restart();
        }
      );

  @Override
  public SupervisorStrategy supervisorStrategy() {
    return sStrategy;
  }

  private final CueRepository cueRepository;
  private final ControlTree referenceModel;
  /**
   * Set once in preStart, which Akka runs before the first message, so "getState" never sees it
   * unset in normal operation.
   */
  private ProjectCueSystemState state;

  public ProjectCueSystemActor(CueRepository cueRepository, ControlTree referenceModel) {
    this.cueRepository = cueRepository;
    this.referenceModel = referenceModel;
  }

  @Override
  public void preStart() {
    final UntypedActorContext context = getContext();

    // Five CueRepositoryActor routees each get the same repository, and messages to this child
    // rotate among them in turn. Its reference is not kept in the state.
    context.actorOf(Props.create(CueRepositoryActor.class, cueRepository).withRouter(new RoundRobinRouter(5)), "cueRepository");

    Props cueListProps = Props.create(CueListActor.class);
    cueListProps = cueListProps.withDispatcher(AKKA_DEQUEUE_DISPATCHER);
    final ActorRef cueListActor = context.actorOf(cueListProps, "cueList");

    Props cueStackListProps = Props.create(CueStackListActor.class);
    cueStackListProps = cueStackListProps.withDispatcher(AKKA_DEQUEUE_DISPATCHER);
    final ActorRef cueStackListActor = context.actorOf(cueStackListProps, "cueStackList");

    Props cueLibraryProps = Props.create(CueLibraryActor.class);
    cueLibraryProps = cueLibraryProps.withDispatcher(AKKA_DEQUEUE_DISPATCHER);
    final ActorRef cueLibraryActor = context.actorOf(cueLibraryProps, "cueLibrary");

    // The rewriter and reference model go only to the cue content access actor; the
    // PrettyModelRewriter rule is added before the actor is created so the actor never sees an
    // empty rewriter.
    final DefaultControlPathRewriter rewriter = new DefaultControlPathRewriter();
    rewriter.addRule(new PrettyModelRewriter(false));
    final ActorRef cueContentAccessActor = context.actorOf(Props.create(CueContentAccessActor.class, referenceModel, rewriter), "cueContentAccess");
    final ActorRef cueStackContentAccessActor = context.actorOf(Props.create(CueStackContentAccessActor.class), "cueStackContentAccess");

    state = new ProjectCueSystemState(
        cueListActor,
        cueStackListActor,
        cueLibraryActor,
        cueContentAccessActor,
        cueStackContentAccessActor
      );

  }

  @Override
  public void onReceive(Object o) throws Exception {
    // Replies to the asking actor with the same state object each time; any other message goes to
    // unhandled.
    if ("getState".equals(o)) {
      sender().tell(state, self());
    } else {
      unhandled(o);
    }
  }

}
