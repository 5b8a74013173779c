/*
 * Records a single upward step of a layer. undo steps it down once and redo steps it up once, so
 * the state matches only if nothing else has moved the layer in between.
 */
package org.dramerix.watchfacedesigner.layers.undo;

import org.dramerix.watchfacedesigner.layers.Layer;
import org.dramerix.watchfacedesigner.layers.LayerContainer;

public class MoveLayerUpUndoableAction implements UndoableAction {

    private LayerContainer container;
    private Layer layer;

    public MoveLayerUpUndoableAction(LayerContainer container, Layer layer) {
        this.container = container;
        this.layer = layer;
    }

    @Override
    public void undo() {
        container.moveLayerDown(layer);
    }

    @Override
    public void redo() {
        container.moveLayerUp(layer);
    }
}
