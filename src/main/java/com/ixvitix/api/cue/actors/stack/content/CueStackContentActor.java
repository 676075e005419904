/*
 * Keeps an in-memory, ordered copy of one cue stack's entries and handles every change between
 * clients and a repository actor. When it has no model, the actor asks the repository for all
 * entries and switches to a behavior that stashes stack messages until the reply arrives, then
 * rebuilds the model and replays them. Most edits take two steps: an init method checks the model
 * and sends a request with this actor as sender, and the matching finish method applies the reply.
 * List subscribers then receive the key set, and data subscribers receive a copy of the changed
 * entry.
 */
package com.ixvitix.api.cue.actors.stack.content;

import akka.actor.ActorRef;
import akka.actor.PoisonPill;
import akka.actor.Terminated;
import akka.actor.UntypedActorWithStash;
import akka.event.Logging;
import akka.event.LoggingAdapter;
import akka.japi.Procedure;
import akka.pattern.Patterns;
import akka.util.Timeout;

import com.ixvitix.api.cue.CueStackAddress;
import com.ixvitix.api.cue.CueStackEntry;
import com.ixvitix.api.cue.CueStackEntryData;
import com.ixvitix.api.cue.CueStackEntryKey;
import com.ixvitix.api.cue.ExtendedCueStackEntry;
import com.ixvitix.api.cue.actors.message.base.BaseMessage;
import com.ixvitix.api.cue.actors.message.base.CueStackIdMessage;
import com.ixvitix.api.cue.actors.message.base.GenericResponseMessage;
import com.ixvitix.api.cue.actors.message.error.DefaultGlobalErrorMessage;
import com.ixvitix.api.cue.actors.message.error.DuplicateCueStackEntryMessage;
import com.ixvitix.api.cue.actors.message.error.InvalidCueStackEntryKeyMessage;
import com.ixvitix.api.cue.actors.message.error.InvalidCueStackIdMessage;
import com.ixvitix.api.cue.actors.message.error.RepositoryFailureMessage;
import com.ixvitix.api.cue.actors.message.stack.AddCueStackEntriesRequest;
import com.ixvitix.api.cue.actors.message.stack.AddCueStackEntriesResponse;
import com.ixvitix.api.cue.actors.message.stack.DeleteCueStackEntriesRequest;
import com.ixvitix.api.cue.actors.message.stack.DeleteCueStackEntriesResponse;
import com.ixvitix.api.cue.actors.message.stack.DeleteCueStackEntrySchedulesRequest;
import com.ixvitix.api.cue.actors.message.stack.DeleteCueStackEntrySchedulesResponse;
import com.ixvitix.api.cue.actors.message.stack.GetCueStackEntriesRequest;
import com.ixvitix.api.cue.actors.message.stack.GetCueStackEntriesResponse;
import com.ixvitix.api.cue.actors.message.stack.GetCueStackEntryRequest;
import com.ixvitix.api.cue.actors.message.stack.GetCueStackEntryResponse;
import com.ixvitix.api.cue.actors.message.stack.UpdateCueStackEntryRequest;
import com.ixvitix.api.cue.actors.message.stack.UpdateCueStackEntryResponse;
import com.ixvitix.api.cue.actors.message.stack.UpdateCueStackEntrySchedulesResponse;
import com.ixvitix.api.cue.actors.message.stack.UpdateCueStackEntryTimecodeRequest;
import com.ixvitix.api.cue.actors.message.stack.UpdateCueStackEntryTimecodeResponse;
import com.ixvitix.api.cue.actors.message.stack.UpdateOrAddCueStackEntrySchedulesRequest;
import com.ixvitix.api.cue.actors.util.ActorSystemException;
import com.ixvitix.api.cue.actors.util.AkkaUtils;
import com.ixvitix.api.cue.actors.util.InterestedActorSet;
import com.ixvitix.api.cue.actors.util.MarkedForDeathBehavior;
import com.ixvitix.api.cue.actors.util.RefreshMessage;
import com.ixvitix.api.cue.actors.util.RepositoryFailureException;
import com.ixvitix.api.cue.immutable.ImmutableCueStackEntryData;
import com.ixvitix.api.cue.immutable.ImmutableCueStackEntrySchedule;
import com.ixvitix.api.cue.impl.CueStackEntryDataImpl;
import com.ixvitix.api.cue.impl.CueStackEntryImpl;
import com.ixvitix.api.cue.impl.ExtendedCueStackEntryImpl;
import com.ixvitix.api.cue.numbering.StackNumberingPlan;
import com.ixvitix.api.cue.repository.database.dao.jdbc.CueDaoUtils;
import com.ixvitix.api.timecode.Timecode;
import com.ixvitix.api.timecode.TimecodeFactory;

import java.lang.ref.SoftReference;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.SortedMap;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import scala.concurrent.Future;

/**
 * One instance serves the stack whose id it was built with. Once a model is held, messages
 * carrying another stack id are passed to unhandled.
 */
public class CueStackContentActor extends UntypedActorWithStash {
  
  private static final Logger logger = LoggerFactory.getLogger(CueStackContentActor.class);
  
  /**
   * Akka logging adapter used for the warnings and errors this actor reports.
   */
  private final LoggingAdapter log = Logging.getLogger(getContext().system(), this);
  
  /**
   * Identity of the served stack. It is compared with equals against each incoming
   * CueStackIdMessage and is used to build entry keys for deletes and inserts.
   */
  private final Integer cueStackId;
  
  /**
   * Looked up by relative path two levels above this actor. Every repository request, whether ask
   * or tell, goes here, and tell-based replies come back to this actor because self is passed as
   * sender.
   */
  private final ActorRef repositoryDelegate = getContext().actorFor("../../cueRepository");
  
  /**
   * Actors that receive the whole entry-key list. A LinkedHashSet keeps notification order stable
   * and ignores repeated subscriptions. An actor is removed on unsubscribe or when it terminates
   * while watched.
   */
  private final Set<ActorRef> subscriptions = new LinkedHashSet<ActorRef>();
  
  /**
   * Per-key subscribers that receive a CueStackContentDataMessage when that entry changes. An
   * actor's subscriptions are cleared on its termination, and a key's subscribers are cleared when
   * the key is reported invalid.
   */
  private final InterestedActorSet<CueStackEntryKey> dataSubscriptions = 
      new InterestedActorSet<CueStackEntryKey>();
  
  // TODO - think about soft reference and memory sensitive heap thing if one avail
  private SoftReference<CueStackContentModel> modelRef;


  /**
   * Set only between initRefreshCueStackEntry and the end of RefreshEntryExclusiveBehavior. This
   * keeps the model reachable even if the collector clears the soft reference in modelRef.
   * modelRef itself is null until the first load and again after a RefreshMessage.
   */
  private CueStackContentModel strongModel;  //CueStackContentModel used only in refresh entry state
  
  private final TimecodeFactory tcFactory = TimecodeFactory.getInstance(); 
  
  /**
   * The id must be non-null, because validStackId calls equals on it.
   */
  public CueStackContentActor(Integer cueStackId) {
    this.cueStackId = cueStackId;
  }
  
  /**
   * Default behavior. Terminated is handled first, so subscriptions are cleaned up even without a
   * model. All other messages need the model. A missing or collected model triggers a reload, and
   * the message is stashed to be replayed once GetCueStackExclusiveBehavior installs the new
   * model.
   */
  @Override
  public void onReceive(Object message) throws Exception {
    boolean done = handleCommon(message);
    if (done) {
      return;
    }
    
    // A RefreshMessage discards both references, so the next model comes fresh from the
    // repository. The refresh message itself is not stashed, because it needs no model to
    // complete.
    if (message instanceof RefreshMessage) {
      strongModel = null;
      modelRef = null;
      requestModel();  //Reset suspended state should modelRef was not null
    }else  {
      // TODO conditional ref soft
      
      CueStackContentModel model =  
          modelRef != null ? modelRef.get() : null;
      
      // modelRef.get() returns null after the collector clears the soft reference. This branch
      // therefore covers both the first message and a reload after memory pressure.
      if (model == null) {
          requestModel();
          stash();
      } else {
          handleWhenHasModel(model, message);
      }
    }
  }
  
