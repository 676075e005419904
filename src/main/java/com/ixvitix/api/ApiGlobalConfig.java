package com.ixvitix.api;

public final class ApiGlobalConfig {

	private ApiGlobalConfig() { }

	/**
	 * Volatile so a value set on one thread is seen by readers on other threads without locking.
	 */
	private static volatile boolean ignorePacketVersion;

	/**
	 * Check the ignore Packet Version flag.
	 *
	 * @return true if packet version will be ignored
	 */
	public static boolean isIgnorePacketVersion() {
		return ignorePacketVersion;
	}

	/**
	 * Set the ignore Packet Version flag.
	 *
	 * @param ignorePacketVersion true to ignore packet version mismatches
	 */
	public static void setIgnorePacketVersion(boolean ignorePacketVersion) {
		ApiGlobalConfig.ignorePacketVersion = ignorePacketVersion;
	}
}
