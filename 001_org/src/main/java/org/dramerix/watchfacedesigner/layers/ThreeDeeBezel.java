/*
 * Draws a shaded watch bezel as a solid ring whose width is the sum of a large and a small band.
 * Noise rings are laid over those two bands to suggest a raised or sunken edge. Setters and XML
 * loading store plain settings and rebuild a set of helper layers through createLayers. Rendering
 * ignores those helper layers: copyDataForRendering snapshots the settings into the rendering_
 * fields, and renderImage builds fresh ring and noise layers from that snapshot each time it
 * draws. The light angle turns all noise rings together, and the effect type decides which band
 * sits outermost and where its dark and light noise go.
 */
package org.dramerix.watchfacedesigner.layers;

import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Point;
import java.awt.geom.Point2D;
import java.util.ArrayList;

import org.dramerix.watchfacedesigner.ApplicationInfo;
import org.dramerix.watchfacedesigner.layers.utils.AngleUtils;
import org.dramerix.watchfacedesigner.layers.utils.PaintStyleHelper;
import org.dramerix.watchfacedesigner.layers.utils.Style;
import org.dramerix.watchfacedesigner.layers.utils.WatchProperties;
import org.dramerix.watchfacedesigner.layers.utils.XMLReaderHelper;
import org.dramerix.watchfacedesigner.layers.utils.XMLWriterHelper;
import org.dramerix.watchfacedesigner.properties.AngleProperty;
import org.dramerix.watchfacedesigner.properties.ColorProperty;
import org.dramerix.watchfacedesigner.properties.IntRangeProperty;
import org.dramerix.watchfacedesigner.properties.Property;
import org.dramerix.watchfacedesigner.properties.SelectionProperty;

/**
 * A pseudo-3D bezel, created from a ring and two concentric noise rings (one light and one dark each) to mimic
 * light reflections.
 */
public class ThreeDeeBezel extends AbstractLayer
{
    private static final long serialVersionUID = 1L;
    
    /**
     * The type of 3D effect that can be applied to the bezel.
     */
    public enum EffectType { 
        /**
         * No shading: renderImage draws only the base ring, and createLayers sets the four noise
         * fields to null.
         */
        FLAT, 
        
        /** A bezel where the shading creates a "protruding" effect. */
        OUTSIDE_TALL, 
        
        /** A bezel where the shading creates a "intruding" effect, like a hole. */
        INSIDE_TALL 
    };
    
    // The ring grounding the bezel.
    private CircularLayer bezel;
    
    // The "large width" ring containing noise to create light areas.
    private NoiseLayer largeLightArea;
    
    // The "large width" ring containing noise to create dark areas.
    private NoiseLayer largeDarkArea;
    
    // The "small width" ring containing noise to create light areas.
    private NoiseLayer smallLightArea;
    
    // The "small width" ring containing noise to create dark areas.
    private NoiseLayer smallDarkArea;
    
    // The bezel radius (outside radius).
    private int radius;
    
    // The large width of the bezel.
    private int largeWidth;

    // The small width of the bezel.
    private int smallWidth;
    
    // The background color for the bezel.
    private Color color;

    // The light angle.
    private float lightAngle;

    // Effect type.
    private EffectType effectType;
    
    /**
     * Scales the radius and both widths, rounding each to the nearest integer, then rebuilds the
     * helper layers from the new sizes. Example: radius 200 and factor 1.5 give 300.
     */
    @Override
    public void rescale(double rescaleFactor) {
        radius = (int)Math.round(radius * rescaleFactor);
        largeWidth = (int)Math.round(largeWidth * rescaleFactor);
        smallWidth = (int)Math.round(smallWidth * rescaleFactor);
        createLayers();
        super.rescale(rescaleFactor);
    }

    // Cache rendering variables. See copyDataForRendering().
    private int rendering_radius;
    /**
     * Snapshots taken by copyDataForRendering; renderImage reads only these, so a draw uses the
     * values from the last snapshot even if a setter has changed the live fields since.
     */
    private int rendering_largeWidth;
    private int rendering_smallWidth;
    private Color rendering_color;
    private float rendering_lightAngle;
    private EffectType rendering_effectType;

    /**
     * Creates a new {@link ThreeDeeBezel} centered on {@link WatchProperties#middle()}.
     */
    public ThreeDeeBezel() {
        // Delegates with the standard watch centre, so the defaults below are shared by both
        // constructors.
        this(WatchProperties.standard.middle());
    }
    