  /**
   * Switches behavior before sending the ask. The forwarded reply arrives later as an ordinary
   * message to self, so it must be handled by GetCueStackExclusiveBehavior rather than by
   * onReceive.
   */
  private void requestModel() throws Exception {
      getContext().become(new GetCueStackExclusiveBehavior());
      Timeout timeout = AkkaUtils.getDefaultFutureTimeout();
      Future<Object> getModelQuery = Patterns.ask(repositoryDelegate, 
          new GetCueStackEntriesRequest(cueStackId), timeout);
      // The future's result is delivered to self on the system dispatcher instead of being
      // awaited, so the actor never blocks while loading.
      AkkaUtils.configureFutureResultForwarding(getModelQuery, self(), 
          getContext().system().dispatcher());
  }
  
  /**
   * Dispatches every model-dependent message by type. Repository failures are forwarded before the
   * stack-id check. All other messages must be CueStackIdMessages for this stack; anything else,
   * including requests for another stack, goes to unhandled.
   */
  private void handleWhenHasModel(CueStackContentModel model, Object message) 
      throws Exception {
    if (message instanceof RepositoryFailureMessage) {
      // In the normal state a failure is only passed on to the original parties. The two exclusive
      // behaviors instead throw, which fails the actor.
      handleDownstreamException((RepositoryFailureMessage) message);
      return;
    }
    
    if (message instanceof CueStackIdMessage && validStackId((CueStackIdMessage) message)) {
      if (message instanceof CueStackContentListSubscribeMessage) {
        handleListSubscribe(model, (CueStackContentListSubscribeMessage) message);
      } else if (message instanceof CueStackContentListUnsubscribeMessage) {
        handleListUnsubscribe((CueStackContentListUnsubscribeMessage) message);
      } else if (message instanceof CueStackContentListOfCueIdsRequest) {
        handleListOfCueIdsRequest(model, (CueStackContentListOfCueIdsRequest) message);
      } else if (message instanceof CueStackContentDataSubscribeMessage) {
        handleDataSubscribe(model, (CueStackContentDataSubscribeMessage) message);
      } else if (message instanceof CueStackContentDataUnsubscribeMessage) {
        handleDataUnsubscribe((CueStackContentDataUnsubscribeMessage) message);
      } else if (message instanceof GetCueStackEntryRequest) {
        handleGetCueStackEntry(model, (GetCueStackEntryRequest) message);
      } else if (message instanceof RefreshCueStackEntryMessage) {
        // Refresh suspends the actor until the repository returns the single entry; see
        // RefreshEntryExclusiveBehavior.
        initRefreshCueStackEntry(model, (RefreshCueStackEntryMessage) message);
      } else if (message instanceof AppendToCueStackMessage) {
        initAppendToCueStack(model, (AppendToCueStackMessage) message);
      } else if (message instanceof DuplicateCueStackEntriesMessage) {
        initDuplicateCueStackEntries(model, (DuplicateCueStackEntriesMessage) message);
      } else if (message instanceof DuplicateCueStackContentIntoAnotherStackMessage) {
        initDuplicateCueStackContentIntoAnotherStack(model, (DuplicateCueStackContentIntoAnotherStackMessage) message);
      } else if (message instanceof InsertIntoCueStackMessage) {
        initInsertIntoCueStack(model, (InsertIntoCueStackMessage) message);
      } else if (message instanceof AddCueStackEntriesResponse) {
        // Reply to the add requests sent by the append, insert and duplicate paths.
        finishAddToCueStack(model, (AddCueStackEntriesResponse) message);
      } else if (message instanceof UpdateCueStackEntryRequest) {
        initUpdateCueStackEntry(model, (UpdateCueStackEntryRequest) message);
      } else if (message instanceof UpdateCueStackEntryTimecodeRequest) {
        initUpdateCueStackEntryTimecode(model, (UpdateCueStackEntryTimecodeRequest) message);
      } else if (message instanceof UpdateCueStackEntryTimecodeResponse) {
        finishUpdateCueStackEntryTimecode(model, (UpdateCueStackEntryTimecodeResponse) message);
      } else if (message instanceof UpdateCseTriggerMessage) {
        initUpdateCseTrigger(model, (UpdateCseTriggerMessage) message);
      } else if (message instanceof UpdateOrAddCueStackEntrySchedulesRequest) {
        initUpdateCseSchedules(model, (UpdateOrAddCueStackEntrySchedulesRequest) message);
      } else if (message instanceof UpdateCueStackEntrySchedulesResponse) {
        finishUpdateCseSchedules(model, (UpdateCueStackEntrySchedulesResponse) message);
      } else if (message instanceof UpdateCueStackEntryResponse) {
        finishUpdateCueStackEntry(model, (UpdateCueStackEntryResponse) message);
      } else if(message instanceof MoveCueStackEntryRequest) {
        initMoveCueStackEntry(model, (MoveCueStackEntryRequest) message);
      } else if(message instanceof MoveCueStackEntryResponse) {
        finishMoveCueStackEntry(model, (MoveCueStackEntryResponse) message);
      } else if (message instanceof DeleteCueStackEntriesMessage) {
        deleteCueStackEntries(model, (DeleteCueStackEntriesMessage) message);
      } else if (message instanceof DeleteCueStackEntriesResponse) {
        // Deletion removed the entries from the model before the request was sent, so the reply
        // needs no work.
        handleIgnoredMessage(message);
      } else if (message instanceof DeleteCueStackEntrySchedulesRequest) {
        initDeleteCueStackEntrySchedules(model, (DeleteCueStackEntrySchedulesRequest) message);
      } else if (message instanceof DeleteCueStackEntrySchedulesResponse) {
        finishDeleteCueStackEntrySchedules(model, (DeleteCueStackEntrySchedulesResponse) message);
      } else if (message instanceof InvalidCueStackEntryKeyMessage) {
        // The repository reports a key it no longer has, and the model drops it.
        handleInvalidCueStackEntryKey(model, (InvalidCueStackEntryKeyMessage) message);
      } else if(message instanceof DuplicateCueStackEntryMessage) {
        handleDownstreamException((DuplicateCueStackEntryMessage) message);
      } else {
        unhandled(message);
      }
      return;
    } 
    
    // Message determined to not-compatible, mark nothing done
    unhandled(message);
  }
  
  /**
   * Shared by all three behaviors, so a Terminated message is never stashed or treated as
   * unhandled. Returns true when the message was consumed.
   */
  private boolean handleCommon(Object message) {
    if (message instanceof Terminated) {
      handleTerminated((Terminated) message);
      return true;
    }
    return false;
  }
  
  /**
   * Because equals is called on the actor's own id, a message with a null stack id is simply
   * rejected.
   */
  private boolean validStackId(CueStackIdMessage message) {
    return cueStackId.equals(message.getCueStackId());
  }
  
  /**
   * Walks entryMap in key order and collects the cue id of each entry. A cue id appears more than
   * once if several entries point to it, and an empty stack gives an empty list.
   */
  private void handleListOfCueIdsRequest(CueStackContentModel model, 
      CueStackContentListOfCueIdsRequest message) {
    List<Integer> ids = new ArrayList<Integer>();
    for (Map.Entry<CueStackEntryKey,ExtendedCueStackEntry> e : model.entryMap.entrySet()) {
      ids.add(e.getValue().getData().getCueId());
    }
    sender().tell(new CueStackContentListOfCueIdsResponse(message.getCueStackId(), ids), self());
  }
  
  // Subscription handling
  
  private void handleListSubscribe(CueStackContentModel model, 
      CueStackContentListSubscribeMessage message) {
    // Watching the subscriber makes Akka deliver Terminated when it stops, and handleTerminated
    // uses that to drop it. The subscriber gets the current key list at once. A repeated subscribe
    // sends the list again without adding a duplicate.
    ActorRef subscribent = message.getActor();
    // Add in terminated
    getContext().watch(subscribent);
    subscriptions.add(subscribent);
    // TODO acknowledge
    subscribent.tell(createListMessage(model), self());
  }

