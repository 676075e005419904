/*
 * Declares an interface with no members, so implementers take on no obligations.
 */
package com.ixvitix.api.server.connection.ftp;

public interface FtpTransferer {
	
}
