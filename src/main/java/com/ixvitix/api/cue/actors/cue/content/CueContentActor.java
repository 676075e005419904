/*
 * Keeps an in-memory control tree for one cue, built from the parameters a repository actor
 * returns, and serves copies, path subscriptions and edits on that tree. The tree sits behind a
 * SoftReference, so the garbage collector may drop it under memory pressure. When the tree is
 * absent, or a RefreshMessage arrives, the actor asks the repository for the parameters and
 * switches to an exclusive behavior that stashes other messages until the GetCueParametersResponse
 * is turned into a tree, then replays them. Edits change the local tree, send set, update or
 * delete requests to the repository, and push list messages (child addresses) and data messages
 * (node snapshots) to actors subscribed by path. Subscribers are watched, and their Terminated
 * messages remove them from both subscription sets. An invalid cue id switches the actor to
 * MarkedForDeathBehavior and makes it send itself a PoisonPill.
 */
package com.ixvitix.api.cue.actors.cue.content;

import akka.actor.ActorRef;
import akka.actor.PoisonPill;
import akka.actor.Terminated;
import akka.actor.UntypedActorWithStash;
import akka.event.Logging;
import akka.event.LoggingAdapter;
import akka.japi.Procedure;
import akka.pattern.Patterns;
import akka.util.Timeout;

import com.ixvitix.api.cue.CueParameter;
import com.ixvitix.api.cue.CueParameterData;
import com.ixvitix.api.cue.CueParameterKey;
import com.ixvitix.api.cue.actors.message.base.BaseMessage;
import com.ixvitix.api.cue.actors.message.base.CueIdMessage;
import com.ixvitix.api.cue.actors.message.cue.DeleteAllCueParametersRequest;
import com.ixvitix.api.cue.actors.message.cue.DeleteAllCueParametersResponse;
import com.ixvitix.api.cue.actors.message.cue.DeleteCueParametersRequest;
import com.ixvitix.api.cue.actors.message.cue.DeleteCueParametersResponse;
import com.ixvitix.api.cue.actors.message.cue.GetCueParametersRequest;
import com.ixvitix.api.cue.actors.message.cue.GetCueParametersResponse;
import com.ixvitix.api.cue.actors.message.cue.SetCueParametersRequest;
import com.ixvitix.api.cue.actors.message.cue.SetCueParametersResponse;
import com.ixvitix.api.cue.actors.message.cue.UpdateCueParameterRequest;
import com.ixvitix.api.cue.actors.message.cue.UpdateCueParameterResponse;
import com.ixvitix.api.cue.actors.message.error.DuplicateCueParameterMessage;
import com.ixvitix.api.cue.actors.message.error.InvalidCueIdMessage;
import com.ixvitix.api.cue.actors.message.error.InvalidCueParameterKeyMessage;
import com.ixvitix.api.cue.actors.message.error.RepositoryFailureMessage;
import com.ixvitix.api.cue.actors.util.AkkaUtils;
import com.ixvitix.api.cue.actors.util.InterestedActorSet;
import com.ixvitix.api.cue.actors.util.MarkedForDeathBehavior;
import com.ixvitix.api.cue.actors.util.RefreshMessage;
import com.ixvitix.api.cue.actors.util.RepositoryFailureException;
import com.ixvitix.api.cue.control.CueControlAttribute;
import com.ixvitix.api.cue.control.CueControlAttributeTiming;
import com.ixvitix.api.cue.control.CueControlTree;
import com.ixvitix.api.cue.converter.CueContentConverter;
import com.ixvitix.api.cue.converter.SimpleCueContentConverter;
import com.ixvitix.api.cue.immutable.CueControlAttributeData;
import com.ixvitix.api.cue.immutable.ImmutableCueControlAttributeTiming;
import com.ixvitix.api.cue.immutable.ImmutableCueParameterData;
import com.ixvitix.api.cue.impl.CueParameterDataImpl;
import com.ixvitix.api.model.control.Control;
import com.ixvitix.api.model.control.ControlAttribute;
import com.ixvitix.api.model.control.ControlChildAddress;
import com.ixvitix.api.model.control.ControlCollection;
import com.ixvitix.api.model.control.ControlCopyMonitor;
import com.ixvitix.api.model.control.ControlCopyMonitorAdapter;
import com.ixvitix.api.model.control.ControlModelException;
import com.ixvitix.api.model.control.ControlTree;
import com.ixvitix.api.model.control.ControlTreeNode;
import com.ixvitix.api.model.control.ControlTreeNodeProcessor;
import com.ixvitix.api.model.control.ControlTreeNodeType;
import com.ixvitix.api.model.control.ControlUtils;
import com.ixvitix.api.model.control.immutable.ControlCollectionData;
import com.ixvitix.api.model.control.immutable.ControlData;
import com.ixvitix.api.model.control.path.ControlPath;
import com.ixvitix.api.model.control.path.rewrite.ControlPathRewriter;

import java.io.Serializable;
import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

import scala.concurrent.Future;