  /**
   * Removes the actor from the list set only. Its key subscriptions and the death watch are left
   * as they are.
   */
  private void handleListUnsubscribe(CueStackContentListUnsubscribeMessage message) {
    subscriptions.remove(message.getActor());
    // TODO confirm
  }
  
  /**
   * Subscribes only when the key exists in the model. For an unknown key nothing is registered and
   * nothing is sent back. A successful subscriber receives the entry's current data and schedules
   * immediately.
   */
  private void handleDataSubscribe(CueStackContentModel model, 
      CueStackContentDataSubscribeMessage message) {
    CueStackEntryKey key = message.getCueStackEntryKey();
    ExtendedCueStackEntry entry = model.entryMap.get(key);
    ActorRef subscribent = message.getActor();
    // TODO if don't have it, then send invalid key message
    if (entry != null) {
      // Add in terminated
      getContext().watch(subscribent);
      dataSubscriptions.addActorForKey(subscribent, key);
      // TODO acknowledge
      subscribent.tell(createDataMessage(entry), self());
    }
  }

  /**
   * Removes only this actor-key pair. The actor stays subscribed to its other keys.
   */
  private void handleDataUnsubscribe(CueStackContentDataUnsubscribeMessage message) {
    // TODO confirm
    dataSubscriptions.removeActorForKey(message.getActor(), message.getCueStackEntryKey());
  }
  
  // Handling read actions
  
  private void handleGetCueStackEntry(CueStackContentModel model, 
      GetCueStackEntryRequest request) {
    // Answers from the cached model without contacting the repository. Data and schedules are
    // copied into immutable forms before sending. The request's parties are echoed back so the
    // sender can route the answer.
    CueStackEntryKey key = request.getCueStackEntryKey();
    ExtendedCueStackEntry mapEntry = model.entryMap.get(key);
    
    if (mapEntry != null) {
      sender().tell(new GetCueStackEntryResponse(mapEntry.getId(), key, 
          ImmutableCueStackEntryData.copyOf(mapEntry.getData()), 
          ImmutableCueStackEntrySchedule.copyOf(mapEntry.getSchedules()), request.getParties()), self());
    } else {
      // For an unknown key the sender receives InvalidCueStackEntryKeyMessage with the same
      // parties instead of a response.
      sender().tell(new InvalidCueStackEntryKeyMessage(key, request.getParties()), self());
    }
  }
  
  /**
   * Re-reads one entry from the repository. A key that is not in the model is not fetched; instead
   * the list is republished so subscribers can drop stale keys.
   */
  private void initRefreshCueStackEntry(CueStackContentModel model, 
      RefreshCueStackEntryMessage request) {
    CueStackEntryKey key = request.getCueStackEntryKey();
    if ( !model.entryMap.containsKey(key) ) {
      log.warning("Received refresh request for missing address [{}]", key);
      publishEntryList(model);
      return;        
    }

    // Order matters here: strongModel must be set before switching behavior, because
    // RefreshEntryExclusiveBehavior throws when it finds strongModel null.
    strongModel = model;  // Escalate to strong reference -> do not release model
    getContext().become(new RefreshEntryExclusiveBehavior(key));  // Activate reentrant suspend
    
    // Go to the repository
    Timeout timeout = AkkaUtils.getDefaultFutureTimeout();
    Future<Object> getEntryQuery = Patterns.ask(repositoryDelegate, 
        new GetCueStackEntryRequest(key), timeout);
    AkkaUtils.configureFutureResultForwarding(getEntryQuery, self(), 
        getContext().system().dispatcher());
  }
  
  /**
   * Copies the selected entries with their data and schedules. Preconditions: the stack is
   * non-empty and the request lists at least one key, since the last element of getEntryKeys is
   * read directly. Where the copies go depends on the entry after the last selected key.
   */
  private void initDuplicateCueStackEntries(CueStackContentModel model, 
      DuplicateCueStackEntriesMessage request) {
    if (model.entryMap.isEmpty()) {
      log.warning("Duplicate requested when entryMap is empty.");
      return;
    }

    //If the last selected key is the stack's last entry, the copies are appended after it;
    //otherwise they are inserted before the entry that follows it
    List<CueStackEntryKey> entryKeys = request.getEntryKeys();
    CueStackEntryKey last = entryKeys.get(entryKeys.size()-1);
    // tailMap excludes last itself, so firstEntry is the strictly following entry. It is null when
    // last is the stack's final key.
    Map.Entry<CueStackEntryKey, ExtendedCueStackEntry> nextEntry = model.entryMap.tailMap(last, false).firstEntry();
    if(nextEntry == null) {
    	Map<CueStackAddress, ImmutableCueStackEntryData> map = 
            new LinkedHashMap<CueStackAddress, ImmutableCueStackEntryData>();
    	List<List<ImmutableCueStackEntrySchedule>> cueSchedules = 
    			new ArrayList<>(entryKeys.size());
    	
    	// Copies are numbered after the stack's highest major address. All of them take the last
    	// entry's trigger time, so none triggers before the current end of the stack.
    	CueStackAddress lastAddress = model.entryMap.lastKey().getAddress();
    	long lastTime = model.entryMap.lastEntry().getValue().getData().getTriggerTime();
    	
    	// Example: the last entry is at 5.0 with trigger time 10 s, and keys A and B are selected.
    	// The copies go to 6.0 and 7.0, both at 10 s. A key missing from the model is skipped and
    	// does not use up a major number.
    	int i = lastAddress.getMajor()+1;
    	for (CueStackEntryKey entryKey : entryKeys) {
    		if(model.entryMap.containsKey(entryKey)) {
    			ExtendedCueStackEntry entry = model.entryMap.get(entryKey);
		    	 //New data object so we do not modify the Immutable old one
        		 CueStackEntryDataImpl cueStackEntryDataImpl = new CueStackEntryDataImpl(entry.getData());
        		 cueStackEntryDataImpl.setTriggerTime(lastTime);
        		 
        		 //Generate Immutable data obj
		         ImmutableCueStackEntryData data = ImmutableCueStackEntryData.copyOf(
		               cueStackEntryDataImpl);
		         
		         //Create new Cue Stack Address for each entry and add it to the map
		         CueStackAddress cueStackAddress = new CueStackAddress(i, 0);
		         map.put(cueStackAddress, data);
		         
		         //Add the Schedules without changing them
		         cueSchedules.add(ImmutableCueStackEntrySchedule.copyOf(entry.getSchedules()));
		         
		         i++;
    		} else {
				log.warning("Unable to find entry with key " + entryKey.toString());
			}
    	}
    	
        //Send request to repository with the newly generated map
        AddCueStackEntriesRequest cueStackEntriesRequest = new AddCueStackEntriesRequest(
            cueStackId, map, cueSchedules);
        // On this path only the repository is told; the requester receives no reply.
        repositoryDelegate.tell(cueStackEntriesRequest, self());
    }else {
		// The copies go in front of the following entry, whose address becomes the drop address.
		// initInsertIntoCueStack then chooses the final addresses and trigger time, so this path
		// reuses the insert rules and its reply to the sender.
		CueStackAddress dropAddress = nextEntry.getKey().getAddress();
		
		List<Integer> cueIds = new ArrayList<Integer>(entryKeys.size());
		List<ImmutableCueStackEntryData> cueDatas = 
				new ArrayList<ImmutableCueStackEntryData>(entryKeys.size());
		List<List<ImmutableCueStackEntrySchedule>> cueSchedules = 
				new ArrayList<>(entryKeys.size());
		
		// The three lists stay index-aligned because a missing key is skipped for all of them
		// together. initInsertIntoCueStack relies on this when it reads data and schedules by the
		// cue-id index.
		for (CueStackEntryKey entryKey : entryKeys) {
			ExtendedCueStackEntry entry = model.entryMap.get(entryKey);
			if (entry == null) {
				log.warning("Unable to find entry with key " + entryKey.toString());
				continue;
			}
			
			cueIds.add(entry.getData().getCueId());
			cueDatas.add(ImmutableCueStackEntryData.copyOf(entry.getData()));
			cueSchedules.add(ImmutableCueStackEntrySchedule.copyOf(entry.getSchedules()));
		}
		
		initInsertIntoCueStack(model, new InsertWithDataIntoCueStackMessage(
		    cueStackId, cueIds, dropAddress, cueDatas, cueSchedules));
    }
  }
  
