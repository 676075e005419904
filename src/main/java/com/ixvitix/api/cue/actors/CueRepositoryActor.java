/*
 * Serves cue, cue-parameter, cue-stack, stack-entry and schedule requests as an Akka actor by
 * turning each request message into one or more calls on a shared CueRepository and sending
 * exactly one reply, or for some batch deletes two, back to the sender. onReceive picks a handler
 * by message type and hands it the sender, and the handler does the repository work. It then
 * replies with a response built from the repository result or echoed from the request. Repository
 * not-found exceptions become Invalid*Message replies, duplicates become Duplicate*Message
 * replies, and any other exception becomes a RepositoryFailureMessage. Every reply carries the
 * request's parties value so the requester can match it.
 */
package com.ixvitix.api.cue.actors;

import akka.actor.ActorRef;
import akka.actor.UntypedActor;
import akka.event.Logging;
import akka.event.LoggingAdapter;

import com.ixvitix.api.cue.Cue;
import com.ixvitix.api.cue.CueData;
import com.ixvitix.api.cue.CueParameter;
import com.ixvitix.api.cue.CueParameterKey;
import com.ixvitix.api.cue.CueStack;
import com.ixvitix.api.cue.CueStackAddress;
import com.ixvitix.api.cue.CueStackData;
import com.ixvitix.api.cue.CueStackEntry;
import com.ixvitix.api.cue.CueStackEntryData;
import com.ixvitix.api.cue.CueStackEntryKey;
import com.ixvitix.api.cue.CueStackEntrySchedule;
import com.ixvitix.api.cue.ExtendedCueStackEntry;
import com.ixvitix.api.cue.actors.message.base.BaseMessage;
import com.ixvitix.api.cue.actors.message.cue.AddCueRequest;
import com.ixvitix.api.cue.actors.message.cue.AddCueResponse;
import com.ixvitix.api.cue.actors.message.cue.DeleteAllCueParametersRequest;
import com.ixvitix.api.cue.actors.message.cue.DeleteAllCueParametersResponse;
import com.ixvitix.api.cue.actors.message.cue.DeleteCueParametersRequest;
import com.ixvitix.api.cue.actors.message.cue.DeleteCueParametersResponse;
import com.ixvitix.api.cue.actors.message.cue.DeleteCueRequest;
import com.ixvitix.api.cue.actors.message.cue.DeleteCueResponse;
import com.ixvitix.api.cue.actors.message.cue.DeleteCuesRequest;
import com.ixvitix.api.cue.actors.message.cue.DeleteCuesResponse;
import com.ixvitix.api.cue.actors.message.cue.GetAllCuesRequest;
import com.ixvitix.api.cue.actors.message.cue.GetAllCuesResponse;
import com.ixvitix.api.cue.actors.message.cue.GetCueParametersRequest;
import com.ixvitix.api.cue.actors.message.cue.GetCueParametersResponse;
import com.ixvitix.api.cue.actors.message.cue.GetCueRequest;
import com.ixvitix.api.cue.actors.message.cue.GetCueResponse;
import com.ixvitix.api.cue.actors.message.cue.SetCueParametersRequest;
import com.ixvitix.api.cue.actors.message.cue.SetCueParametersResponse;
import com.ixvitix.api.cue.actors.message.cue.UpdateCueParameterRequest;
import com.ixvitix.api.cue.actors.message.cue.UpdateCueParameterResponse;
import com.ixvitix.api.cue.actors.message.cue.UpdateCueRequest;
import com.ixvitix.api.cue.actors.message.cue.UpdateCueResponse;
import com.ixvitix.api.cue.actors.message.error.CannotDeleteUsedCueMessage;
import com.ixvitix.api.cue.actors.message.error.DuplicateCueParameterMessage;
import com.ixvitix.api.cue.actors.message.error.DuplicateCueStackEntryMessage;
import com.ixvitix.api.cue.actors.message.error.InvalidCueIdMessage;
import com.ixvitix.api.cue.actors.message.error.InvalidCueParameterKeyMessage;
import com.ixvitix.api.cue.actors.message.error.InvalidCueStackEntryKeyMessage;
import com.ixvitix.api.cue.actors.message.error.InvalidCueStackIdMessage;
import com.ixvitix.api.cue.actors.message.error.RepositoryFailureMessage;
import com.ixvitix.api.cue.actors.message.stack.AddCueStackEntriesRequest;
import com.ixvitix.api.cue.actors.message.stack.AddCueStackEntriesResponse;
import com.ixvitix.api.cue.actors.message.stack.AddCueStackRequest;
import com.ixvitix.api.cue.actors.message.stack.AddCueStackResponse;
import com.ixvitix.api.cue.actors.message.stack.DeleteCueStackEntriesRequest;
import com.ixvitix.api.cue.actors.message.stack.DeleteCueStackEntriesResponse;
import com.ixvitix.api.cue.actors.message.stack.DeleteCueStackEntrySchedulesRequest;
import com.ixvitix.api.cue.actors.message.stack.DeleteCueStackEntrySchedulesResponse;
import com.ixvitix.api.cue.actors.message.stack.DeleteCueStackRequest;
import com.ixvitix.api.cue.actors.message.stack.DeleteCueStackResponse;
import com.ixvitix.api.cue.actors.message.stack.DeleteCueStacksRequest;
import com.ixvitix.api.cue.actors.message.stack.DeleteCueStacksResponse;
import com.ixvitix.api.cue.actors.message.stack.GetAllCueStacksRequest;
import com.ixvitix.api.cue.actors.message.stack.GetAllCueStacksResponse;
import com.ixvitix.api.cue.actors.message.stack.GetCueStackEntriesRequest;
import com.ixvitix.api.cue.actors.message.stack.GetCueStackEntriesResponse;
import com.ixvitix.api.cue.actors.message.stack.GetCueStackEntryRequest;
import com.ixvitix.api.cue.actors.message.stack.GetCueStackEntryResponse;
import com.ixvitix.api.cue.actors.message.stack.GetCueStackRequest;
import com.ixvitix.api.cue.actors.message.stack.GetCueStackResponse;
import com.ixvitix.api.cue.actors.message.stack.UpdateCueStackEntryRequest;
import com.ixvitix.api.cue.actors.message.stack.UpdateCueStackEntryResponse;
import com.ixvitix.api.cue.actors.message.stack.UpdateCueStackEntrySchedulesResponse;
import com.ixvitix.api.cue.actors.message.stack.UpdateCueStackEntryTimecodeRequest;
import com.ixvitix.api.cue.actors.message.stack.UpdateCueStackEntryTimecodeResponse;
import com.ixvitix.api.cue.actors.message.stack.UpdateCueStackRequest;
import com.ixvitix.api.cue.actors.message.stack.UpdateCueStackResponse;
import com.ixvitix.api.cue.actors.message.stack.UpdateOrAddCueStackEntrySchedulesRequest;
import com.ixvitix.api.cue.actors.stack.content.MoveCueStackEntryRequest;
import com.ixvitix.api.cue.actors.stack.content.MoveCueStackEntryResponse;
import com.ixvitix.api.cue.immutable.ImmutableCueData;
import com.ixvitix.api.cue.immutable.ImmutableCueParameterData;
import com.ixvitix.api.cue.immutable.ImmutableCueStackData;
import com.ixvitix.api.cue.immutable.ImmutableCueStackEntryData;
import com.ixvitix.api.cue.immutable.ImmutableCueStackEntrySchedule;
import com.ixvitix.api.cue.impl.CueDataImpl;
import com.ixvitix.api.cue.impl.CueStackDataImpl;
import com.ixvitix.api.cue.repository.CueRepository;
import com.ixvitix.api.cue.repository.DeleteCueStackEntrySchedulesResult;
import com.ixvitix.api.cue.repository.database.exceptions.CueIsInUseException;
import com.ixvitix.api.cue.repository.database.exceptions.CueNotFoundException;
import com.ixvitix.api.cue.repository.database.exceptions.CueParameterNotFoundException;
import com.ixvitix.api.cue.repository.database.exceptions.CueStackEntryNotFoundException;
import com.ixvitix.api.cue.repository.database.exceptions.CueStackNotFoundException;
import com.ixvitix.api.cue.repository.database.exceptions.DuplicateCueParameterException;
import com.ixvitix.api.cue.repository.database.exceptions.DuplicateCueStackEntryException;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Holds no state between messages apart from the repository and the loggers. Because an Akka actor
 * handles one message at a time, the repository calls made by this actor never overlap with each
 * other.
 */