/**
 * Extends the stash-capable untyped actor so that messages arriving while the model is loading can
 * be set aside and later replayed in their original order.
 */
public class CueContentActor extends UntypedActorWithStash {

  private final LoggingAdapter log = Logging.getLogger(getContext().system(), this);
  private final Integer cueId;
  private final CueContentConverter cueContentConverter;
  /**
   * Resolved by relative path: two levels up from this actor, then the child named cueRepository.
   * Requests go out with self() as sender, so the repository's responses come back through this
   * actor's mailbox.
   */
  private final ActorRef repositoryDelegate = getContext().actorFor("../../cueRepository");
  /**
   * Subscribers for list messages, keyed by node path without the leading model name (the same
   * subpath(1) form used throughout).
   */
  private final InterestedActorSet<ControlPath> listSubscriptions = new InterestedActorSet<>();
  /**
   * Subscribers for data messages, keyed the same way as listSubscriptions.
   */
  private final InterestedActorSet<ControlPath> dataSubscriptions = new InterestedActorSet<>();

  /**
   * Null before the first load and after a RefreshMessage. Its referent may also be cleared by the
   * collector, and either case triggers a reload on the next message.
   */
  private SoftReference<CueControlTree> modelRef;

  /** Constructor which sets the cue id and creates the content converter */
  public CueContentActor(Integer cueId, ControlTree referenceModel,
                         ControlPathRewriter rewriter) {

    this.cueId = cueId;
    // Used only when a GetCueParametersResponse arrives, to turn the flat parameter list into a
    // tree.
    cueContentConverter = new SimpleCueContentConverter(referenceModel, rewriter);
  }

  /**
   * Behavior that is activated when
   * a GetCueParametersResponse is waiting
   * to be processed
   */
  private class GetCueContentExclusiveBehavior implements Procedure<Object> {

    /**
     * Terminated is checked first, so dead subscribers are removed even while the model is
     * loading.
     */
    public void apply(Object o) {
      boolean commonHandled = handleCommon(o);
      if (commonHandled) {
        return;
      }
      // A failure while loading is thrown rather than forwarded. It escapes the behavior and is
      // handled by the actor's supervisor.
      if (o instanceof RepositoryFailureMessage) {
        Throwable cause = ((RepositoryFailureMessage)o).getCause();
        if (cause != null) {
          throw new RepositoryFailureException("Repository failure", cause);
        } else {
          throw new RepositoryFailureException("Unknown repository failure");
        }
      } else if (o instanceof CueIdMessage
              && validCueId((CueIdMessage) o)) {
        if (o instanceof GetCueParametersResponse) {
          GetCueParametersResponse response = (GetCueParametersResponse)o;
          List<CueParameter> cueParameters = response.getParameters();
          CueControlTree cueModel = cueContentConverter.createTreeFromParameters(cueId, cueParameters);
          // The tree is wrapped afresh, so later lookups in onReceive find it until the collector
          // reclaims it.
          modelRef = new SoftReference<CueControlTree>(cueModel);
          // Drops the exclusive behavior, so onReceive handles messages again before the stash is
          // replayed.
          getContext().unbecome();
          // Replays stashed messages in arrival order. Each one now reaches onReceive with a model
          // present.
          unstashAll();
        } else if (o instanceof InvalidCueIdMessage) {
          // The behavior is replaced before unstashAll. If it were not, the replayed messages
          // would hit this behavior and be stashed again instead of being handled as dying.
          getContext().become(new MarkedForDeathBehavior(log),
                  true);
          unstashAll();
          // The PoisonPill is queued behind the messages that have just been unstashed.
          self().tell(PoisonPill.getInstance(), self());
        } else {
          // Other messages for this cue, including other repository responses, wait until the
          // model exists.
          stash();
        }
      } else {
        unhandled(o);
      }
    }
  }

  /** Method processing messages for the cue */
  public void onReceive(Object o) throws Exception {

    boolean commonHandled = handleCommon(o);
    if (commonHandled) {
      return;
    }

    // A refresh discards the cached tree even when one is present. Messages arriving before the
    // reload finishes are stashed by the exclusive behavior.
    if (o instanceof RefreshMessage) {
      modelRef = null;
      requestModel();
    } else {
      // Null here means the model was never loaded, was dropped by a refresh, or was reclaimed by
      // the collector.
      CueControlTree model = modelRef != null ? modelRef.get() : null;
      if (model == null){
        // requestModel switches the behavior first. The current message is stashed and replayed
        // after the load, so it is not lost.
        requestModel();
        stash();
      }
      else {
        handleWhenHasModel(model, o);
      }
    }
  }

  private void requestModel() throws Exception{

    // Request parameters and switch to the exclusive behavior, which stashes
    // further messages until the data has arrived
    getContext().become(new GetCueContentExclusiveBehavior());
    // The reply is awaited with the shared default timeout from AkkaUtils.
    Timeout timeout = AkkaUtils.getDefaultFutureTimeout();
    Future<Object> getModelQuery =
            Patterns.ask(repositoryDelegate, new GetCueParametersRequest(cueId), timeout);
    // The future is handed to AkkaUtils together with self and the system dispatcher. The
    // exclusive behavior expects the result to arrive as a message to self.
    AkkaUtils.configureFutureResultForwarding(getModelQuery, self(),
            getContext().system().dispatcher());
  }

