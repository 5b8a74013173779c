/*
 * Recolours a layer image with a paint from fillStyle. applyTo renders that paint over an
 * image-sized rectangle into a fresh ARGB buffer. It hands that buffer to PaintFilter together
 * with useBrightness and a factor derived from brightnessAdjustment. fillStyle is wired to this
 * effect's data and metadata broadcasts, and setColor, readXMLProperties and duplicate each
 * rebuild or rebind it.
 */
package org.dramerix.watchfacedesigner.layers.effects;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

import org.dramerix.watchfacedesigner.ApplicationInfo;
import org.dramerix.watchfacedesigner.layers.utils.PaintStyleHelper;
import org.dramerix.watchfacedesigner.layers.utils.XMLReaderHelper;
import org.dramerix.watchfacedesigner.layers.utils.XMLWriterHelper;
import org.dramerix.watchfacedesigner.properties.BooleanProperty;
import org.dramerix.watchfacedesigner.properties.FloatRangeProperty;
import org.dramerix.watchfacedesigner.properties.Property;

public class SingleColorEffect extends AbstractLayerEffect {

    private Color color;
    private boolean useBrightness;
    private float brightnessAdjustment;
    /**
     * Source of the paint used by applyTo. setColor swaps in a new helper built only from the
     * colour, replacing the previous helper and its settings.
     */
    private PaintStyleHelper fillStyle;

    public SingleColorEffect(Color color, boolean useBrightness) {
        this.color = color;
        this.useBrightness = useBrightness;
        brightnessAdjustment = 0;
        fillStyle = new PaintStyleHelper(color, this::broadcastDataChanged, this::broadcastMetadataChanged);
    }
    
    
    public SingleColorEffect(XMLReaderHelper helper) {
        // This constructor assigns nothing itself, so color is still null and useBrightness false
        // when readXMLProperties starts.
        readXMLProperties(helper);
    }

    public Color getColor() {
        return color;
    }

    public void setColor(Color color) {
        this.color = color;
        fillStyle = new PaintStyleHelper(color, this::broadcastDataChanged, this::broadcastMetadataChanged);
        
        broadcastDataChanged();
    }
    
    public boolean isUseBrightness() {
        return useBrightness;
    }

    public void setUseBrightness(boolean useBrightness) {
        this.useBrightness = useBrightness;
        // getProperties lists the brightness slider only while this flag is set, and this setter
        // raises both change events.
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
    public BufferedImage applyTo(BufferedImage img) {

        // Shift the adjustment (-10 to 10) to the range 0 to 20
        float dim = brightnessAdjustment + 10;
        // Examples: adjustment -5 gives dim 5 and a factor of 0.5, 0 gives exactly 1, and 3 gives
        // 13 - 9 = 4. Each step above zero therefore changes the factor ten times as much as a
        // step below.
        if (dim <= 10) {
            // Darkening: map 0 to 10 onto a factor between 0 and 1
            dim = dim / 10;
        } else {
            // Brightening: map anything above 10 onto a factor above 1
            // for example 19 - 9 = 10
            dim = dim - 9;
        }

        // The paint is created for a rectangle covering the whole image and filled into an equally
        // sized buffer that starts fully transparent; PaintFilter then combines it with img.
        Rectangle2D.Double shape = new Rectangle2D.Double(0, 0, img.getWidth(), img.getHeight());
        
        Paint p = fillStyle.createPaint(shape);
        
        BufferedImage paint = new BufferedImage(img.getWidth(), img.getHeight(), BufferedImage.TYPE_INT_ARGB);
        
        Graphics2D g2d = paint.createGraphics();
        
        setRenderingHints(g2d);
        
        g2d.setPaint(p);
        g2d.fill(shape);        
        g2d.dispose();
        
        PaintFilter filter = new PaintFilter(paint, useBrightness, dim);
        
        return filter.filter(img, null);
    }

    @Override
    public ArrayList<Property> getProperties() {
        ArrayList<Property> result = super.getProperties();
        
        fillStyle.addProperties(result, "Fill", 10600);
        
        result.add(new BooleanProperty(ApplicationInfo._translate("USE BRIGHTNESS"), 10611, useBrightness, this::setUseBrightness));
        if (useBrightness) {            
            // The slider range of -10 to 10 matches what the dim mapping in applyTo expects.
            result.add(new FloatRangeProperty(ApplicationInfo._translate("BRIGHTNESS ADJUST"), 10612, -10f, 10f, brightnessAdjustment, 1, this::setBrightnessAdjustment));
        }
        
        return result;
    } 

    @Override
    public void writeXMLProperties(XMLWriterHelper helper) {
        super.writeXMLProperties(helper);
        helper.write("useBrightness", useBrightness);
        helper.write("brightnessAdjustment", brightnessAdjustment);
        
        // The colour is stored only through the fillStyle section, never as a separate element.
        helper.writeStartSection("fillStyle");
        fillStyle.writeToXML(helper);
        helper.writeEndSection("fillStyle");
    }

    @Override
    public void readXMLProperties(XMLReaderHelper helper) {
        super.readXMLProperties(helper);
        
        // With a fillStyle section, a helper seeded with the current color is filled from that
        // section. Otherwise a single colour element, white by default, goes through setColor,
        // which also broadcasts a change.
        if (helper.containsTag("fillStyle")) {
            XMLReaderHelper xml = helper.getElementAsXML("fillStyle");
            fillStyle = new PaintStyleHelper(color, this::broadcastDataChanged, this::broadcastMetadataChanged);
            fillStyle.readFromXML(xml);
        } else {
            setColor(helper.getElementAsColor("color", Color.WHITE));
        }
        // A missing element turns brightness on, whatever the object held before.
        useBrightness = helper.getElementAsBoolean("useBrightness", true);
        brightnessAdjustment = helper.getElementAsFloat("brightnessAdjustment", 0f);
    }

    @Override
    public SingleColorEffect duplicate() {
        SingleColorEffect copy = (SingleColorEffect) super.duplicate();
        
        // Binding the helper to the copy's broadcast methods makes edits to the copy's fill notify
        // the copy rather than this effect.
        copy.fillStyle = fillStyle.duplicate(copy::broadcastDataChanged, copy::broadcastMetadataChanged);
        
        return copy;
    }

    
}
