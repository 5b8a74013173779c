/*
 * Records a drag of one or more layers by a shared offset and lets consecutive drags of the same
 * layers merge into one entry. Undo and redo shift every layer by the negated or stored offset
 * with the last flag false, then make a second zero-offset pass with it true. canReplace checks
 * whether a newer drag can be folded in; replaceWith adds its offset and keeps the later time.
 */
package org.dramerix.watchfacedesigner.layers.undo;

import java.util.ArrayList;
import java.util.List;

import org.dramerix.watchfacedesigner.ApplicationInfo;
import org.dramerix.watchfacedesigner.layers.Layer;

public class MoveLayersByDraggingUndoableAction implements UndoableAction {
	
	/**
	 * Filled by copying the selection, so later changes to the caller's list leave this entry
	 * alone.
	 */
	private List<Layer> layers = new ArrayList<Layer>();
	private double dx,dy;
	private long timeCreated;
	
	public MoveLayersByDraggingUndoableAction(List<Layer> selectedLayers,double dx,double dy) {
		for(Layer l: selectedLayers)
			layers.add(l);
		
		this.dx = dx;
		this.dy = dy;
		this.timeCreated = System.currentTimeMillis();
	}
	
	public void undo(){
		for(Layer l: layers)
			l.translate(-dx, -dy,false);
		
		for(Layer l: layers)
			l.translate(0,0,true);
	}
	
	public void redo(){
		for(Layer l: layers)
			l.translate(dx, dy,false);
		
		for(Layer l: layers)
			l.translate(0,0,true);
	}
	
    @Override
    public void replaceWith(UndoableAction action) {
        if(canReplace(action)){
        dx += ((MoveLayersByDraggingUndoableAction)action).dx;
        dy += ((MoveLayersByDraggingUndoableAction)action).dy;
        // Keeping the later time lets a chain keep merging while each drag follows the last within
        // 5000 ms. Example: drags at 0, 3000 and 7000 ms all merge, since 7000 is compared with
        // 3000.
        this.timeCreated = Math.max(this.timeCreated, ((MoveLayersByDraggingUndoableAction)action).timeCreated);
        }
    }
    
    @Override
    public boolean canReplace(UndoableAction action) {
    	boolean result = action instanceof MoveLayersByDraggingUndoableAction;
    	if(result){
    		MoveLayersByDraggingUndoableAction a = ((MoveLayersByDraggingUndoableAction)action);
    		boolean inTime = Math.abs(timeCreated-a.timeCreated) < 5000;
    		for(Layer l: layers)
    			if(!a.layers.contains(l))
    				result = false;
    		
    		// Membership plus equal size means both drags cover the same layers, in any order.
    		result = inTime && result && layers.size() == a.layers.size();
    	}
    	
    	return result;
    }
    
	@Override
	public String getDescription() {
		if(layers.size() == 1)
			return ApplicationInfo._translate("MOVED_LAYER_BY_ACTION",layers.get(0).getTypeName(),dx,dy);
		else 
			return ApplicationInfo._translate("MOVED_LAYERS_BY_ACTION",layers.size(),dx,dy);
	}
}
