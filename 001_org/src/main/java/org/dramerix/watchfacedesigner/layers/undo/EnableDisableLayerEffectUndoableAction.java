/*
 * Records turning one layer effect on or off; redo applies the recorded flag and undo applies its
 * opposite.
 */
package org.dramerix.watchfacedesigner.layers.undo;

import org.dramerix.watchfacedesigner.ApplicationInfo;
import org.dramerix.watchfacedesigner.layers.effects.LayerEffect;

public class EnableDisableLayerEffectUndoableAction implements UndoableAction {
	
	private boolean enable;
	private LayerEffect layerEffect;
	
	public EnableDisableLayerEffectUndoableAction(LayerEffect layerEffect, boolean enable) {
		this.layerEffect = layerEffect;
		this.enable = enable;
	}

	public void undo(){
		// No earlier value is stored, so the effect is taken to have held the opposite state
		// before.
		layerEffect.setEnabled(!enable);
	}
	
	public void redo(){
		layerEffect.setEnabled(enable);
	}
	
	@Override
	public String getDescription() {
		return ApplicationInfo._translate("ENABLE_DISABLE_LAYER_EFFECT");
	}
}
