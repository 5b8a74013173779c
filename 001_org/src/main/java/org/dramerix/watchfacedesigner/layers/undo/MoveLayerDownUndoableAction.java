/*
 * Records one step down of a layer within its container; undo steps it up again and redo steps it
 * down, so each relies on the other move being its exact inverse.
 */
package org.dramerix.watchfacedesigner.layers.undo;

import org.dramerix.watchfacedesigner.ApplicationInfo;
import org.dramerix.watchfacedesigner.layers.Layer;
import org.dramerix.watchfacedesigner.layers.LayerContainer;

public class MoveLayerDownUndoableAction implements UndoableAction {
	
	private LayerContainer container;
	private Layer layer;

	public MoveLayerDownUndoableAction(LayerContainer container, Layer layer){
		this.container = container;
		this.layer = layer;
	}
	
	public void undo(){
		container.moveLayerUp(layer);
	}
	
	public void redo(){
		container.moveLayerDown(layer);
	}

	@Override
	public String getDescription() {
		return ApplicationInfo._translate("MOVE_LAYER_DOWN_ACTION",layer.getTypeName());
	}
}
