/*
 * Adds an outer and an inner radius to a layer, on top of the base layer's name and center.
 * Setters and the property inspector change the live radii, then broadcast and invalidate.
 * copyDataForRendering snapshots the radii into the rendering_ fields that subclass rendering
 * reads. rescale, XML write and XML read each call super, so base fields are handled alongside the
 * radii.
 */
package org.dramerix.watchfacedesigner.layers;

import java.awt.geom.Point2D;
import java.util.ArrayList;

import org.dramerix.watchfacedesigner.ApplicationInfo;
import org.dramerix.watchfacedesigner.layers.utils.WatchProperties;
import org.dramerix.watchfacedesigner.layers.utils.XMLReaderHelper;
import org.dramerix.watchfacedesigner.layers.utils.XMLWriterHelper;
import org.dramerix.watchfacedesigner.properties.IntRangeProperty;
import org.dramerix.watchfacedesigner.properties.Property;

public abstract class AbstractDualRadiusLayer extends AbstractLayer {

    protected int outterRadius;
    protected int innerRadius;
    
    @Override
    public void rescale(double rescaleFactor) {
        // The int cast truncates, so a radius of 101 rescaled by 0.5 becomes 50, not 51.
        this.outterRadius = (int) (outterRadius * rescaleFactor);
        this.innerRadius = (int) (innerRadius * rescaleFactor);
        super.rescale(rescaleFactor);
    }
    
    public AbstractDualRadiusLayer(String name, Point2D center, int outterRadius, int innerRadius) {
        super(name, center);
        this.outterRadius = outterRadius;
        this.innerRadius = innerRadius;
    }
    
    /**
     * Copies of the radii taken by copyDataForRendering, so image generation works from a fixed
     * snapshot rather than the live fields.
     */
    protected int rendering_outterRadius;
    protected int rendering_innerRadius;    
    
    @Override
    protected void copyDataForRendering() {
        super.copyDataForRendering();
        this.rendering_innerRadius = this.innerRadius;
        this.rendering_outterRadius = this.outterRadius;
    }    
    
    public void setInnerRadius(int innerRadius) {
        this.innerRadius = innerRadius;
        // Listeners are told first, then invalidate lets cached rendering be rebuilt with the new
        // radius.
        broadcastDataChanged();
        invalidate();
    }        
    public void setOutterRadius(int outterRadius) {
        this.outterRadius = outterRadius;
        broadcastDataChanged();        
        invalidate();
    }    
    
    public int getInnerRadius() {
        return innerRadius;
    }
    public int getOutterRadius() {
        return outterRadius;
    }    
  
    // Property inspecor support =============================================
    @Override
    public ArrayList<Property> getProperties() {
        ArrayList<Property> props = super.getProperties();
        // Each entry's callback goes through the setters, so inspector edits broadcast and
        // invalidate like any other change, and the current radius is passed as the starting
        // value.
        props.add(new IntRangeProperty(ApplicationInfo._translate("OUTTER RADIUS"), 10, 1, WatchProperties.standard.getDiameter(), outterRadius, this::setOutterRadius));
        props.add(new IntRangeProperty(ApplicationInfo._translate("INNER RADIUS"), 11, 0, WatchProperties.standard.getDiameter(), innerRadius, this::setInnerRadius));
        return props;
    } 
    
    // XML Save / Load ======================================================= 
    @Override
    protected void writeXMLProperties(XMLWriterHelper helper) {
        super.writeXMLProperties(helper);
        helper.write("outterRadius", this.outterRadius);
        helper.write("innerRadius", this.innerRadius);
    }
    
    @Override
    public void readXMLProperties(XMLReaderHelper helper) {
        super.readXMLProperties(helper);
        // Both tags are read as ints and overwrite the live radii before listeners are notified.
        this.outterRadius = helper.getElementAsInt("outterRadius");
        this.innerRadius = helper.getElementAsInt("innerRadius");
        broadcastDataChanged();
    }
}