public class CueRepositoryActor extends UntypedActor {

    /**
     * The SLF4J logger records only trace-level details with the exception attached, while the
     * Akka adapter below carries the warnings and errors.
     */
    private static final Logger log = LoggerFactory.getLogger(CueRepositoryActor.class);
    /**
     * Built from the actor's context during construction, so warnings and errors go through the
     * actor system's logging with this actor as the source.
     */
    private final LoggingAdapter akkaLog = Logging.getLogger(getContext().system(), this);

    /**
     * Set once by the constructor and used by every handler. It is the only data source, and the
     * handlers never cache any repository result between messages.
     */
    private final CueRepository cueRepository;

    /**
     * Shared log texts. The database-failure text goes with error-level logging, and the three
     * not-found texts go with trace-level logging.
     */
    private static final String DB_FAILURE_MSG = "Database failure";
    private static final String CUE_NOT_FOUND_MSG = "Cue not found";
    private static final String CUE_STACK_NOT_FOUND_MSG = "Cue stack not found";
    private static final String CUE_STACK_ENTRY_NOT_FOUND_MSG = "Cue stack entry not found";

    /**
     * The repository must be supplied when the actor is created, typically through Props, since no
     * handler checks it for null.
     */
    public CueRepositoryActor(CueRepository cueRepository) {
        super();
        this.cueRepository = cueRepository;
    }