  /**
   * Routes each message by type once the model is available. Messages for another cue id, or
   * messages that are not CueIdMessages, go to unhandled.
   */
  private void handleWhenHasModel(CueControlTree model, Object o) throws Exception{

    if (o instanceof RepositoryFailureMessage){
      // Unlike the loading behavior, a failure here does not stop the actor. It is passed on to
      // the parties named in the message.
      handleDownstreamException((RepositoryFailureMessage)o);
    } else if (o instanceof CueIdMessage
            && validCueId((CueIdMessage) o)) {
      // Cue id check

      if (o instanceof GetCueContentModelRequest) {
        handleModelRequest(model, (GetCueContentModelRequest)o);
      } else if (o instanceof CueContentListSubscribeMessage) {
        handleListSubscribe(model, (CueContentListSubscribeMessage)o);
      } else if (o instanceof CueContentListUnsubscribeMessage) {
        handleListUnsubscribe((CueContentListUnsubscribeMessage)o);
      } else if (o instanceof CueContentDataSubscribeMessage) {
        handleDataSubscribe(model, (CueContentDataSubscribeMessage)o);
      } else if (o instanceof CueContentDataUnsubscribeMessage) {
        handleDataUnsubscribe((CueContentDataUnsubscribeMessage) o);
      } else if (o instanceof CueContentAttributeValueMessage) {
        handleAttributeValue(model, (CueContentAttributeValueMessage) o);
      } else if (o instanceof CueContentAttributeOtherDataMessage) {
        handleAttributeOtherData(model, (CueContentAttributeOtherDataMessage) o);
      } else if (o instanceof UpdateCueContentMessage) {
        updateCueContent(model, (UpdateCueContentMessage)o);
      } else if (o instanceof SetCueParametersResponse) {
        // Set, delete and delete-all responses are only acknowledgements, because the local tree
        // was already changed before each request was sent.
        handleIgnoredMessage(o);
      } else if (o instanceof DeleteCueContentMessage) {
        deleteCueContent(model, (DeleteCueContentMessage)o);
      } else if (o instanceof DeleteCueParametersResponse) {
        handleIgnoredMessage(o);
      } else if (o instanceof DeleteAllCueParametersRequest) {
        // A delete-all request from outside is applied locally and then forwarded to the
        // repository.
        deleteAllParameters(model, (DeleteAllCueParametersRequest)o);
      } else if (o instanceof DeleteAllCueParametersResponse) {
        handleIgnoredMessage(o);
      } else if (o instanceof UpdateCueParameterResponse) {
        // Attribute edits reach the local tree only here, after the repository has confirmed them,
        // unlike updateCueContent, which changes the tree first.
        finishModifyAttribute(model, (UpdateCueParameterResponse)o);
      } else if (o instanceof InvalidCueParameterKeyMessage) {
        handleInvalidCueParameterKey((InvalidCueParameterKeyMessage) o);
      } else if (o instanceof InvalidCueIdMessage) {
        handleInvalidCueId((InvalidCueIdMessage) o);
      } else if (o instanceof DuplicateCueParameterMessage) {
        handleDownstreamException((DuplicateCueParameterMessage)o);
      } else unhandled(o);
    } else unhandled(o);
  }

  /**
   * Shared by both behaviors. It returns true only for Terminated, which needs no model.
   */
  private boolean handleCommon(Object o){
    if (o instanceof Terminated) {
      handleTerminated((Terminated)o);
      return true;
    }
    return false;
  }


  protected boolean validCueId(CueIdMessage message) {

    // Integer.equals returns false for a null or different id, so such messages are treated as not
    // for this cue.
    return cueId.equals(message.getCueId());
  }

  /**
   * Handler for GetCueContentModelRequest messages.
   *
   * Creates a copy of the model of the cue, because we don't want the original model to leave
   * the actor.
   *
   */
  private void handleModelRequest(CueControlTree model,
                                  GetCueContentModelRequest message) {

    // The response carries a copy in a fresh tree with the same cue id, so the receiver never
    // holds the actor's live tree.
    CueControlTree copy = new CueControlTree(cueId);
    copy.copyFrom(model);

    sender().tell(new GetCueContentModelResponse
            (cueId, copy, message.getParties()), self());
  }

  /** Handler for list content subscription messages */
  private void handleListSubscribe(CueControlTree model, CueContentListSubscribeMessage message) {

    // An empty path resolves to the root. An unresolvable path yields null (with a warning), and
    // then nothing is registered and no reply is sent.
    ControlTreeNode node = findNode(model, message.getPath());
    ActorRef subscribent = message.getActor();
    if (node != null) {
      // Watching makes a later Terminated for the subscriber remove it from both sets.
      getContext().watch(subscribent);
      listSubscriptions.addActorForKey(subscribent, message.getPath());
      // The subscriber gets the current list at once. The node must be a control or a collection,
      // because createListMessage accepts only those.
      subscribent.tell(createListMessage(node, message.getPath()), self());
    }
  }

