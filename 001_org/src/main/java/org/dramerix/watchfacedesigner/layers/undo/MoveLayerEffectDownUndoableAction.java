/*
 * Records moving an effect one step down in a layer's effect list; undo moves it one step up and
 * redo one step down, and the description names both the effect and layer types.
 */
package org.dramerix.watchfacedesigner.layers.undo;

import org.dramerix.watchfacedesigner.ApplicationInfo;
import org.dramerix.watchfacedesigner.layers.Layer;
import org.dramerix.watchfacedesigner.layers.effects.LayerEffect;

public class MoveLayerEffectDownUndoableAction implements UndoableAction {
	
	private Layer layer;
	private LayerEffect effect;
	
	public MoveLayerEffectDownUndoableAction(Layer layer, LayerEffect effect) {
		this.effect = effect;
		this.layer = layer;
	}
	
	public void undo(){
		layer.moveEffectUp(effect);
	}
	
	public void redo(){
		layer.moveEffectDown(effect);
	}

	@Override
	public String getDescription() {
		return ApplicationInfo._translate("MOVE_EFFECT_DOWN_ACTION",effect.getTypeName(),layer.getTypeName());
	}
}