    /**
     * The first matching instanceof branch wins, and each handler receives sender() read once at
     * dispatch. Messages of any other type go to unhandled, which Akka publishes as an
     * unhandled-message event. Exceptions thrown by a handler outside its own try blocks escape
     * this method and reach the actor's supervisor without any reply being sent. Such an exception
     * is the IllegalArgumentException in addCueStackEntries.
     */
    @Override
    public void onReceive(Object o) throws Exception {
        // *** CUE REPOSITORY GENERAL COMMANDS ***
        if (o instanceof GetAllCuesRequest)
            getAllCues((GetAllCuesRequest) o, sender());
        else if (o instanceof GetCueRequest)
            getCue((GetCueRequest) o, sender());
        else if (o instanceof AddCueRequest)
            addCue((AddCueRequest) o, sender());
        else if (o instanceof UpdateCueRequest)
            updateCue((UpdateCueRequest) o, sender());
        else if (o instanceof DeleteCueRequest)
            deleteCue((DeleteCueRequest) o, sender());
        else if (o instanceof DeleteCuesRequest)
            deleteCues((DeleteCuesRequest) o, sender());

        // *** CUE PARAMETER COMMANDS ***
        else if (o instanceof GetCueParametersRequest)
            getCueParameters((GetCueParametersRequest) o, sender());
        else if (o instanceof UpdateCueParameterRequest)
            updateCueParameter((UpdateCueParameterRequest) o, sender());
        else if (o instanceof SetCueParametersRequest)
            setCueParameters((SetCueParametersRequest) o, sender());
        else if (o instanceof DeleteCueParametersRequest)
            deleteCueParameters((DeleteCueParametersRequest) o, sender());
        else if (o instanceof DeleteAllCueParametersRequest)
            deleteAllCueParameters((DeleteAllCueParametersRequest) o, sender());

        // *** CUE STACK GENERAL COMMANDS ***
        else if (o instanceof GetAllCueStacksRequest)
            getAllCueStacks((GetAllCueStacksRequest) o, sender());
        else if (o instanceof GetCueStackRequest)
            getCueStack((GetCueStackRequest) o, sender());
        else if (o instanceof AddCueStackRequest)
            addCueStack((AddCueStackRequest) o, sender());
        else if (o instanceof UpdateCueStackRequest)
            updateCueStack((UpdateCueStackRequest) o, sender());
        else if (o instanceof DeleteCueStackRequest)
            deleteCueStack((DeleteCueStackRequest) o, sender());
        else if (o instanceof DeleteCueStacksRequest)
            deleteCueStacks((DeleteCueStacksRequest) o, sender());

        // *** CUE STACK ENTRY COMMANDS ***
        else if (o instanceof GetCueStackEntriesRequest)
            getCueStackEntries((GetCueStackEntriesRequest) o, sender());
        else if (o instanceof GetCueStackEntryRequest)
            getCueStackEntry((GetCueStackEntryRequest) o, sender());
        else if (o instanceof AddCueStackEntriesRequest)
            addCueStackEntries((AddCueStackEntriesRequest) o, sender());
        else if (o instanceof UpdateCueStackEntryRequest)
            updateCueStackEntry((UpdateCueStackEntryRequest) o, sender());
        else if (o instanceof UpdateCueStackEntryTimecodeRequest)
            updateCueStackEntryTimecode((UpdateCueStackEntryTimecodeRequest) o, sender());
        else if (o instanceof MoveCueStackEntryRequest)
            moveCueStackEntry((MoveCueStackEntryRequest) o, sender());
        else if (o instanceof DeleteCueStackEntriesRequest)
            deleteCueStackEntries((DeleteCueStackEntriesRequest) o, sender());
        else if (o instanceof DeleteCueStackEntrySchedulesRequest)
            deleteCueStackEntrySchedules((DeleteCueStackEntrySchedulesRequest) o, sender());
        else if (o instanceof UpdateOrAddCueStackEntrySchedulesRequest)
            updateOrAddCueStackEntrySchedules((UpdateOrAddCueStackEntrySchedulesRequest) o, sender());

        else
            // Other message -> invalid to our actor
            unhandled(o);
    }

    /**
     * No not-found case exists here. Any repository exception is logged and answered with a
     * failure message, and otherwise the list is passed on as the repository returned it.
     */
    private void getAllCues(GetAllCuesRequest request, ActorRef requester) {
        List<Cue> cues;
        try {
            cues = cueRepository.getAllCues();
        } catch (Exception ex) {
            akkaLog.error(ex, DB_FAILURE_MSG);
            handleUnexpectedException(ex, requester, request);
            return;
        }
        requester.tell(new GetAllCuesResponse(cues, request.getParties()), self());
    }

    /**
     * A missing ID gives an InvalidCueIdMessage rather than a failure. A found cue is answered
     * with its ID and an immutable snapshot of its data.
     */
    private void getCue(GetCueRequest request, ActorRef requester) {
        Integer cueId = request.getCueId();

        Cue cue;
        try {
            cue = cueRepository.getCueById(cueId);
        } catch (CueNotFoundException ex) {
            log.trace(CUE_NOT_FOUND_MSG, ex);
            handleInvalidCue(cueId, requester, request);
            return;
        } catch (Exception ex) {
            akkaLog.error(ex, DB_FAILURE_MSG);
            handleUnexpectedException(ex, requester, request);
            return;
        }
        // Copying into ImmutableCueData keeps the reply from sharing the repository's cue data
        // object with the receiving actor.
        requester.tell(new GetCueResponse(cue.getId(), ImmutableCueData.copyOf(cue.getData()), request.getParties()), self());
    }

    /**
     * Builds the data to store either from a name alone or from a copy of the request's full
     * CueData. It then stores it together with the request's parameter map and replies with the ID
     * the repository assigned.
     */
    private void addCue(AddCueRequest request, ActorRef requester) {

        // First we build our data object
        CueData data;
        // When full cue data is present, the request's separate name is not used, and only the
        // copied data's name is stored.
        if (request.getCueData() == null) {
            // Only a new name is set when creating this very minimal cue
            data = new CueDataImpl();
            // Every other field keeps whatever CueDataImpl starts with.
            data.setName(request.getName());
        } else {
            // Don't want to store the original data object
            data = request.getCueData().copy();
        }

        Cue cue;
        try {
            // The returned Cue is the one the repository created, so its ID and data reflect what
            // was stored rather than the input object.
            cue = this.cueRepository.createCue(data, request.getParameterMap());
        } catch (Exception ex) {
            akkaLog.error(ex, DB_FAILURE_MSG);
            handleUnexpectedException(ex, requester, request);
            return;
        }

        // Now the cue is a valid object that we can send back (with ID)
        ImmutableCueData immutCueData = ImmutableCueData.copyOf(cue.getData());
        requester.tell(new AddCueResponse(cue.getId(), immutCueData, request.getParties()), self());
    }

    /**
     * Replies with the request's own data after a successful update instead of reading the cue
     * back. The response therefore shows what was sent, not any value the repository may have
     * normalised.
     */
    private void updateCue(UpdateCueRequest request, ActorRef requester) {
        Integer cueId = request.getCueId();
        ImmutableCueData newData = request.getData();

        try {
            this.cueRepository.updateCue(cueId, newData);
        } catch (CueNotFoundException ex) {
            log.trace(CUE_NOT_FOUND_MSG, ex);
            handleInvalidCue(cueId, requester, request);
            return;
        } catch (Exception ex) {
            akkaLog.error(ex, DB_FAILURE_MSG);
            handleUnexpectedException(ex, requester, request);
            return;
        }

        // Echoes the ID and new data from the request.
        requester.tell(new UpdateCueResponse(cueId, newData, request.getParties()), self());
    }