  /**
   * Sends every entry of this stack to another stack in a single add request, keeping each entry's
   * address, data and schedules. A request on an empty stack, or one aimed at this same stack, is
   * logged and dropped.
   */
  private void initDuplicateCueStackContentIntoAnotherStack(
      CueStackContentModel model, 
      DuplicateCueStackContentIntoAnotherStackMessage request) {
    if (model.entryMap.isEmpty()) {
      log.warning("Duplicate requested when entryMap is empty.");
      return;
    }

    if (cueStackId.equals(request.getTargetCueStackId())) {
      log.warning("Cannot duplicate to self");
      return;
    }
    
	  Map<CueStackAddress, ImmutableCueStackEntryData> map = 
        new LinkedHashMap<CueStackAddress, ImmutableCueStackEntryData>();
	  List<List<ImmutableCueStackEntrySchedule>> cueSchedules = 
    		new ArrayList<>();
	  
	  for (Map.Entry<CueStackEntryKey, ExtendedCueStackEntry> entryEntry : model.entryMap.entrySet()) {
	    CueStackEntry entry = entryEntry.getValue();
	    // TODO presumes data is not already immutable
	    ImmutableCueStackEntryData data = ImmutableCueStackEntryData.copyOf(
	          new CueStackEntryDataImpl(entry.getData()));
      // Addresses are reused as they are, so the target stack receives the same numbering as this
      // one.
      CueStackAddress cueStackAddress = entryEntry.getKey().getAddress();
      
      map.put(cueStackAddress, data);
      
      cueSchedules.add(ImmutableCueStackEntrySchedule.copyOf(entryEntry.getValue().getSchedules()));
    }
	  // The add request carries the target stack id, not cueStackId.
	  AddCueStackEntriesRequest cueStackEntriesRequest = new AddCueStackEntriesRequest(
	      request.getTargetCueStackId(), map, cueSchedules);
	  repositoryDelegate.tell(cueStackEntriesRequest, self());
  }
  
  /**
   * Adds new entries for the given cue ids after the last entry. Each gets the next whole major
   * address, and all share one trigger time. A requested time earlier than the last entry's time
   * turns the append into an insert at the matching position.
   */
  private void initAppendToCueStack(CueStackContentModel model, 
      AppendToCueStackMessage request) {
    Long appendTime = null;
    CueStackAddress appendAddress = null;
    
    Timecode requestedTimecode = request.getTimecode();
    
    // On an empty stack, numbering starts at 1.0 and the time is the requested timecode, or zero
    // if none is given.
    if (model.entryMap.isEmpty()) {
      appendAddress = new CueStackAddress(1, 0);
      if (requestedTimecode == null) {
        appendTime = Timecode.ZERO.getNanoseconds();
      } else {
        appendTime = requestedTimecode.getNanoseconds();
      }
    } else {
      // Example: the last entry is at 3.0 with trigger 20 s, and cue ids [7, 8] arrive with no
      // timecode. They go to 4.0 and 5.0, both at 20 s. With a requested 25 s, both would get 25
      // s.
      appendAddress = new CueStackAddress(
          model.entryMap.lastKey().getAddress().getMajor() + 1, 0);
      long lastTime = model.entryMap.lastEntry().getValue()
          .getData().getTriggerTime();
      if(requestedTimecode == null) {
        appendTime = lastTime;
      } else {
        long requestedTime = requestedTimecode.getNanoseconds();
        // Equal times still count as an append, so a new entry may share the last entry's trigger
        // time.
        if(lastTime <= requestedTime) {
          appendTime = requestedTime;
        } else {
          /*
           * Requested time lies before the last entry: find the address it belongs to
           * and insert there instead of appending
           */
          PreviousAndNextAddresses addresses = CueStackContentUtils.previousAndNextAddresses(model, 
              cueStackId, requestedTimecode.getNanoseconds(), 1, null);
          
          CueStackAddress dropAddress = null;
          
          // Only an empty result is treated as impossible. A position after the last address falls
          // back to a plain append at the requested time. A first or middle position inserts
          // before the first following address.
          if(addresses.isEmpty()) {
            throw new IllegalStateException("Implementation error! Cannot determine any target address");
          } else if(addresses.isFirst()) {
            dropAddress = addresses.nexts.get(0);
          } else if(addresses.isLast()) {
            appendTime = requestedTime;
          } else {
            dropAddress = addresses.nexts.get(0);
          }
          
          if(dropAddress != null) {
            // The requested timecode is passed on to the insert along with the cue ids and drop
            // address.
            initInsertIntoCueStack(model, new InsertIntoCueStackMessage(
                request.getCueStackId(), request.getCueIds(), dropAddress, requestedTimecode));  
            return;
          }
        }
      }
    }
    
    // Reached only when no insert took over. Every remaining branch sets appendTime, so a null
    // here means a branch above was missed.
    if(appendTime == null) {
      throw new IllegalStateException("Implementation error! Append time is not set.");
    }
    
    List<Integer> cueIds = request.getCueIds();
    Map<CueStackAddress, ImmutableCueStackEntryData> map = 
        new LinkedHashMap<CueStackAddress, ImmutableCueStackEntryData>();
    CueStackAddress address = appendAddress;
    
    // New entries get no schedules, and the two-argument request carries none. Unlike the insert
    // path, no reply goes back to the requester here.
    for (Integer id : cueIds) {
      CueStackEntryDataImpl cueStackEntryDataImpl = new CueStackEntryDataImpl();
      cueStackEntryDataImpl.setCueId(id);
      cueStackEntryDataImpl.setTriggerTime(appendTime);
      ImmutableCueStackEntryData data = ImmutableCueStackEntryData.copyOf(
          cueStackEntryDataImpl);
      map.put(address, data);
      address = new CueStackAddress(address.getMajor()+1, 0);
    }

    AddCueStackEntriesRequest cueStackEntriesRequest = 
        new AddCueStackEntriesRequest(cueStackId, map);
    repositoryDelegate.tell(cueStackEntriesRequest, self());
  }
  
