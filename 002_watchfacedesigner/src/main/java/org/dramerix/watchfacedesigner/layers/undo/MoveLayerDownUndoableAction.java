/*
 * Records a single downward step of a layer. undo steps it up once and redo steps it down once, so
 * the state matches only if nothing else has moved the layer in between.
 */
package org.dramerix.watchfacedesigner.layers.undo;

import org.dramerix.watchfacedesigner.layers.Layer;
import org.dramerix.watchfacedesigner.layers.LayerContainer;

public class MoveLayerDownUndoableAction implements UndoableAction {

    private LayerContainer container;
    private Layer layer;

    public MoveLayerDownUndoableAction(LayerContainer container, Layer layer) {
        this.container = container;
        this.layer = layer;
    }

    @Override
    public void undo() {
        container.moveLayerUp(layer);
    }

    @Override
    public void redo() {
        container.moveLayerDown(layer);
    }
}
