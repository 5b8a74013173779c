/*
 * Recolors a layer image with a single color through a ColorizeFilter, optionally applying a
 * brightness factor derived from a -10..10 adjustment. Each setter notifies listeners of the
 * change. getProperties exposes the three fields as editable properties bound to those setters.
 * writeXMLProperties and readXMLProperties persist the same fields under matching element names,
 * and reading falls back to defaults when an element is absent.
 */
package org.dramerix.watchfacedesigner.layers.effects;

import java.awt.Color;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

import org.dramerix.watchfacedesigner.ApplicationInfo;
import org.dramerix.watchfacedesigner.layers.utils.XMLReaderHelper;
import org.dramerix.watchfacedesigner.layers.utils.XMLWriterHelper;
import org.dramerix.watchfacedesigner.properties.BooleanProperty;
import org.dramerix.watchfacedesigner.properties.ColorProperty;
import org.dramerix.watchfacedesigner.properties.FloatRangeProperty;
import org.dramerix.watchfacedesigner.properties.Property;

public class SingleColorEffect extends AbstractLayerEffect{

    
    private Color color;

    private boolean useBrightness;
    
    /**
     * Slider offset limited to -10..10 by getProperties; applyTo turns it into the factor handed
     * to the filter.
     */
    private float brightnessAdjustment;

    public SingleColorEffect(Color color, boolean useBrightness) {
        this.color = color;
        this.useBrightness = useBrightness;
        this.brightnessAdjustment = 0;
    }

    /**
     * All fields come from readXMLProperties, so a missing element yields white, brightness on and
     * adjustment 0.
     */
    public SingleColorEffect(XMLReaderHelper helper) {
        readXMLProperties(helper);
    }

    public Color getColor() {
        return color;
    }

    public void setColor(Color color) {
        this.color = color;
        broadcastDataChanged();
    }

    public boolean isUseBrightness() {
        return useBrightness;
    }

    /**
     * Also signals a metadata change because getProperties lists the brightness slider only while
     * this flag is true, so the property list itself changes.
     */
    public void setUseBrightness(boolean useBrightness) {
        this.useBrightness = useBrightness;
        broadcastDataChanged();
        broadcastMetadataChanged();
    }

    public float getBrightnessAdjustment() {
        return brightnessAdjustment;
    }

    public void setBrightnessAdjustment(float brightnessAdjustment) {
        this.brightnessAdjustment = brightnessAdjustment;
        broadcastDataChanged();
    }

    @Override
    public BufferedImage applyTo(BufferedImage image) {
        //-10 = 0; 0 = 1; 10 = 11
        float dim = brightnessAdjustment + 10;
        // Values up to 10 scale linearly into 0..1 and higher ones rise by one per step, e.g.
        // adjustment -5 gives 5 / 10 = 0.5 and adjustment 3 gives (13 - 10) + 1 = 4.
        if (dim <= 10) {
            dim =dim / 10;
        }else{
            dim = (dim - 10) + 1;
        }
        ColorizeFilter filter = new ColorizeFilter(color.getRGB(), useBrightness, dim);
        return filter.filter(image, null);
    }
    
    @Override
    public ArrayList<Property> getProperties() {
        ArrayList<Property> result = super.getProperties();
        // Ids 10060 to 10062 tag the properties, and each carries a setter reference so edits go
        // through the broadcasting setters above.
        result.add(new ColorProperty(ApplicationInfo._translate("COLOR"), 10060, color, this::setColor));
        result.add(new BooleanProperty(ApplicationInfo._translate("USE BRIGHTNESS"), 10061, useBrightness, this::setUseBrightness));
        if (useBrightness) {
            result.add(new FloatRangeProperty(ApplicationInfo._translate("BRIGHTNESS ADJUST"), 10062, -10, 10, brightnessAdjustment, 1, this::setBrightnessAdjustment));
        }
        return result;
    }

    @Override
    public void writeXMLProperties(XMLWriterHelper helper) {
        super.writeXMLProperties(helper);
        // Element names here must match those read in readXMLProperties.
        helper.write("color", color);
        helper.write("useBrightness", useBrightness);
        helper.write("brightnessAdjustment", brightnessAdjustment);
    }
    
    @Override
    public void readXMLProperties(XMLReaderHelper helper) {
        super.readXMLProperties(helper);
        color = helper.getElementAsColor("color", Color.WHITE);
        useBrightness = helper.getElementAsBoolean("useBrightness", true);
        brightnessAdjustment = helper.getElementAsFloat("brightnessAdjustment",0);
    }
}
