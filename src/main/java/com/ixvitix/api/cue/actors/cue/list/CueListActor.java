/*
 * Keeps an in-memory index of cues, by id and by cue number, loaded from the sibling repository
 * actor, and tells subscribers when the id list or one cue's data changes. onReceive loads lazily:
 * the first message after start or after a RefreshMessage sends a GetAllCuesRequest and is stashed
 * while an exclusive behavior waits for the reply. Requests that change cues go to the repository
 * with this actor as sender. The matching responses come back here to update the model, notify
 * subscribers and reply to the listed parties. After a failure while loading, the model is emptied
 * and every later request is answered with that failure until a refresh.
 */
package com.ixvitix.api.cue.actors.cue.list;

import akka.actor.ActorRef;
import akka.actor.Terminated;
import akka.actor.UntypedActorWithStash;
import akka.event.Logging;
import akka.event.LoggingAdapter;
import akka.japi.Procedure;
import akka.pattern.Patterns;
import akka.util.Timeout;

import com.ixvitix.api.cue.Cue;
import com.ixvitix.api.cue.CueData;
import com.ixvitix.api.cue.actors.library.CueNodeActorReady;
import com.ixvitix.api.cue.actors.message.base.BaseMessage;
import com.ixvitix.api.cue.actors.message.cue.AddCueRequest;
import com.ixvitix.api.cue.actors.message.cue.AddCueResponse;
import com.ixvitix.api.cue.actors.message.cue.DeleteCueRequest;
import com.ixvitix.api.cue.actors.message.cue.DeleteCueResponse;
import com.ixvitix.api.cue.actors.message.cue.DeleteCuesRequest;
import com.ixvitix.api.cue.actors.message.cue.DeleteCuesResponse;
import com.ixvitix.api.cue.actors.message.cue.GetAllCuesRequest;
import com.ixvitix.api.cue.actors.message.cue.GetAllCuesResponse;
import com.ixvitix.api.cue.actors.message.cue.GetCueRequest;
import com.ixvitix.api.cue.actors.message.cue.GetCueResponse;
import com.ixvitix.api.cue.actors.message.cue.UpdateCueRequest;
import com.ixvitix.api.cue.actors.message.cue.UpdateCueResponse;
import com.ixvitix.api.cue.actors.message.error.CannotDeleteUsedCueMessage;
import com.ixvitix.api.cue.actors.message.error.DefaultGlobalErrorMessage;
import com.ixvitix.api.cue.actors.message.error.InvalidCueIdMessage;
import com.ixvitix.api.cue.actors.message.error.InvalidCueNumberMessage;
import com.ixvitix.api.cue.actors.message.error.RepositoryFailureMessage;
import com.ixvitix.api.cue.actors.util.ActorSystemException;
import com.ixvitix.api.cue.actors.util.AkkaUtils;
import com.ixvitix.api.cue.actors.util.InterestedActorSet;
import com.ixvitix.api.cue.actors.util.RefreshMessage;
import com.ixvitix.api.cue.immutable.ImmutableCueData;
import com.ixvitix.api.cue.immutable.ImmutableCueStackData;
import com.ixvitix.api.cue.impl.CueImpl;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.Set;

import scala.concurrent.Future;

public class CueListActor extends UntypedActorWithStash
{
    /**
     * Two indexes kept in step: cueMap holds the cues in load or insertion order, and
     * cueNumberToIdMap maps a cue number back to its id. When two cues share a number, the index
     * holds only one of them, so every removal checks the stored id before deleting an entry.
     */
    private static class Model
    {
        private static final long serialVersionUID = 1L;

        private final Map<Integer, Cue> cueMap = new LinkedHashMap<Integer, Cue>();
        private final Map<Integer, Integer> cueNumberToIdMap = new HashMap<Integer, Integer>();
    }