  /**
   * Builds entries for the cue ids at addresses taken from a numbering plan around the drop
   * address, then asks the repository to add them. The sender, unless it is the dead-letter actor,
   * gets GenericResponseMessage(false) when no plan can be made. Otherwise it gets (true) as soon
   * as the add request is sent, before the repository has answered.
   */
  private void initInsertIntoCueStack(CueStackContentModel model, 
      InsertIntoCueStackMessage request) {
    if (request == null) {
      throw new IllegalArgumentException("Implementation error! Null request");
    }
    
    List<String> numberingPlanErrors = new ArrayList<String>();
    StackNumberingPlan numberingPlan = CueStackContentUtils.
        insertIntoStackNumberingPlan(model, request, numberingPlanErrors);
    
    List<ImmutableCueStackEntryData> datas = null;
    List<List<ImmutableCueStackEntrySchedule>> schedulesListOfLists = null;
    // Only the data-carrying subclass supplies existing entry data and schedules. For a plain
    // insert both stay null, and fresh data is built from each cue id. The lists are read by the
    // same index as cueIds, so they must be at least as long.
    if (request instanceof InsertWithDataIntoCueStackMessage) {
      datas = ((InsertWithDataIntoCueStackMessage) request).getData();
      schedulesListOfLists = 
          ((InsertWithDataIntoCueStackMessage) request).getCueSchedules();
    }
    
    // Without a plan nothing is added. The utility's error texts go to the event stream as
    // DefaultGlobalErrorMessage.
    if (numberingPlan == null) {
      if(!numberingPlanErrors.isEmpty()) {
        for(String error : numberingPlanErrors) {
          getContext().system().eventStream().publish(new DefaultGlobalErrorMessage(error));
        }
      }
      if (sender() != getContext().system().deadLetters()) {
        sender().tell(new GenericResponseMessage(false), self());
      }
      return;
    }

    List<Integer> cueIds = request.getCueIds();
    Map<CueStackAddress, ImmutableCueStackEntryData> map = 
        new LinkedHashMap<CueStackAddress, ImmutableCueStackEntryData>();
    CueStackAddress address = null;
    boolean first = true;
    
    long time;
    boolean updateTime;
    // Trigger time rule: an explicit timecode wins. On an empty stack, entries keep their own
    // time. Otherwise they take the time of the entry just before the drop address, or zero when
    // the drop is at the start.
    if (request.getTimecode() != null){
      /*
       *  TODO check if points to just after (time conflict), 
       * then send through one of adjust strategy filter(s) in tim
       */
      time = request.getTimecode().getNanoseconds();
      updateTime = true;
    } else if (model.entryMap.isEmpty()){
      time = 0;
      updateTime = false; //When inserting on empty stack keep cue's own trigger time
    }else {
      // Example: with entries 1.0 at 0 s and 2.0 at 4 s and drop address 3.0, every inserted entry
      // gets 4 s.
      time = insertIntoStackTime(model, request);
      updateTime = true;
    }
    
    List<List<ImmutableCueStackEntrySchedule>> updatedSchedules = new ArrayList<>();
    if(schedulesListOfLists!=null)
    	updatedSchedules = new ArrayList<>(schedulesListOfLists.size());
    
    for (int i=0;i<cueIds.size();i++) {
    	ImmutableCueStackEntryData data = null;
    	Integer id = cueIds.get(i);
    	if(datas == null) {
    		CueStackEntryDataImpl cueStackEntryDataImpl = new CueStackEntryDataImpl();
    		cueStackEntryDataImpl.setCueId(id);
    		if(updateTime){
    			cueStackEntryDataImpl.setTriggerTime(time);
    		}
    		data = ImmutableCueStackEntryData.copyOf(cueStackEntryDataImpl);
    	} else {
    		CueStackEntryDataImpl cueStackEntryDataImpl = 
    				new CueStackEntryDataImpl(datas.get(i));
    		if(updateTime){
    			cueStackEntryDataImpl.setTriggerTime(time);
    		}
    		data = ImmutableCueStackEntryData.copyOf(cueStackEntryDataImpl);    		
    	}
    	
    	// Empty schedule lists, and lists whose time is not being updated, pass through unchanged.
    	// Otherwise CueDaoUtils.updateStartTime shifts them to start at the new trigger time.
    	if(schedulesListOfLists != null) {
        	List<ImmutableCueStackEntrySchedule> entrySchedules = schedulesListOfLists.get(i);
        	
        	if(entrySchedules.isEmpty() || !updateTime){
        		updatedSchedules.add(entrySchedules);
        	} else {
        		updatedSchedules.add(CueDaoUtils.updateStartTime(entrySchedules,time));
        	}
        }
    	
      // The plan's first address goes to the first cue, and advance derives each following address
      // from the previous one.
      if (first) {
        address = numberingPlan.getFirstAddress();
      } else {
        address = numberingPlan.advance(address);
      }
      map.put(address, data);
      first = false;
    }
    
    if(schedulesListOfLists == null) {
    	//Make sure schedualListOfLists is null for the correct adding of StackEntries
    	updatedSchedules = null;
    }
	    
    AddCueStackEntriesRequest cueStackEntriesRequest = 
        new AddCueStackEntriesRequest(cueStackId, map, updatedSchedules);
    repositoryDelegate.tell(cueStackEntriesRequest, self());
    if (sender() != getContext().system().deadLetters()) {
      sender().tell(new GenericResponseMessage(true), self());
    }
  }
  
  /**
   * Combines the drop address with this stack's id and returns the preceding entry's trigger time.
   */
  private Long insertIntoStackTime(CueStackContentModel model, 
      InsertIntoCueStackMessage request) {
    CueStackEntryKey dropKey = new CueStackEntryKey(cueStackId, request.getDropAddress());
    return insertIntoStackTime(model, dropKey);
  }
  
  /**
   * TODO - consider moving elswhere
   * 
   * @param model
   * @param dropKey
   * @param currentTc
   * @return the given time adjusted to the trigger times of the neighbouring entries
   */
  private long insertIntoStackTime(CueStackContentModel model, 
      CueStackEntryKey dropKey, long currentTc) {    
    // An empty stack leaves the given time unchanged.
    if(model.entryMap.isEmpty()) {
      return currentTc;
    }
    
    SortedMap<CueStackEntryKey,ExtendedCueStackEntry> headMap = model.entryMap.headMap(dropKey);
    SortedMap<CueStackEntryKey,ExtendedCueStackEntry> tailMap = model.entryMap.headMap(dropKey);
    
    if(headMap.isEmpty() && tailMap.isEmpty()) {
      return currentTc;
    } else if(headMap.isEmpty()) {
      long nextNodeTc = tailMap.get(tailMap.lastKey()).getData().getTriggerTime();
      if(currentTc <= nextNodeTc) {
        return currentTc;
      } 
      return nextNodeTc;            
    } else if(tailMap.isEmpty()) {
      long prevNodeTc = headMap.get(headMap.lastKey()).getData().getTriggerTime();
      if(currentTc <= prevNodeTc) {
        return prevNodeTc;
      } 
      return currentTc;
    } else {
      long nextNodeTc = tailMap.get(tailMap.lastKey()).getData().getTriggerTime();
      long prevNodeTc = headMap.get(headMap.lastKey()).getData().getTriggerTime();
      if(prevNodeTc <= currentTc && currentTc <= nextNodeTc) {
        return currentTc;                
      } else if(prevNodeTc >= currentTc) {
        return prevNodeTc;
      } else {
        return nextNodeTc;
      }
    }
  }

  /**
   * TODO - consider moving elswhere
   * 
   * @param model
   * @param dropKey
   * @return trigger time of the entry before the drop key, or zero if there is none
   */
  private long insertIntoStackTime(CueStackContentModel model, 
      CueStackEntryKey dropKey) {    
    // headMap holds only keys strictly below dropKey, so its last entry is the nearest one before
    // the drop position. An entry already at the drop address is ignored.
    SortedMap<CueStackEntryKey, ExtendedCueStackEntry> headMap = 
        model.entryMap.headMap(dropKey);
    if (headMap.isEmpty()) {
      return Timecode.ZERO.getNanoseconds();
    } 
    return headMap.get(headMap.lastKey()).getData().getTriggerTime();
  }

  
  /**
   * Merges repository-created entries into the model. A returned key that is already present
   * replaces the cached entry, and its data subscribers are told. New keys get no data message;
   * they reach subscribers through the list, which is published once after the loop, even for an
   * empty response.
   */
  private void finishAddToCueStack(CueStackContentModel model, 
      AddCueStackEntriesResponse response) {
    List<ExtendedCueStackEntry> entries = response.getEntries();
    for (ExtendedCueStackEntry entry : entries) {
      // TODO this is a cross check, can be removed
      if (!cueStackId.equals(entry.getKey().getCueStackId())) {
        throw new ActorSystemException("Incoherent add cue stack entries response");
      }
      CueStackEntryKey key = entry.getKey();
      
      boolean existing = model.entryMap.containsKey(key);

      //Put the entry in the model
      model.entryMap.put(key, entry);
      
      if (existing) {
        dataSubscriptions.publish(key, createDataMessage(entry), self());
      }
    }
    publishEntryList(model);
  }
  