    /**
     * Tries to delete one cue. A cue still in use is answered with CannotDeleteUsedCueMessage
     * listing the stacks that use it, and not with a generic failure.
     */
    private void deleteCue(DeleteCueRequest request, ActorRef requester) {
        Integer cueId = request.getCueId();
        boolean deleted;

        // The boolean comes straight from the repository and is passed unchanged into the
        // response, so false still yields a DeleteCueResponse.
        try {
            deleted = this.cueRepository.deleteCue(cueId);
        } catch (CueIsInUseException ex) {
            log.trace("Cue is in use", ex);
            akkaLog.warning("Cue with id {} is used", cueId);
            // Collect the stacks that use this cue
            List<CueStack> stacks;
            try {
                // This second lookup can fail on its own. That failure is reported with its own
                // exception, and the in-use message is then not sent.
                stacks = this.cueRepository.getCueStacksByCueId(cueId);
            } catch (Exception ex2) {
                akkaLog.error(ex2, DB_FAILURE_MSG);
                handleUnexpectedException(ex2, requester, request);
                return;
            }
            // Keyed by stack ID, so each stack appears once, with an immutable copy of its data.
            Map<Integer, ImmutableCueStackData> stackMap = new HashMap<>();
            for (CueStack stack : stacks) {
                stackMap.put(stack.getId(), ImmutableCueStackData.copyOf(stack.getData()));
            }
            // The count of other failed cues is 0 because this request covers a single cue.
            requester.tell(new CannotDeleteUsedCueMessage(cueId, stackMap, 0, request.getParties()), self());
            return;
        } catch (Exception ex) {
            akkaLog.error(ex, DB_FAILURE_MSG);
            handleUnexpectedException(ex, requester, request);
            return;
        }

        requester.tell(new DeleteCueResponse(cueId, deleted, request.getParties()), self());
    }

    /**
     * Deletes each ID in turn and keeps going past cues that are in use. Only the first in-use cue
     * gets a stack lookup, and later in-use cues are just counted. For example, IDs [1,2,3,4]
     * where 2 and 4 are in use and 1 deletes: the requester first gets DeleteCuesResponse with
     * deleted [1]. It then gets CannotDeleteUsedCueMessage for cue 2 with count 1. Any other
     * exception stops the loop and sends only a failure message, and cues deleted before it are
     * not restored here.
     */
    private void deleteCues(DeleteCuesRequest request, ActorRef requester) {
        List<Integer> cueIds = request.getCueIds();
        // Sized for the best case, in which every requested ID gets deleted.
        List<Integer> deletedCueIds = new ArrayList<>(cueIds.size());

        // We store a CannotDeleteUsedCueMessage and keep deleting the rest
        // However, as soon as the next error occurs, we increase the failed cue count
        // and keep going in the loop to produce a real count of the failed cue deletions
        CannotDeleteUsedCueMessage usedCueMessage = null;
        // Counts in-use cues after the first one. A repository result of false adds neither to
        // this count nor to the deleted list.
        int otherFailedCueCount = 0;

        // The loop goes in request order, so "first cue in use" means the earliest such ID in the
        // list.
        for (Integer cueId : cueIds) {
            try {
                boolean deleted = this.cueRepository.deleteCue(cueId);

                if (deleted)
                    deletedCueIds.add(cueId);
            } catch (CueIsInUseException ex) {
                log.trace("Cue is in use", ex);
                akkaLog.warning("Cue with id {} is used", cueId);

                // Only the first in-use cue costs the extra stack lookup. Its message is built
                // with count 0 and rebuilt below if more in-use cues follow.
                if (usedCueMessage == null) {
                    // Collect the stacks that use the first cue in use
                    List<CueStack> stacks;
                    try {
                        stacks = this.cueRepository.getCueStacksByCueId(cueId);
                    } catch (Exception ex2) {
                        akkaLog.error(ex2, DB_FAILURE_MSG);
                        handleUnexpectedException(ex2, requester, request);
                        return;
                    }
                    Map<Integer, ImmutableCueStackData> stackMap = new HashMap<>();
                    for (CueStack stack : stacks) {
                        stackMap.put(stack.getId(), ImmutableCueStackData.copyOf(stack.getData()));
                    }
                    usedCueMessage = new CannotDeleteUsedCueMessage(cueId, stackMap, 0, request.getParties());
                } else {
                    // Example: if IDs 2, 4 and 6 are all in use, cue 2 fills the message and 4 and
                    // 6 bring this count to 2.
                    otherFailedCueCount++;
                }
            } catch (Exception ex) {
                akkaLog.error(ex, DB_FAILURE_MSG);
                handleUnexpectedException(ex, requester, request);
                return;
            }
        }

        // Handle result
        if (!deletedCueIds.isEmpty() || usedCueMessage == null) {
            // We either deleted cues, or no cue was in use
            requester.tell(new DeleteCuesResponse(cueIds, deletedCueIds, request.getParties()), self());
        }
        // Sent after the DeleteCuesResponse, so a requester handling partial success can receive
        // two replies for one request.
        if (usedCueMessage != null) {
            // We found some cues in use - notify requester
            if (otherFailedCueCount > 0) {
                // We could not delete some cues -> amend the message with the real amount
                usedCueMessage = new CannotDeleteUsedCueMessage(usedCueMessage.getCueId(),
                        usedCueMessage.getUsedInStacks(), otherFailedCueCount, usedCueMessage.getParties());
            }
            // Keeps the original cue ID, stack map and parties and replaces only the failure
            // count.
            requester.tell(usedCueMessage, self());
        }
    }

    /**
     * A missing cue gives InvalidCueIdMessage. Otherwise the parameter list goes out as returned,
     * tagged with the requested cue ID.
     */
    private void getCueParameters(GetCueParametersRequest request, ActorRef requester) {
        Integer cueId = request.getCueId();

        List<CueParameter> parameters;
        try {
            parameters = this.cueRepository.getCueParameters(cueId);
        } catch (CueNotFoundException ex) {
            log.trace(CUE_NOT_FOUND_MSG, ex);
            handleInvalidCue(cueId, requester, request);
            return;
        } catch (Exception ex) {
            akkaLog.error(ex, DB_FAILURE_MSG);
            handleUnexpectedException(ex, requester, request);
            return;
        }
        requester.tell(new GetCueParametersResponse(cueId, parameters, request.getParties()), self());
    }

