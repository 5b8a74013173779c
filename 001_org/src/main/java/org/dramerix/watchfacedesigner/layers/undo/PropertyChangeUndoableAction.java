/*
 * Records a property changing from one value to another and writes back through restoreValue on
 * undo or redo. Changes to the same Property instance within 5000 ms of each other can merge: this
 * entry keeps its original previousValue and takes the newer newValue, so one undo returns to the
 * value before the whole burst.
 */
package org.dramerix.watchfacedesigner.layers.undo;

import org.dramerix.watchfacedesigner.ApplicationInfo;
import org.dramerix.watchfacedesigner.properties.Property;

public class PropertyChangeUndoableAction<T> implements UndoableAction {
	
	private Property<T> property;
	private T previousValue;
	private T newValue;
	private long timeCreated;
	
	public PropertyChangeUndoableAction(Property<T> property,T previousValue, T newValue) {
		
		this.property = property;
		this.previousValue = previousValue;
		this.newValue = newValue;
		this.timeCreated = System.currentTimeMillis();
	}
	
	@Override
	public void undo(){
		property.restoreValue(previousValue);			
	}
	
	@Override
	public void redo(){
		property.restoreValue(newValue);
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public boolean canReplace(UndoableAction action) {
		if(!(action instanceof PropertyChangeUndoableAction<?>))
			return false;
		
		PropertyChangeUndoableAction<T> undoableAction = (PropertyChangeUndoableAction<T>)action;
		boolean inTime = Math.abs(timeCreated-undoableAction.timeCreated) < 5000;
		// Identity, not equals: only the very same Property object counts.
		boolean sameProperty = property == undoableAction.property;
       
		return inTime && sameProperty;
	}
	
	@SuppressWarnings("unchecked")
	@Override
	public void replaceWith(UndoableAction action) {
		if(!canReplace(action)) return;
		
		PropertyChangeUndoableAction<T> undoableAction = (PropertyChangeUndoableAction<T>)action;
        newValue = undoableAction.newValue;
        this.timeCreated = Math.max(this.timeCreated, undoableAction.timeCreated);
	}
	
	@Override
	public String getDescription() {
		// Uses the property's current value rather than newValue, so after an undo the text shows
		// the restored value.
		return ApplicationInfo._translate("CHANGE_PROPERTY_ACTION",property.getName(),property.getValue());
	}
}