    /**
     * Creates a new {@link ThreeDeeBezel} with default settings.
     * @param center The center of the bezel.
     */
    public ThreeDeeBezel(Point2D center) { 
        // Default sizes come from the standard watch radius. The large band is 12.5% of it and the
        // small band 2.5%. Example: radius 200 gives widths 25 and 5, so the base ring spans radii
        // 170 to 200.
        super(
                ApplicationInfo._translate("3D BEZEL"),
                center);
        this.radius = WatchProperties.standard.getRadius();
        this.largeWidth = (int)(WatchProperties.standard.getRadius() * 0.125);
        this.smallWidth = (int)(WatchProperties.standard.getRadius() * 0.025);
        this.color = Color.BLACK;
        this.lightAngle = 45;
        this.effectType = EffectType.INSIDE_TALL;
        // Must run after effectType is set, because switching on a null enum throws a
        // NullPointerException.
        createLayers();
    }
    
    public ThreeDeeBezel(XMLReaderHelper reader) {
        // Builds a default bezel first, so any field the reader does not overwrite keeps its
        // default value.
        this(WatchProperties.standard.middle());
        readXMLProperties(reader);
    }

    /**
     * Exposes only the ring colour, as the fill of a new style.
     */
    @Override
    public Style getStyleCopy() { return new Style(new PaintStyleHelper(color)); }
    
    @Override
    public void setStyle(Style style) {
        // A style without a fill leaves the colour unchanged; only the fill is used here.
        if (style.getFill() != null)
            setColor(style.getFill().getColor());
    }
    
    @Override
    protected void copyDataForRendering() {
        // The parent's data is copied first, then this layer's settings.
        super.copyDataForRendering();
        rendering_radius = radius;
        rendering_largeWidth = largeWidth;
        rendering_smallWidth = smallWidth;
        rendering_color = color;
        rendering_lightAngle = lightAngle;
        rendering_effectType = effectType;
    }
    
    @Override
    public Dimension getNeededImageSize() {
        // Square image of the live diameter plus two pixels. Example: radius 200 gives 402 by 402.
        return new Dimension(
                radius * 2 + 2,
                radius * 2 + 2);
    }
    
    @Override
    public void renderImage(Graphics2D g) {
        // The base ring is drawn first so that the noise rings painted after it shade it.
        int r = rendering_radius;
        int lw = rendering_largeWidth;
        int sw = rendering_smallWidth;
        CircularLayer renderBezel = new CircularLayer(rendering_color);
        renderBezel.setInnerRadius(r - sw - lw);
        renderBezel.setOutterRadius(r);
        renderBezel.setCenter(middle);
        renderBezel.middle = middle;

        // The temporary layer draws from its own snapshot fields, so it must copy its data before
        // renderImage.
        renderBezel.copyDataForRendering();
        renderBezel.renderImage(g);
        if (rendering_effectType != EffectType.FLAT) {
            // The two angle offsets swap between the effects: a is 90 for INSIDE_TALL and 0 for
            // OUTSIDE_TALL, and b is the other one. Each band gets black noise at one offset and
            // white noise at the other. The small band uses the reverse pairing of the large one,
            // so the two bands are shaded in opposite directions.
            boolean inside = rendering_effectType == EffectType.INSIDE_TALL;
            float a = inside ? 90.0f : 0.0f;
            float b = inside ? 0.0f : 90.0f;
            // INSIDE_TALL puts the large band on the outside and the small band inside it.
            // OUTSIDE_TALL puts the small band at the rim. Example: r 200, lw 25, sw 5, inside
            // gives large 175 to 200 and small 170 to 175. Outside gives large 170 to 195 and
            // small 195 to 200. Math.max keeps these radii from going below zero.
            int largeOut = inside ? r : Math.max(0, r - sw);
            int largeIn = inside ? Math.max(0, r - lw) : Math.max(0, r - lw - sw);
            int smallOut = inside ? Math.max(0, r - lw) : r;
            int smallIn = inside ? Math.max(0, r - lw - sw) : Math.max(0, r - sw);
            renderArea(g, Color.BLACK, a, 160, largeOut, largeIn);
            renderArea(g, Color.WHITE, b, 80, largeOut, largeIn);
            renderArea(g, Color.BLACK, b, 160, smallOut, smallIn);
            renderArea(g, Color.WHITE, a, 80, smallOut, smallIn);
        }
    }