    /**
     * Active only while the full list is being fetched; every message except Terminated and the
     * reply is stashed, so it later runs against the new model.
     */
    private class GetCueListExclusiveBehavior implements Procedure<Object>
    {
        @Override
        public void apply( Object o_ )
            throws Exception
        {
            if ( handleCommon( o_ ) )
            {
                return;
            }

            if ( o_ instanceof GetAllCuesResponse )
            {
                GetAllCuesResponse response = (GetAllCuesResponse) o_;

                List<Cue> cues = response.getCues();

                Model newModel = new Model();

                // When two cues in the list share a number, the later one wins the number index
                // entry.
                for ( Cue cue : cues )
                {
                    newModel.cueMap.put( cue.getId(), cue );
                    newModel.cueNumberToIdMap.put( cue.getData().getNumber(), cue.getId() );
                }

                // The complete model is swapped in at once, so the normal behavior never sees a
                // half-built index; clearing the failure ends any failing mode left from before.
                model = newModel;
                repositoryFailure = null;

                publishCueList();

                // Return to NORMAL behavior:

                getContext().unbecome();
                // Stashed messages replay into onReceive, which now finds a model and serves them
                // instead of requesting the list again.
                unstashAll();
            }
            else if ( o_ instanceof RepositoryFailureMessage )
            {
                // This leaves an empty but non-null model with repositoryFailure set, so the
                // replayed messages are answered with the failure.
                handleRepositoryFailure( (RepositoryFailureMessage) o_ );

                // Return to NORMAL behavior:

                getContext().unbecome();
                unstashAll();
            }

            else
            {
                stash();
            }
        }
    }

    /**
     * Active while one cue is re-read from the repository; other messages are stashed, so no
     * update to that cue lands between the request and the reply.
     */
    private class RefreshCueExclusiveBehavior implements Procedure<Object>
    {
        /**
         * The id requested in initRefreshCue; a reply for any other id means the conversation got
         * crossed, and handling stops with an exception.
         */
        private final Integer refreshedCueId;

        private RefreshCueExclusiveBehavior( Integer refreshedCueId )
        {
            this.refreshedCueId = refreshedCueId;
        }

        @Override
        public void apply( Object o_ )
            throws Exception
        {
            boolean commonHandled = handleCommon( o_ );

            if ( commonHandled )
            {
                return;
            }

            if ( o_ instanceof GetCueResponse )
            {
                GetCueResponse response = (GetCueResponse) o_;

                Integer cueId = response.getCueId();

                if ( ! refreshedCueId.equals( cueId ) )
                {
                    throw new ActorSystemException( "Actor conversation inconsistency - returned id different than requested" );
                }

                // replaceCue also moves the number index entry if the refreshed data carries a new
                // number.
                replaceCue( cueId, new CueImpl( cueId, response.getData() ) );

                dataSubscriptions.publish( cueId, new CueDataMessage( cueId, response.getData() ), self() );

                // Return to NORMAL behavior:

                getContext().unbecome();
                unstashAll();
            }
            else if ( o_ instanceof InvalidCueIdMessage )
            {
                // The repository no longer knows this cue, so it is dropped from the model and its
                // data subscribers are cleared.
                handleInvalidCueId( (InvalidCueIdMessage) o_ );

                // Return to NORMAL behavior:

                getContext().unbecome();
                unstashAll();
            }
            else if ( o_ instanceof RepositoryFailureMessage )
            {
                handleRepositoryFailure( (RepositoryFailureMessage) o_ );
                // Return to NORMAL behavior:

                getContext().unbecome();
                unstashAll();
            }
            else
            {
                stash();
            }
        }
    }

    // ---

    private final LoggingAdapter log = Logging.getLogger( getContext().system(), this );

    /**
     * Sibling actor named cueRepository, looked up relative to this actor's path; all reads and
     * writes of cue data go through it.
     */
    private final ActorRef repositoryDelegate = getContext().actorFor( "../cueRepository" );

