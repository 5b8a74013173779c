/*
 * Bundles several actions into one undo entry. redo runs them in insertion order. undo uses the
 * same order unless invertOrder was set, in which case it runs a reversed copy.
 */
package org.dramerix.watchfacedesigner.layers.undo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class UndoableActionGroup implements UndoableAction {

    private boolean invertOrder;
    private List<UndoableAction> actions = new ArrayList<>();

    public UndoableActionGroup(boolean invertOrder) {
        this.invertOrder = invertOrder;
    }

    public UndoableActionGroup() {
        this(false);
    }

    public void add(UndoableAction action){
        actions.add(action);
    }

    /**
     * List.remove(Object) takes out the first equal entry and ignores an action that is absent.
     */
    public void remove(UndoableAction action){
        actions.remove(action);
    }

    @Override
    public void undo() {
        // With actions A, B, C, setting invertOrder makes undo run C, B, A, and without it undo
        // runs A, B, C.
        List<UndoableAction> aux = actions;
        if (this.invertOrder){
            // Reversing a copy leaves the stored order intact for redo and for later undos.
            aux = new ArrayList<>(this.actions);
            Collections.reverse(aux);
        }
        for (UndoableAction action: aux){
            action.undo();
        }
    }

    @Override
    public void redo() {
        actions.stream().forEach((e) -> {
            e.redo();
        });
    }
}
