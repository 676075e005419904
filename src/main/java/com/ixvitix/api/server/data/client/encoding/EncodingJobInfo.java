package com.ixvitix.api.server.data.client.encoding;

/**
 * State of one encoding job as a WORK_INFO reply or a WORK_INFO_CHANGED notification reports it.
 */
public class EncodingJobInfo {

	private final Long jobId;
	private int progress;
	private boolean ready;
	private boolean failed;
	private String source;
	private String target;

	public EncodingJobInfo(Long jobId) {
		this.jobId = jobId;
	}

	public Long getJobId() {
		return jobId;
	}

	/**
	 * @return progress as the server sends it, in percent
	 */
	public int getProgress() {
		return progress;
	}

	public void setProgress(int progress) {
		this.progress = progress;
	}

	public boolean isReady() {
		return ready;
	}

	public void setReady(boolean ready) {
		this.ready = ready;
	}

	public boolean isFailed() {
		return failed;
	}

	public void setFailed(boolean failed) {
		this.failed = failed;
	}

	public String getSource() {
		return source;
	}

	public void setSource(String source) {
		this.source = source;
	}

	public String getTarget() {
		return target;
	}

	public void setTarget(String target) {
		this.target = target;
	}
}
