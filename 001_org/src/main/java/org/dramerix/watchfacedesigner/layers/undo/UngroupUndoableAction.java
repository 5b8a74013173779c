/*
 * Reverses and replays dissolving a group layer into its container. Redo pulls the group's
 * children out last-first, shifts each by the group center's offset from the watch middle and
 * inserts it at the group's index, then removes the group. Undo removes the stored layers from the
 * container, shifts them back by the opposite offset, adds them to the group and reinserts the
 * group.
 */
package org.dramerix.watchfacedesigner.layers.undo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.dramerix.watchfacedesigner.ApplicationInfo;
import org.dramerix.watchfacedesigner.layers.GroupLayer;
import org.dramerix.watchfacedesigner.layers.Layer;
import org.dramerix.watchfacedesigner.layers.LayerContainer;
import org.dramerix.watchfacedesigner.layers.utils.WatchProperties;

public class UngroupUndoableAction implements UndoableAction {
	
	private LayerContainer container;
	private GroupLayer group;
	private List<Layer> layers;
	private List<Integer> newIndexes;
	private int groupIndex;

	
	public UngroupUndoableAction(LayerContainer container,GroupLayer g,int groupIndex,List<Layer> layers){
		this.container = container;
		this.group = g;
		this.groupIndex = groupIndex;
		this.layers = layers;
	}
	
	@Override
	public void undo(){
		for(Layer layer: layers){
			container.removeLayer(layer);
			layer.translate(-(group.getCenter().getX() - WatchProperties.standard.middleX()),-(group.getCenter().getY() - WatchProperties.standard.middleY()));
			group.addLayer(layer);
		}
		
		container.insertLayer(group, groupIndex);
	}
	
	@Override
	public void redo(){
		List<Layer> subLayers = new ArrayList<Layer>(group.getLayers());
		// Inserting last-first at one index keeps the group's order, provided insertLayer pushes
		// the layer already at that index along. Example: children A,B,C go in as C, then B before
		// it, then A, giving A,B,C from groupIndex.
		Collections.reverse(subLayers);
		for(Layer sub: subLayers){
			group.removeLayer(sub);
			sub.translate(group.getCenter().getX() - WatchProperties.standard.middleX(),group.getCenter().getY() - WatchProperties.standard.middleY());	
			container.insertLayer(sub,groupIndex);
		}
		
		container.removeLayer(group);
	}

	@Override
	public String getDescription() {
		if(layers.size() == 1)
			return ApplicationInfo._translate("UNGROUP_SINGLE_LAYER_ACTION",layers.get(0).getTypeName());
		else
			return ApplicationInfo._translate("UNGROUP_MULTIPLE_LAYERS_ACTION",layers.size());
	}

}
