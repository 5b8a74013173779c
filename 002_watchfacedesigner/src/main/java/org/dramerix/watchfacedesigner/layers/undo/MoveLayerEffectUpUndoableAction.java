/*
 * Records a single upward step of an effect within a layer's effect list. undo steps it down once
 * and redo steps it up once, relying on no other reordering in between.
 */
package org.dramerix.watchfacedesigner.layers.undo;

import org.dramerix.watchfacedesigner.layers.Layer;
import org.dramerix.watchfacedesigner.layers.effects.LayerEffect;

public class MoveLayerEffectUpUndoableAction implements UndoableAction {
    private Layer layer;
    private LayerEffect effect;

    public MoveLayerEffectUpUndoableAction(Layer layer, LayerEffect effect) {
        this.effect = effect;
        this.layer = layer;
    }

    @Override
    public void undo() {
        layer.moveEffectDown(effect);
    }

    @Override
    public void redo() {
        layer.moveEffectUp(effect);
    }
}