    /**
     * Actors that receive CueIdListMessage updates; the set ignores repeat subscriptions and keeps
     * subscription order.
     */
    private final Set<ActorRef> subscriptions = new LinkedHashSet<ActorRef>();
    /**
     * Data subscribers grouped by cue id; each key's actors receive the CueDataMessage for that
     * cue.
     */
    private final InterestedActorSet<Integer> dataSubscriptions = new InterestedActorSet<Integer>();

    /**
     * Null until the first list arrives and again right after a RefreshMessage; onReceive uses
     * null to decide whether to load.
     */
    private Model model;

    /**
     * Non-null puts the actor into failing mode, where requests are answered with this cause
     * instead of being served.
     */
    private Throwable repositoryFailure;

    @Override
    public void onReceive( Object o_ )
        throws Exception
    {
        // Terminated is checked first, so dead subscribers are removed even in failing mode.
        if ( handleCommon( o_ ) )
        {
            return;
        }

        // A refresh drops both the model and any failure and then reloads; this is the only path
        // here that leaves failing mode.
        if ( o_ instanceof RefreshMessage )
        {
            model = null;
            repositoryFailure = null;

            requestModel();
        }
        else if ( repositoryFailure != null )
        {
            // Tested before the model check because handleRepositoryFailure leaves an empty,
            // non-null model behind.
            handleWhenRepositoryFailing( o_ );
        }
        else if ( model == null )
        {
            // Only the first message triggers a request, because requestModel switches behavior
            // and the exclusive behavior stashes whatever follows.
            requestModel();

            // Defer the message until the model has been loaded
            stash();
        }
        else
        {
            handleWhenHasModel( o_ );
        }
    }

    /**
     * Switches to GetCueListExclusiveBehavior and asks the repository for all cues; that behavior
     * handles the GetAllCuesResponse or RepositoryFailureMessage when it arrives as a message.
     */
    private void requestModel()
        throws Exception
    {
        getContext().become( new GetCueListExclusiveBehavior() );

        Timeout timeout = AkkaUtils.getDefaultFutureTimeout();
        // The future is not awaited; this method returns at once, and the reply is handled by the
        // exclusive behavior set above.
        Future<Object> getModelQuery = Patterns.ask( repositoryDelegate, new GetAllCuesRequest(), timeout );

        AkkaUtils.configureFutureResultForwarding( getModelQuery, self(), getContext().system().dispatcher() );
    }

    /**
     * Answers the sender of any message, whatever its type, with the stored failure; the message
     * itself is not examined.
     */
    private void handleWhenRepositoryFailing( Object o_ )
        throws Exception
    {
        ActorRef sender = sender();

        log.debug( "Sending repository failure to [{}]", sender );

        sender.tell( new RepositoryFailureMessage( repositoryFailure ), self() );
    }