  /** Handler for list content unsubscribe messages */
  private void handleListUnsubscribe(CueContentListUnsubscribeMessage message) {

    // Needs no model lookup, so it works even if the path no longer exists.
    listSubscriptions.removeActorForKey(message.getActor(), message.getPath());
  }

  /** Handler for node data subscription messages */
  private void handleDataSubscribe(CueControlTree model, CueContentDataSubscribeMessage message) {

    ControlTreeNode node = findNode(model, message.getPath());
    ActorRef subscribent = message.getActor();
    if (node != null) {
      getContext().watch(subscribent);
      dataSubscriptions.addActorForKey(subscribent, message.getPath());
      // The initial snapshot is sent straight away and may be for a node of any of the three node
      // types.
      subscribent.tell(createDataMessage(node), self());
    }
  }

  /** Handler for node data unsubscribe messages */
  private void handleDataUnsubscribe(CueContentDataUnsubscribeMessage message) {

    dataSubscriptions.removeActorForKey(message.getActor(), message.getPath());
  }

  /** Handler for attribute values updates */
  private void handleAttributeValue(CueControlTree model,
                                    CueContentAttributeValueMessage message) {
    // Non-attribute targets are only logged. The tree itself is not changed here; the new values
    // are applied by finishModifyAttribute once the repository answers.
    ControlTreeNode node = findNode(model, message.getPath());
    if (node != null) {
      if (ControlTreeNodeType.ATTRIBUTE.equals(node.getNodeType())) {
        initModifyAttributeValue((CueControlAttribute<Serializable>)node,
                message.getValues(), message.getPath());
      } else {
        log.warning("Received a value for node which is not an attribute");
      }
    }
  }

  /** Handler for attribute other data updates */
  private void handleAttributeOtherData(CueControlTree model,
                                        CueContentAttributeOtherDataMessage message) {

    ControlTreeNode node = findNode(model, message.getPath());
    if (node != null) {
      if (ControlTreeNodeType.ATTRIBUTE.equals(node.getNodeType())) {
        initModifyAttributeOtherData((CueControlAttribute<Serializable>)node,
                message.getTiming(), message.getTransitionTypeId(), message.getPath());
      } else {
        log.warning("Received a value for node which is not an attribute");
      }
    }
  }

  /** Initiates attribute modification */
  private void initModifyAttributeValue(CueControlAttribute<Serializable> attribute,
                                        Serializable[] values,
                                        ControlPath path) {

    // The repository key comes from the REWRITTEN_PATH property, not from the client path, with
    // its first element dropped. This is the same derivation as extractAttributeFqpn.
    ControlPath serverPath = (ControlPath) attribute.getProperty("REWRITTEN_PATH");
    String fqpn = serverPath.getSubpath(1).getPathString();
    // Only the values change. Timing and transition type are copied from the attribute's current
    // state so that the stored parameter stays complete.
    String stringValue = attribute.getConverter().convertToString(values);
    CueControlAttributeTiming timing = attribute.getTiming();
    CueParameterData data = new CueParameterDataImpl(stringValue,
            timing.getWaitTime(), timing.getFadeTime(), attribute.getTransitionTypeId());

    // The request carries both the client path, echoed back in the response for
    // finishModifyAttribute, and the repository key.
    UpdateCueParameterRequest request =
            new UpdateCueParameterRequest(cueId, path, new CueParameterKey(cueId, fqpn),
                    ImmutableCueParameterData.copyOf(data));
    repositoryDelegate.tell(request, self());
  }

  /** Initiates attribute modification */
  private void initModifyAttributeOtherData(CueControlAttribute<Serializable> attribute,
                                            ImmutableCueControlAttributeTiming timing,
                                            Integer transitionTypeId,
                                            ControlPath path) {

    ControlPath serverPath = (ControlPath) attribute.getProperty("REWRITTEN_PATH");
    String fqpn = serverPath.getSubpath(1).getPathString();
    // The mirror of initModifyAttributeValue: current values are kept, and the given timing and
    // transition type replace the stored ones.
    String stringValue = attribute.getConverter().convertToString(attribute.getValues());
    CueParameterData data = new CueParameterDataImpl(stringValue,
            timing.getWaitTime(), timing.getFadeTime(), transitionTypeId);

    UpdateCueParameterRequest request =
            new UpdateCueParameterRequest(cueId, path, new CueParameterKey(cueId, fqpn),
                    ImmutableCueParameterData.copyOf(data));
    repositoryDelegate.tell(request, self());
  }

