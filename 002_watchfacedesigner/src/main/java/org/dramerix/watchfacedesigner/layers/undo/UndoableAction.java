/*
 * Contract for reversible edits, with undo and redo plus optional merging. By default no action
 * accepts another, and replaceWith does nothing.
 */
package org.dramerix.watchfacedesigner.layers.undo;

public interface UndoableAction {
    public void undo();
    public void redo();
    public default boolean canReplace(UndoableAction o) {
        return false;
    };
    public default void replaceWith(UndoableAction o) {
        return;
    };
}
