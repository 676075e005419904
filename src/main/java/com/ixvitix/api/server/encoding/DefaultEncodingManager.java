/*
 * Keeps a local, lock-guarded mirror of the encoding jobs held by a remote encoding service, and
 * submits new jobs to it over a data stream. Each request is a command object put on an
 * EncodingCommandQueue; the command sends one packet, and its paired trap matches the reply header
 * and updates the shared job map. initialize starts a poller thread that sends a list request
 * about once a second, and destroy stops it. Each list reply is compared with the map: unseen ids
 * are fetched with a follow-up info request, and ids the server no longer reports are dropped.
 * Added and removed events fire after the lock is released, but current-job events fire while it
 * is held.
 */
package com.ixvitix.api.server.encoding;

import com.ixvitix.api.error.ImplementationError;
import com.ixvitix.api.server.InetAddressUtils;
import com.ixvitix.api.server.audit.AuditLogUtils;
import com.ixvitix.api.server.connection.PartialConnectionDeathHandler;
import com.ixvitix.api.server.data.DataChannel;
import com.ixvitix.api.server.data.DataPacket;
import com.ixvitix.api.server.data.DataStream;
import com.ixvitix.api.server.data.client.encoding.EncodingJobInfo;
import com.ixvitix.api.server.data.client.encoding.EncodingMessageHeader;
import com.ixvitix.api.server.data.client.encoding.EncodingMessageType;
import com.ixvitix.api.server.data.client.encoding.EncodingServiceClient;
import com.ixvitix.api.server.data.command.AbstractDataCommand;
import com.ixvitix.api.server.data.command.AbstractDataPacketTrap;
import com.ixvitix.api.server.data.command.DataPacketTrap;
import com.ixvitix.api.server.data.command.DataPacketTrapResult;
import com.ixvitix.api.server.time.ServerTimeProvider;
import com.ixvitix.api.util.ApiUtils;
import com.ixvitix.api.util.ObjectSource;
import com.ixvitix.api.video.CodecType;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.atomic.AtomicReference;