  /** Completes modification */
  private void finishModifyAttribute(ControlTree model,
                                     UpdateCueParameterResponse response) {

    ControlPath path = response.getPath();
    // The node is resolved again from the echoed path, because the tree may have changed while the
    // request was in flight. A node that is missing or not an attribute is silently skipped.
    ControlTreeNode node = findNode(model, path);
    if (node != null) {
      if (ControlTreeNodeType.ATTRIBUTE.equals(node.getNodeType())) {
        CueControlAttribute<Serializable> attribute = (CueControlAttribute<Serializable>) node;

        ImmutableCueParameterData data = response.getData();
        // The confirmed string is parsed with the attribute's own converter, so the model holds
        // what the repository stored rather than what the client sent.
        Serializable[] values = attribute.getConverter().convertFromString(data.getValue());
        attribute.setValues(values);

        CueControlAttributeTiming timing = attribute.getTiming();
        // The timing object is changed in place, so the snapshot built below already reflects the
        // new wait and fade times.
        timing.setWaitTime(data.getWaitTime());
        timing.setFadeTime(data.getFadeTime());
        attribute.setTransitionTypeId(data.getTransitionTypeId());

        CueContentControlAttributeDataMessage notification =
                new CueContentControlAttributeDataMessage(cueId, CueControlAttributeData.createDataOf(attribute));

        // Only data subscribers of this path are notified. The parent's child list is unchanged.
        dataSubscriptions.publish(path, notification, self());
      }
    }
  }

