/*
 * Records turning one layer on or off; redo sets the recorded flag and undo sets its negation.
 */
package org.dramerix.watchfacedesigner.layers.undo;

import org.dramerix.watchfacedesigner.ApplicationInfo;
import org.dramerix.watchfacedesigner.layers.Layer;

public class EnableDisableLayerUndoableAction implements UndoableAction {
	
	private boolean enable;
	private Layer layer;
	
	public EnableDisableLayerUndoableAction(Layer layer, boolean enable) {
		this.layer = layer;
		this.enable = enable;
	}
	
	public void undo(){
		// The prior state is taken to be !enable rather than stored.
		layer.setEnabled(!enable);
	}
	
	public void redo(){
		layer.setEnabled(enable);
	}
	
	@Override
	public String getDescription() {
		return ApplicationInfo._translate("ENABLE_DISABLE_LAYER");
	}
}
