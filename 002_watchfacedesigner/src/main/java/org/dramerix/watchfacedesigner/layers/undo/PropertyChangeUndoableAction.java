/*
 * Records a property change as a previous and a new value, and restores either one through
 * restoreValue. Changes to the same Property object within 5000 ms can be merged. The merged entry
 * keeps the first previous value and takes the latest new value, so one undo returns to the value
 * from before the whole series.
 */
package org.dramerix.watchfacedesigner.layers.undo;

import org.dramerix.watchfacedesigner.properties.Property;

public class PropertyChangeUndoableAction<T> implements UndoableAction {

    private Property<T> property;
    private T previousValue;
    private T newValue;
    private long timeCreated;

    public PropertyChangeUndoableAction(Property<T> property, T previousValue, T newValue) {
        this.property = property;
        this.previousValue = previousValue;
        this.newValue = newValue;
        this.timeCreated = System.currentTimeMillis();
    }

    @Override
    public void undo() {
        property.restoreValue(previousValue);
    }

    @Override
    public void redo() {
        property.restoreValue(newValue);
    }

    @Override
    public boolean canReplace(UndoableAction o) {
        if (!(o instanceof PropertyChangeUndoableAction)) {
            return false;
        }
        PropertyChangeUndoableAction undoableAction = (PropertyChangeUndoableAction) o;
        boolean inTime = Math.abs(this.timeCreated - undoableAction.timeCreated) < 5000;
        // Uses reference comparison, so only the very same Property instance qualifies, not an
        // equal one.
        boolean sameProperty = this.property == undoableAction.property;
        return inTime && sameProperty;
    }

    @Override
    public void replaceWith(UndoableAction o) {
        if (!this.canReplace(o)) {
            return;
        }
        PropertyChangeUndoableAction undoableAction = (PropertyChangeUndoableAction) o;
        // previousValue is left alone, so edits 1→2 and then 2→3 merge into a single 1→3.
        newValue = (T) undoableAction.newValue;
        // Keeping the later time slides the merge window forward with each absorbed change.
        this.timeCreated = Math.max(this.timeCreated, undoableAction.timeCreated);
    }

}