    /**
     * Draws one noise ring between inner and outer. The ring is turned by the given offset plus
     * the light angle, and the sum goes through AngleUtils.normalize. Example: offset 90 with
     * light angle 45 gives 135.
     */
    private void renderArea(Graphics2D g, Color c, float angle, int last, int outer, int inner) {
        // The centre is cast to int, which drops the fractional part of middle.
        Point center = new Point((int)middle.getX(), (int)middle.getY());
        NoiseLayer area = new NoiseLayer(c, 100, 60, 100, 1, center, AngleUtils.normalize(angle + rendering_lightAngle), last);
        area.setOutterRadius(outer);
        area.setInnerRadius(inner);
        area.copyDataForRendering();
        area.renderImage(g);
    }
    
    /**
     * Rebuilds the helper ring and noise layers from the live settings. The offsets, radii and
     * colours match what renderImage uses for the same effect type. Any method that changes
     * widths, light angle or effect type calls it so that these layers stay consistent.
     */
    private void createLayers() {
        bezel = new CircularLayer(color);
        bezel.setInnerRadius(radius - smallWidth - largeWidth);
        bezel.setOutterRadius(radius);
        bezel.setCenter(middle);
        bezel.middle = middle;

        Point center = new Point((int)middle.getX(), (int)middle.getY());
        switch (effectType) {
            case FLAT:
                // Null noise layers mark the flat case; setRadius checks for FLAT before touching
                // them.
                largeDarkArea = null;
                largeLightArea = null;
                smallDarkArea = null;
                smallLightArea = null;
                break;

            case INSIDE_TALL:
                largeDarkArea = new NoiseLayer(Color.BLACK, 100, 60, 100, 1, center, AngleUtils.normalize(90.0f + lightAngle), 160);
                largeLightArea = new NoiseLayer(Color.WHITE, 100, 60, 100, 1, center, AngleUtils.normalize(0.0f + lightAngle), 80);
                smallLightArea = new NoiseLayer(Color.WHITE, 100, 60, 100, 1, center, AngleUtils.normalize(90.0f + lightAngle), 80);
                smallDarkArea = new NoiseLayer(Color.BLACK, 100, 60, 100, 1, center, AngleUtils.normalize(0.0f + lightAngle), 160);
                largeDarkArea.setOutterRadius(radius);
                largeLightArea.setOutterRadius(radius);
                largeDarkArea.setInnerRadius(Math.max(0, radius - largeWidth));
                largeLightArea.setInnerRadius(Math.max(0, radius - largeWidth));
                smallDarkArea.setOutterRadius(Math.max(0, radius - largeWidth));
                smallLightArea.setOutterRadius(Math.max(0, radius - largeWidth));
                smallDarkArea.setInnerRadius(Math.max(0, radius - largeWidth - smallWidth));
                smallLightArea.setInnerRadius(Math.max(0, radius - largeWidth - smallWidth));
                break;

            case OUTSIDE_TALL:
                largeDarkArea = new NoiseLayer(Color.BLACK, 100, 60, 100, 1, center, AngleUtils.normalize(0.0f + lightAngle), 160);
                largeLightArea = new NoiseLayer(Color.WHITE, 100, 60, 100, 1, center, AngleUtils.normalize(90.0f + lightAngle), 80);
                smallLightArea = new NoiseLayer(Color.WHITE, 100, 60, 100, 1, center, AngleUtils.normalize(0.0f + lightAngle), 80);
                smallDarkArea = new NoiseLayer(Color.BLACK, 100, 60, 100, 1, center, AngleUtils.normalize(90.0f + lightAngle), 160);
                largeDarkArea.setOutterRadius(Math.max(0, radius - smallWidth));
                largeLightArea.setOutterRadius(Math.max(0, radius - smallWidth));
                largeDarkArea.setInnerRadius(Math.max(0, radius - largeWidth - smallWidth));
                largeLightArea.setInnerRadius(Math.max(0, radius - largeWidth - smallWidth));
                smallDarkArea.setOutterRadius(radius);
                smallLightArea.setOutterRadius(radius);
                smallDarkArea.setInnerRadius(Math.max(0, radius - smallWidth));
                smallLightArea.setInnerRadius(Math.max(0, radius - smallWidth));
                break;

            default:
                break;
        }
    }
    
    /**
     * Changing the effect replaces the noise layers, since it moves the bands and their offsets.
     */
    public void setEffectType(EffectType effect) {
        this.effectType = effect;
        createLayers();
        invalidate();
        broadcastDataChanged();
    }
    public EffectType getEffectType()                { return effectType; }
    
