/*
 * Records a layer insertion so that undo removes that layer and redo inserts it again at the index
 * given when the action was created.
 */
package org.dramerix.watchfacedesigner.layers.undo;

import org.dramerix.watchfacedesigner.layers.Layer;
import org.dramerix.watchfacedesigner.layers.LayerContainer;

public class AddLayerUndoableAction implements UndoableAction {

    private LayerContainer container;
    private Layer layer;
    /**
     * Only redo uses this position, because undo removes by layer rather than by index.
     */
    private int index;

    public AddLayerUndoableAction(LayerContainer container, Layer layer, int index) {
        this.layer = layer;
        this.container= container;
        this.index = index;
    }

    @Override
    public void undo() {
        container.removeLayer(layer);
    }

    @Override
    public void redo() {
        container.insertLayer(layer, index);
    }
}
