package org.dramerix.watchfacedesigner.layers;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.dramerix.watchfacedesigner.layers.effects.LayerEffect;

/**
 * Represents an helper class used by classes
 * implementing the LayerContainer interface.
 * 
 */
public class LayerContainerListenerHelper {
	/**
	 * The container to which this helper is attached.
	 */
	private LayerContainer container;

	/**
	 * The list of listeners.
	 */
	private List<LayerContainerListener> listeners;

	/**
	 * Creates an helper for the specified container.
	 * @param container the container to help
	 */
	public LayerContainerListenerHelper(final LayerContainer container) {
		this.container = container;

		this.listeners = new CopyOnWriteArrayList<LayerContainerListener>();
	}


	/**
	 * Adds a listener to the container.
	 * @param l the listener to add
	 */
	public void add(final LayerContainerListener l) {
		listeners.add(l);
	}

	/**
	 * Removes a listener from the container.
	 * @param l the listener to remove
	 */
	public void remove(final LayerContainerListener l) {
		listeners.remove(l);
	}

	/**
	 * Fires the <code>layerAdded</code> event to
	 * all listeners.
	 * @param layer the layer that was added
	 */
	public void fireLayerAdded(final Layer layer) {
		for (final LayerContainerListener l : this.listeners) {
			l.layerAdded(container, layer);
		}
	}
	/**
	 * Fires the <code>layersRemoved</code> event to
	 * all listeners.
	 * @param layers the layers that were removed
	 */
	public void fireLayersRemoved(final Layer ... layers) {
		for (final LayerContainerListener l : this.listeners) {
			l.layersRemoved(container, layers);
		}
	}

	/**
	 * Fires the <code>layersMoved</code> event to
	 * all listeners.
	 * @param layers the layers that were moved
	 */
	public void fireLayersMoved(final Layer ... layers) {
		for (final LayerContainerListener l : this.listeners) {
			l.layersMoved(container, layers);
		}
	}


	/**
	 * Fires the <code>effectAdded</code> event to
	 * all listeners.
	 * @param layer the layer that to which the effect was added
	 * @param effect the effect that was added
	 */
	public void fireEffectAdded(final Layer layer, final LayerEffect effect) {
		for (final LayerContainerListener l : this.listeners) {
			l.effectAdded(layer, effect);
		}
	}
	/**
	 * Fires the <code>effectRemoved</code> event to
	 * all listeners.
	 * @param layer the layer from which the effect was removed
	 * @param effect the effect that was removed
	 */
	public void fireEffectRemoved(final Layer layer, final LayerEffect effect) {
		for (final LayerContainerListener l : this.listeners) {
			l.effectRemoved(layer, effect);
		}
	}

	/**
	 * Fires the <code>effectMoved</code> event to
	 * all listeners.
	 * @param layer the layer in which the effect was moved
	 * @param effect the effect that was moved
	 */
	public void fireEffectMoved(final Layer layer, final LayerEffect effect) {
		for (final LayerContainerListener l : this.listeners) {
			l.effectMoved(layer, effect);
		}
	}
	
	/**
	 * Fires the <code>containerModified</code> event to
	 * all listeners.
	 */
	public void fireModified() {
		for (final LayerContainerListener l : this.listeners) {
			l.containerModified();
		}
	}
}
