/*
 * Blurs a layer image with a JH Labs Gaussian filter. Its radius is the only setting besides the
 * inherited enabled flag. The radius is scaled by rescale and edited through a float range
 * property that writes back via setRadius. It is saved and restored as a radius XML element, with
 * 2 as the fallback.
 */
package org.dramerix.watchfacedesigner.layers.effects;

import com.jhlabs.image.GaussianFilter;

import java.awt.image.BufferedImage;
import java.util.ArrayList;

import org.dramerix.watchfacedesigner.ApplicationInfo;
import org.dramerix.watchfacedesigner.layers.utils.XMLReaderHelper;
import org.dramerix.watchfacedesigner.layers.utils.XMLWriterHelper;
import org.dramerix.watchfacedesigner.properties.FloatRangeProperty;
import org.dramerix.watchfacedesigner.properties.Property;

public class BlurEffect extends AbstractLayerEffect {
    private float radius = 2;

    @Override
    public void rescale(double rescaleFactor) {
        // The radius is updated before super.rescale broadcasts, so listeners see the scaled
        // value.
        radius = (float)(radius * rescaleFactor);
        super.rescale(rescaleFactor);
    }

    public BlurEffect() {
        this.radius = 2;
    }

    /**
     * radius keeps its field initializer value of 2 until readXMLProperties replaces it.
     */
    public BlurEffect(XMLReaderHelper reader) {
        readXMLProperties(reader);
    }

    @Override
    public BufferedImage applyTo(BufferedImage image) {
        GaussianFilter filter = new GaussianFilter(radius);
        // A null destination lets the filter allocate the output image itself.
        return filter.filter(image, null);
    }

    public float getRadius() {
        return radius;
    }

    public void setRadius(float radius) {
        this.radius = radius;
        broadcastDataChanged();
    }

    @Override
    public void readXMLProperties(XMLReaderHelper helper) {
        super.readXMLProperties(helper);
        this.radius = helper.getElementAsFloat("radius", 2f);
    }

    @Override
    public void writeXMLProperties(XMLWriterHelper helper) {
        super.writeXMLProperties(helper);
        helper.write("radius", radius);
    }

    @Override
    public ArrayList<Property> getProperties() {
        ArrayList<Property> props = super.getProperties();
        props.add(new FloatRangeProperty(ApplicationInfo._translate("BLUR RADIUS"), 10000, 0.1f, 100f, radius, 1f, this::setRadius));
        return props;
    }
}