    /**
     * The update is addressed by parameter key alone, and a missing key gives
     * InvalidCueParameterKeyMessage. The response echoes the request's cue ID, path, key and data
     * rather than reading the stored parameter back.
     */
    private void updateCueParameter(UpdateCueParameterRequest request, ActorRef requester) {
        CueParameterKey cueParameterKey = request.getCueParameterKey();
        ImmutableCueParameterData newData = request.getData();

        try {
            this.cueRepository.updateCueParameter(cueParameterKey, newData);
        } catch (CueParameterNotFoundException ex) {
            log.trace("Cue parameter not found", ex);
            handleInvalidCueParameter(cueParameterKey, requester, request);
            return;
        } catch (Exception ex) {
            akkaLog.error(ex, DB_FAILURE_MSG);
            handleUnexpectedException(ex, requester, request);
            return;
        }

        requester.tell(new UpdateCueParameterResponse(request.getCueId(), request.getPath(),
                        cueParameterKey, request.getData(), request.getParties()),
                self());
    }

    /**
     * The repository gets only the key-to-data map, and the request's cue ID is used just to label
     * the reply or error. A not-found cue is therefore reported against the request's cue ID,
     * whichever key actually caused it.
     */
    private void setCueParameters(SetCueParametersRequest request, ActorRef requester) {
        Integer cueId = request.getCueId();
        Map<CueParameterKey, ImmutableCueParameterData> parameterMap = request.getParameterMap();

        List<CueParameter> result;
        try {
            result = this.cueRepository.manageCueParameters(parameterMap);
        } catch (CueNotFoundException ex) {
            log.trace(CUE_NOT_FOUND_MSG, ex);
            handleInvalidCue(cueId, requester, request);
            return;
        } catch (DuplicateCueParameterException ex) {
            log.trace("Duplicate cue parameter", ex);
            akkaLog.warning("Duplicate key parameter: [{}]", ex.getMessage());
            requester.tell(new DuplicateCueParameterMessage(cueId, request.getParties()), self());
            return;
        } catch (Exception ex) {
            akkaLog.error(ex, DB_FAILURE_MSG);
            handleUnexpectedException(ex, requester, request);
            return;
        }
        // The result list is whatever the repository reports after applying the map, not just the
        // entries that changed.
        requester.tell(new SetCueParametersResponse(cueId, result, request.getParties()), self());
    }

    /**
     * Deletes by key, and the cue ID in the reply comes from the request, not from the keys. No
     * not-found case exists, so unknown keys can only lower the count the repository returns.
     */
    private void deleteCueParameters(DeleteCueParametersRequest request, ActorRef requester) {
        List<CueParameterKey> keysToDelete = request.getKeys();

        int deletedCount;
        try {
            deletedCount = this.cueRepository.deleteCueParameters(keysToDelete);
        } catch (Exception ex) {
            akkaLog.error(ex, DB_FAILURE_MSG);
            handleUnexpectedException(ex, requester, request);
            return;
        }
        requester.tell(new DeleteCueParametersResponse(request.getCueId(), deletedCount, request.getParties()), self());
    }

    /**
     * Removes every parameter of the cue and replies with the repository's count. Zero is a normal
     * result, not an error.
     */
    private void deleteAllCueParameters(DeleteAllCueParametersRequest request, ActorRef requester) {
        Integer cueId = request.getCueId();

        int deletedCount;
        try {
            deletedCount = this.cueRepository.deleteAllCueParameters(cueId);
        } catch (Exception ex) {
            akkaLog.error(ex, DB_FAILURE_MSG);
            handleUnexpectedException(ex, requester, request);
            return;
        }
        requester.tell(new DeleteAllCueParametersResponse(cueId, deletedCount, request.getParties()), self());
    }

    /**
     * Same pattern as getAllCues. The stack list goes out as the repository returned it, and every
     * exception becomes a failure message.
     */
    private void getAllCueStacks(GetAllCueStacksRequest request, ActorRef requester) {
        List<CueStack> stacks;
        try {
            stacks = this.cueRepository.getAllCueStacks();
        } catch (Exception ex) {
            akkaLog.error(ex, DB_FAILURE_MSG);
            handleUnexpectedException(ex, requester, request);
            return;
        }
        requester.tell(new GetAllCueStacksResponse(stacks, request.getParties()), self());
    }

    /**
     * A missing ID gives InvalidCueStackIdMessage. Otherwise the reply carries the stack's ID and
     * an immutable copy of its data.
     */
    private void getCueStack(GetCueStackRequest request, ActorRef requester) {
        Integer cueStackId = request.getCueStackId();

        CueStack cueStack;
        try {
            cueStack = this.cueRepository.getCueStackById(cueStackId);
        } catch (CueStackNotFoundException ex) {
            log.trace(CUE_STACK_NOT_FOUND_MSG, ex);
            handleInvalidCueStack(cueStackId, requester, request);
            return;
        } catch (Exception ex) {
            akkaLog.error(ex, DB_FAILURE_MSG);
            handleUnexpectedException(ex, requester, request);
            return;
        }
        requester.tell(new GetCueStackResponse(cueStack.getId(), ImmutableCueStackData.copyOf(cueStack.getData()),
                request.getParties()), self());
    }

    /**
     * Stores a new stack holding only the requested name on a fresh CueStackDataImpl, and replies
     * with the repository-assigned ID and a copy of the stored data.
     */
    private void addCueStack(AddCueStackRequest request, ActorRef requester) {

        // In reality this is a minimal cue stack
        CueStackData data = new CueStackDataImpl();
        data.setName(request.getName());

        CueStack stack;
        try {
            stack = this.cueRepository.createCueStack(data);
        } catch (Exception ex) {
            akkaLog.error(ex, DB_FAILURE_MSG);
            handleUnexpectedException(ex, requester, request);
            return;
        }
        requester.tell(new AddCueStackResponse(stack.getId(), ImmutableCueStackData.copyOf(stack.getData()),
                request.getParties()), self());
    }

