/*
 * Copies every node that traversal of the source control passes to the processor into the target
 * control, at the path the given rule maps it to. Attributes are grown with the source constraint
 * and then copied, collections are grown with the source size, and any other node is grown as a
 * plain child. Each grown node records its source path under REWRITTEN_PATH, after which the
 * rewritten-node decorators run on it. The new-node decorators are only handed to the grow calls.
 */
package com.ixvitix.api.model.control.path.rewrite;

import com.ixvitix.api.model.control.Control;
import com.ixvitix.api.model.control.ControlAttribute;
import com.ixvitix.api.model.control.ControlCollection;
import com.ixvitix.api.model.control.ControlTreeNode;
import com.ixvitix.api.model.control.ControlTreeNodeDecorator;
import com.ixvitix.api.model.control.ControlTreeNodeProcessor;
import com.ixvitix.api.model.control.helper.ControlHelper;
import com.ixvitix.api.model.control.path.ControlPath;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class DefaultControlModelRewriter implements ControlModelRewriter {

	private final List<ControlTreeNodeDecorator> newNodeDecorators = new ArrayList<>();
	/**
	 * Applied by this class to every target node, after REWRITTEN_PATH is set, so these decorators
	 * can read the source path.
	 */
	private final List<ControlTreeNodeDecorator> rewrittenNodeDecorators = new ArrayList<>();

	public void addNewNodeDecorator(ControlTreeNodeDecorator decorator) {
		this.newNodeDecorators.add(decorator);
	}
	
	public void removeNewNodeDecorator(ControlTreeNodeDecorator decorator) {
		this.newNodeDecorators.remove(decorator);
	}

	public void addRewrittenNodeDecorator(ControlTreeNodeDecorator decorator) {
		this.rewrittenNodeDecorators.add(decorator);
	}
	
	public void removeRewrittenNodeDecorator(ControlTreeNodeDecorator decorator) {
		this.rewrittenNodeDecorators.remove(decorator);
	}

	@Override
	public void rewrite(Control fromControl, Control toControl, ControlPathRewriteRule rule) {
		// The target helper is built once and reused for every visited node.
		final ControlHelper toHelper = new ControlHelper(toControl);
		ControlTreeNodeProcessor processor = new ControlTreeNodeProcessor() {
			@Override
			public boolean process(ControlTreeNode node, List<ControlTreeNode> path) {
				final ControlPath fromPath = node.getPath();
				final ControlPath toPath = rule.rewrite(fromPath);
				final ControlTreeNode toNode;
				if (node instanceof ControlAttribute) {
					ControlAttribute<Serializable> fromAttribute = (ControlAttribute<Serializable>) node;
					ControlAttribute<Serializable> toAttribute = toHelper.growAttribute(toPath, fromAttribute.getConstraint(), newNodeDecorators);
					toAttribute.copyFrom(fromAttribute);
					toNode = toAttribute;
				} else if (node instanceof ControlCollection) {
					ControlCollection fromCollection = (ControlCollection) node;
					toNode = toHelper.growCollection(toPath, fromCollection.getSize(), newNodeDecorators);
				} else {
					toNode = toHelper.growChild(toPath, newNodeDecorators);
				}
				toNode.setProperty(REWRITTEN_PATH, fromPath);
				for (ControlTreeNodeDecorator decorator : rewrittenNodeDecorators) {
					decorator.decorate(toNode);
				}
				return true;
			}
		};
		ControlHelper fromHelper = new ControlHelper(fromControl);
		// Traversal drives process for each source node; the target is filled as a side effect and
		// nothing is returned.
		fromHelper.traverse(processor);
	}

}
