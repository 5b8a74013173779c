/*
 * Records a layer inserted into a container at a given index; undo removes it from that container
 * and redo reinserts it at the stored index.
 */
package org.dramerix.watchfacedesigner.layers.undo;

import org.dramerix.watchfacedesigner.ApplicationInfo;
import org.dramerix.watchfacedesigner.layers.Layer;
import org.dramerix.watchfacedesigner.layers.LayerContainer;

public class AddLayerUndoableAction implements UndoableAction {
	
	private LayerContainer container;
	private Layer layer;
	/**
	 * Redo reinserts at this index, so it must still fit the container's layer list at that point.
	 */
	private int index;
	
	public AddLayerUndoableAction(LayerContainer container, Layer layer, int index) {
		this.layer = layer;
		this.container = container;
		this.index = index;
	}

	@Override
	public String getDescription() {
		return ApplicationInfo._translate("ADD_LAYER_ACTION",layer.getTypeName());
	}

	public void undo(){
		container.removeLayer(layer);
	}

	public void redo(){
		container.insertLayer(layer,index);
	}
}
