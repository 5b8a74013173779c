/*
 * Declares what every layer effect provides: turning an image into a new image, a list of editable
 * properties, copying, change listeners, rescaling, the owning layer and an enabled flag. XML
 * writing and reading come through the extended interfaces.
 */
package org.dramerix.watchfacedesigner.layers.effects;

import java.awt.image.BufferedImage;
import java.util.ArrayList;

import org.dramerix.watchfacedesigner.layers.ChangeListener;
import org.dramerix.watchfacedesigner.layers.Layer;
import org.dramerix.watchfacedesigner.layers.utils.XMLReader;
import org.dramerix.watchfacedesigner.layers.utils.XMLWriter;
import org.dramerix.watchfacedesigner.properties.Property;

/**
 * Defines the contract for a layer effect class
 */
public interface LayerEffect extends XMLWriter, XMLReader {
   
    /**
     * The implementations shown may return an image of a different size, since they pad with
     * growCentered and crop with autoCropCentered.
     */
    BufferedImage applyTo(BufferedImage image);
    
    /**
     * Applies the effect to the image without resizing it
     */
    BufferedImage applyToWithoutResize(BufferedImage image);
    
    ArrayList<Property> getProperties();   
    
    LayerEffect duplicate();
    
    void addChangeListener(ChangeListener<LayerEffect> listener);

    void removeChangeListener(ChangeListener<LayerEffect> listener);
    
    void rescale(double rescaleFactor);

    public void setLayer(Layer layer);        
    
    public Layer getLayer();
    
    boolean isEnabled();

    void setEnabled(boolean enabled);
}