  /**
   * Forwards the update only when the key is cached. A fresh request carrying just key and data is
   * sent, so the repository replies to this actor and finishUpdateCueStackEntry applies the reply.
   */
  private void initUpdateCueStackEntry(CueStackContentModel model, 
      UpdateCueStackEntryRequest request) {
    if (model.entryMap.containsKey(request.getCueStackEntryKey())) {
      repositoryDelegate.tell(new UpdateCueStackEntryRequest(request.getCueStackEntryKey(), 
          request.getData()), self());
    } else {
      log.warning("Got UpdateCueStackEntryRequest for non-existing entry key: " + 
          request.getCueStackEntryKey().toString());
    }
  }

  /**
   * Only change triggerTime, and use the new address when changing
   * @param model
   * @param request
   */
  private void initUpdateCueStackEntryTimecode(CueStackContentModel model, 
      UpdateCueStackEntryTimecodeRequest request) {
    // Changes an entry's trigger time and possibly its address; the key must be cached. The new
    // key comes from the request when given, otherwise from CueStackContentUtils. That utility
    // signals failure with IllegalStateException after filling numberingPlanErrors; the errors are
    // then published and nothing is sent.
    if ( !model.entryMap.containsKey(request.getCueStackEntryKey()) ) {
      log.warning("Got UpdateCueStackEntryRequest for non-existing entry key: " + 
          request.getCueStackEntryKey().toString());
      return;
    }
    
    CueStackEntryKey newKey = null;
    
    if(request.getNewKey() == null) {
      List<String> numberingPlanErrors = new ArrayList<String>();
      
      // TODO - not nicest place to maybe take advantage of partial model
      try {
          newKey = CueStackContentUtils.
            determineNewAddressForTimecodeChange(model, cueStackId, 
              request.getCueStackEntryKey(), request.getData(), numberingPlanErrors);
      } catch (IllegalStateException ex) {
          for (String error : numberingPlanErrors) {
            getContext().system().eventStream()
            .publish(new DefaultGlobalErrorMessage(error));
          }
          return;
      }
    } else {
        newKey = request.getNewKey();
    }
    
    // The entry's cached schedules are shifted to start at the new trigger time before sending, so
    // data and schedules reach the repository in agreement.
    long triggerTime = request.getData().getTriggerTime();
    List<ImmutableCueStackEntrySchedule> schedules = 
        ImmutableCueStackEntrySchedule.copyOf(model.entryMap.get(
            request.getCueStackEntryKey()).getSchedules());
    List<ImmutableCueStackEntrySchedule> newSchedules =  
        CueDaoUtils.updateStartTime(schedules, triggerTime);
    
    repositoryDelegate.tell(new UpdateCueStackEntryTimecodeRequest(request.getCueStackEntryKey(), 
        newKey, request.getData(), newSchedules), self());
  }

  private void finishUpdateCueStackEntryTimecode(CueStackContentModel model, 
      UpdateCueStackEntryTimecodeResponse response) {
    // Applies the repository's timecode reply. With a new key the entry moves: it keeps its id,
    // takes the returned data and schedules, and the list is republished. Without a new key the
    // entry is replaced in place, and only its data subscribers are told.
    CueStackEntryKey key = response.getCueStackEntryKey();
    CueStackEntryKey newKey = response.getNewKey();
    
    if (newKey != null) {
      // A new key that is already in the model leaves the model untouched apart from the log, so
      // the old entry stays at its old key.
      if (model.entryMap.containsKey(newKey)) {
        // FIXME do something. publish error message, also notice that this must have been error upwind
    	  log.error("Stack entry {} already exists in stack {}", newKey, response.getCueStackId());
        return;
      }
      ExtendedCueStackEntry oldEntry = model.entryMap.remove(key);
      if (oldEntry == null) {
        // FIXME do something
        log.error("Stack entry {} no longer found in stack {}", key, response.getCueStackId());
        return;
      }
      
      Integer id = oldEntry.getId();
      
      CueStackEntry newEntry = new CueStackEntryImpl(id, newKey, response.getData());
      ExtendedCueStackEntry newMapEntry = new ExtendedCueStackEntryImpl(newEntry, 
          new ArrayList<>(response.getSchedules()));
      model.entryMap.put(newKey, newMapEntry);
      
    } else {
      ExtendedCueStackEntry oldMapEntry = model.entryMap.get(key);
      if (oldMapEntry == null) {
        log.error("Stack entry {} no longer found in stack {}", key, response.getCueStackId());
        return;
      }
      
      ExtendedCueStackEntry newMapEntry = new ExtendedCueStackEntryImpl(
          oldMapEntry.getId(), key, response.getData(),  
          new ArrayList<>(response.getSchedules()));
      model.entryMap.put(key, newMapEntry);
      
      dataSubscriptions.publish(key, createDataMessage(newMapEntry), self());
    }
    
    if ( newKey != null && !key.equals(newKey) ) {
      publishEntryList(model);
    }
  }
  
  /**
   * Change trigger type, trigger event type, trigger event source and 
   * possibly trigger event parameters
   * @param model
   * @param request
   */
  private void initUpdateCseTrigger(CueStackContentModel model, 
      UpdateCseTriggerMessage request) {
    // Edits a copy of the cached data, so the cached entry stays unchanged until the repository
    // answers. finishUpdateCueStackEntry then installs the new data and keeps the old schedules.
    // An unknown key is ignored with no log and no reply.
    CueStackEntryKey key = request.getCueStackEntryKey();
    ExtendedCueStackEntry entry = model.entryMap.get(key);
    if (entry != null) {
      CueStackEntryData copy = entry.getData().copy();
      copy.setTriggerType(request.getTriggerType());
      copy.setTriggerEventType(request.getEventType());
      copy.setTriggerEventSource(request.getEventSource());
      copy.setTriggerEventParameters(request.getEventParams());
      repositoryDelegate.tell(new UpdateCueStackEntryRequest(key, 
          ImmutableCueStackEntryData.copyOf(copy)), self());
    }
  }
  
  /**
   * Sets an entry's schedules together with a new trigger time and interval. The new key is
   * computed from the requested time and the entry's cue id. A missing entry sends nothing, and so
   * does a failed computation, after the collected errors are published.
   */
  private void initUpdateCseSchedules(CueStackContentModel model, 
      UpdateOrAddCueStackEntrySchedulesRequest request) {
    CueStackEntryKey key = request.getCueStackEntryKey();
    ExtendedCueStackEntry entry = model.entryMap.get(key);
    if (entry == null) {
      return;
    }

    List<String> numberingPlanErrors = new ArrayList<>();
    CueStackEntryKey newKey = null;

    try {
      newKey = CueStackContentUtils
          .determineNewAddressForTimecodeChange(model, cueStackId,
              request.getCueStackEntryKey(), request.getTimecodeNanos(),
              entry.getData().getCueId(), numberingPlanErrors);
    } catch (IllegalStateException ex) {
      for (String error : numberingPlanErrors) {
        getContext().system().eventStream().publish(new DefaultGlobalErrorMessage(error));
      }
      return;
    }

    repositoryDelegate.tell(new UpdateOrAddCueStackEntrySchedulesRequest(key, newKey,
        request.getSchedules(), request.getTimecodeNanos(), request.getIntervalNanos()), self());
  }

  /**
   * Forwarded unchanged with this actor as sender. The model changes only when the response
   * reaches finishDeleteCueStackEntrySchedules.
   */
  private void initDeleteCueStackEntrySchedules(CueStackContentModel model,
      DeleteCueStackEntrySchedulesRequest request) {
    repositoryDelegate.tell(request, self());
  }

