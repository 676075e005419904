/*
 * Serializable message without fields; AbstractKeyedPartitionAccessActor forwards it to each
 * child.
 */
package com.ixvitix.api.cue.actors.util;

import java.io.Serializable;

public final class RefreshMessage implements Serializable {

  private static final long serialVersionUID = 1L;

}