    /**
     * Dispatch for the loaded state. Requests that change cues go to the repository with this
     * actor as sender, so their responses come back here and update the model before anyone else
     * hears of them.
     */
    private void handleWhenHasModel( Object o_ )
        throws Exception
    {
        if ( o_ instanceof CueListSubscribeMessage )
        {
            handleListSubscribe( (CueListSubscribeMessage) o_ );
        }
        else if ( o_ instanceof CueListUnsubscribeMessage )
        {
            handleListUnsubscribe( (CueListUnsubscribeMessage) o_ );
        }
        else if ( o_ instanceof CueDataSubscribeMessage )
        {
            handleDataSubscribe( (CueDataSubscribeMessage) o_ );
        }
        else if ( o_ instanceof GetCueRequest )
        {
            // forward keeps the original sender, so the repository replies straight to the caller
            // and the model is not touched.
            repositoryDelegate.forward( o_, getContext() );
        }
        else if ( o_ instanceof CueDataUnsubscribeMessage )
        {
            handleDataUnsubscribe( (CueDataUnsubscribeMessage) o_ );
        }
        else if ( o_ instanceof RefreshCueMessage )
        {
            initRefreshCue( (RefreshCueMessage) o_ );
        }
        else if ( o_ instanceof CueNumberMappingRequest )
        {
            handleCueNumberMapping( (CueNumberMappingRequest) o_ );
        }
        else if ( o_ instanceof AddCueRequest )
        {
            initAddCue( (AddCueRequest) o_ );
        }
        else if ( o_ instanceof AddCueResponse )
        {
            finishAddCue( (AddCueResponse) o_ );
        }
        else if ( o_ instanceof CueNodeActorReady )
        {
            // Ignored
        }
        else if ( o_ instanceof UpdateCueRequest )
        {
            initModifyCueData( (UpdateCueRequest) o_ );
        }
        else if ( o_ instanceof UpdateCueResponse )
        {
            finishModifyCueData( (UpdateCueResponse) o_ );
        }
        else if ( o_ instanceof DeleteCueRequest )
        {
            initDeleteCue( (DeleteCueRequest) o_ );
        }
        else if ( o_ instanceof DeleteCueResponse )
        {
            finishDeleteCue( (DeleteCueResponse) o_ );
        }
        else if ( o_ instanceof DeleteCuesRequest )
        {
            initDeleteCues( (DeleteCuesRequest) o_ );
        }
        else if ( o_ instanceof DeleteCuesResponse )
        {
            finishDeleteCues( (DeleteCuesResponse) o_ );
        }
        else if ( o_ instanceof InvalidCueIdMessage )
        {
            handleInvalidCueId( (InvalidCueIdMessage) o_ );
        }
        else if ( o_ instanceof CannotDeleteUsedCueMessage )
        {
            handleCannotDeleteUsedCue( (CannotDeleteUsedCueMessage) o_ );
        }
        else if ( o_ instanceof RepositoryFailureMessage )
        {
            // A failure from a single request is only relayed to its parties; unlike a failure
            // while loading the list, it does not switch the actor into failing mode.
            handleDownstreamException( (RepositoryFailureMessage) o_ );
        }
        else
        {
            unhandled( o_ );
        }
    }

    /**
     * Returns true when the message was consumed, so the calling behavior stops processing it;
     * only Terminated is handled here.
     */
    private boolean handleCommon( Object o_ )
    {
        if ( o_ instanceof Terminated )
        {
            handleTerminated( (Terminated) o_ );

            return true;
        }

        return false;
    }

    /**
     * Watching the subscriber means its Terminated removes it from both subscription sets; it gets
     * the current id list at once instead of waiting for the next change.
     */
    private void handleListSubscribe( CueListSubscribeMessage message )
    {
        ActorRef subscribent = message.getActor();

        getContext().watch( subscribent );

        subscriptions.add( subscribent );

        subscribent.tell( new CueIdListMessage( model.cueMap.keySet() ), self() );
    }

    /**
     * The actor stays watched, so its later Terminated simply finds nothing to remove.
     */
    private void handleListUnsubscribe( CueListUnsubscribeMessage message )
    {
        subscriptions.remove( message.getActor() );
    }

    /**
     * An unknown id is answered to the sender, not to the actor being subscribed, and nothing is
     * registered or watched.
     */
    private void handleDataSubscribe( CueDataSubscribeMessage message )
    {
        Integer cueId = message.getCueId();
        Cue cue = model.cueMap.get( cueId );

        ActorRef subscribent = message.getActor();

        if ( cue != null )
        {
            getContext().watch( subscribent );

            dataSubscriptions.addActorForKey( subscribent, cueId );

            // The subscriber gets the current data right away as an immutable copy, not the
            // model's own CueData.
            subscribent.tell( new CueDataMessage( cueId, ImmutableCueData.copyOf( cue.getData() ) ), self() );
        }
        else
        {
            sender().tell( new InvalidCueIdMessage( cueId ), self() );
        }
    }

    private void handleDataUnsubscribe( CueDataUnsubscribeMessage message )
    {
        dataSubscriptions.removeActorForKey( message.getActor(), message.getCueId() );
    }

