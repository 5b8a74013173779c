package org.dramerix.watchfacedesigner.layers;

import org.dramerix.watchfacedesigner.layers.effects.LayerEffect;

/**
 * Represents the listener interface for layer containers.
 * 
 */
public interface LayerContainerListener {
	/**
	 * Notifies the listener that a new layer
	 * was added to the container.
	 * @param container the container of the layer
	 * @param layer the layer that was added
	 */
	public void layerAdded(LayerContainer container, Layer layer);

	/**
	 * Notifies the listener that layers were
	 * removed from a container.
	 * @param container the container of the layers
	 * @param layers the layers that were removed
	 */
	public void layersRemoved(LayerContainer container, Layer... layers);

	/**
	 * Notifies the listener that layers were
	 * moved up or down in a container.
	 * @param container the container of the layers
	 * @param layers the layers that were moved
	 */
	public void layersMoved(LayerContainer container, Layer... layers);

	/**
	 * Notifies the listener that an effect
	 * was added to a layer.
	 * @param layer the layer to which the effect was added
	 * @param effect the effect that was added
	 */
	public void effectAdded(Layer layer, LayerEffect effect);
	
	/**
	 * Notifies the listener that an effect
	 * was removed from a layer.
	 * @param layer the layer from which the effect was removed
	 * @param effect the effect that was removed
	 */
	public void effectRemoved(Layer layer, LayerEffect effect);
	
	/**
	 * Notifies the listener that an effect
	 * was moved up or down in a layer.
	 * @param layer the layer of the effect
	 * @param effects the effect that was moved
	 */
	public void effectMoved(Layer layer, LayerEffect effects);

	/**
	 * Notifies the listener that the container was modified in other ways.
	 */
	public void containerModified();
}
