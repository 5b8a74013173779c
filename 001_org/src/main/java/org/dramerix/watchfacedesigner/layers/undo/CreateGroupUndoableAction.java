/*
 * Reverses and replays grouping layers into a new group layer. The constructor snapshots the
 * group's children; undo takes the group out, puts each child back into the container at its
 * earlier index, then empties the group, while redo moves every child from the container into the
 * group and reinserts the group at its index.
 */
package org.dramerix.watchfacedesigner.layers.undo;

import java.util.ArrayList;
import java.util.List;

import org.dramerix.watchfacedesigner.ApplicationInfo;
import org.dramerix.watchfacedesigner.layers.GroupLayer;
import org.dramerix.watchfacedesigner.layers.Layer;
import org.dramerix.watchfacedesigner.layers.LayerContainer;

public class CreateGroupUndoableAction implements UndoableAction {
	
	private LayerContainer container;
	private GroupLayer group;
	private List<Layer> layers;
	private List<Integer> previousIndexes;
	private int groupIndex;

	public CreateGroupUndoableAction(LayerContainer container,GroupLayer group,List<Integer> previousIndexes,int groupIndex){
		this.container = container;
		this.group = group;
		// A copy, since undo empties the group and redo must still know which layers to move back.
		this.layers = new ArrayList<Layer>(group.getLayers());
		this.previousIndexes = previousIndexes;
		this.groupIndex = groupIndex;
	}
	
	@Override
	public void undo(){
		container.removeLayer(group);

		// Pairs layers.get(i) with previousIndexes.get(i), so both lists must be in the same
		// order.
		for(int i = 0; i < previousIndexes.size(); i++)
			container.insertLayer(layers.get(i),previousIndexes.get(i));
		
		for(Layer l: layers)
			group.removeLayer(l);
	}
	
	@Override
	public void redo(){
		for(Layer layer: layers){
			container.removeLayer(layer);
			group.addLayer(layer);
		}
		
		container.insertLayer(group,groupIndex);
	}

	@Override
	public String getDescription() {
		if(layers.size() == 1)
			return ApplicationInfo._translate("CREATE_GROUP_SINGLE_LAYER_ACTION",layers.get(0).getTypeName());
		else
			return ApplicationInfo._translate("CREATE_GROUP_MULTIPLE_LAYERS_ACTION",layers.size());
	}

}
