/*
 * Records a layer moved from one index to another. Both undo and redo take the layer out first and
 * then insert it at the stored target, beforeIndex or newIndex.
 */
package org.dramerix.watchfacedesigner.layers.undo;

import org.dramerix.watchfacedesigner.layers.Layer;
import org.dramerix.watchfacedesigner.layers.LayerContainer;

public class MoveLayerUndoableAction implements UndoableAction {

    private LayerContainer container;
    private Layer layer;
    private int beforeIndex;
    private int newIndex;

    public MoveLayerUndoableAction(LayerContainer container, Layer layer, int before, int after) {
        this.container = container;
        this.layer = layer;
        this.beforeIndex = before;
        this.newIndex = after;
    }

    @Override
    public void undo() {
        // Removing first keeps the layer from appearing twice, and the stored index is then
        // applied to the container without the layer in it.
        container.removeLayer(layer);
        container.insertLayer(layer, beforeIndex);
    }

    @Override
    public void redo() {
        container.removeLayer(layer);
        container.insertLayer(layer, newIndex);
    }
}
