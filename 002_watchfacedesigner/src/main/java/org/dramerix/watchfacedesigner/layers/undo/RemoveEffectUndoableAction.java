/*
 * Records the removal of an effect from a layer. undo inserts the effect back at its stored index
 * and redo removes it again.
 */
package org.dramerix.watchfacedesigner.layers.undo;

import org.dramerix.watchfacedesigner.layers.Layer;
import org.dramerix.watchfacedesigner.layers.effects.LayerEffect;

public class RemoveEffectUndoableAction implements UndoableAction {

    private Layer layer;
    private LayerEffect effect;
    /**
     * Must be the effect's position before removal for undo to restore the original order.
     */
    private int index;

    public RemoveEffectUndoableAction(Layer layer, LayerEffect effect, int index) {
        this.layer = layer;
        this.effect = effect;
        this.index = index;
    }

    @Override
    public void undo() {
        layer.insertEffect(effect, index);
    }

    @Override
    public void redo() {
        layer.removeEffect(effect);
    }
}