  /** Handler for cue content update operations */
  private void updateCueContent(final CueControlTree model, UpdateCueContentMessage message) {

    // In replace mode (append false), an empty update means "remove everything" and takes the
    // delete-all path with the message's cue id and parties.
    final boolean append = message.isAppend();
    final Control update = message.getUpdate();
    if(!append && update.isEmpty()) {
      deleteAllParameters(model, new DeleteAllCueParametersRequest(message.getCueId(), message.getParties()));
      return;
    }

    // Parameter writes collected during the copy and the deletions below. A null value marks a
    // deleted parameter. Insertion order is kept, so the batch follows copy order.
    final Map<CueParameterKey, ImmutableCueParameterData> changedParameters = new LinkedHashMap<CueParameterKey, ImmutableCueParameterData>();
    // Existing nodes whose data changed, each to receive one data message.
    final Set<ControlTreeNode> changedNodes = new LinkedHashSet<ControlTreeNode>();
    // Nodes whose child list changed, each to receive one list message. The sets remove duplicates
    // when several children of one parent change.
    final Set<ControlTreeNode> changedParents = new LinkedHashSet<ControlTreeNode>();

    ControlCopyMonitor<Void> monitor = new ControlCopyMonitorAdapter<Void>() {
      @Override
      public boolean beforeAttributeCopied(ControlAttribute<?> from, ControlAttribute<?> to, Void contextObject) {

        // Returns false only when an existing attribute already holds deep-equal values. For
        // example, ["a"] against ["a"] yields false. Timing is not compared, and a new attribute
        // (to null) always yields true.
        if (to != null) {
          Serializable[] fromValues = from.getValues();
          Serializable[] toValues = to.getValues();

          return !Arrays.deepEquals(fromValues, toValues);
        }
        return true;
      }

      @Override
      public void afterAttributeCopied(ControlAttribute from, ControlAttribute as, boolean created, Void contextObject) {

        // The data is built from the attribute as it is in the model after the copy. The cast
        // assumes every model attribute is a CueControlAttribute.
        String fqpn = extractAttributeFqpn(as);
        String stringValue = as.getConverter().convertToString(as.getValues());
        CueControlAttribute<?> attribute = (CueControlAttribute<?>)as;
        CueControlAttributeTiming timing = attribute.getTiming();
        ImmutableCueParameterData data =
                ImmutableCueParameterData.copyOf(new CueParameterDataImpl(stringValue,
                        timing.getWaitTime(), timing.getFadeTime(), attribute.getTransitionTypeId()));
        CueParameterKey key = new CueParameterKey(cueId, fqpn);
        changedParameters.put(key, data);
        // A new attribute changes its parent's child list. A changed attribute only changes its
        // own data.
        if(created) {
          changedParents.add(as.getParent());
        }
        else {
          changedNodes.add(as);
        }
      }

      @Override
      public void afterChildCopied(Control from, Control as, boolean created, Void contextObject) {
        // A newly created child control changes the parent's list.
        if(created) {
          changedParents.add(as.getParent());
        }
      }

      @Override
      public boolean beforeCollectionCopied(ControlCollection from, ControlCollection to, Void contextObject) {
        if(to != null) {
          // An existing collection whose size differs gets a data message. The copy always
          // proceeds.
          if(to.getSize() != from.getSize()) {
            changedNodes.add(to);
          }
        }
        return true;
      }

      @Override
      public void afterCollectionCopied(ControlCollection from, ControlCollection as, boolean created, Void contextObject) {
        if(created) {
          changedParents.add(as.getParent());
        }
      }
    };

    // Merges the update into the live tree, firing the callbacks above. The Void context object is
    // null.
    model.copyFrom(update, monitor, null);

    if(!append) {

      // delete nodes from model which are not present in update

      List<ControlAttribute<?>> deletedAttributes = new ArrayList<ControlAttribute<?>>();

      // Visits the tree and collects every attribute that has no counterpart at the same subpath
      // in the update. It returns false on attributes so that they are not descended into.
      ControlTreeNodeProcessor deletedAttributeProcessor = new ControlTreeNodeProcessor() {
        public boolean process(ControlTreeNode node, List<ControlTreeNode> path) {

          if(node.getNodeType() == ControlTreeNodeType.ATTRIBUTE) {
            ControlPath subpath = node.getPath().getSubpath(1); // drop model name
            ControlAttribute retainedAttribute = ControlUtils.softResolveAttribute(update, subpath);

            if(retainedAttribute == null) {
              deletedAttributes.add((ControlAttribute<?>)node);
            }
            return false;
          }
          return true;
        }
      };
      // Deletion happens after traversal, so the tree is not changed while it is being walked.
      ControlUtils.traverse(model, deletedAttributeProcessor, false);

      Set<ControlTreeNode> deletedAttributeParents = new LinkedHashSet<ControlTreeNode>();

      for(ControlAttribute<?> deletedAttribute : deletedAttributes) {
        // Detaches the attribute and returns its former parent, which may now be empty.
        ControlTreeNode parentNode = deleteFromParent(deletedAttribute);

        String fqpn = extractAttributeFqpn(deletedAttribute);
        CueParameterKey key = new CueParameterKey(cueId, fqpn);
        // A null data entry turns into a deletion inside the same SetCueParametersRequest batch.
        changedParameters.put(key, null);

        ControlPath deletedPath = deletedAttribute.getPath().getSubpath(1); // drop model name
        // Subscriptions to a deleted node are dropped without any final message.
        dataSubscriptions.removeKey(deletedPath);
        listSubscriptions.removeKey(deletedPath);
        deletedAttributeParents.add(parentNode);
      }

      if(!deletedAttributeParents.isEmpty()) {
        // Run on each node removed by purgeEmptyBranch, so subscriptions to vanished containers
        // are dropped too.
        ControlTreeNodeProcessor deletedParentProcessor = new ControlTreeNodeProcessor() {
          public boolean process(ControlTreeNode node, List<ControlTreeNode> path) {
            ControlPath subpath = node.getPath().getSubpath(1); // drop model name
            dataSubscriptions.removeKey(subpath);
            listSubscriptions.removeKey(subpath);
            return true;
          }
        };

        for(ControlTreeNode deletedAttributeParent : deletedAttributeParents) {

          // The returned node is treated as the nearest remaining non-empty ancestor, and its
          // child list is published below.
          ControlTreeNode firstNonEmptyNode =
                  ControlUtils.purgeEmptyBranch(deletedAttributeParent, true, deletedParentProcessor);
          changedParents.add(firstNonEmptyNode);
        }
      }
    }

    // All writes and deletions go out as one request, and only when something changed. The
    // response is ignored.
    if(!changedParameters.isEmpty()) {
      repositoryDelegate.tell(new SetCueParametersRequest(cueId, changedParameters), self());
    }

    for(ControlTreeNode changedNode : changedNodes) {
      ControlPath path = changedNode.getPath().getSubpath(1); // drop model name
      // Data messages are built only for paths that have subscribers.
      if(dataSubscriptions.hasActors(path)) {
        dataSubscriptions.publish(path, createDataMessage(changedNode), self());
      }
    }

    for(ControlTreeNode changedParent : changedParents) {
      ControlPath path = changedParent.getPath().getSubpath(1); // drop model name
      // Likewise, list messages are built only for paths that have subscribers.
      if(listSubscriptions.hasActors(path)) {
        listSubscriptions.publish(path, createListMessage(changedParent, path), self());
      }
    }
  }

  private String extractAttributeFqpn(ControlAttribute<?> as) {

    // The repository key comes from the server-side path stored on the attribute, not from its
    // model path. The first element is dropped, as elsewhere.
    ControlPath serverPath = (ControlPath) as.getProperty("REWRITTEN_PATH");
    return serverPath.getSubpath(1).getPathString();
  }

  /** Handler for cue content delete operations */
  private void deleteCueContent(CueControlTree model, DeleteCueContentMessage request) {

    // The paths are copied into a new list so they can be sorted without touching the message.
    List<ControlPath> paths = new ArrayList<ControlPath>(request.getPaths());
    // The sort relies on ControlPath ordering putting each parent before its descendants, so a
    // parent is in prunedPaths before its children are checked.
    Collections.sort(paths); // sort so parent paths come before their child paths

    // Keeps only paths that no earlier kept path prefixes. For example, a, a/b, c becomes a, c,
    // because deleting a already removes a/b.
    List<ControlPath> prunedPaths = new ArrayList<ControlPath>(paths.size());
    // remove child paths of other paths as model nodes theirselves are removed
    for(ControlPath path : paths) {
      boolean parentAlreadyPresent = false;
      for(ControlPath prunedPath : prunedPaths) {
        if(path.beginsWith(prunedPath)) {
          parentAlreadyPresent = true;
          break;
        }
      }
      if(!parentAlreadyPresent) {
        prunedPaths.add(path);
      }
    }

    for(ControlPath path : prunedPaths) {
      deleteCueContentNode(model, cueId, path);
    }
  }

