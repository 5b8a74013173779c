/*
 * Base for background patterns. Each subclass draws itself into an area at a given cell size,
 * offset and stroke width, and toString returns the display name. addProperties stores a change
 * callback that doBroadcast runs. rescale and the XML methods are empty hooks for subclasses with
 * their own settings.
 */
package org.dramerix.watchfacedesigner.layers.patterns;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.util.List;

import org.dramerix.watchfacedesigner.layers.utils.XMLReaderHelper;
import org.dramerix.watchfacedesigner.layers.utils.XMLWriterHelper;
import org.dramerix.watchfacedesigner.properties.Property;

public abstract class PatternDefinition {

    /**
     * Stroke cap and join default to the BasicStroke butt and miter constants and are public for
     * callers to change.
     */
    public int strokeCap = BasicStroke.CAP_BUTT;

    public int strokeJoin = BasicStroke.JOIN_MITER;

    private Runnable broadcast;

    private String name;
    
    public PatternDefinition(String name) {
        this.name = name;
    }

    public abstract void draw(Graphics2D g, Rectangle2D area, double size, double dx, double dy, double strokeWidth);

    @Override
    public String toString() {
        return name;
    }
    
    /**
     * Only stores the callback here; subclasses adding properties can append them to the list.
     */
    public void addProperties(List<Property> properties, int propIds, Runnable simpleBroadcast) {
        this.broadcast = simpleBroadcast;
    }
    
    protected void doBroadcast(){
        // Guards the case where addProperties has not yet been called.
        if (this.broadcast != null) {
            this.broadcast.run();
        }
    }
    
    public void rescale(double scaleFactor){
    
    }
    
    public void writeXMLProperties(XMLWriterHelper helper){
        
    }
    
    public void readXMLProperties(XMLReaderHelper helper){
        
    }

    public String getName() {
        return name;
    }

    public String getClassName() {
        return getClass().getSimpleName();
    }
    
}
