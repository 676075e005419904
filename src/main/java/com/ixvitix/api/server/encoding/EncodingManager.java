package com.ixvitix.api.server.encoding;

import com.ixvitix.api.util.ManagerLifecycle;

import java.util.List;
import java.util.concurrent.TimeUnit;

public interface EncodingManager extends ManagerLifecycle {
    /**
     * Default wait for a server reply: 5 s, i.e. 5000 ms.
     */
    public static final long DEFAULT_SERVER_RESPONSE_TIMEOUT_MS =
            TimeUnit.SECONDS.toMillis(5);

    /**
     * Submit a new encoding job and issuing a request to server to do the same.
     */
    EncodingJob submitNewJob(EncodingJobData data);

    int getJobCount();

    int getRemoteJobCount();

    EncodingJob getCurrentJob();

    List<Long> getJobIds();

    EncodingJob getJob(Long jobId);

    EncodingJob[] getJobListSnapshot();

    void addEncodingListener(EncodingListener listener);

    void removeEncodingListener(EncodingListener listener);
}