    /**
     * After a successful update the reply echoes the request's ID and data. A missing stack gives
     * InvalidCueStackIdMessage.
     */
    private void updateCueStack(UpdateCueStackRequest request, ActorRef requester) {
        Integer cueStackId = request.getCueStackId();
        ImmutableCueStackData newData = request.getData();

        try {
            this.cueRepository.updateCueStack(cueStackId, newData);
        } catch (CueStackNotFoundException ex) {
            log.trace(CUE_STACK_NOT_FOUND_MSG, ex);
            handleInvalidCueStack(cueStackId, requester, request);
            return;
        } catch (Exception ex) {
            akkaLog.error(ex, DB_FAILURE_MSG);
            handleUnexpectedException(ex, requester, request);
            return;
        }

        requester.tell(new UpdateCueStackResponse(cueStackId, newData, request.getParties()), self());
    }

    /**
     * Unlike deleteCue, no in-use check happens here. The repository's boolean goes straight into
     * the response, and every exception is a failure.
     */
    private void deleteCueStack(DeleteCueStackRequest request, ActorRef requester) {
        Integer cueStackId = request.getCueStackId();

        boolean deleted;
        try {
            deleted = this.cueRepository.deleteCueStack(cueStackId);
        } catch (Exception ex) {
            akkaLog.error(ex, DB_FAILURE_MSG);
            handleUnexpectedException(ex, requester, request);
            return;
        }
        requester.tell(new DeleteCueStackResponse(cueStackId, deleted, request.getParties()), self());
    }

    /**
     * A single try wraps the whole loop, so the first failure stops the remaining deletions and
     * only a failure message is sent. Stacks already deleted are not restored here. The IDs whose
     * deletion reported false are left out of the deleted list.
     */
    private void deleteCueStacks(DeleteCueStacksRequest request, ActorRef requester) {
        List<Integer> cueStackIds = request.getCueStackIds();
        List<Integer> deletedCueStackIds = new ArrayList<>(cueStackIds.size());

        try {
            for (Integer cueStackId : cueStackIds) {
                boolean deleted = this.cueRepository.deleteCueStack(cueStackId);

                if (deleted)
                    deletedCueStackIds.add(cueStackId);
            }
        } catch (Exception ex) {
            akkaLog.error(ex, DB_FAILURE_MSG);
            handleUnexpectedException(ex, requester, request);
            return;
        }

        requester.tell(new DeleteCueStacksResponse(cueStackIds, deletedCueStackIds, request.getParties()), self());

    }

    /**
     * Works in two phases: the stack's entries are loaded first, then one schedule query is made
     * per entry. The schedule lists are kept parallel to the entries, so index i of the outer list
     * holds the schedules of entry i. For example, entries [A,B] where A has two schedules and B
     * has none give [[a1,a2],[]].
     */
    private void getCueStackEntries(GetCueStackEntriesRequest request, ActorRef requester) {
        Integer cueStackId = request.getCueStackId();

        List<CueStackEntry> cueStackEntries;
        try {
            cueStackEntries = this.cueRepository.getCueStackEntries(cueStackId);
        } catch (CueStackNotFoundException ex) {
            log.trace(CUE_STACK_NOT_FOUND_MSG, ex);
            handleInvalidCueStack(cueStackId, requester, request);
            return;
        } catch (Exception ex) {
            akkaLog.error(ex, DB_FAILURE_MSG);
            handleUnexpectedException(ex, requester, request);
            return;
        }

        List<List<ImmutableCueStackEntrySchedule>> cueStackEntriesSchedules = new ArrayList<>(cueStackEntries.size());
        try {
            for (CueStackEntry entry : cueStackEntries) {
                List<ImmutableCueStackEntrySchedule> immutSchedules = new ArrayList<>();
                // One repository call per entry, so a stack with N entries costs N + 1 queries in
                // all.
                for (CueStackEntrySchedule schedule : this.cueRepository.getCueStackEntrySchedules(entry.getKey())) {
                    immutSchedules.add(ImmutableCueStackEntrySchedule.copyOf(schedule));
                }
                cueStackEntriesSchedules.add(immutSchedules);
            }
        } catch (CueStackNotFoundException ex) {
            log.trace(CUE_STACK_NOT_FOUND_MSG, ex);
            handleInvalidCueStack(cueStackId, requester, request);
            return;
        } catch (Exception ex) {
            akkaLog.error(ex, DB_FAILURE_MSG);
            handleUnexpectedException(ex, requester, request);
            return;
        }
        requester.tell(new GetCueStackEntriesResponse(cueStackId, cueStackEntries,
                cueStackEntriesSchedules, request.getParties()), self());
    }

    /**
     * Loads the entry, then its schedules by the same key. A not-found from either call gives
     * InvalidCueStackEntryKeyMessage and no partial result is sent.
     */
    private void getCueStackEntry(GetCueStackEntryRequest request, ActorRef requester) {
        CueStackEntryKey cueStackEntryKey = request.getCueStackEntryKey();

        CueStackEntry entry;
        try {
            entry = this.cueRepository.getCueStackEntryByKey(cueStackEntryKey);
        } catch (CueStackEntryNotFoundException ex) {
            log.trace(CUE_STACK_ENTRY_NOT_FOUND_MSG, ex);
            handleInvalidCueStackEntry(cueStackEntryKey, requester, request);
            return;
        } catch (Exception ex) {
            akkaLog.error(ex, DB_FAILURE_MSG);
            handleUnexpectedException(ex, requester, request);
            return;
        }

        List<ImmutableCueStackEntrySchedule> schedules = new ArrayList<>();
        try {
            for (CueStackEntrySchedule schedule : this.cueRepository.getCueStackEntrySchedules(cueStackEntryKey)) {
                schedules.add(ImmutableCueStackEntrySchedule.copyOf(schedule));
            }
        } catch (CueStackEntryNotFoundException ex) {
            log.trace(CUE_STACK_ENTRY_NOT_FOUND_MSG, ex);
            handleInvalidCueStackEntry(cueStackEntryKey, requester, request);
            return;
        } catch (Exception ex) {
            akkaLog.error(ex, DB_FAILURE_MSG);
            handleUnexpectedException(ex, requester, request);
            return;
        }

        // Combines the entry's ID, key and immutable data copy with the schedule copies into one
        // reply.
        requester.tell(new GetCueStackEntryResponse(entry.getId(), entry.getKey(),
                ImmutableCueStackEntryData.copyOf(entry.getData()), schedules, request.getParties()), self());
    }

