/*
 * Records moving a layer one step up in its container; undo calls moveLayerDown and redo
 * moveLayerUp, relying on the container's order being unchanged between the two calls.
 */
package org.dramerix.watchfacedesigner.layers.undo;

import org.dramerix.watchfacedesigner.ApplicationInfo;
import org.dramerix.watchfacedesigner.layers.Layer;
import org.dramerix.watchfacedesigner.layers.LayerContainer;

public class MoveLayerUpUndoableAction implements UndoableAction {
	
	private LayerContainer container;
	private Layer layer;
	
	public MoveLayerUpUndoableAction(LayerContainer container, Layer layer) {
		this.container = container;
		this.layer = layer;
	}
	
	public void undo(){
		container.moveLayerDown(layer);
	}
	
	public void redo(){
		container.moveLayerUp(layer);
	}

	@Override
	public String getDescription() {
		return ApplicationInfo._translate("MOVE_LAYER_UP_ACTION",layer.getTypeName());
	}
}
