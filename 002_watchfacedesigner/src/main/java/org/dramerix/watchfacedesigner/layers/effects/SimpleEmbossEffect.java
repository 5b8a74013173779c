/*
 * Embosses a layer image through PSEmbossFilter driven by distance, angle and strength. applyTo
 * grows the canvas by 4 pixels around the center, filters and crops back to content; setters
 * broadcast a data change and the three values round-trip through XML.
 */
package org.dramerix.watchfacedesigner.layers.effects;

import java.awt.image.BufferedImage;
import java.util.ArrayList;

import org.dramerix.watchfacedesigner.ApplicationInfo;
import org.dramerix.watchfacedesigner.layers.utils.XMLReaderHelper;
import org.dramerix.watchfacedesigner.layers.utils.XMLWriterHelper;
import org.dramerix.watchfacedesigner.properties.AngleProperty;
import org.dramerix.watchfacedesigner.properties.DoubleRangeProperty;
import org.dramerix.watchfacedesigner.properties.Property;

public class SimpleEmbossEffect extends AbstractLayerEffect {

    @Override
    public void rescale(double rescaleFactor) {
        
        distance *= rescaleFactor;
        
        super.rescale(rescaleFactor);
    }
    
    private double distance;
    private double angle;
    private double strength;

    public SimpleEmbossEffect() {
        distance = 2;
        angle = 0.0;
        strength = 1.0;
    }

    public SimpleEmbossEffect(XMLReaderHelper reader) {
        this();
        readXMLProperties(reader);
    }

    public double getDistance() {
        return distance;
    }

    public void setDistance(double distance) {
        this.distance = distance;
        broadcastDataChanged();
    }

    public double getAngle() {
        return angle;
    }

    public void setAngle(double angle) {
        this.angle = angle;
        broadcastDataChanged();
    }

    public double getStrength() {
        return strength;
    }

    public void setStrength(double strength) {
        this.strength = strength;
        broadcastDataChanged();
    }

    @Override
    public BufferedImage applyTo(BufferedImage image) {
        PSEmbossFilter scf = new PSEmbossFilter(distance, angle, strength);
        // The fixed 4-pixel margin leaves room around the shape before autoCropCentered trims the
        // unused border.
        image = scf.filter(growCentered(image,4), null);
        
        return autoCropCentered(image);
    }

    @Override
    public ArrayList<Property> getProperties() {
        // Appends to the base class list; the sliders offer 0–20 for distance and 0–2 for
        // strength, while the setters accept any value.
        ArrayList<Property> list = super.getProperties();

        list.add(new DoubleRangeProperty(ApplicationInfo._translate("DISTANCE"), 0x02743, 0, 20, distance, 1, this::setDistance));
        list.add(new AngleProperty(ApplicationInfo._translate("ANGLE"), 0x02742, angle, this::setAngle));
        list.add(new DoubleRangeProperty(ApplicationInfo._translate("STRENGTH"), 0x02744, 0, 2, strength, 2, this::setStrength));

        return list;
    }

    @Override
    public void writeXMLProperties(XMLWriterHelper helper) {
        super.writeXMLProperties(helper);
        
        helper.write("distance", distance);
        helper.write("angle", angle);
        helper.write("strength", strength);
    }

    @Override
    public void readXMLProperties(XMLReaderHelper helper) {
        // Values are read with no fallbacks; the reader constructor's this() call has already set
        // the defaults.
        super.readXMLProperties(helper);

        distance = helper.getElementAsDouble("distance");
        angle = helper.getElementAsDouble("angle");
        strength = helper.getElementAsDouble("strength");
    }

}