    /**
     * Creates many entries in one repository call. Entries are keyed by stack address, and an
     * optional list of schedule lists is passed through to the repository.
     */
    private void addCueStackEntries(AddCueStackEntriesRequest request, ActorRef requester) {
        Integer cueStackId = request.getCueStackId();
        Map<CueStackAddress, ImmutableCueStackEntryData> newEntryMap = request.getEntryMap();

        List<List<ImmutableCueStackEntrySchedule>> schedules = request.getSchedules();

        // Sanity check that all entries are accounted for
        if (schedules != null && request.getEntryMap().size() != schedules.size())
            throw new IllegalArgumentException("Implementation error! Mismatching data (" + request.getEntryMap().size() +
                    ") and schedule sizes (" + schedules.size() + ")");

        List<ExtendedCueStackEntry> entries;
        try {
            // The returned extended entries come from the repository and are passed to the
            // requester unchanged.
            entries = this.cueRepository.createCueStackEntries(cueStackId, newEntryMap, schedules);
        } catch (CueStackNotFoundException ex) {
            log.trace(CUE_STACK_NOT_FOUND_MSG, ex);
            handleInvalidCueStack(cueStackId, requester, request);
            return;
        } catch (DuplicateCueStackEntryException ex) {
            log.trace("Duplicate cue stack entry", ex);
            akkaLog.warning("Duplicate cue stack entry: [{}]", ex.getMessage());
            requester.tell(new DuplicateCueStackEntryMessage(cueStackId, request.getParties()), self());
            return;
        } catch (Exception ex) {
            akkaLog.error(ex, DB_FAILURE_MSG);
            handleUnexpectedException(ex, requester, request);
            return;
        }
        requester.tell(new AddCueStackEntriesResponse(cueStackId, entries, request.getParties()), self());
    }

    /**
     * Replaces one entry's data by key and echoes the key and data from the request. A missing key
     * gives InvalidCueStackEntryKeyMessage.
     */
    private void updateCueStackEntry(UpdateCueStackEntryRequest request, ActorRef requester) {
        CueStackEntryKey cueStackEntryKey = request.getCueStackEntryKey();
        ImmutableCueStackEntryData newData = request.getData();

        try {
            this.cueRepository.updateCueStackEntry(cueStackEntryKey, newData);
        } catch (CueStackEntryNotFoundException ex) {
            log.trace(CUE_STACK_ENTRY_NOT_FOUND_MSG, ex);
            handleInvalidCueStackEntry(cueStackEntryKey, requester, request);
            return;
        } catch (Exception ex) {
            akkaLog.error(ex, DB_FAILURE_MSG);
            handleUnexpectedException(ex, requester, request);
            return;
        }

        requester.tell(new UpdateCueStackEntryResponse(cueStackEntryKey, newData, request.getParties()), self());
    }

    /**
     * Hands the old key, new schedules, new key and new data to the repository in one call. The
     * reply pairs the request's keys and data with the schedules the repository reports after the
     * change.
     */
    private void updateCueStackEntryTimecode(UpdateCueStackEntryTimecodeRequest request, ActorRef requester) {
        CueStackEntryKey cueStackEntryKey = request.getCueStackEntryKey();
        CueStackEntryKey newKey = request.getNewKey();
        ImmutableCueStackEntryData newData = request.getData();

        List<ImmutableCueStackEntrySchedule> resultingSchedules;
        try {
            // The not-found case is reported against the old key, the one the request addressed.
            resultingSchedules = this.cueRepository.updateCueStackEntrySchedule(cueStackEntryKey, request.getNewSchedules(), newKey, newData);
        } catch (CueStackEntryNotFoundException ex) {
            log.trace(CUE_STACK_ENTRY_NOT_FOUND_MSG, ex);
            handleInvalidCueStackEntry(cueStackEntryKey, requester, request);
            return;
        } catch (Exception ex) {
            akkaLog.error(ex, DB_FAILURE_MSG);
            handleUnexpectedException(ex, requester, request);
            return;
        }

        requester.tell(new UpdateCueStackEntryTimecodeResponse(cueStackEntryKey, newKey, newData, resultingSchedules,
                request.getParties()), self());
    }

    /**
     * Moves an entry from its current key to a new key with new data. The reply echoes the
     * request's values and reports a missing source key as an invalid entry key.
     */
    private void moveCueStackEntry(MoveCueStackEntryRequest request, ActorRef requester) {
        CueStackEntryKey cueStackEntryKey = request.getCueStackEntryKey();
        CueStackEntryKey newKey = request.getNewKey();
        CueStackEntryData newData = request.getNewData();

        try {
            this.cueRepository.moveCueStackEntry(cueStackEntryKey, newKey, newData);
        } catch (CueStackEntryNotFoundException ex) {
            log.trace(CUE_STACK_ENTRY_NOT_FOUND_MSG, ex);
            handleInvalidCueStackEntry(cueStackEntryKey, requester, request);
            return;
        } catch (Exception ex) {
            akkaLog.error(ex, DB_FAILURE_MSG);
            handleUnexpectedException(ex, requester, request);
            return;
        }

        requester.tell(new MoveCueStackEntryResponse(cueStackEntryKey, newKey, newData, request.getParties()), self());
    }

