/*
 * Holds a process-wide default timeout for futures and a helper that turns a future's outcome into
 * a message to an actor. The timeout starts at 60 seconds and can be replaced at runtime. The
 * helper forwards a successful value as is, and a failure wrapped in a RepositoryFailureMessage.
 * Both are sent without a sender reference.
 */
package com.ixvitix.api.cue.actors.util;

import akka.actor.ActorRef;
import akka.japi.JavaPartialFunction;
import akka.util.Timeout;

import com.ixvitix.api.cue.actors.message.error.RepositoryFailureMessage;

import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicReference;

import scala.concurrent.ExecutionContext;
import scala.concurrent.Future;

public final class AkkaUtils {

  private AkkaUtils() {
    // Private constructor prevents instantiation (ab)use ...
  }

  /**
   * The AtomicReference makes a timeout set on one thread visible to readers on any other.
   */
  private static final AtomicReference<Timeout> defaultFutureTimeoutHolder = new AtomicReference<>(new Timeout(60, TimeUnit.SECONDS));

  public static Timeout getDefaultFutureTimeout() {
    return defaultFutureTimeoutHolder.get();
  }

  public static void setDefaultFutureTimeout(Timeout timeout) {
    defaultFutureTimeoutHolder.set(timeout);
  }

  /**
   * Configures delivery of successful or failed future to another actor.
   *
   * @param future
   * @param target
   * @param ec
   */
  public static void configureFutureResultForwarding(Future<Object> future, final ActorRef target, ExecutionContext ec) {
    future.onSuccess(
        new JavaPartialFunction<Object, Integer>() {
          @Override
          public Integer apply(Object t, boolean first) throws Exception {
            // Akka first calls apply with the flag true only to test whether the function is
            // defined; telling only when it is false sends the result once.
            if (!first) {
              target.tell(t, null);
            }
            return 0; // Return value is ignored ..
          }
        },
        ec
      );

    future.onFailure(
        new JavaPartialFunction<Throwable, String>() {
          @Override
          public String apply(Throwable error, boolean first) throws Exception {
            if (!first) {
              // A null error is replaced with a new RepositoryFailureException, so the target
              // never gets a failure message without a cause.
              target.tell(new RepositoryFailureMessage(error != null ? error : new RepositoryFailureException("Unknown repository failure")), null);
            }
            return null; // Return value is ignored ..
          }
        },
        ec
      );
  }
}
