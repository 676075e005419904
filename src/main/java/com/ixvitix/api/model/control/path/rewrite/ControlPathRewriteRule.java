/*
 * A single mapping from a control path to its rewritten path.
 */
package com.ixvitix.api.model.control.path.rewrite;

import com.ixvitix.api.model.control.path.ControlPath;

public interface ControlPathRewriteRule {

	public ControlPath rewrite(ControlPath original);


}