    /**
     * Deletes entries by key only. The stack ID comes from the request and labels the reply, and
     * the count is whatever the repository returns.
     */
    private void deleteCueStackEntries(DeleteCueStackEntriesRequest request, ActorRef requester) {
        Integer cueStackId = request.getCueStackId();
        List<CueStackEntryKey> keysToDelete = request.getKeys();

        int deletedCount;
        try {
            deletedCount = this.cueRepository.deleteCueStackEntries(keysToDelete);
        } catch (Exception ex) {
            akkaLog.error(ex, DB_FAILURE_MSG);
            handleUnexpectedException(ex, requester, request);
            return;
        }
        requester.tell(new DeleteCueStackEntriesResponse(cueStackId, deletedCount, request.getParties()), self());
    }

    /**
     * Clears an entry's schedules. The repository result supplies both the entry data after the
     * change and the number of rows removed, and both go into the reply.
     */
    private void deleteCueStackEntrySchedules(DeleteCueStackEntrySchedulesRequest request, ActorRef requester) {
        CueStackEntryKey cueStackEntryKey = request.getCueStackEntryKey();

        DeleteCueStackEntrySchedulesResult result;
        try {
            result = this.cueRepository.deleteCueStackEntrySchedules(cueStackEntryKey);
        } catch (CueStackEntryNotFoundException ex) {
            log.trace(CUE_STACK_ENTRY_NOT_FOUND_MSG, ex);
            handleInvalidCueStackEntry(cueStackEntryKey, requester, request);
            return;
        } catch (Exception ex) {
            akkaLog.error(ex, DB_FAILURE_MSG);
            handleUnexpectedException(ex, requester, request);
            return;
        }
        requester.tell(new DeleteCueStackEntrySchedulesResponse(
                cueStackEntryKey, result.getNewData(), result.getDeletedRows(),
                request.getParties()), self());
    }

    /**
     * Unlike updateCueStackEntryTimecode, the new entry data here is derived from the stored entry
     * rather than taken from the request. Only the trigger interval and trigger time are
     * overwritten. The same repository schedule update then runs with that data, and its resulting
     * schedules are sent back.
     */
    private void updateOrAddCueStackEntrySchedules(UpdateOrAddCueStackEntrySchedulesRequest request, ActorRef requester) {
        CueStackEntryKey cueStackEntryKey = request.getCueStackEntryKey();
        List<ImmutableCueStackEntrySchedule> schedules = request.getSchedules();
        CueStackEntryKey newKey = request.getNewKey();

        List<ImmutableCueStackEntrySchedule> results;
        try {
            // We need to update the stored timecode and interval
            CueStackEntry entry = this.cueRepository.getCueStackEntryByKey(cueStackEntryKey);
            // Working on a copy leaves the object returned by the repository unchanged.
            // ImmutableCueStackEntryData then freezes the edited values before they are stored and
            // sent.
            CueStackEntryData copy = entry.getData().copy();
            // Both values are nanosecond figures taken straight from the request, with no range
            // check here.
            copy.setTriggerInterval(request.getIntervalNanos());
            copy.setTriggerTime(request.getTimecodeNanos());
            ImmutableCueStackEntryData newData = ImmutableCueStackEntryData.copyOf(copy);

            results = this.cueRepository.updateCueStackEntrySchedule(cueStackEntryKey, schedules, newKey, newData);
            // The reply is sent inside the try, so it goes out only after the repository update
            // has returned.
            requester.tell(new UpdateCueStackEntrySchedulesResponse(cueStackEntryKey, newKey, newData, results, request.getParties()), self());
        } catch (CueStackEntryNotFoundException ex) {
            log.trace(CUE_STACK_ENTRY_NOT_FOUND_MSG, ex);
            handleInvalidCueStackEntry(cueStackEntryKey, requester, request);
            return;
        } catch (Exception ex) {
            akkaLog.error(ex, DB_FAILURE_MSG);
            handleUnexpectedException(ex, requester, request);
        }
    }

    // Helper methods -----------------------------------------------------------------------------------------------
    private void handleInvalidCue(Integer cueId, ActorRef requester, BaseMessage request) {
        // Logs at warning level and sends InvalidCueIdMessage. Callers return right after, so the
        // requester gets no other reply.
        akkaLog.warning("No cue with id {}", cueId);
        requester.tell(new InvalidCueIdMessage(cueId, request.getParties()), self());
    }

    private void handleInvalidCueStack(Integer cueStackId, ActorRef requester, BaseMessage request) {
        // Same pattern as handleInvalidCue, with the stack ID.
        akkaLog.warning("No cue stack with id {}", cueStackId);
        requester.tell(new InvalidCueStackIdMessage(cueStackId, request.getParties()), self());
    }

    private void handleInvalidCueParameter(CueParameterKey cueParameterKey, ActorRef requester, BaseMessage request) {
        // The key is logged through its string form inside brackets.
        akkaLog.warning("No cue parameter with key [{}]", cueParameterKey);
        requester.tell(new InvalidCueParameterKeyMessage(cueParameterKey, request.getParties()), self());
    }

    private void handleInvalidCueStackEntry(CueStackEntryKey cueStackEntryKey, ActorRef requester, BaseMessage request) {
        // Used by every entry handler that addresses an entry by key, including the ones that move
        // or rekey it, always with the key the request gave.
        akkaLog.warning("No cue stack entry with key [{}]", cueStackEntryKey);
        requester.tell(new InvalidCueStackEntryKeyMessage(cueStackEntryKey, request.getParties()), self());
    }

    /**
     * Does no logging itself, because every caller logs the exception at error level before
     * calling. The exception object itself travels in the reply so the requester can inspect it.
     */
    private void handleUnexpectedException(Exception ex, ActorRef requester, BaseMessage request) {
        requester.tell(new RepositoryFailureMessage(ex, request.getParties()), self());
    }
}
