/*
 * Records the grouping of layers into a new group so that undo can dissolve the group and redo can
 * rebuild it. The constructor snapshots the group's children. undo pairs that snapshot by position
 * with previousIndexes, so both lists must be in the same order.
 */
package org.dramerix.watchfacedesigner.layers.undo;

import java.util.ArrayList;
import java.util.List;

import org.dramerix.watchfacedesigner.layers.GroupLayer;
import org.dramerix.watchfacedesigner.layers.Layer;
import org.dramerix.watchfacedesigner.layers.LayerContainer;

public class CreateGroupUndoableAction implements UndoableAction {

    private LayerContainer container;
    private GroupLayer group;
    private List<Layer> layers;
    private List<Integer> previousIndexes;
    private int groupIndex;

    public CreateGroupUndoableAction(LayerContainer container, GroupLayer group, List<Integer> previousIndexes, int groupIndex) {
        this.container = container;
        this.group = group;
        // A copy is taken so that later changes to the group's own list don't alter which layers
        // undo restores and redo regroups.
        layers = new ArrayList<>(group.getLayers());
        this.previousIndexes = previousIndexes;
        this.groupIndex = groupIndex;
    }

    @Override
    public void undo() {
        container.removeLayer(group);
        // The loop is bounded by previousIndexes, and each layer is reinserted at its old index in
        // list order, so each insert sees the container as earlier inserts left it.
        for (int i = 0; i < this.previousIndexes.size(); i++){
            container.insertLayer(layers.get(i), previousIndexes.get(i));
        }
        // Children are taken out of the group only after they are back in the container.
        for (Layer layer: layers){
            group.removeLayer(layer);
        }
    }

    @Override
    public void redo() {
        // Each layer leaves the container and joins the group in snapshot order, and only then is
        // the group itself inserted at groupIndex.
        for (Layer layer: layers){
            container.removeLayer(layer);
            group.addLayer(layer);
        }
        container.insertLayer(group, groupIndex);
    }
}
