/*
 * Records a single downward step of an effect within a layer's effect list. undo steps it up once
 * and redo steps it down once, relying on no other reordering in between.
 */
package org.dramerix.watchfacedesigner.layers.undo;

import org.dramerix.watchfacedesigner.layers.Layer;
import org.dramerix.watchfacedesigner.layers.effects.LayerEffect;

public class MoveLayerEffectDownUndoableAction implements UndoableAction {
    private Layer layer;
    private LayerEffect effect;

    public MoveLayerEffectDownUndoableAction(Layer layer, LayerEffect effect) {
        this.effect = effect;
        this.layer = layer;
    }

    @Override
    public void undo() {
        layer.moveEffectUp(effect);
    }

    @Override
    public void redo() {
        layer.moveEffectDown(effect);
    }
}
