/*
 * Procedure that accepts any message and only logs it at debug level, dropping it.
 */
package com.ixvitix.api.cue.actors.util;

import akka.event.LoggingAdapter;
import akka.japi.Procedure;

public class MarkedForDeathBehavior implements Procedure<Object> {

  private final LoggingAdapter log;

  public MarkedForDeathBehavior(LoggingAdapter log) {
    this.log = log;
  }

  @Override
  public void apply(Object o) {
    log.debug("Discarding unserviceable message [{}]", o);
  }

}
