/*
 * Records a layer removed from a container; undo reinserts it at the index it had, and redo
 * removes it again.
 */
package org.dramerix.watchfacedesigner.layers.undo;

import org.dramerix.watchfacedesigner.ApplicationInfo;
import org.dramerix.watchfacedesigner.layers.Layer;
import org.dramerix.watchfacedesigner.layers.LayerContainer;

public class RemoveLayerUndoableAction implements UndoableAction {
	
	private LayerContainer container;
	private Layer layer;
	/**
	 * Index the layer held before removal, used by undo to put it back in place.
	 */
	private int index;
	
	public RemoveLayerUndoableAction(LayerContainer container,Layer layer, int index) {
		this.layer = layer;
		this.container = container;
		this.index = index;
	}

	@Override
	public String getDescription() {
		return ApplicationInfo._translate("REMOVE_LAYER_ACTION",layer.getTypeName());
	}

	public void undo(){
		container.insertLayer(layer,index);
	}

	public void redo(){
		container.removeLayer(layer);
	}
}
