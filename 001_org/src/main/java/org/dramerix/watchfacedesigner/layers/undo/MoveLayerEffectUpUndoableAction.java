/*
 * Mirror of the downward effect move: redo moves the effect one step up in its layer's list and
 * undo one step down, so the pair cancels out only if both moves shift it by the same single
 * place.
 */
package org.dramerix.watchfacedesigner.layers.undo;

import org.dramerix.watchfacedesigner.ApplicationInfo;
import org.dramerix.watchfacedesigner.layers.Layer;
import org.dramerix.watchfacedesigner.layers.effects.LayerEffect;

public class MoveLayerEffectUpUndoableAction implements UndoableAction {
	
	private Layer layer;
	private LayerEffect effect;
	
	public MoveLayerEffectUpUndoableAction(Layer layer, LayerEffect effect) {
		this.effect = effect;
		this.layer = layer;
	}
	
	public void undo(){
		layer.moveEffectDown(effect);
	}
	
	public void redo(){
		layer.moveEffectUp(effect);
	}

	@Override
	public String getDescription() {
		return ApplicationInfo._translate("MOVE_EFFECT_UP_ACTION",effect.getTypeName(),layer.getTypeName());
	}

	
}
