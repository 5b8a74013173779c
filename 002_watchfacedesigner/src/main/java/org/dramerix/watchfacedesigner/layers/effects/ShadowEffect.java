/*
 * Adds a drop shadow behind a layer image and, optionally, an inner shadow inside its opaque
 * shape. Both shadows use the jhlabs ShadowFilter with the same color, distance, radius, angle and
 * opacity. applyTo grows the canvas, builds the inner shadow from an alpha-inverted copy, casts
 * the outer shadow from the grown image, draws the inner shadow on top and crops back to content.
 * Setters store a value and broadcast a data change, and the two enable flags also broadcast a
 * metadata change because the shadow settings are listed only while one of them is on.
 */
package org.dramerix.watchfacedesigner.layers.effects;

import com.jhlabs.image.InvertAlphaFilter;
import com.jhlabs.image.ShadowFilter;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

import org.dramerix.watchfacedesigner.layers.utils.AngleUtils;
import org.dramerix.watchfacedesigner.layers.utils.XMLReaderHelper;
import org.dramerix.watchfacedesigner.layers.utils.XMLWriterHelper;
import org.dramerix.watchfacedesigner.properties.AngleProperty;
import org.dramerix.watchfacedesigner.properties.BooleanProperty;
import org.dramerix.watchfacedesigner.properties.ColorProperty;
import org.dramerix.watchfacedesigner.properties.FloatRangeProperty;
import org.dramerix.watchfacedesigner.properties.Property;

public class ShadowEffect extends AbstractLayerEffect {

    @Override
    public void rescale(double rescaleFactor) {

        shadowDistance *= rescaleFactor;
        shadowRadius *= rescaleFactor;
        
        super.rescale(rescaleFactor);
    }
    
    protected boolean shadowed;
    protected boolean selfShadowed;
    protected Color shadowColor;
    protected float shadowDistance;
    protected float shadowRadius;
    protected float shadowAngle;
    protected float shadowOpacity;

    public ShadowEffect() {
        shadowed = true;
        selfShadowed = false;
        shadowColor = Color.BLACK;
        shadowDistance = 5;
        shadowRadius = 3;
        shadowAngle = 45;
        shadowOpacity = 0.7f;
    }

    /**
     * this() runs first so the object is fully initialized before the saved settings overwrite it;
     * fast is not read and keeps its initial true.
     */
    public ShadowEffect(XMLReaderHelper reader) {
        this();
        
        readXMLProperties(reader);
    }

    @Override
    public BufferedImage applyTo(BufferedImage image) {
        // Grows the canvas around its center by ceil(distance + radius) so the offset, blurred
        // shadow is not clipped, e.g. 8 pixels for the defaults; autoCropCentered at the end trims
        // what stays empty.
        image = growCentered(image, (int) Math.ceil(shadowDistance + shadowRadius));
        BufferedImage inverted = null;

        // Inverting alpha makes the surroundings opaque and the shape transparent, so the shadow
        // they cast falls inside the shape; this is built from the grown image before the outer
        // shadow replaces it.
        if (selfShadowed) {
            InvertAlphaFilter invert = new InvertAlphaFilter();
            inverted = invert.filter(image, null);

            ShadowFilter filter = new ShadowFilter(5, 3, -3, 0.7f, fast);
            filter.setShadowColor(shadowColor.getRGB());
            // Shadow-only output drops the inverted source itself, leaving just the cast shadow to
            // draw over the shape.
            filter.setShadowOnly(true);
            filter.setDistance(shadowDistance);
            filter.setRadius(shadowRadius);
            // 360 - angle reverses the sense of rotation and adding 180 points the shadow away
            // from the light source angle shown in the properties; the default 45 gives 495
            // degrees before normalize, then radians for the filter.
            filter.setAngle((float) Math.toRadians(AngleUtils.normalize(180 + (360 - shadowAngle))));
            filter.setOpacity(shadowOpacity);
            inverted = filter.filter(inverted, null);
            
            // Multiplies the shadow's alpha by the layer's own alpha, which cuts the inner shadow
            // down to the inside of the shape.
            applyMaskToAlpha(inverted, image);
        }

        if (shadowed) {
            ShadowFilter filter = new ShadowFilter(5, 3, -3, 0.7f, fast);
            filter.setShadowColor(shadowColor.getRGB());
            filter.setDistance(shadowDistance);
            filter.setRadius(shadowRadius);
            filter.setOpacity(shadowOpacity);
            filter.setAngle((float) Math.toRadians(AngleUtils.normalize(180 + (360 - shadowAngle))));
            
            image = filter.filter(image, null);
        }

        if (selfShadowed) {
            // Drawn last so the inner shadow sits over both the layer pixels and the outer shadow.
            Graphics2D g2d = image.createGraphics();
            setRenderingHints(g2d);
            g2d.drawImage(inverted, 0, 0, null);
            g2d.dispose();
        }

        return autoCropCentered(image);
    }
    
