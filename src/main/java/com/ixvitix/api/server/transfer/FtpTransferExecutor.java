/*
 * Single-thread executor that only accepts non-null tasks whose payload is an
 * FtpTransferTaskPayload.
 */
package com.ixvitix.api.server.transfer;

import com.ixvitix.api.task.Task;
import com.ixvitix.api.task.executor.impl.AbstractSingleThreadExecutor;

public class FtpTransferExecutor extends AbstractSingleThreadExecutor
  {
  public FtpTransferExecutor(String name)
    {
    super(name);
    }

  @Override
  public boolean canExecute(Task<?> task)
    {
    return task != null && task.getPayload() instanceof FtpTransferTaskPayload;
    }
  }
