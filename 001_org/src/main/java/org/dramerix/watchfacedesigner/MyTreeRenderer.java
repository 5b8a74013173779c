package org.dramerix.watchfacedesigner;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;
import javax.swing.tree.DefaultTreeCellRenderer;

/**
 * Renders the nodes of the layers tree: each holds a LayerInfo (a layer, or an effect of a layer),
 * shown by its name, greyed out when it is disabled.
 */
public class MyTreeRenderer extends DefaultTreeCellRenderer {

    @Override
    public Component getTreeCellRendererComponent(JTree tree, Object value, boolean sel, boolean expanded, boolean leaf, int row, boolean hasFocus) {
        super.getTreeCellRendererComponent(tree, value, sel, expanded, leaf, row, hasFocus);
        Object userObject = ((DefaultMutableTreeNode) value).getUserObject();
        if (userObject instanceof LayerInfo) {
            LayerInfo info = (LayerInfo) userObject;
            setText(info.toString());
            setEnabled(tree.isEnabled() && info.isEnabled());
        }
        return this;
    }
}
