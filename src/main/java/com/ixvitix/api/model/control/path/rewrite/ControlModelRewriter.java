/*
 * Contract for copying one control tree into another, rewriting each node's path with a rule.
 */
package com.ixvitix.api.model.control.path.rewrite;

import com.ixvitix.api.model.control.Control;

public interface ControlModelRewriter {

	public static final String REWRITTEN_PATH = "REWRITTEN_PATH";
	
	public void rewrite(Control fromControl, Control toControl, ControlPathRewriteRule rule);
	
}
