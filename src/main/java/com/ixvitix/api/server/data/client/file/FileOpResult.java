/*
 * Outcome of a copy, move, delete or mkdir reply. Only FAILED counts as an error, so UNNECESSARY
 * reports success; the handlers supply an error message only with FAILED.
 */
package com.ixvitix.api.server.data.client.file;

public class FileOpResult {

	private final FileOpStatus status;
	private final String errorMessage; // non-null in case of error

	public FileOpResult(FileOpStatus status, String errorMessage) {
		if (status == null)
			throw new IllegalArgumentException("Null status");

		this.status = status;
		this.errorMessage = errorMessage;
	}

	public FileOpStatus getStatus() {
		return status;
	}

	public boolean isSuccess() {
		return !isError();
	}

	public boolean isError() {
		return status == FileOpStatus.FAILED;
	}

	public String getErrorMessage() {
		return errorMessage;
	}
}