    /**
     * Moves both edges of a ring by the same amount, which keeps its width.
     */
    private void changeRadius(AbstractDualRadiusLayer layer, int diff) {
        layer.setOutterRadius(layer.getOutterRadius() + diff);
        layer.setInnerRadius(layer.getInnerRadius() + diff);
    }
    /**
     * Shifts the existing helper layers by the change in radius instead of rebuilding them.
     * Example: going from 200 to 210 moves the base ring from 170 to 200 up to 180 to 210.
     */
    public void setRadius(int radius) {
        int diff = radius - this.radius;
        this.radius = radius;
        changeRadius(bezel, diff);
        if (effectType != EffectType.FLAT) {
            changeRadius(largeDarkArea, diff);
            changeRadius(largeLightArea, diff);
            changeRadius(smallDarkArea, diff);
            changeRadius(smallLightArea, diff);
        }
        invalidate();
        broadcastDataChanged();
    }
    public int getRadius()                          { return this.radius; }

    public int getLargeWidth()                       { return largeWidth; }
    /**
     * A new width changes every band edge, so the helper layers are rebuilt from scratch.
     */
    public void setLargeWidth(int largeWidth) {
        this.largeWidth = largeWidth;
        createLayers();
        invalidate();
        broadcastDataChanged();
    }
    
    public int getSmallWidth()                       { return smallWidth; }
    public void setSmallWidth(int smallWidth) {
        this.smallWidth = smallWidth;
        createLayers();
        invalidate();
        broadcastDataChanged();
    }
    
    public Color getColor()                         { return color; }
    /**
     * Updates the helper ring through a copy of its style rather than rebuilding all layers, since
     * only the fill changes.
     */
    public void setColor(Color color) {
        this.color = color;
        Style s = bezel.getStyleCopy();
        s.getFill().setColor(color);
        bezel.setStyle(s);
        invalidate();
        broadcastDataChanged();
    }

    public float getLightAngle()                    { return lightAngle; }
    /**
     * Stored as a float; the noise layers are rebuilt because their angles include it.
     */
    public void setLightAngle(double angle) {
        this.lightAngle = (float)angle;
        createLayers();
        invalidate();
        broadcastDataChanged();
    }

    @Override
    public ArrayList<Property> getProperties() {
        // Radius and both widths are each bounded from 0 to the standard watch diameter.
        ArrayList<Property> list = super.getProperties();
        list.add(new SelectionProperty<>(ApplicationInfo._translate("3D TYPE"), 1701, EffectType.values(), effectType, this::setEffectType));
        list.add(new IntRangeProperty(ApplicationInfo._translate("RADIUS"), 1700, 0, WatchProperties.standard.getDiameter(), radius, this::setRadius));
        list.add(new IntRangeProperty(ApplicationInfo._translate("LARGE WIDTH"), 1702, 0, WatchProperties.standard.getDiameter(), largeWidth, this::setLargeWidth));
        list.add(new IntRangeProperty(ApplicationInfo._translate("SMALL WIDTH"), 1703, 0, WatchProperties.standard.getDiameter(), smallWidth, this::setSmallWidth));
        list.add(new ColorProperty(ApplicationInfo._translate("COLOR"), 1704, color, this::setColor));
        list.add(new AngleProperty(ApplicationInfo._translate("LIGHT ANGLE"), 1705, lightAngle, this::setLightAngle));
        return list;
    }

    @Override
    protected void writeXMLProperties(XMLWriterHelper helper) {
        // These element names must match the ones readXMLProperties looks up.
        super.writeXMLProperties(helper);
        helper.write("radius", radius);
        helper.write("largeWidth", largeWidth);
        helper.write("smallWidth", smallWidth);
        helper.write("color", color);
        helper.write("lightAngle", lightAngle);
        helper.write("effectType", effectType);
    }

    @Override
    public void readXMLProperties(XMLReaderHelper helper) {
        // All fields are assigned before createLayers runs, so the helper layers are built from
        // the loaded values rather than the defaults.
        super.readXMLProperties(helper);
        this.radius = helper.getElementAsInt("radius");
        this.largeWidth = helper.getElementAsInt("largeWidth");
        this.smallWidth = helper.getElementAsInt("smallWidth");
        this.color = helper.getElementAsColor("color");
        this.lightAngle = helper.getElementAsFloat("lightAngle");
        this.effectType = helper.getElementAsEnum("effectType", EffectType.class);
        createLayers();
        broadcastDataChanged();
    }

    @Override
    public void freeResources() {
        // Drops the helper layers. Only the methods that call createLayers build them again.
        super.freeResources();
        bezel = null;
        largeDarkArea = null;
        largeLightArea = null;
        smallDarkArea = null;
        smallLightArea = null;
    }
}
