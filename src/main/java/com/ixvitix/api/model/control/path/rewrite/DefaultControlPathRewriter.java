/*
 * Applies its rules in the order they were added, each to the previous rule's output; with no
 * rules the original path comes back unchanged.
 */
package com.ixvitix.api.model.control.path.rewrite;

import com.ixvitix.api.model.control.path.ControlPath;

import java.util.ArrayList;
import java.util.List;

public class DefaultControlPathRewriter implements ControlPathRewriter {

	/**
	 * Duplicates are allowed, and removeRule drops only the first entry equal to its argument.
	 */
	private final List<ControlPathRewriteRule> rules = new ArrayList<>();
		
	@Override
	public void addRule(ControlPathRewriteRule rule) {
		this.rules.add(rule);
	}

	@Override
	public void removeRule(ControlPathRewriteRule rule) {
		this.rules.remove(rule);
	}

	@Override
	public ControlPath rewrite(ControlPath original) {
		ControlPath current = original;
		for (ControlPathRewriteRule rule : this.rules) {
			current = rule.rewrite(current);
		}
		return current;
	}

}
