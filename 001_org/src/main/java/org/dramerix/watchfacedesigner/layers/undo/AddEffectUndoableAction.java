/*
 * Records that an effect was inserted into a layer at a given position, so undo takes that effect
 * out of the layer and redo puts it back at the same index.
 */
package org.dramerix.watchfacedesigner.layers.undo;

import org.dramerix.watchfacedesigner.ApplicationInfo;
import org.dramerix.watchfacedesigner.layers.Layer;
import org.dramerix.watchfacedesigner.layers.LayerContainer;
import org.dramerix.watchfacedesigner.layers.effects.LayerEffect;

public class AddEffectUndoableAction implements UndoableAction {
	
	private LayerContainer container;
	private Layer layer;
	private LayerEffect effect;
	/**
	 * Redo inserts at this stored position, so it must still fit the layer's effect list when redo
	 * runs.
	 */
	private int index;
	
	public AddEffectUndoableAction(LayerContainer container, Layer layer, LayerEffect effect, int index) {
		this.layer = layer;
		this.container = container;
		this.effect = effect;
		this.index = index;
	}

	public void undo(){
		layer.removeEffect(effect);
	}
	
	public void redo(){
		layer.insertEffect(effect,index);
	}
	
	@Override
	public String getDescription() {
		return ApplicationInfo._translate("ADD_EFFECT_ACTION",effect.getTypeName(),layer.getTypeName());
	}
}
