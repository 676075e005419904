/*
 * A rewrite rule built from rules that can be added and removed.
 */
package com.ixvitix.api.model.control.path.rewrite;

public interface ControlPathRewriter extends ControlPathRewriteRule {

	public void addRule(ControlPathRewriteRule rule);
	
	public void removeRule(ControlPathRewriteRule rule);
	
}
