package org.dramerix.watchfacedesigner.layers;

import java.util.List;

import org.dramerix.watchfacedesigner.layers.effects.LayerEffect;

/**
 * Represents the interface for a container of layers.
 * 
 */
public interface LayerContainer {
	/**
	 * Gets the list of layers in the container.
	 * @return the list of layers
	 */
	public List<Layer> getLayers();

	/**
	 * Adds a layer to the container.
	 * @param l the layer to add
	 * @return <code>true</code> if the layer was added
	 */
	public boolean addLayer(Layer l);
	/**
	 * Inserts a layer at the specific index in the container.
	 * @param l the layer to insert
	 * @param index the index to insert the new layer at
	 */
	public void insertLayer(Layer l, int index);
	/**
	 * Removes a layer from the container.
	 * @param l the layer to remove
	 */
	public void removeLayer(Layer l);
	/**
	 * Gets the index of a layer in the container.
	 * @param l the layer for which to get the index
	 * @return the index of the layer, starting at 0,
	 * or -1 if the layer is not part of this
	 * container
	 */
	public int indexOf(Layer l);

	/**
	 * Moves up a layer in the container.
	 * If the layer is already at the top or not
	 * in the container, nothing happens.
	 * @param l the layer to move up
	 */
	public void moveLayerUp(Layer l);
	/**
	 * Moves down a layer in the container.
	 * If the layer is already at the bottom or not
	 * in the container, nothing happens.
	 * @param l the layer to move down
	 */
	public void moveLayerDown(Layer l);

	/**
	 * Checks if any of sub-layers of the list
	 * provided are selected (inside the list
	 * provided).
	 * @param list a list to check for selected sub-layers
	 * @return <code>true</code> if any layer in the
	 * provided list or inside at least one of the 
	 * layers of that list is selected
	 */
	public boolean isSublayerSelected(List<Layer> list);

	/**
	 * Adds a listener to this container.
	 * @param l the listener
	 */
	public void addContainerListener(LayerContainerListener l);
	/**
	 * Removes a listener of the container.
	 * @param l the listener to remove
	 */
	public void removeContainerListener(LayerContainerListener l);

	public void notifyEffectAdded(Layer layer, LayerEffect effect);
	public void notifyEffectRemoved(Layer layer, LayerEffect effect);
	public void notifyEffectMoved(Layer layer, LayerEffect effect);
}