  private void finishDeleteCueStackEntrySchedules(CueStackContentModel model,
      DeleteCueStackEntrySchedulesResponse response) {
    // Rebuilds the entry with an empty schedule list, using the response's data when present and a
    // copy of the cached data otherwise. Data subscribers are then told.
    CueStackEntryKey key = response.getKey();
    ExtendedCueStackEntry oldEntry = model.entryMap.get(key);
    if (oldEntry != null) {
      ImmutableCueStackEntryData newData = response.getNewData();
      ImmutableCueStackEntryData data;
      if (newData == null) {
        data = ImmutableCueStackEntryData.copyOf(oldEntry.getData());
      } else {
        data = newData;
      }
      CueStackEntryImpl entry = new CueStackEntryImpl(oldEntry.getId(), key, data);
      ExtendedCueStackEntry entryAndSchedules = new ExtendedCueStackEntryImpl(entry,
          new ArrayList<>());
      model.entryMap.put(key, entryAndSchedules);
      dataSubscriptions.publish(key, createDataMessage(entryAndSchedules), self());
    } else {
      log.warning("Stack entry {} no longer found", key);
    }
  }

  /**
   * Mirrors finishUpdateCueStackEntryTimecode for schedule updates. A new key moves the entry with
   * the returned data and schedules and republishes the list. Otherwise the entry is replaced at
   * its key, and its data subscribers are told.
   */
  private void finishUpdateCseSchedules(CueStackContentModel model, 
      UpdateCueStackEntrySchedulesResponse response) {
    CueStackEntryKey key = response.getCueStackEntryKey();
    CueStackEntryKey newKey = response.getNewKey();
    
    //Same handling as update stack entry triggerTime
    if (newKey != null) {
      if (model.entryMap.containsKey(newKey)) {
        // FIXME do something. publish error message, also notice that this must have been error upwind
        log.error("Stack entry {} already exists in stack {}", newKey, response.getCueStackId());
        return;
      }
      ExtendedCueStackEntry oldEntry = model.entryMap.remove(key);
      if (oldEntry == null) {
        // FIXME do something
        log.error("Stack entry {} no longer found in stack {}", key, response.getCueStackId());
        return;
      }
      
      Integer id = oldEntry.getId();
      
      CueStackEntry newEntry = new CueStackEntryImpl(id, newKey, response.getData());
      ExtendedCueStackEntry entryAndSchedules = new ExtendedCueStackEntryImpl(newEntry, 
          new ArrayList<>(response.getSchedules()));
      model.entryMap.put(newKey, entryAndSchedules);
      
    } else {
      boolean existing = model.entryMap.containsKey(key);
      
      ExtendedCueStackEntry oldMapEntry = model.entryMap.get(key);
      if (oldMapEntry == null) {
        log.error("Stack entry {} no longer found in stack {}", key, response.getCueStackId());
        return;
      }
      CueStackEntry newEntry = new CueStackEntryImpl(oldMapEntry.getId(), key, response.getData());
      
      ExtendedCueStackEntry newMapEntry = new ExtendedCueStackEntryImpl(newEntry, 
          new ArrayList<>(response.getSchedules()));
      model.entryMap.put(key, newMapEntry);
      
      if(existing) {
        dataSubscriptions.publish(key, createDataMessage(newMapEntry), self());
      }
    }
    
    if ( newKey != null && !key.equals(newKey) ) {
      publishEntryList(model);
    }
  }
  
  /**
   * Installs the updated data at the same key, reuses the cached schedule list, and notifies data
   * subscribers. A key removed in the meantime is only logged.
   */
  private void finishUpdateCueStackEntry(CueStackContentModel model, 
      UpdateCueStackEntryResponse response) {
    //The updated entry keeps the same key as the old entry
    CueStackEntryKey key = response.getCueStackEntryKey();
    ExtendedCueStackEntry oldEntry = model.entryMap.get(key);
    if (oldEntry != null) {
      //Create new entry based on the data from the response
      CueStackEntryImpl entry = new CueStackEntryImpl(oldEntry.getId(), 
          response.getCueStackEntryKey(), response.getData());
      //Keep the schedules of the old entry
      ExtendedCueStackEntry entryAndSchedules = new ExtendedCueStackEntryImpl(entry,
          oldEntry.getSchedules());        
      model.entryMap.put(key, entryAndSchedules);
      dataSubscriptions.publish(key, createDataMessage(entryAndSchedules), self());
      return;    
    } else {
      log.warning("Stack entry {} no longer found in stack {}", key, response.getCueStackId());
    }
  }
  
  /**
   * Moves an entry to a new key, adjusting its trigger time when it does not fit
   * the new address
   * @param model 
   * @param request
   */
  private void initMoveCueStackEntry(CueStackContentModel model, 
      MoveCueStackEntryRequest request) {
    // Nothing is sent and no reply is given when the source key is not cached or the target key is
    // already taken.
    if (model.entryMap.containsKey(request.getCueStackEntryKey())) {
      if(model.entryMap.containsKey(request.getNewKey())) {
        return;
      }
      
      CueStackEntryData data = model.entryMap.get(request.getCueStackEntryKey()).getData();

      CueStackEntryData newData = null;
      
      Long validTimecodeForNewAddress = null;
      // The utility returns a trigger time suited to the target address, or null. A null leaves
      // newData null, so finishMoveCueStackEntry keeps the entry's current data.
      validTimecodeForNewAddress = CueStackContentUtils.getNewTimecodeForNewAddress(
          model, request.getCueStackAddress(), 
          data.getTriggerTime(), request.getNewKey().getAddress());
      
      if(validTimecodeForNewAddress!=null) {
        CueStackEntryData dataCopy = data.copy();
        dataCopy.setTriggerTime(validTimecodeForNewAddress);
        newData = ImmutableCueStackEntryData.copyOf(dataCopy);
      }
      
      //Preemtively check if the new key could be inserted into the target layer to avoid inconsistency -- TODO
      repositoryDelegate.tell(new MoveCueStackEntryRequest(request.getCueStackEntryKey(), request.getNewKey(),
          newData), self());
      return;
    }
  }
  
  private void finishMoveCueStackEntry(CueStackContentModel model, 
      MoveCueStackEntryResponse response) {
    // Moves the cached entry to the new key, keeping its id and schedules and using the returned
    // data when present. If the target appeared meanwhile, or the source has vanished, the move
    // stops with only a log entry.
    CueStackEntryKey key = response.getCueStackEntryKey();
    CueStackEntryKey newKey = response.getNewKey();
    CueStackEntryData newData = response.getNewData();

    if (model.entryMap.containsKey(newKey)) {
      log.error("Stack entry {} already exists in stack {}", newKey, response.getCueStackId());
      return;
    }
    
    ExtendedCueStackEntry oldEntry = model.entryMap.remove(key);
    if (oldEntry == null) {
      log.error("Stack entry {} no longer found in stack {}", key, response.getCueStackId());
      return;
    }
    
    CueStackEntryData data;
    if(newData != null) {
      data = newData;
    } else {
      data = oldEntry.getData();
    }
    
    CueStackEntry newEntry = new CueStackEntryImpl(oldEntry.getId(), newKey, data);
    ExtendedCueStackEntry entryAndSchedules = new ExtendedCueStackEntryImpl(newEntry, 
        oldEntry.getSchedules());
    model.entryMap.put(newKey, entryAndSchedules);
    publishEntryList(model);
  }
  
  private void deleteCueStackEntries(CueStackContentModel model, 
      DeleteCueStackEntriesMessage request) {
    // Removes entries from the model before the repository confirms. The repository is then asked
    // to delete only the keys that were actually found, and the request is sent even when that
    // list is empty. Its DeleteCueStackEntriesResponse is ignored.
    List<CueStackAddress> addresses = request.getAddresses();
    List<CueStackEntryKey> keys = new ArrayList<CueStackEntryKey>(addresses.size());
    
    for (CueStackAddress address : addresses) {
      CueStackEntryKey key = new CueStackEntryKey(cueStackId, address);
      ExtendedCueStackEntry removed = model.entryMap.remove(key);
      if (removed != null) {
        keys.add(key);
      } else {
        log.warning("Stack entry {} not found in stack {}", address, cueStackId);
      }
    }
    
    DeleteCueStackEntriesRequest deleteCueStackEntriesRequest = 
        new DeleteCueStackEntriesRequest(cueStackId, keys);
    repositoryDelegate.tell(deleteCueStackEntriesRequest, self());
    publishEntryList(model);
  }
  
  // Internal handling
  
