package com.ixvitix.api.server.synchronize;

/**
 * Interface that can be used by change listeners
 * to avoid applying received changes as new sends.
 *
 */
public interface ChangeExclusion
{
   /**
    * True while received changes are being applied, so listeners do not send them back as new
    * changes.
    */
   boolean isExcluded();
}
