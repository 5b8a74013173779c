/*
 * Adds a glow to a layer image by isolating its bright pixels with BrightnessHighPassFilter,
 * box-blurring that mask and drawing the blur back over the image strength times. The image is
 * padded through growCentered before filtering and passed through autoCropCentered afterwards. The
 * four fields feed applyTo, the property list and XML storage, and each setter broadcasts a data
 * change.
 */
package org.dramerix.watchfacedesigner.layers.effects;

import com.jhlabs.image.BoxBlurFilter;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

import org.dramerix.watchfacedesigner.ApplicationInfo;
import org.dramerix.watchfacedesigner.layers.utils.XMLReaderHelper;
import org.dramerix.watchfacedesigner.layers.utils.XMLWriterHelper;
import org.dramerix.watchfacedesigner.properties.FloatRangeProperty;
import org.dramerix.watchfacedesigner.properties.IntRangeProperty;
import org.dramerix.watchfacedesigner.properties.Property;

public class GlowEffect extends AbstractLayerEffect { 
    
    private float   threshold = 0.5f;
    /**
     * Blur radius in pixels, used as both the horizontal and vertical radius. It is the only field
     * rescale changes, since threshold and tolerance use a 0 to 1 range and strength is a repeat
     * count.
     */
    private float   ammount   = 10;
    private int     strength  = 1;
    private float   tolerance = 0;
    
    @Override
    public void rescale(double rescaleFactor) {
        ammount *= rescaleFactor;
        super.rescale(rescaleFactor);
    }
    
    public GlowEffect() {

    }
    
    public GlowEffect(XMLReaderHelper reader) {
        this();
        this.readXMLProperties(reader);
    }

    public float getThreshold() {
        return threshold;
    }

    public void setThreshold(float threshold) {
        this.threshold = threshold;
        this.broadcastDataChanged();
    }

    public float getAmmount() {
        return ammount;
    }

    public void setAmmount(float ammount) {
        this.ammount = ammount;
        this.broadcastDataChanged();
    }

    public int getStrength() {
        return strength;
    }

    public void setStrength(int strength) {
        // Clamped to 1..10: 0 becomes 1 and 15 becomes 10, matching the property slider range.
        this.strength = Math.min(10, Math.max(1, strength));
        this.broadcastDataChanged();
    }

    public float getTolerance() {
        return tolerance;
    }

    public void setTolerance(float tolerance) {
        this.tolerance = tolerance;
        this.broadcastDataChanged();
    }

    @Override
    public BufferedImage applyTo(BufferedImage image) {
        
        // The margin is twice the blur radius, rounded up: ammount 10 gives 20, and 2.3 gives
        // ceil(4.6) = 5.
        image = growCentered(image, (int)Math.ceil(ammount*2));
        
        BrightnessHighPassFilter brightness = new BrightnessHighPassFilter(threshold, tolerance);
        BufferedImage masked = brightness.filter(image, null);
        
        // Three box-blur passes over the mask; repeated box blurs give a smoother falloff than a
        // single pass.
        BoxBlurFilter blur = new BoxBlurFilter(ammount, ammount, 3);        
        BufferedImage blured = blur.filter(masked, null);
        
        Graphics2D g = image.createGraphics();
        // Each drawImage uses the default SrcOver composite, so drawing the same semi-transparent
        // blur again makes the glow more opaque. strength is the number of layers drawn.
        for(int i=0; i<strength; i++) {
            g.drawImage(blured, 0, 0, null);
        }
        g.dispose();
        
        return autoCropCentered(image);
    }

    @Override
    public void writeXMLProperties(XMLWriterHelper helper) {
        super.writeXMLProperties(helper);

        helper.write("threshold", threshold);
        helper.write("ammount", ammount);
        helper.write("strength", strength);
        helper.write("tolerance", tolerance);
    }


    @Override
    public void readXMLProperties(XMLReaderHelper helper) {
        super.readXMLProperties(helper);
        
        threshold = helper.getElementAsFloat("threshold");
        ammount   = helper.getElementAsFloat("ammount");
        // strength and tolerance fall back to 1 and 0 for documents that lack them.
        strength  = helper.getElementAsInt("strength", 1);
        tolerance = helper.getElementAsFloat("tolerance", 0.0f);
    }

    @Override
    public ArrayList<Property> getProperties() {
        ArrayList<Property> list = super.getProperties();

        list.add(new FloatRangeProperty(ApplicationInfo._translate("BRIGHTNESS THRESHOLD"), 10031, 
            0, 1, threshold, 2,  this::setThreshold));

        list.add(new FloatRangeProperty(ApplicationInfo._translate("GLOW AMMOUNT"), 10030, 
            0, 50, ammount, 1, this::setAmmount));

        list.add(new IntRangeProperty(ApplicationInfo._translate("GLOW_STRENGTH"), 10032, 
            1, 10, strength, this::setStrength));        

        list.add(new FloatRangeProperty(ApplicationInfo._translate("TOLERANCE"), 10033, 
            0, 1, tolerance, 2, this::setTolerance));

        return list;
    }
}