  private Object createListMessage(CueStackContentModel model) {
    // The notification carries only the stack id and the entry keys, in map order.
    return new CueStackContentListMessage(cueStackId, model.entryMap.keySet());
  }
  
  /**
   * Builds the per-entry notification from immutable copies of the entry's data and schedules.
   */
  private Object createDataMessage(ExtendedCueStackEntry entry) {
    if (entry == null) {
      throw new IllegalArgumentException("Implementation error! entry cannot be null");
    }
    return new CueStackContentDataMessage(entry.getKey(), 
        ImmutableCueStackEntryData.copyOf( entry.getData()),
        ImmutableCueStackEntrySchedule.copyOf(entry.getSchedules()));
  }

  
  
  /**
   * Triggered by the death watch set up on subscribe. Removes the actor from the list subscribers
   * and from every key subscription.
   */
  private void handleTerminated(Terminated t) {
    ActorRef deadActor = t.actor(); 
    subscriptions.remove(deadActor);
    dataSubscriptions.removeActor(deadActor);
  }
  
  private void handleInvalidCueStackEntryKey(CueStackContentModel model, 
      InvalidCueStackEntryKeyMessage message) {
    // Drops a key the repository no longer knows. The key is removed from the model along with all
    // its data subscribers, the list is republished, and the message is passed to each original
    // party.
    CueStackEntryKey key = message.getCueStackEntryKey();
    
    log.warning("Invalid stack entry key [{}] reported back to stack content actor", key);
    model.entryMap.remove(key);
    dataSubscriptions.removeKey(key);
    
    publishEntryList(model);
    for (ActorRef actorRef : message.getParties()) {
      actorRef.tell(message, self());
    }
  }
  
  /**
   * Forwards the message to every party it names; no state changes.
   */
  private void handleDownstreamException(BaseMessage message) {
    for (ActorRef actorRef : message.getParties()) {
      actorRef.tell(message, self());
    }
  }
  
  /**
   * Builds one notification object and sends it to every list subscriber. Nothing is built when
   * there are no subscribers.
   */
  private void publishEntryList(CueStackContentModel model) {
    // TODO should it tell across the board?
    if (!subscriptions.isEmpty()) {
      Object notification = createListMessage(model);
      for (ActorRef sub : subscriptions) {
        // TODO what to set sender for?
        sub.tell(notification, self());
      }
    }
  }
  
  private void handleIgnoredMessage(Object message) {
    log.debug("Expected message [{}] ({})" +
        " received and ignored", message, message.getClass().getName());
  }
  
  /**
   * Active while the full model is loading. A valid reply installs the model and replays the
   * stash. An invalid stack id ends the actor, and a repository failure throws so the actor fails.
   * Other messages for this stack are stashed, and messages for other stacks go to unhandled.
   */
  private class GetCueStackExclusiveBehavior implements Procedure<Object> {
    @Override
    public void apply(Object message) {
      boolean done = handleCommon(message);
      if (done) {
        return;
      }
      
      if (message instanceof RepositoryFailureMessage) {
          Throwable cause = ((RepositoryFailureMessage) message).getCause();
          if(cause != null) {
            // Throwing from the behavior hands the failure to the supervisor, keeping the cause
            // when one was supplied.
            throw new RepositoryFailureException("Repository failure",  
                cause);
          }
          throw new RepositoryFailureException("Unknown repository failure"); 
      }

      if (message instanceof CueStackIdMessage && 
          validStackId((CueStackIdMessage) message)) {
        if (message instanceof GetCueStackEntriesResponse) {
          GetCueStackEntriesResponse response = (GetCueStackEntriesResponse) message;
          List<CueStackEntry> cueEntries = response.getEntries();
          List<List<ImmutableCueStackEntrySchedule>> cueStackEntriesSchedules = 
        		  response.getCueStackEntriesSchedules();
          CueStackContentModel model = new CueStackContentModel();

          // Entries and schedule lists are paired by index, so the response must hold one schedule
          // list per entry.
          for(int i =0; i<cueEntries.size();i++) {
        	  CueStackEntry entry = cueEntries.get(i);
              // Translate to extended
              ExtendedCueStackEntry mapEntry = new ExtendedCueStackEntryImpl(
                  entry, new ArrayList<>(cueStackEntriesSchedules.get(i)));
              //Add extended entry to model
              model.entryMap.put(mapEntry.getKey(), mapEntry);
          }
          
          // Swap back and refresh unstash state
          strongModel = null;  // unescalate local strong ref
          // A fresh soft reference lets the collector reclaim the model between messages;
          // onReceive reloads it when that happens.
          modelRef = new SoftReference<CueStackContentModel>(model);
          publishEntryList(model);  // Subscribers should know items list
          // After unbecome and unstashAll, the stashed messages are processed by the default
          // behavior, which now finds the model.
          getContext().unbecome();
          unstashAll();
        } else if(message instanceof InvalidCueStackIdMessage) {
          // The stash is replayed into MarkedForDeathBehavior, and the PoisonPill is queued after
          // those messages. Pending messages therefore meet that behavior before the actor stops.
          getContext().become(new MarkedForDeathBehavior(log), true);
          unstashAll();
          self().tell(PoisonPill.getInstance(), self());
        } else {
          stash();
        }
        return;
      }
      unhandled(message);
    }
  }
  
  /**
   * Active while a single entry is re-read. Other messages for this stack are stashed until the
   * reply, so no edit interleaves with the refresh. It works on strongModel, which
   * initRefreshCueStackEntry set before switching here.
   */
  private class RefreshEntryExclusiveBehavior implements Procedure<Object> {

    private final CueStackEntryKey refreshedKey;
    
    private RefreshEntryExclusiveBehavior(CueStackEntryKey refreshedKey) {
      this.refreshedKey = refreshedKey;
    }
    
    @Override
    public void apply(Object message) {
      boolean done = handleCommon(message);
      if (done) {
        return;
      }
      if (strongModel == null) {
        throw new IllegalArgumentException("Strong model required");
      }
      if (message instanceof RepositoryFailureMessage) {
          Throwable cause = ((RepositoryFailureMessage) message).getCause();
          if(cause != null) {
            throw new RepositoryFailureException("Repository failure",  
                cause);
          }
          throw new RepositoryFailureException("Unknown repository failure"); 
      }

      if (message instanceof CueStackIdMessage && 
          validStackId((CueStackIdMessage) message)) {
        if (message instanceof GetCueStackEntryResponse) {
          GetCueStackEntryResponse response = (GetCueStackEntryResponse) message;
          CueStackEntryKey key = response.getCueStackEntryKey();
          // The reply must be for the key this behavior was created with; any other key fails the
          // actor with ActorSystemException.
          if (!refreshedKey.equals(key)) {
            // Shouldn't happen
            throw new ActorSystemException("Actor conversation inconsistency - returned key " +
                "different than requested");
          }
          
          // Pass through for new entry in map
          CueStackEntryImpl entry = new CueStackEntryImpl(
              response.getCueStackEntryId(), key, response.getData());
          ExtendedCueStackEntry mapEntry = new ExtendedCueStackEntryImpl(
              entry, new ArrayList<>(response.getSchedules()));
          
          // The refreshed entry replaces the cached one under the same key, so only data
          // subscribers are notified and the list is not republished.
          strongModel.entryMap.put(key, mapEntry);
          dataSubscriptions.publish(key, createDataMessage(mapEntry), self());
          
          strongModel = null;  // unescalate local strong ref
          
          getContext().unbecome();
          unstashAll();
        } else if (message instanceof InvalidCueStackEntryKeyMessage) {
          // A vanished key is removed from the model and reported to its parties. The actor then
          // resumes as it would after a successful refresh.
          handleInvalidCueStackEntryKey(strongModel, 
              (InvalidCueStackEntryKeyMessage) message);
          
          strongModel = null;  // unescalate local strong ref
          
          getContext().unbecome();
          unstashAll();
        } else {
          stash();
        }
        return;
      }
      unhandled(message);
    }
    
  }
}