import javax.swing.event.EventListenerList;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class DefaultEncodingManager implements EncodingManager {

    private static final Logger log = LoggerFactory.getLogger(DefaultEncodingManager.class);
    /**
     * Audit lines go to this separately named logger through logOutgoing and logIncoming, apart
     * from the class logger.
     */
    private static final Logger auditLog = LoggerFactory.getLogger("ENCMNGR");
    
    /**
     * Guards jobMap, incommingRemoteJobIds, currentJob and currentPollerThread, which are touched
     * by the poller thread, by callers and by trap callbacks.
     */
    private final Object lock = new Object();

    /**
     * Builds every request packet and parses every reply header; the same instance is handed to
     * the command queue.
     */
    private final EncodingServiceClient serviceClient = new EncodingServiceClient();
    /**
     * Swing listener list; fire methods read its snapshot array of alternating class and listener
     * entries.
     */
    private final EventListenerList listenerList = new EventListenerList();
    
    private final String serverId;
    private final String name;
    private final String remoteAddress;
    private final EncodingCommandQueue commandQueue;
    private final ObjectSource<? extends ServerTimeProvider> serverTimeProviderSource;
    
    /**
     * Keyed by the server-assigned job id. Insertion order makes "first value" in onJobAdded and
     * onJobRemoved mean the earliest added job still present.
     */
    private final Map<Long, EncodingJob> jobMap = new LinkedHashMap<>();
    /**
     * Ids seen in a list reply whose info reply has not arrived yet. Membership stops each later
     * poll from queuing another WORKINFO request for the same id. An id leaves this set when its
     * info arrives, when its info trap is cancelled, or when a later list reply no longer contains
     * it.
     */
    private final Set<Long> incommingRemoteJobIds = new LinkedHashSet<>();
   
    /**
     * Volatile because the setters may run on any thread while the poller and the traps read these
     * without the lock.
     */
    private volatile boolean logActivity;
    private volatile long serverResponseTimeoutMs = DEFAULT_SERVER_RESPONSE_TIMEOUT_MS;
    
    /**
     * The job shown as current; changed only through setCurrentJob so listeners hear about every
     * change.
     */
    private EncodingJob currentJob;
    /**
     * The poller loop keeps running only while this field refers to its own thread; destroy clears
     * it to end the loop.
     */
    private Thread currentPollerThread;
    
    /**
     * Holds the token of the one list request in flight; null means none. Example: tick 1 stores
     * token A and sends; tick 2 finds A still held and sends nothing; the reply for A clears it;
     * tick 3 stores B and sends again.
     */
    private final AtomicReference<Object> pollAttemptTokenHolder = new AtomicReference<>();
    
    /**
     * The queue is built here but is only started by initialize; remoteAddress is derived from
     * serverId and appears only in audit lines.
     */
    public DefaultEncodingManager(String serverId, DataStream stream, PartialConnectionDeathHandler deathHandler, ObjectSource<? extends ServerTimeProvider> serverTimeProviderSource) {
        this.serverId= serverId;
        this.name = "EncodingManager["+this.serverId+"]";
        this.remoteAddress = InetAddressUtils.createPaddedAddress(serverId);
        this.commandQueue = new EncodingCommandQueue(this.name+"-queue", serviceClient, stream, deathHandler);
        this.serverTimeProviderSource = serverTimeProviderSource;
    }
    
    @Override
    public void initialize() {
        // The queue is initialized before the notification trap is added and before the poller
        // starts queuing list requests.
        commandQueue.initialize();
        commandQueue.addPacketTrap(new WorkNotificationMessageTrap());
        
        synchronized (lock) {
            // A second initialize call while a poller exists starts no new thread.
            if (currentPollerThread == null) {
                log.info("Server side encoding poller starting");
                
                Runnable pollerRunnable = ()->{ pollerRun(); };
                currentPollerThread = new Thread(pollerRunnable, name+"-poller");
                currentPollerThread.start();
                
                log.info("Server side encoding poller running on thread {}", currentPollerThread.getId());
            }
        }
    }

    /**
     * Each pass takes the lock, checks that this thread is still the registered poller, and queues
     * a list request only if no earlier one is outstanding; the one-second sleep happens outside
     * the lock. An interrupt from destroy only cuts the sleep short; the identity check on the
     * next pass is what ends the loop.
     */
    private void pollerRun() {
        while(true) {
            synchronized (lock) {
                if (currentPollerThread != Thread.currentThread()) {
                    log.info("Server side encoding poller thread {} finishing", Thread.currentThread().getId());
                    return;
                }

                // A fresh token each pass; if the compare-and-set fails because the previous
                // attempt is still pending, the new token is simply dropped.
                Object pollAttemptToken = new Object();
                if (pollAttemptTokenHolder.compareAndSet(null, pollAttemptToken)) {
                    // The logging choice is fixed here for the whole attempt, including its reply.
                    boolean logActivityNow = isLogActivity() && auditLog.isInfoEnabled();
                    if (logActivityNow) {
                        executeListWorksLogged(pollAttemptToken);
                    } else {
                        executeListWorks(pollAttemptToken);
                    }
                }
            }
            
            try {
                Thread.sleep(1000);
                log.trace("Server side encoding poller thread {} woke up", Thread.currentThread().getId());
            } catch (InterruptedException ex) {
                log.trace("Server side encoding poller thread "+Thread.currentThread().getId()+" interrupted", ex);
            }
        }
    }

    @Override
    public void destroy(boolean stable) {
        // The field is cleared under the lock, but the interrupt and join happen outside it. The
        // poller must take the lock to notice the change, so joining while holding the lock would
        // leave both threads waiting on each other.
        final Thread pollerThreadToStop;        
        synchronized (lock) {
            pollerThreadToStop = currentPollerThread;
            currentPollerThread = null;
        }
        
        if (pollerThreadToStop != null) {
            pollerThreadToStop.interrupt();
            ApiUtils.uninterruptibleJoin(pollerThreadToStop);//NOTE: Waiting outside the lock
        }
        
        // The queue is destroyed only after the poller has ended, so no list request is queued
        // into a destroyed queue.
        commandQueue.destroy(stable);
    }

    public String getServerId() {
        return serverId;
    }
    
    public String getName() {
        return name;
    }    
    
    public long getServerResponseTimeoutMs() {
        return serverResponseTimeoutMs;
    }

    public void setServerResponseTimeoutMs(long serverResponseTimeoutMs) {
        this.serverResponseTimeoutMs = serverResponseTimeoutMs;
    }
    
    public boolean isLogActivity() {
        return logActivity;
    }

    public void setLogActivity(boolean logActivity) {
        this.logActivity = logActivity;
    }    
    
    /**
     * Blocks the caller for up to serverResponseTimeoutMs and returns the same job object, whose
     * id has been filled in by AddJobResponseTrap.
     */
    @Override
    public EncodingJob submitNewJob(EncodingJobData data) {
        
        log.debug("Adding a new server side job for encoding of [{}] to [{}] as [{}]", data.getSourceFile(), data.getTargetFile(), data.getTargetCodecType());
        
        // The id stays null until the server's ADD_WORK reply assigns one; false marks the job as
        // submitted locally rather than discovered remotely.
        EncodingJob newJob = new EncodingJob(null, false, data);
        
        boolean logActivityNow = isLogActivity() && auditLog.isInfoEnabled();
        if (logActivityNow) {
            return executeSubmitNewJobLogged(newJob);
        }
        return executeSubmitNewJob(newJob);
    }

    /**
     * One time provider is fetched and passed to the command, so the request line and the reply
     * line use the same provider.
     */
    private EncodingJob executeSubmitNewJobLogged(EncodingJob newJob) {
        final ServerTimeProvider serverTimeProvider = getServerTimeProvider();

        String jobString = buildNewJobString(newJob);
        logOutgoing(serverTimeProvider, "ADDJOB", "{}", jobString);
        
        final AddJobCommand addJobCommand = new AddJobCommand(newJob, true, serverTimeProvider);
        EncodingJob job = executeSubmitNewJobCommand(addJobCommand);
        return job;
    }
    
    private EncodingJob executeSubmitNewJob(EncodingJob newJob) {
        final AddJobCommand addJobCommand = new AddJobCommand(newJob, false, null);
        return executeSubmitNewJobCommand(addJobCommand);
    }
    
    /**
     * The command is queued and the caller waits; the trap sets the job id. A null id after the
     * wait returns means the trap never ran, which is reported as an ImplementationError.
     */
    private EncodingJob executeSubmitNewJobCommand(final AddJobCommand addJobCommand) {
        commandQueue.addCommand(addJobCommand);
        addJobCommand.waitUntilComplete(getServerResponseTimeoutMs());
        
        Long newJobId = addJobCommand.job.getJobId(); 
        if (newJobId == null)
            throw new ImplementationError("No job id after command finished normally");
        
        log.debug("Job has been assigned server id {}", newJobId);
        return addJobCommand.job;
    }
    
    private void executeListWorksLogged(Object pollAttemptToken) {
        final ServerTimeProvider serverTimeProvider = getServerTimeProvider();
        logOutgoing(serverTimeProvider, "LISTWORKS", "");
        
        ListWorksCommand command = new ListWorksCommand(pollAttemptToken, true, serverTimeProvider);
        executeListWorksCommand(command);
    }
    
    private void executeListWorks(Object pollAttemptToken) {
        ListWorksCommand command = new ListWorksCommand(pollAttemptToken, false, null);
        executeListWorksCommand(command);
    }
    
    /**
     * Only queues the request; its reply is handled later, on another thread, by
     * ListWorksResponseTrap. The caller, pollerRun, holds the lock here.
     */
    private void executeListWorksCommand(ListWorksCommand command) {
        commandQueue.addCommand(command);
    }
    
    /**
     * Subscribes to change notifications for one job, which WorkNotificationMessageTrap handles.
     * It is called only after the job is in jobMap, so those notifications can find it.
     */
    private void executeListenWork(long jobId, boolean logActivityNow, ServerTimeProvider serverTimeProvider) {
        ListenWorkCommand listenWorkCommand = new ListenWorkCommand(jobId);
        if (logActivityNow) {
            logOutgoing(serverTimeProvider, "LISTENWORK", "{}", jobId);
        }
        commandQueue.addCommand(listenWorkCommand);
    }    
    
    
    /**
     * Picks a job only when none is current. Example: with an empty map, adding job 7 makes 7
     * current; adding job 9 later leaves 7 current.
     */
    protected void onJobAdded() {
        synchronized (lock) {
            if (currentJob == null && !jobMap.isEmpty()) {
                setCurrentJob(jobMap.values().iterator().next());
            }
        }
    }

    /**
     * Replaces the current job only if it has left the map. Example: with map {7, 9, 12} and 7
     * current, removing 7 makes 9 current; removing all three sets it to null.
     */
    protected void onJobRemoved() {
        synchronized (lock) {
            if (currentJob != null && !jobMap.containsKey(currentJob.getJobId())) { 
                if (!jobMap.isEmpty()) {
                    setCurrentJob(jobMap.values().iterator().next());
                } else {
                    setCurrentJob(null);
                }
            }
        }
    }    
    
    /**
     * Fires only on a real change, compared with equals and null-safe on both sides. Callers hold
     * the lock, so listeners run under it.
     */
    protected void setCurrentJob(EncodingJob currentJob) {
        if (this.currentJob == null ? currentJob != null : !this.currentJob.equals(currentJob)) {
            this.currentJob = currentJob;
            fireCurrentJobChangedEvent(currentJob);
        }
    }

    /**
     * Walks the listener array backwards in steps of two, so the most recently added listener
     * hears first. The event object is created lazily, only when at least one listener is
     * registered.
     */
    protected void fireJobAddedEvent(EncodingJob job) {
        Object[] listeners = listenerList.getListenerList();
        EncodingEvent e = null;
        for (int i = listeners.length-2; i>=0; i-=2) {
            if (listeners[i]==EncodingListener.class) {
                if (e == null)
                    e = new EncodingEvent(this, job);
                ((EncodingListener)listeners[i+1]).jobAdded(e);
            }
        }
    }
    
    /**
     * Same walk as fireJobAddedEvent, calling jobRemoved instead.
     */
    protected void fireJobRemovedEvent(EncodingJob job) {
        Object[] listeners = listenerList.getListenerList();
        EncodingEvent e = null;
        for (int i = listeners.length-2; i>=0; i-=2) {
            if (listeners[i]==EncodingListener.class) {
                if (e == null)
                    e = new EncodingEvent(this, job);
                ((EncodingListener)listeners[i+1]).jobRemoved(e);
            }
        }
    }
    
    /**
     * Same walk as fireJobAddedEvent, calling currentJobChanged; reached only through
     * setCurrentJob.
     */
    protected void fireCurrentJobChangedEvent(EncodingJob job) {
        Object[] listeners = listenerList.getListenerList();
        EncodingEvent e = null;
        for (int i = listeners.length-2; i>=0; i-=2) {
            if (listeners[i]==EncodingListener.class) {
                if (e == null)
                    e = new EncodingEvent(this, job);
                ((EncodingListener)listeners[i+1]).currentJobChanged(e);
            }
        }
    }    
     
    @Override
    public int getJobCount() {
        synchronized (lock) {
            return jobMap.size();
        }
    }
    
    /**
     * Counts jobs built with the remote flag set, that is, those discovered through list replies
     * rather than submitted through submitNewJob.
     */
    @Override
    public int getRemoteJobCount() {
        synchronized (lock) {
            int cnt = 0;
            for (EncodingJob job: jobMap.values()) {
                if (job.isRemoteJob())
                    cnt++;
            }
            return cnt;
        }
    }
    
    /**
     * A new array in map order; later map changes do not show in it, but the job objects are the
     * live ones.
     */
    @Override
    public EncodingJob [] getJobListSnapshot() {
        synchronized (lock) {
            EncodingJob jobs [] = new EncodingJob[jobMap.size()];
            jobMap.values().toArray(jobs);
            return jobs;
        }
    }

    @Override
    public EncodingJob getCurrentJob() {
        synchronized (lock) {
            return currentJob;
        }
    }
    
    @Override
    public List<Long> getJobIds() {
        // A copy of the keys, so callers can iterate it without the lock.
        synchronized (lock) {
            return new ArrayList<>(jobMap.keySet());
        }
    }
    
    @Override
    public EncodingJob getJob(Long id) {
        synchronized (lock) {
            return jobMap.get(id);
        }
    }

    @Override
    public void addEncodingListener(EncodingListener listener) {
        listenerList.add(EncodingListener.class, listener);
    }

    @Override
    public void removeEncodingListener(EncodingListener listener) {
        listenerList.remove(EncodingListener.class, listener);
    }
    
    /**
     * Carries the job to be submitted, together with the logging choice made when the job was
     * submitted, to the reply trap.
     */
    private class AddJobCommand extends AbstractDataCommand<EncodingMessageHeader> {

        private final EncodingJob job;
        private final boolean logActivityNow;
        private final ServerTimeProvider serverTimeProvider;

        protected AddJobCommand(EncodingJob job, boolean logActivityNow, ServerTimeProvider serverTimeProvider) {
            this.job = job;
            this.logActivityNow = logActivityNow;
            this.serverTimeProvider = serverTimeProvider;
        }

        @Override
        protected DataPacketTrap<EncodingMessageHeader> createTrap() {
            return new AddJobResponseTrap();
        }

        @Override
        protected void doExecute(DataChannel channel) {
            // Sends without waiting; the outcome arrives only through AddJobResponseTrap.
            byte[] packetData = serviceClient.createAddWorkRequestPacket(job);
            channel.sendPacketNoWait(packetData);
        }
        
        @Override
        public String toString() {
            // Describes the command by its target file.
            return "ADDJOB{"+job.getTargetJob().getTargetFile()+"}";
        }
        
        private class AddJobResponseTrap extends AbstractDataPacketTrap<EncodingMessageHeader> {

            protected AddJobResponseTrap() {
                // The timeout is read when the trap is built, so a later
                // setServerResponseTimeoutMs call affects only traps created after it.
                super(getServerResponseTimeoutMs());
            }

            @Override
            protected DataPacketTrapResult doTrap(DataPacket packet, EncodingMessageHeader header) {
                // Returns IGNORED for every other message type and touches no state.
                if (header.getType() != EncodingMessageType.ADD_WORK)
                    return DataPacketTrapResult.IGNORED;

                Long jobId = serviceClient.handleAddWorkResponsePacket(header);
                
                if (logActivityNow) {
                    logIncoming(serverTimeProvider, "ADDJOB", "{}", jobId);
                }

                // The id is set and the job put into the map in one locked step, so no reader sees
                // the job in the map without an id.
                synchronized (lock) {
                    job.setJobId(jobId);
                    jobMap.put(job.getJobId(), job);
                }
                
                // The listen request is queued only after the job is in the map, so a
                // WORK_INFO_CHANGED notification for it finds the job.
                executeListenWork(jobId, logActivityNow, serverTimeProvider);
                
                // The added event fires outside the lock; onJobAdded then takes the lock again to
                // choose the current job.
                fireJobAddedEvent(job);
                onJobAdded();
                
                return DataPacketTrapResult.SATISFIED;
            }

            @Override
            protected void onCancel() {
                // -1 marks a job the server never acknowledged; being non-null, it passes the null
                // check in executeSubmitNewJobCommand if the wait returns.
                job.setJobId(-1L);
            }

            @Override
            public String toString() {
                return AddJobCommand.this.toString();
            }
        }
    }
    
    private class ListWorksCommand extends AbstractDataCommand<EncodingMessageHeader> {

        /**
         * Ties this request and its reply to the single poll attempt that stored this token.
         */
        private final Object pollAttemptToken;
        private final boolean logActivityNow;
        private final ServerTimeProvider serverTimeProvider;
        
        protected ListWorksCommand(Object pollAttemptToken, boolean logActivityNow, ServerTimeProvider serverTimeProvider) {
            this.pollAttemptToken = pollAttemptToken;
            this.logActivityNow = logActivityNow;
            this.serverTimeProvider = serverTimeProvider;
        }

        @Override
        protected DataPacketTrap<EncodingMessageHeader> createTrap() {
            return new ListWorksResponseTrap();
        }

        @Override
        protected void doExecute(DataChannel channel) {
            channel.sendPacketNoWait(serviceClient.createListWorksRequestPacket());
        }
        
        @Override
        protected void onCancel() {
            // Releases the holder only if it still holds this attempt's token, so a stale cancel
            // cannot clear a newer attempt; the next poller tick can then send again.
            pollAttemptTokenHolder.compareAndSet(pollAttemptToken, null);
        }

        @Override
        public String toString() {
            return "LISTWORKS";
        }
        
        private class ListWorksResponseTrap extends AbstractDataPacketTrap<EncodingMessageHeader> {

            protected ListWorksResponseTrap() {
                super(getServerResponseTimeoutMs());
            }

            @Override
            protected DataPacketTrapResult doTrap(DataPacket packet, EncodingMessageHeader header) {
                if (header.getType() != EncodingMessageType.LIST_WORKS)
                    return DataPacketTrapResult.IGNORED;
                
                // The reply is processed only if this attempt's token is still the held one;
                // clearing it here also lets the next tick poll again.
                boolean exchanged = pollAttemptTokenHolder.compareAndSet(pollAttemptToken, null);
                if (!exchanged) {
                    //this poll attempt is no longer the current one
                    return DataPacketTrapResult.IGNORED;
                }

                long[] jobIds = serviceClient.handleListWorksResponsePacket(header);
                
                if (logActivityNow) {
                    String jobIdsString = buildJobIdsString(jobIds);
                    logIncoming(serverTimeProvider, "LISTWORKS", "{}", jobIdsString);
                }
                
                process(jobIds);
                
                return DataPacketTrapResult.SATISFIED;
            }
            
            
            /**
             * Three passes run under the lock. Unseen ids are marked pending and get a WORKINFO
             * request. Map entries missing from the reply are removed. Pending ids missing from
             * the reply are forgotten. Example: map {5, 6}, pending {8}, reply [5, 8, 9]. Id 9
             * becomes pending and is queried; job 6 is removed; 8 stays pending; the map ends as
             * {5}.
             */
            private void process(long[] jobIds) {
                List<EncodingJob> removedJobs = new LinkedList<>();
                synchronized (lock) {
                    Set<Long> jobsKnownToServer = new HashSet<>();
                    for (long jobId: jobIds) {
                        jobsKnownToServer.add(jobId);

                        // Checking both the map and the pending set means each id gets one
                        // WORKINFO request, not one per poll.
                        if (!jobMap.containsKey(jobId) && !incommingRemoteJobIds.contains(jobId)) {
                            log.debug("Detected new remote job {}", jobId);
                            incommingRemoteJobIds.add(jobId);

                            RemoteArrivalWorkInfoCommand workInfoCommand = new RemoteArrivalWorkInfoCommand(jobId, logActivityNow, serverTimeProvider);
                            if (logActivityNow) {
                                logOutgoing(serverTimeProvider, "WORKINFO", "{}", jobId);
                            }
                            // Queued while holding the lock, as pollerRun also does.
                            commandQueue.addCommand(workInfoCommand);
                        }
                    }
                    
                    Set<Map.Entry<Long, EncodingJob>> entrySet = jobMap.entrySet();
                    Iterator<Map.Entry<Long, EncodingJob>> entryIterator = entrySet.iterator();
                    while (entryIterator.hasNext()) {
                        Map.Entry<Long, EncodingJob> entry = entryIterator.next();
                        Long jobId = entry.getKey();

                        if (!jobsKnownToServer.contains(jobId)) {
                            log.debug("Detected finished job {}", jobId);
                            EncodingJob job = entry.getValue();
                            
                            // The job's state goes through setStateIfPending with FAILED before it
                            // is removed, and listeners receive it in that state.
                            job.setStateIfPending(EncodingJob.State.FAILED);

                            // Removal goes through the iterator, which is required while iterating
                            // the entry set.
                            entryIterator.remove();    
                            removedJobs.add(job);
                        }
                    }
                    
                    // Dropping these means an info reply arriving later for such an id finds it
                    // gone and adds no job.
                    Iterator<Long> jobIdIterator = incommingRemoteJobIds.iterator();
                    while (jobIdIterator.hasNext()) {
                        Long jobId = jobIdIterator.next();
                        if (!jobsKnownToServer.contains(jobId)) {
                            log.debug("Detected finished job {} (still on incomming list)", jobId);
                            jobIdIterator.remove();
                        }
                    }
                }                
                
                // Events fire after the lock is released; onJobRemoved runs once for the whole
                // batch.
                for (EncodingJob removedJob: removedJobs) {
                    fireJobRemovedEvent(removedJob);
                }
                if (!removedJobs.isEmpty()) {
                    onJobRemoved();                
                }
            }

            @Override
            protected void onCancel() {
                pollAttemptTokenHolder.compareAndSet(pollAttemptToken, null);
            }

            @Override
            public String toString() {
                return ListWorksCommand.this.toString();
            }
        }
    }
    
    /**
     * Fetches source and target for a job first seen in a list reply, and then adds that job to
     * the map.
     */
    private class RemoteArrivalWorkInfoCommand extends AbstractDataCommand<EncodingMessageHeader> {
        private final long jobId;
        private final boolean logActivityNow;
        private final ServerTimeProvider serverTimeProvider;

        protected RemoteArrivalWorkInfoCommand(long jobId, boolean logActivityNow, ServerTimeProvider serverTimeProvider) {
            this.jobId = jobId;
            this.logActivityNow = logActivityNow;
            this.serverTimeProvider = serverTimeProvider;
        }

        @Override
        protected DataPacketTrap<EncodingMessageHeader> createTrap() {
            return new RemoteArrivalWorkInfoResponseTrap();
        }

        @Override
        protected void doExecute(DataChannel channel) {
            channel.sendPacketNoWait(serviceClient.createWorkInfoRequestPacket(jobId));
        }
        
        @Override
        public String toString() {
            return "WORKINFO{"+jobId+"}";
        }
        
        private class RemoteArrivalWorkInfoResponseTrap extends AbstractDataPacketTrap<EncodingMessageHeader> {

            protected RemoteArrivalWorkInfoResponseTrap() {
                super(getServerResponseTimeoutMs());
            }

            @Override
            protected DataPacketTrapResult doTrap(DataPacket packet, EncodingMessageHeader header) {
                if (header.getType() != EncodingMessageType.WORK_INFO)
                    return DataPacketTrapResult.IGNORED;
                
                // Several WORKINFO requests may be outstanding at once, so the job id must match
                // as well as the type.
                if (jobId != header.getJobId().longValue())
                    return DataPacketTrapResult.IGNORED;

                EncodingJobInfo jobInfo = serviceClient.handleWorkInfoResponseOrNotificationPacket(header);
                
                if (logActivityNow) {
                    String jobInfoString = buildJobInfoString(jobInfo);
                    logIncoming(serverTimeProvider, "WORKINFO", "{}", jobInfoString);
                }
                
                // Only source and target come from the reply; the other fields are fixed
                // constants, and true marks the job as remote.
                EncodingJobData targetJob = new EncodingJobData(jobInfo.getSource(), 0.0, false, jobInfo.getTarget(), CodecType.AWX);
                EncodingJob newRemoteJob = new EncodingJob(jobId, true, targetJob);
                boolean added = false;
                synchronized (lock) {
                    // Added only if the id is still pending. Example: id 9 is queried, the next
                    // list reply lacks 9 so it leaves the pending set, then its info arrives;
                    // remove returns false, so no job is added, but the reply still counts as
                    // SATISFIED.
                    if (incommingRemoteJobIds.remove(jobId)) {
                        jobMap.put(jobId, newRemoteJob);
                        added = true;
                    }
                }
                
                // Listen request, event and current-job check run outside the lock, in the same
                // order as for a locally submitted job.
                if (added) {
                    executeListenWork(jobId, logActivityNow, serverTimeProvider);
                    fireJobAddedEvent(newRemoteJob);
                    onJobAdded();
                }

                return DataPacketTrapResult.SATISFIED;
            }

            @Override
            protected void onCancel() {
                // Clears the pending mark so a later poll that still lists the id queries it
                // again.
                incommingRemoteJobIds.remove(jobId);
            }

            @Override
            public String toString() {
                return RemoteArrivalWorkInfoCommand.this.toString();
            }            
        }  
    }

    /**
     * No trap: the request expects no direct reply, and updates arrive as WORK_INFO_CHANGED
     * notifications.
     */
    private class ListenWorkCommand extends AbstractDataCommand<EncodingMessageHeader> {
        private final long jobId;
        
        protected ListenWorkCommand(long jobId) {
            this.jobId = jobId;
        }

        @Override
        protected DataPacketTrap<EncodingMessageHeader> createTrap() {
            return null;
        }

        @Override
        protected void doExecute(DataChannel channel) {
            channel.sendPacketNoWait(serviceClient.createListenWorkRequestPacket(jobId));
        }

        @Override
        public String toString() {
            return "LISTENWORK{"+jobId+"}";
        }
    }
    
    /**
     * Sends a stop-listen request for one job id; like ListenWorkCommand, it has no trap.
     */
    private class StopListenWorkCommand extends AbstractDataCommand<EncodingMessageHeader> {
        
        private final long jobId;
        
        protected StopListenWorkCommand(long jobId) {
            this.jobId = jobId;
        }

        @Override
        protected DataPacketTrap<EncodingMessageHeader> createTrap() {
            return null;
        }

        @Override
        protected void doExecute(DataChannel channel) {
            channel.sendPacketNoWait(serviceClient.createStopListenWorkRequestPacket(jobId));
        }

        @Override
        public String toString() {
            return "STOPLISTENWORK{"+jobId+"}";
        }
    }
    
    /**
     * A long-lived trap added once in initialize and built without a timeout. It returns CONSUMED,
     * unlike the SATISFIED of the one-shot reply traps, and does so for every WORK_INFO_CHANGED
     * message, including those for unknown jobs.
     */
    private class WorkNotificationMessageTrap extends AbstractDataPacketTrap<EncodingMessageHeader> {

        @Override
        protected DataPacketTrapResult doTrap(DataPacket packet, EncodingMessageHeader header) {
            if (header.getType() != EncodingMessageType.WORK_INFO_CHANGED)
                return DataPacketTrapResult.IGNORED;

            EncodingJobInfo jobInfo = serviceClient.handleWorkInfoResponseOrNotificationPacket(header);

            // No command carries a logging choice here, so it is decided per message.
            boolean logActivityNow = isLogActivity() && auditLog.isInfoEnabled();
            if (logActivityNow) {
                ServerTimeProvider serverTimeProvider = getServerTimeProvider();
                String jobInfoString = buildJobInfoString(jobInfo);
                logIncoming(serverTimeProvider, "WORKNOTF", "{}", jobInfoString);
            }

            EncodingJob job;
            // Only the lookup is locked; state and progress updates go to the job object outside
            // the lock.
            synchronized (lock) {
                job = jobMap.get(jobInfo.getJobId());
            }

            if (job != null) {
                // Failure is checked before readiness. A ready job also takes the final progress
                // value, and any other notice updates progress only.
                if (jobInfo.isFailed()) {
                    job.setStateIfPending(EncodingJob.State.FAILED);
                } else if (jobInfo.isReady()) {
                    job.setStateIfPending(EncodingJob.State.READY);
                    //set progress in case we are still in encoding state
                    job.setProgress(jobInfo.getProgress());
                } else {
                    job.setProgress(jobInfo.getProgress());
                }
            } else {
                log.warn("Received work info notification for unknown job {}", jobInfo.getJobId());
            }

            return DataPacketTrapResult.CONSUMED;
        }

        @Override
        public String toString() {
            return "WORKNOTF";
        }
    }
    
    /**
     * Logs a WORK_LIST_CHANGED message and consumes it, without changing any job state.
     */
    private class WorkListNotificationMessageTrap extends AbstractDataPacketTrap<EncodingMessageHeader> {

        @Override
        protected DataPacketTrapResult doTrap(DataPacket packet, EncodingMessageHeader header) {
            if (header.getType() != EncodingMessageType.WORK_LIST_CHANGED)
                return DataPacketTrapResult.IGNORED;

            log.debug("Work list notification received");
            
            boolean logActivityNow = isLogActivity() && auditLog.isInfoEnabled();
            if (logActivityNow) {
                ServerTimeProvider serverTimeProvider = getServerTimeProvider();
                logIncoming(serverTimeProvider, "WORKLISTNOTF", "FIXME-EMPTY");
            }

            return DataPacketTrapResult.CONSUMED;
        }

        @Override
        public String toString() {
            return "WORKLISTNOTF";
        }
    }    
    
    
    private ServerTimeProvider getServerTimeProvider() {
        // Resolved from the source on every call; the logged paths call this once and reuse the
        // result for the request and its reply.
        return serverTimeProviderSource.getObject();
    }

    private void logOutgoing(ServerTimeProvider serverTimeProvider, String operationName, String argumentPattern, Object... arguments) {
        AuditLogUtils.logOutgoing(auditLog, serverTimeProvider, remoteAddress, operationName, argumentPattern, arguments);
    }

    private void logIncoming(ServerTimeProvider serverTimeProvider, String operationName, String argumentPattern, Object... arguments) {
        AuditLogUtils.logIncoming(auditLog, serverTimeProvider, remoteAddress, operationName, argumentPattern, arguments);
    }

    
    /**
     * Example: codec X, source a.mp4, target b.awx gives "\n\tX on [a.mp4] -> [b.awx]\n".
     */
    private String buildNewJobString(EncodingJob job) {
        final EncodingJobData targetJob = job.getTargetJob();
        StringBuilder builder = new StringBuilder();
        builder.append("\n");
        builder.append("\t"); builder.append(targetJob.getTargetCodecType());
        builder.append(" on [").append(targetJob.getSourceFile()).append("]");
        builder.append(" -> ");
        builder.append("[").append(targetJob.getTargetFile()).append("]");
        builder.append("\n");
        return builder.toString();
    }

    /**
     * An empty array gives an empty string; [3, 7] gives "\n\t3\n\t7\n".
     */
    private String buildJobIdsString(long[] jobIds) {
        StringBuilder builder = new StringBuilder();
        if (jobIds.length > 0) {
            builder.append("\n");
            for (long jobId: jobIds) {
                builder.append("\t"); builder.append(jobId);
                builder.append("\n");
            }
        }
        return builder.toString();
    }
    
    /**
     * Example: id 4 ready at progress 1.0 gives "\n\t4: [src] -> [dst], r:true, f:false, p:1.0\n".
     */
    private String buildJobInfoString(EncodingJobInfo jobInfo) {
        StringBuilder builder = new StringBuilder();
        builder.append("\n");
        builder.append("\t"); builder.append(jobInfo.getJobId());
        builder.append(": [").append(jobInfo.getSource()).append("]");
        builder.append(" -> ");
        builder.append("[").append(jobInfo.getTarget()).append("]");
        builder.append(", r:").append(jobInfo.isReady());
        builder.append(", f:").append(jobInfo.isFailed());
        builder.append(", p:").append(jobInfo.getProgress());
        builder.append("\n");
        return builder.toString();
    }

}
