/*
 * Contract for history entries: description, undo, redo, and optional merging that by default
 * refuses and does nothing.
 */
package org.dramerix.watchfacedesigner.layers.undo;

public interface UndoableAction {
	
	String getDescription();
	
	void undo();
	
	void redo();
	
	default boolean canReplace(UndoableAction action){
		return false;
	}
	
	default void replaceWith(UndoableAction action){
		
	}
}
