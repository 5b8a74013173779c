/*
 * Bundles several actions into one history entry. Redo runs them in insertion order; undo does too
 * unless invertOrder is set, in which case it walks a reversed copy so the stored list keeps its
 * order. The description joins each child's text with newlines.
 */
package org.dramerix.watchfacedesigner.layers.undo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.dramerix.watchfacedesigner.ApplicationInfo;

public class UndoableActionGroup implements UndoableAction {
	
	private List<UndoableAction> actions = new ArrayList<UndoableAction>();
	private boolean invertOrder;
	
	public UndoableActionGroup(boolean invertOrder) {
		this.invertOrder = invertOrder;
	}
	
	public UndoableActionGroup() {
		this(false);
	}
	
	public void add(UndoableAction action){
		actions.add(action);
	}
	
	public void remove(UndoableAction action){
		actions.remove(action);
	}
	
	public void undo(){
		List<UndoableAction> aux = actions;
		
		if(invertOrder){ 
			aux = new ArrayList<UndoableAction>(actions);
			Collections.reverse(aux);
		}
		
		for(UndoableAction action: aux) 
			action.undo();
	}
	
	public void redo(){
		actions.stream().forEach(e -> e.redo());
	}
	
	@Override
	public String getDescription() {
		String s = "";
		// Every child description ends in a newline, including the last.
		for(UndoableAction a: actions)
			s += a.getDescription() + "\n";
		
		return ApplicationInfo._translate("GROUP_ACTION",s);
	}
}