  private void deleteCueContentNode(CueControlTree model, Integer cueId, ControlPath path) {
    // Resolved directly rather than through findNode, so there is no empty-path or missing-path
    // handling here.
    ControlTreeNode deletedNode = model.resolve(path);

    final Set<String> deletedFqpns = new LinkedHashSet<String>();

    // Walks the whole subtree. It drops subscriptions for every node and collects repository keys
    // for every attribute.
    ControlTreeNodeProcessor childNodeProcessor = new ControlTreeNodeProcessor() {
      public boolean process(ControlTreeNode node, List<ControlTreeNode> path) {
        ControlPath subpath = node.getPath().getSubpath(1); // drop model name
        dataSubscriptions.removeKey(subpath);
        listSubscriptions.removeKey(subpath);
        if(node.getNodeType() == ControlTreeNodeType.ATTRIBUTE) {
          String fqpn = extractAttributeFqpn((ControlAttribute<?>) node);
          deletedFqpns.add(fqpn);
        }
        return true;
      }
    };
    ControlUtils.traverse(deletedNode, childNodeProcessor, true);

    // One delete request is sent per pruned path. It is sent even when the subtree holds no
    // attributes, in which case the key set is empty.
    repositoryDelegate.tell(new DeleteCueParametersRequest(deletedFqpns, cueId), self());

    // The node is detached only after the traversal, because the traversal reads paths and
    // properties of the still-attached nodes.
    ControlTreeNode parentNode = deleteFromParent(deletedNode);

    ControlTreeNodeProcessor deletedParentProcessor = new ControlTreeNodeProcessor() {
      public boolean process(ControlTreeNode node, List<ControlTreeNode> path) {
        ControlPath subpath = node.getPath().getSubpath(1); // drop model name
        dataSubscriptions.removeKey(subpath);
        listSubscriptions.removeKey(subpath);
        return true;
      }
    };
    // Removes ancestors left empty by the deletion, dropping their subscriptions, and returns the
    // first node that remains.
    ControlTreeNode firstNonEmptyNode = ControlUtils.purgeEmptyBranch(parentNode, true, deletedParentProcessor);
    ControlPath firstNonEmptyPath = firstNonEmptyNode.getPath().getSubpath(1); // drop model node from path
    // List subscribers of the surviving ancestor see the new child list.
    listSubscriptions.publish(firstNonEmptyPath,
            createListMessage(firstNonEmptyNode, firstNonEmptyPath), self());
  }

  /**
   * Removes the node by name and type from a control parent. It returns the parent so callers can
   * purge empty branches above it.
   */
  private ControlTreeNode deleteFromParent(ControlTreeNode deletedNode) {
    ControlTreeNode parentNode = deletedNode.getParent();

    if(parentNode instanceof Control) {
      Control control = (Control) parentNode;

      switch(deletedNode.getNodeType()) {
        case CONTROL: {
          control.removeChild(deletedNode.getName());
          break;
        }
        case COLLECTION: {
          control.removeCollection(deletedNode.getName());
          break;
        }
        case ATTRIBUTE: {
          control.removeAttribute(deletedNode.getName());
          break;
        }
        default:
          throw new UnsupportedOperationException("Type not supported");
      }
    }
    else if(parentNode instanceof ControlCollection) {
      ((Control)deletedNode).clear();
    }
    else {
      // A node without a control or collection parent, such as the root, cannot be deleted this
      // way.
      throw new IllegalArgumentException("Deleted node has invalid parent [" + parentNode + "]");
    }
    return parentNode;
  }

  /** Handler for delete all parameters operation, forwards the request and removes watchers */
  private void deleteAllParameters(CueControlTree model, DeleteAllCueParametersRequest request) {

    // The local tree is cleared before the request is forwarded unchanged, with its parties, to
    // the repository.
    model.clear();
    repositoryDelegate.tell(request, self());
    // Every data subscription is dropped. Only list subscribers of the root are kept, and they are
    // then sent the now-empty root list.
    dataSubscriptions.clear();
    listSubscriptions.retainOneKey(ControlPath.EMPTY);
    listSubscriptions.publish(ControlPath.EMPTY,
            createListMessage(model, ControlPath.EMPTY), self());
  }

  /** Looks up a node given path */
  private ControlTreeNode findNode(ControlTree model, ControlPath path) {
    // An empty path addresses the root tree itself.
    if(path.isEmpty()) {
      return model;
    }

    ControlTreeNode node = null;
    try {
      // A ControlModelException is treated like a missing node: both cases log a warning and
      // return null.
      node = model.resolve(path);
    } catch(ControlModelException e) {}
    if(node == null) {
      log.warning("Received message for nonexisting path [{}]", path.getPathString());
    }
    return node;
  }

