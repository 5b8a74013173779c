/*
 * Records a drag that shifted a set of layers by dx and dy, and merges successive drags of the
 * same set into one entry. undo and redo translate every layer by the negated or the plain offset
 * with false as the last argument. They then make a second pass that translates by zero with true.
 * canReplace accepts another drag of the same layers created within 5000 ms, and replaceWith adds
 * that drag's offsets and keeps the later time.
 */
package org.dramerix.watchfacedesigner.layers.undo;

import java.util.ArrayList;
import java.util.List;

import org.dramerix.watchfacedesigner.layers.Layer;

public class MoveLayersByDraggingUndoableAction implements UndoableAction {

    /**
     * The action keeps its own list, so later changes to the caller's selection list don't change
     * which layers undo and redo move.
     */
    private List<Layer> layers = new ArrayList<>();
    private double dx;
    private double dy;
    private long timeCreated;

    public MoveLayersByDraggingUndoableAction(List<Layer> selectedLayers, double dx, double dy) {
        for (Layer l : selectedLayers) {
            this.layers.add(l);
        }
        this.dx = dx;
        this.dy = dy;
        // Creation time in milliseconds, compared by canReplace against a 5000 ms window.
        timeCreated = System.currentTimeMillis();
    }

    @Override
    public void undo() {
        for (Layer l : layers) {
            l.translate(-dx, -dy, false);
        }
        // The second pass starts only after every layer has been moved, calling translate with a
        // zero offset and true.
        for (Layer l : layers) {
            l.translate(0, 0, true);
        }
    }

    @Override
    public void redo() {
        for (Layer l : layers) {
            l.translate(dx, dy, false);
        }
        for (Layer l : layers) {
            l.translate(0, 0, true);
        }
    }

    @Override
    public void replaceWith(UndoableAction o) {
        if (!this.canReplace(o)) {
            return;
        }
        // Offsets add up, so a drag of (10, 0) merged with one of (5, -3) becomes (15, -3), and
        // one undo reverses both.
        dx = dx + ((MoveLayersByDraggingUndoableAction) o).dx;
        dy = dy + ((MoveLayersByDraggingUndoableAction) o).dy;
        // Keeping the later time lets a chain of drags go on merging as long as each one arrives
        // within 5000 ms of the latest.
        timeCreated = Math.max(timeCreated, ((MoveLayersByDraggingUndoableAction) o).timeCreated);
    }

    @Override
    public boolean canReplace(UndoableAction o) {
        boolean canReplace = o instanceof MoveLayersByDraggingUndoableAction;
        if (canReplace) {
            MoveLayersByDraggingUndoableAction l = (MoveLayersByDraggingUndoableAction) o;
            boolean inTime = Math.abs(this.timeCreated - l.timeCreated) < 5000;
            // El mismo conjunto (que coincidan todas las capas)
            for (Layer layer : this.layers) {
                if (!l.layers.contains(layer)) {
                    canReplace = false;
                }
            }
            // The size check completes the containment test, for example {A, B} against {A, B, C}
            // passes containment but fails on size.
            canReplace = inTime && canReplace && this.layers.size() == l.layers.size();
        }
        return canReplace;
    }
}
