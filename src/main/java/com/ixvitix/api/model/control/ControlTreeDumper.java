/*
 * Builds an indented, multi-line text dump of a control tree and writes it as a single info log
 * entry. dumpToLog runs DumperProcessor on the root itself, then passes the same processor to
 * ControlHelper.traverse for the rest of the tree. For each node, process picks the node kind and
 * writes a header line at a depth derived from the path size, then writes the description and
 * properties one level deeper. All text builds up in one StringBuilder owned by the processor.
 */
package com.ixvitix.api.model.control;

import com.ixvitix.api.model.control.helper.ControlHelper;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.slf4j.Logger;

public final class ControlTreeDumper {

    private ControlTreeDumper() {
        // prevent instantiation
    }


    private static class DumperProcessor implements ControlTreeNodeProcessor {

        /**
         * The builder starts with a newline so the dump begins on its own line after the log
         * message text.
         */
        private final StringBuilder builder = new StringBuilder("\n");
        private int level;


        public DumperProcessor() {
            super();
        }


        @Override
        public boolean process(ControlTreeNode node, List<ControlTreeNode> path) {
            // Depth comes from the path list, not from call nesting. The root gets an empty list
            // and so gets level 1, which is four spaces. A node whose path holds two entries gets
            // level 3, which is twelve spaces.
            level = path.size() + 1;
            // Collection is tested first, then attribute, then control, so a node matching more
            // than one type is rendered as the first match.
            if (node instanceof ControlCollection)
                processCollection((ControlCollection) node);
            else if (node instanceof ControlAttribute<?>)
                processAttribute((ControlAttribute<?>) node);
            else if (node instanceof Control)
                processControl((Control) node);
            else {
                // Nodes of any other kind are written unindented using toString and still return
                // true.
                builder.append("UNKNOWN: [");
                builder.append(node.toString());
                builder.append("]\n");
                return true;
            }
            // Returns false for attributes and true for every other handled node; dumpToLog
            // ignores this value for its own root call.
            if (node instanceof ControlAttribute<?>)
                return false;
            else
                return true;
        }


        private void offset() {
            for (int i = 0; i < level; i++)
                builder.append("    ");
        }

        private void processCollection(ControlCollection collecion) {
            offset();
            builder.append("Collection [").append(collecion.getName()).append("][").append(collecion.getPath().getPathString())
                    .append("]");
            builder.append(" size ").append(collecion.getSize());
            builder.append("\n");
            // The level is raised so that description and property lines sit one step under the
            // header, and the finally block restores it even if a getter throws.
            level++;
            try {
                processNode(collecion);
            } finally {
                level--;
            }
        }

        private void processControl(Control control) {
            offset();
            builder.append("Control [").append(control.getName()).append("][").append(control.getPath().getPathString()).append("]");
            builder.append("\n");
            level++;
            try {
                processNode(control);
            } finally {
                level--;
            }
        }

        private void processAttribute(ControlAttribute<?> attribute) {
            offset();
            builder.append("Attribute [").append(attribute.getName()).append("][").append(attribute.getPath().getPathString())
                    .append("]");
            builder.append("\n");
            level++;
            try {
                offset();
                // The value class line uses the raised level and comes before the description and
                // properties.
                builder.append("Class [").append(attribute.getValueClass().getName()).append("]\n");
                processNode(attribute);
            } finally {
                level--;
            }
        }

        /**
         * The description line is written only when it is non-null. Properties are read into a
         * fresh HashMap, so their output order follows hash order rather than the order they were
         * set.
         */
        private void processNode(ControlTreeNode node) {
            if (node.getDescription() != null) {
                offset();
                builder.append("Description [").append(node.getDescription()).append("]\n");
            }
            Map<String, Object> properties = new HashMap<String, Object>();
            node.getProperties(properties);
            for (Map.Entry<String, Object> one : properties.entrySet()) {
                offset();
                builder.append("Property [").append(one.getKey()).append("] -> [").append(one.getValue()).append("]\n");
            }
        }

        private String getText() {
            return builder.toString();
        }
    }


    /**
     * Does nothing unless info logging is enabled, so the traversal and string building cost
     * nothing otherwise.
     */
    public static void dumpToLog(Control control, Logger log) {
        if (log.isInfoEnabled()) {
            DumperProcessor processor = new DumperProcessor();
            ControlHelper helper = new ControlHelper(control);
            // The root is processed explicitly with an empty path, which places it at level 1
            // before the helper handles the rest of the tree.
            processor.process(control, Collections.<ControlTreeNode> emptyList());
            helper.traverse(processor);
            // The first placeholder receives the control's toString, and the second receives the
            // accumulated dump text.
            log.info("Control tree node [{}] dump [{}]", control, processor.getText());
        }
    }
}