    /**
     * For a missing cue the subscribers get the list again, which does not contain that id.
     * Otherwise the actor switches to RefreshCueExclusiveBehavior and asks the repository for that
     * one cue.
     */
    private void initRefreshCue( RefreshCueMessage request )
    {
        Integer cueId = request.getCueId();

        if ( ! model.cueMap.containsKey( cueId ) )
        {
            log.warning( "Received refresh request for missing cue [{}]", cueId );

            publishCueList();

            return;
        }

        getContext().become( new RefreshCueExclusiveBehavior( cueId ) );

        Timeout timeout = AkkaUtils.getDefaultFutureTimeout();

        Future<Object> getEntryQuery = Patterns.ask( repositoryDelegate, new GetCueRequest( cueId ), timeout );

        AkkaUtils.configureFutureResultForwarding( getEntryQuery, self(), getContext().system().dispatcher() );
    }

    /**
     * Answers the id or number lookup from the model without asking the repository. The id is
     * tried first; CueNumberMappingRequest allows exactly one of the two, so the number branch
     * runs only when the id is null. Example: if number 4 maps to id 12, the reply is
     * CueNumberMappingResponse(12, 4); an unknown number gets InvalidCueNumberMessage.
     */
    private void handleCueNumberMapping( CueNumberMappingRequest request )
    {
        Integer knownId = request.getCueId();

        if ( knownId != null )
        {
            Cue cue = model.cueMap.get( knownId );

            if ( cue != null )
                sender().tell( new CueNumberMappingResponse( knownId, cue.getData().getNumber() ), self() );
            else
                sender().tell( new InvalidCueIdMessage( knownId ), self() );

            return;
        }

        Integer knownNumber = request.getNumber();

        if ( knownNumber != null )
        {
            Integer id = model.cueNumberToIdMap.get( knownNumber );

            if ( id != null )
                sender().tell( new CueNumberMappingResponse( id, knownNumber ), self() );
            else
                sender().tell( new InvalidCueNumberMessage( knownNumber ), self() );
        }
    }

    /**
     * Rebuilds the request with the caller as its only party and sends it as this actor, so the
     * response reaches finishAddCue first and is then relayed to the caller. Parties on the
     * incoming request are not carried over. Which constructor is used depends on whether the
     * caller gave full cue data or only a name.
     */
    private void initAddCue( AddCueRequest request )
    {
        if ( request.getCueData() == null )
            repositoryDelegate.tell( new AddCueRequest( request.getName(),
                    request.getParameterMap(),
                    Arrays.asList( sender() ) ), self() );
        else
            repositoryDelegate.tell( new AddCueRequest( request.getCueData(),
                    request.getParameterMap(),
                    Arrays.asList( sender() ) ), self() );
    }

    /**
     * A response for an id already in the model only logs an error; the list is still republished
     * and the response still goes to every party.
     */
    private void finishAddCue( AddCueResponse response )
    {
        Integer cueId = response.getCueId();

        if ( ! model.cueMap.containsKey( cueId ) )
        {
            model.cueMap.put( cueId, new CueImpl( cueId, response.getData() ) );
            model.cueNumberToIdMap.put( response.getData().getNumber(), cueId );
        }
        else
        {
            log.error( "Cue id {} already exists", cueId );
        }

        publishCueList();

        // The extra sender:

        List<ActorRef> parties = response.getParties();

        for ( ActorRef party : parties )
        {
            party.tell( response, self() );
        }
    }

    /**
     * The request goes on unchanged, and its UpdateCueResponse comes back to this actor.
     */
    private void initModifyCueData( UpdateCueRequest reqest )
    {
        repositoryDelegate.tell( reqest, self() );
    }

    /**
     * An update for a cue no longer in the model is logged and not published to anyone.
     */
    private void finishModifyCueData( UpdateCueResponse response )
    {
        Integer cueId = response.getCueId();

        if ( model.cueMap.containsKey( cueId ) )
        {
            // The model keeps its own copy of the data, while subscribers get the response's data
            // object.
            replaceCue( cueId, new CueImpl( cueId, response.getData().copy() ) );

            dataSubscriptions.publish( cueId, new CueDataMessage( cueId, response.getData() ), self() );
        }
        else
        {
            log.warning( "Modified cue {} no longer found", cueId );
        }
    }

