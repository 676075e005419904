/*
 * Singleton FileRepMatcher that accepts a FileRep whose file name starts with a dot, the Unix
 * hidden-file convention.
 */
package com.ixvitix.api.file;

public final class HiddenFileRepMatcher implements FileRepMatcher {

	private static final HiddenFileRepMatcher instance = new HiddenFileRepMatcher();

	public static HiddenFileRepMatcher getInstance() {
		return instance;
	}

	private HiddenFileRepMatcher() {
	}

	@Override
	public boolean matches(FileRep fileRep) {
		return fileRep.getFileName().startsWith(".");
	}

}