  /** Creates a list message for given node */
  private Object createListMessage(ControlTreeNode node, ControlPath path) {
    // The path is passed in separately because callers already hold it without the model name.
    // Attribute nodes have no list and are rejected.
    switch(node.getNodeType()) {
      case CONTROL:
        return new CueContentControlListMessage(cueId, path,
                createControlChildList((Control)node));
      case COLLECTION:
        return new CueContentControlCollectionListMessage(cueId, path,
                createCollectionChildList((ControlCollection)node));
      default:
        throw new UnsupportedOperationException("Type not supported");
    }
  }

  /**
   * Lists the indices of non-empty items only. For example, size 4 with item 1 empty gives [0, 2,
   * 3].
   */
  private List<Integer> createCollectionChildList(ControlCollection collection) {
    List<Integer> list = new ArrayList<Integer>();
    int size = collection.getSize();
    for(int i = 0; i < size; i++) {
      if(!collection.isItemEmpty(i)) {
        list.add(i);
      }
    }
    return list;
  }

  /** Creates a list of child addresses for given content node */
  private List<ControlChildAddress> createControlChildList(Control control) {

    // Produces addresses grouped as collections, then child controls, then attributes, each group
    // sorted by name. For example, collections {b, a}, child x and attribute v give COLLECTION a,
    // COLLECTION b, CONTROL x, ATTRIBUTE v.
    List<ControlChildAddress> list = new ArrayList<ControlChildAddress>();

    // The names are copied into a new list before sorting, so the control's own name collections
    // are not reordered.
    List<String> collectionNames = new ArrayList<String>(control.getCollectionNames());
    Collections.sort(collectionNames);
    for(String name : collectionNames) {
      list.add(new ControlChildAddress(ControlTreeNodeType.COLLECTION, name));
    }

    List<String> childNames = new ArrayList<String>(control.getChildNames());
    Collections.sort(childNames);
    for(String name : childNames) {
      list.add(new ControlChildAddress(ControlTreeNodeType.CONTROL, name));
    }

    List<String> attributeNames = new ArrayList<String>(control.getAttributeNames());
    Collections.sort(attributeNames);
    for(String name : attributeNames) {
      list.add(new ControlChildAddress(ControlTreeNodeType.ATTRIBUTE, name));
    }

    return list;
  }

  /** Creates a data message for given node */
  private Object createDataMessage(ControlTreeNode node) {
    // Snapshots the node into immutable data. An attribute node must be a CueControlAttribute for
    // the cast to succeed.
    switch(node.getNodeType()) {
      case CONTROL:
        return new CueContentControlDataMessage(cueId, ControlData.createDataOf((Control)node));
      case COLLECTION:
        return new CueContentControlCollectionDataMessage(cueId, ControlCollectionData.createDataOf((ControlCollection) node));
      case ATTRIBUTE:
        return new CueContentControlAttributeDataMessage(cueId,
                CueControlAttributeData.createDataOf((CueControlAttribute)node));
      default:
        throw new UnsupportedOperationException("Type not supported");
    }
  }

  /** Handler for watched actor termination */
  private void handleTerminated(Terminated t) {

    // The dead actor is removed from every path in both sets, whatever it subscribed to.
    ActorRef deadActor = t.actor();
    listSubscriptions.removeActor(deadActor);
    dataSubscriptions.removeActor(deadActor);
  }

  private void handleInvalidCueId(InvalidCueIdMessage message) {

    log.warning("Invalid cue id reported back to cue content actor {}", cueId);

    // The old behavior is discarded. The PoisonPill queues behind messages already in the mailbox,
    // which the marked-for-death behavior then receives.
    getContext().become(new MarkedForDeathBehavior(log), true);
    self().tell(PoisonPill.getInstance(), self());

    // The error is forwarded unchanged to every party named in it, so requesters learn why their
    // request failed.
    for(ActorRef actorRef : message.getParties()) {
      actorRef.tell(message, self());
    }
  }

  /**
   * In case of invalid parameter key issue a refresh message and forward
   * the error to the parties
   */
  private void handleInvalidCueParameterKey(InvalidCueParameterKeyMessage message) {

    CueParameterKey key = message.getCueParameterKey();
    log.warning("Invalid parameter key [{}] reported back to cue content actor", key);

    // The rejected key suggests that the local tree and the repository disagree. The refresh goes
    // through the mailbox, so the reload starts after messages already queued.
    self().tell(new RefreshMessage(), self());

    for(ActorRef actorRef : message.getParties()) {
      actorRef.tell(message, self());
    }
  }

  /**
   * Used for repository failures and duplicate-parameter errors, which are forwarded unchanged to
   * the parties with this actor as sender.
   */
  private void handleDownstreamException(BaseMessage message) {
    for(ActorRef actorRef : message.getParties()) {
      actorRef.tell(message, self());
    }
  }

  private void handleIgnoredMessage(Object message) {

    // empty method for ignored incoming messages we don't actively react to
  }
}