    /**
     * Puts the new cue into cueMap and keeps cueNumberToIdMap pointing at it. Example: cue 7 moves
     * from number 3 to 5; the entry for 3 is removed only if it still names cue 7, and then 5 maps
     * to 7. A cue not seen before just has its number added.
     */
    private void replaceCue( Integer cueId, Cue cue )
    {
        Cue oldCue = model.cueMap.put( cueId, cue );

        Integer newNumber = cue.getData().getNumber();

        // The number index moves only when the cue's number changed, so an unchanged number that
        // another cue holds in the index stays with that cue.
        if ( oldCue != null )
        {
            Integer oldNumber = oldCue.getData().getNumber();

            if ( Objects.equals( oldNumber, newNumber ) )
                return;

            Integer id = model.cueNumberToIdMap.get( oldNumber );

            // With duplicate numbers, another cue may own this entry in the index; only this cue's
            // own entry is removed.
            if ( id != null && id.equals( cueId ) )
                model.cueNumberToIdMap.remove( oldNumber );
        }

        model.cueNumberToIdMap.put( newNumber, cueId );
    }

    /**
     * The DeleteCueResponse comes back to this actor, because it is the sender.
     */
    private void initDeleteCue( DeleteCueRequest request )
    {
        repositoryDelegate.tell( request, self() );
    }

    /**
     * The cue is removed from the model and its data subscribers are cleared whatever isDeleted
     * reports; then the id list is republished.
     */
    private void finishDeleteCue( DeleteCueResponse response )
    {
        Integer cueId = response.getCueId();
        // Some deletes may not actually delete anything, since they are refused by the repository
        if ( ! response.isDeleted() )
            log.info( "The cue with id {} was not actually deleted", cueId );

        Cue oldCue = model.cueMap.remove( cueId );

        if ( oldCue != null )
        {
            Integer oldNumber = oldCue.getData().getNumber();

            Integer id = model.cueNumberToIdMap.get( oldNumber );

            if ( id != null && id.equals( cueId ) )
                model.cueNumberToIdMap.remove( oldNumber );
        }

        dataSubscriptions.removeKey( cueId );

        publishCueList();
    }

    private void initDeleteCues( DeleteCuesRequest request )
    {
        repositoryDelegate.tell( request, self() );
    }

    /**
     * Only ids in getDeletedCueIds are removed, so refused cues stay in the model. The list is
     * published once after the loop, not once per cue.
     */
    private void finishDeleteCues( DeleteCuesResponse response )
    {
        List<Integer> deletedCueIds = response.getDeletedCueIds();

        // Some deletes may not actually delete anything, since they are refused by the repository
        if ( deletedCueIds.size() != response.getCueIds().size() )
            log.info( "Some cues were not actually deleted" );

        for ( Integer cueId : deletedCueIds )
        {
            Cue oldCue = model.cueMap.remove( cueId );

            if ( oldCue != null )
            {
                Integer oldNumber = oldCue.getData().getNumber();

                Integer id = model.cueNumberToIdMap.get( oldNumber );

                if ( id != null && id.equals( cueId ) )
                    model.cueNumberToIdMap.remove( oldNumber );
            }

            dataSubscriptions.removeKey( cueId );
        }

        publishCueList();
    }

    /**
     * Reached from every behavior through handleCommon, so a stopped subscriber is removed even
     * while a load or a refresh is pending.
     */
    private void handleTerminated( Terminated t_ )
    {
        ActorRef deadActor = t_.actor();

        subscriptions.remove( deadActor );

        dataSubscriptions.removeActor( deadActor );
    }

    /**
     * Leaves an empty, non-null model and the stored cause. Subscribers get an empty id list that
     * carries the failure, and onReceive answers later requests with it.
     */
    private void handleRepositoryFailure( RepositoryFailureMessage message )
    {
        model = new Model();

        repositoryFailure = message.getCause();

        publishCueList();
    }

