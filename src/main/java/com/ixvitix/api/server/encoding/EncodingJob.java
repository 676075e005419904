/*
 * Tracks the client-side view of one encoding job: its server job id, its state and its progress.
 * It also keeps the immutable job data it encodes. The package-private setters update these values
 * under a single lock. Each real change fires a PropertyChangeEvent named "state" or "progress" to
 * registered listeners, which is how a waiting task learns the job has finished.
 */
package com.ixvitix.api.server.encoding;

import java.beans.PropertyChangeListener;
import java.beans.PropertyChangeSupport;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class EncodingJob {
    private static final Logger log = LoggerFactory.getLogger(EncodingJob.class);

    /**
     * PENDING is the only unfinished state. READY and FAILED both make isFinished() true.
     */
    public static enum State {
        PENDING, READY, FAILED;
    }

    public final static String PROPERTY_STATE = "state";
    public final static String PROPERTY_PROGRESS = "progress";

    private final PropertyChangeSupport pcs = new PropertyChangeSupport(this);

    private final boolean remoteJob;
    private final EncodingJobData targetJob;

    /**
     * Guards jobId, state and progress, so reads and writes of them from different threads see one
     * another.
     */
    private final Object jobLock = new Object();
    /**
     * May be null at construction and filled in later, exactly once, by setJobId.
     */
    private Long jobId;
    private State state = State.PENDING;
    private int progress = 0;

    public EncodingJob(Long jobId, boolean remoteJob, EncodingJobData targetJob) {
        super();
        this.jobId = jobId;
        this.remoteJob = remoteJob;
        this.targetJob = targetJob;
    }

    public Long getJobId() {
        synchronized (jobLock) {
            return jobId;
        }
    }

    /**
     * Setting the same id again is a no-op, and any different value after a non-null id throws.
     * For example, id 7 followed by 7 is ignored, but 7 followed by 8 throws
     * IllegalStateException. While the id is still null, any value is accepted, including null
     * again.
     */
    void setJobId(Long jobId) {
        synchronized (jobLock) {
            if (this.jobId != null) {
                if (this.jobId.equals(jobId)) {
                    // No change, don't care
                    return;
                }
                throw new IllegalStateException("Job id can only be set once, it cannot be changed");
            }
            this.jobId = jobId;
        }
    }

    public boolean isRemoteJob() {
        return remoteJob;
    }

    public EncodingJobData getTargetJob() {
        return targetJob;
    }

    public boolean isFailed() {
        synchronized (jobLock) {
            return state == State.FAILED;
        }
    }

    public boolean isFinished() {
        synchronized (jobLock) {
            return state != State.PENDING;
        }
    }

    public boolean isReady() {
        synchronized (jobLock) {
            return state == State.READY;
        }
    }

    void setState(State state) {
        if (state == null) {
            throw new NullPointerException("Null state");
        }

        synchronized (jobLock) {
            if (this.state != state) {
                State oldValue = this.state;
                this.state = state;
                // PropertyChangeSupport calls listeners on this thread before returning, and here
                // it does so while jobLock is still held. Listeners therefore see the new state at
                // once.
                pcs.firePropertyChange(PROPERTY_STATE, oldValue, state);
            }
        }
    }

    /**
     * This only moves a job out of PENDING, so it never overwrites a finished result. For example,
     * a job already READY ignores setStateIfPending(FAILED), while a PENDING job becomes FAILED.
     * Null still throws, even when the state would be ignored.
     */
    void setStateIfPending(State state) {
        if (state == null) {
            throw new NullPointerException("Null state");
        }

        synchronized (jobLock) {
            if (this.state != state && this.state == State.PENDING) {
                State oldValue = this.state;
                this.state = state;
                pcs.firePropertyChange(PROPERTY_STATE, oldValue, state);
            }
        }
    }

    public int getProgress() {
        synchronized (jobLock) {
            return progress;
        }
    }

    /**
     * Out-of-range values are clamped and logged before the lock is taken. For example, 150 is
     * stored as 100 and -5 as 0.
     */
    void setProgress(int progress) {
        if (progress > 100) {
            log.warn("Invalid progress {}", progress);
            progress = 100;
        } else if (progress < 0) {
            log.warn("Invalid progress {}", progress);
            progress = 0;
        }

        synchronized (jobLock) {
            // Listeners hear only about real changes. Setting 40 twice fires one event, with the
            // old value first and then 40.
            if (this.progress != progress) {
                int oldValue = this.progress;
                this.progress = progress;
                pcs.firePropertyChange(PROPERTY_PROGRESS, oldValue, progress);
            }
        }
    }

    public void addPropertyChangeListener(PropertyChangeListener listener) {
        pcs.addPropertyChangeListener(listener);
    }

    public void removePropertyChangeListener(PropertyChangeListener listener) {
        pcs.removePropertyChangeListener(listener);
    }

    @Override
    public String toString() {
        StringBuilder builder = new StringBuilder();
        builder.append("EncodingJob, ").append("jobId=").append(jobId).append(", state=")
                .append(state).append(", progress=").append(progress).append(", remoteJob=").append(
                        remoteJob).append(", targetJob=").append(targetJob);

        return builder.toString();
    }
}
