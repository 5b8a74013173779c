/*
 * Bundles a layer with the container holding it and, optionally, one of its effects, so one entry
 * can stand for either a plain layer or an effect. When an effect is present, the type name,
 * enabled flag and display text come from the effect instead of the layer.
 */
package org.dramerix.watchfacedesigner;

import org.dramerix.watchfacedesigner.layers.Layer;
import org.dramerix.watchfacedesigner.layers.LayerContainer;
import org.dramerix.watchfacedesigner.layers.effects.LayerEffect;

public final class LayerInfo {
    /**
     * Fields are public and mutable, so an entry can be retargeted in place.
     */
    public Layer layer;
    /**
     * A null value means the entry stands for the layer itself.
     */
    public LayerEffect layerEffect;
    public LayerContainer container;
    
    public LayerInfo(LayerContainer container, Layer layer) {
        this.layer = layer;
        this.layerEffect = null;
        this.container = container;
    }

    public LayerInfo(LayerContainer container, Layer layer, LayerEffect layerEffect) {
        this.layer = layer;
        this.layerEffect = layerEffect;
        this.container = container;
    }

    /**
     * Leaves the container null, so isPartOfGroup returns false.
     */
    public LayerInfo(Layer layer) {
        this(null, layer);
    }

    public String getType() {
        if (isEffect())
            return layerEffect.getClass().getSimpleName();
        else
            return layer.getClass().getSimpleName();
    }
    
    public boolean isEnabled() {
        if (isEffect())
            return layerEffect.isEnabled();
        else
            return layer.isEnabled();
    }
    
    public void setEnabled(boolean enabled) {
        if (isEffect())
            layerEffect.setEnabled(enabled);
        else
            layer.setEnabled(enabled);
    }
    
    @Override
    public String toString() {
        // An effect shows its type name; a layer named "Hands" shows "Hands - " plus its type
        // name; an unnamed layer falls back to the simple class name.
        if (isEffect())
            return layerEffect.getTypeName();
        else if (layer.getName().length() > 0)
            return layer.getName() + " - " + layer.getTypeName();
        else
            return getType();
    }
    
    public boolean isPartOfGroup() {
        return container != null;
    }
    
    public boolean isEffect() {
        return layerEffect != null;
    }
    
    public boolean isSameAs(LayerInfo layerInfo) {
        if (layerInfo == null)
            return false;
        // Compares all three fields by reference, so entries for the same layer with different
        // effects or containers are not the same.
        return this.layer == layerInfo.layer && this.container == layerInfo.container && this.layerEffect == layerInfo.layerEffect;
    }
}