    /**
     * The repository reported the id as unknown, so the stale cue is dropped from both indexes and
     * its data subscribers are cleared. Then the list is republished and the message is relayed to
     * its parties.
     */
    private void handleInvalidCueId( InvalidCueIdMessage message )
    {
        Integer cueId = message.getCueId();

        log.warning( "Invalid cue id {} reported back to cue list actor", cueId );

        Cue oldCue = model.cueMap.remove( cueId );

        if ( oldCue != null )
        {
            Integer oldNumber = oldCue.getData().getNumber();

            Integer id = model.cueNumberToIdMap.get( oldNumber );

            if ( id != null && id.equals( cueId ) )
                model.cueNumberToIdMap.remove( oldNumber );
        }

        dataSubscriptions.removeKey( cueId );

        publishCueList();

        for ( ActorRef actorRef : message.getParties() )
        {
            actorRef.tell( message, self() );
        }
    }

    /**
     * Builds one readable error text from the refusal and publishes it on the system event stream
     * instead of replying to a party. Example: cue number 12 used in five stacks, with two other
     * refused cues, gives "3 cues are still used (e.g. cue 12 is used in stack(s) no. 1, 2, 4, ...
     * (5 total))".
     */
    private void handleCannotDeleteUsedCue( CannotDeleteUsedCueMessage message )
    {
        Map<Integer, ImmutableCueStackData> usedInStacks = message.getUsedInStacks();

        int stackListSize = usedInStacks.size();
        // At most three stack numbers are listed, taken in the map's iteration order; the total is
        // appended only when some were left out.
        int numberToShowCount = Math.min( 3, stackListSize );

        StringBuilder stackListBuilder = new StringBuilder();

        Iterator<ImmutableCueStackData> iterator = usedInStacks.values().iterator();

        for ( int cnt = 0; cnt < numberToShowCount && iterator.hasNext(); ++cnt )
        {
            ImmutableCueStackData data = iterator.next();

            if ( cnt > 0 )
                stackListBuilder.append( ", " );

            stackListBuilder.append( data.getNumber() );
        }

        if ( stackListSize > numberToShowCount )
            stackListBuilder.append( ", ... (" ).append( stackListSize ).append( " total)" );

        int otherFailedCueCount = message.getOtherFailedCueCount();

        Integer cueId = message.getCueId();
        CueData cueData = null;

        // If the cue is not in the model, the text falls back to its id instead of its number.
        if ( model != null )
        {
            Cue cue;

            if ( ( cue = model.cueMap.get( cueId ) ) != null )
            {
                cueData = cue.getData();
            }
        }

        String cueIdPart;

        if ( cueData != null )
            cueIdPart = cueData.getNumber().toString();
        else
            cueIdPart = "with id " + cueId.toString();

        String messageText;

        if ( otherFailedCueCount == 0 )
            messageText = "Cue " + cueIdPart + " is used in stack(s) no. " + stackListBuilder.toString();
        else
            messageText = ( otherFailedCueCount + 1 ) + " cues are still used (e.g. cue " + cueIdPart +
                    " is used in stack(s) no. " + stackListBuilder.toString() + ")";

        getContext().system().eventStream().publish( new DefaultGlobalErrorMessage( messageText ) );
    }

    /**
     * Relays the message unchanged to each party it names; the model is not changed.
     */
    private void handleDownstreamException( BaseMessage message )
    {
        for ( ActorRef actorRef : message.getParties() )
        {
            actorRef.tell( message, self() );
        }
    }

    /**
     * One notification is built and shared by all subscribers, and none is built when there are no
     * subscribers; it carries the current failure, which is null in normal operation.
     */
    private void publishCueList()
    {
        if ( !subscriptions.isEmpty() )
        {
            CueIdListMessage notification = new CueIdListMessage( model.cueMap.keySet(), repositoryFailure );

            for ( ActorRef sub : subscriptions )
            {
                sub.tell( notification, self() );
            }
        }
    }
}
