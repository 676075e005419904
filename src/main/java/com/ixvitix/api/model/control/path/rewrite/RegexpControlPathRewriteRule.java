/*
 * A rewrite rule that matches the whole path string against a regular expression and, on a match,
 * builds a new path from the replacement.
 */
package com.ixvitix.api.model.control.path.rewrite;

import com.ixvitix.api.model.control.path.ControlPath;
import com.ixvitix.api.model.control.path.ControlPathImpl;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class RegexpControlPathRewriteRule implements ControlPathRewriteRule {
	
	private final Pattern pattern;
	private final String replacementPattern;
	
	public RegexpControlPathRewriteRule(String pattern, String replacementPattern) {
		this.pattern = Pattern.compile(pattern);
		this.replacementPattern = replacementPattern;
	}

	@Override
	public ControlPath rewrite(ControlPath original) {
		String pathString = original.getPathString();
		Matcher matcher = pattern.matcher(pathString);
		// matches() needs the entire string to match; pattern a/(.*) with replacement b/$1 turns
		// a/x into b/x, while xa/x returns the original object.
		if (!matcher.matches()) {
			return original;
		}
		return new ControlPathImpl(matcher.replaceAll(replacementPattern));
	}
}
