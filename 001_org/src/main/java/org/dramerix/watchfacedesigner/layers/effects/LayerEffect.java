/*
 * Defines what every layer effect offers: turning an image into an effected image, with or without
 * resizing, and exposing its editable properties. It also covers copying itself, notifying change
 * listeners, rescaling by a factor, linking to its layer, an enabled switch, a type name and an
 * optional light angle. XML reading and writing come through the two inherited interfaces.
 */
package org.dramerix.watchfacedesigner.layers.effects;

import java.awt.image.BufferedImage;
import java.util.ArrayList;

import org.dramerix.watchfacedesigner.layers.ChangeListener;
import org.dramerix.watchfacedesigner.layers.Layer;
import org.dramerix.watchfacedesigner.layers.utils.XMLReader;
import org.dramerix.watchfacedesigner.layers.utils.XMLWriter;
import org.dramerix.watchfacedesigner.properties.Property;

public interface LayerEffect extends XMLWriter, XMLReader {
    BufferedImage applyTo(BufferedImage image);
    BufferedImage applyToWithoutResize(BufferedImage image);
    ArrayList<Property> getProperties();
    LayerEffect duplicate();

    void addChangeListener(ChangeListener<LayerEffect> changeListener);
    void removeChangeListener(ChangeListener<LayerEffect> changeListener);

    void rescale(double rescaleFactor);

    void setLayer(Layer l);
    Layer getLayer();
    
    boolean isEnabled();
    void setEnabled(boolean enabled);

    String getTypeName();

    boolean hasLightAngleProperty();
    void changeLightAngleBy(double angle);
    
}