    /**
     * Sets each pixel's alpha in image to the product of its own alpha and the mask alpha at the
     * same index, keeping RGB. The mask is read with image's size, so it must be at least that
     * large. Alpha 128 in both gives 128/255 × 128/255 × 255 = 64.25, rounded to 64, and full mask
     * alpha leaves the pixel unchanged.
     */
    private void applyMaskToAlpha(BufferedImage image, BufferedImage mask) {
        
        final int width = image.getWidth();
        final int height = image.getHeight();
        
        int[] imagePixels = image.getRGB(0, 0, width, height, null, 0, width);
        int[] maskPixels = mask.getRGB(0, 0, width, height, null, 0, width);
        
        for(int i=0; i<imagePixels.length; i++) {
            int color = imagePixels[i] & 0x00ffffff;
            // The unsigned shift keeps alpha in 0–255 even though the top bit of an opaque pixel
            // makes the int negative.
            int oAlpha = (imagePixels[i] & 0xff000000) >>> 24;
            int alpha = (maskPixels[i] & 0xff000000) >>> 24;
            
            float value = ((((float)oAlpha)/255.0f)*(((float)alpha)/255.0f)) * 255;
            alpha = Math.round(value) << 24;

            imagePixels[i] = color | alpha;
        }
        
        image.setRGB(0, 0, width, height, imagePixels, 0, width);
    }

    public boolean isShadowed() {
        return shadowed;
    }

    /**
     * The flag decides which entries getProperties lists, hence the extra metadata change.
     */
    public void setShadowed(boolean shadowed) {
        this.shadowed = shadowed;
        this.broadcastDataChanged();
        broadcastMetadataChanged();
    }

    public Color getShadowColor() {
        return shadowColor;
    }

    public void setShadowColor(Color shadowColor) {
        this.shadowColor = shadowColor;
        this.broadcastDataChanged();
    }

    public float getShadowDistance() {
        return shadowDistance;
    }

    public void setShadowDistance(float distance) {
        this.shadowDistance = distance;
        this.broadcastDataChanged();
    }

    public float getShadowRadius() {
        return shadowRadius;
    }

    public void setShadowRadius(float radius) {
        this.shadowRadius = radius;
        this.broadcastDataChanged();
    }

    public double getShadowAngle() {
        return shadowAngle;
    }

    /**
     * Stored as float though the API uses double; no redraw is requested while both shadows are
     * off, since the angle then has no visible effect.
     */
    public void setShadowAngle(double angle) {
        this.shadowAngle = (float) angle;
        if (this.shadowed || this.selfShadowed) {
            this.broadcastDataChanged();
        }
    }

    public void setSelfShadowed(boolean selfShadowed) {
        this.selfShadowed = selfShadowed;
        this.broadcastDataChanged();
        broadcastMetadataChanged();
    }

    public float getShadowOpacity() {
        return shadowOpacity;
    }

    public void setShadowOpacity(float opacity) {
        this.shadowOpacity = opacity;
        this.broadcastDataChanged();
    }

    /**
     * Passed to each ShadowFilter constructor; neither XML method touches it, so a reloaded effect
     * starts in fast mode.
     */
    private boolean fast = true;

    public boolean isFast() {
        return fast;
    }

    public void setFast(boolean fast) {
        this.fast = fast;
        this.broadcastDataChanged();
    }

    @Override
    public ArrayList<Property> getProperties() {
        // Builds its own list instead of extending super.getProperties(); the five shadow settings
        // appear only while a shadow is enabled.
        ArrayList<Property> list = new ArrayList<>();
        list.add(new BooleanProperty("Fast", 0x00001, fast, this::setFast));
        list.add(new BooleanProperty("Shadowed", 0x02738, shadowed, this::setShadowed));
        list.add(new BooleanProperty("Self Shadowed", 0x02739, selfShadowed, this::setSelfShadowed));
        if (shadowed || selfShadowed) {
            list.add(new ColorProperty("Shadow Color", 0x0273E, shadowColor, this::setShadowColor));
            list.add(new FloatRangeProperty("Shadow Distance", 0x0273A, 0, 100, shadowDistance, 1, this::setShadowDistance));
            list.add(new FloatRangeProperty("Shadow Radius", 0x0273B, 0, 100, shadowRadius, 1, this::setShadowRadius));
            list.add(new AngleProperty("Shadow Light Source Angle", 0x0273C, Double.valueOf(shadowAngle), this::setShadowAngle));
            list.add(new FloatRangeProperty("Shadow Opacity", 0x0273D, 0, 1, shadowOpacity, 2, this::setShadowOpacity));
        }
        return list;
    }

    @Override
    public void writeXMLProperties(XMLWriterHelper helper) {
        super.writeXMLProperties(helper);

        helper.write("shadowed", shadowed);
        helper.write("selfShadowed", selfShadowed);
        helper.write("shadowColor", shadowColor);
        helper.write("shadowDistance", shadowDistance);
        helper.write("shadowRadius", shadowRadius);
        helper.write("shadowAngle", shadowAngle);
        helper.write("shadowOpacity", shadowOpacity);
    }

    @Override
    public void readXMLProperties(XMLReaderHelper helper) {
        super.readXMLProperties(helper);
        
        shadowed = helper.getElementAsBoolean("shadowed");
        selfShadowed = helper.getElementAsBoolean("selfShadowed");
        shadowColor = helper.getElementAsColor("shadowColor");
        shadowDistance = helper.getElementAsFloat("shadowDistance");
        shadowRadius = helper.getElementAsFloat("shadowRadius");
        shadowAngle = helper.getElementAsFloat("shadowAngle");
        // Only opacity has a fallback, 0.7, when its element is absent.
        shadowOpacity = helper.getElementAsFloat("shadowOpacity", 0.7f);
    }

}
