/*
 * Applies a Gaussian blur whose radius scales with rescale and is stored in XML as "radius".
 * applyTo widens the canvas by ceil(radius) on each side so the blur can spread past the original
 * edges, then auto-crops the result, for example growing by 3 pixels for radius 2.5. Under
 * applyToWithoutResize both steps are skipped and the blur is clipped to the original size.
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

    private float radius = 2.0f;

    @Override
    public void rescale(double rescaleFactor) {
        // The radius is scaled before the base notifies listeners, so they see the new value; for
        // example, 2.0 at factor 1.5 becomes 3.0.
        this.radius *= rescaleFactor;
        super.rescale(rescaleFactor);
    }
    
    public BlurEffect() {
        this.radius = 2.0f;
    }

    /**
     * Builds the effect from saved XML; a missing radius element falls back to 2.0, the same as
     * the default constructor.
     */
    public BlurEffect(XMLReaderHelper reader) {
        readXMLProperties(reader);
    }

    @Override
    public BufferedImage applyTo(BufferedImage image) {
        GaussianFilter filter = new GaussianFilter(radius);
        return autoCropCentered(filter.filter(growCentered(image,
                (int) Math.ceil(radius)), null));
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
        radius = helper.getElementAsFloat("radius", 2.0f);
    }

    @Override
    public void writeXMLProperties(XMLWriterHelper helper) {
        super.writeXMLProperties(helper);
        helper.write("radius", radius);
    }

    @Override
    public ArrayList<Property> getProperties() {
        ArrayList<Property> props = super.getProperties();
        props.add(new FloatRangeProperty(ApplicationInfo._translate("BLUR RADIUS"), 10000, 0.1f, 100,
                radius, 1, this::setRadius));
        return props;
    }

}
