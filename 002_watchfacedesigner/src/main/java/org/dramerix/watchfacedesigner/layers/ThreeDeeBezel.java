/*
 * Draws a watch bezel as a solid colored ring, spanning from radius minus both widths out to
 * radius, and can overlay it with four noise-textured rings to give it a shaded 3D look. The ring
 * and the overlays are child layers that createLayers builds from the current radius, widths,
 * color, light angle and effect type. Most setters call createLayers, mark the layer invalid and
 * notify listeners. renderImage rebuilds the children and then draws the solid ring before the
 * overlays. Properties are exposed to the editor through getProperties and saved and loaded as XML
 * elements.
 */
package org.dramerix.watchfacedesigner.layers;

import java.awt.Color;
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

public class ThreeDeeBezel extends AbstractLayer {

    private static final long serialVersionUID = 1L;
    
    /**
     * Picks which band of the ring sits outermost. FLAT draws only the solid ring. INSIDE_TALL
     * puts the large band outside the small one. OUTSIDE_TALL puts the small band outside.
     */
    public enum EffectType {      
        FLAT,
        OUTSIDE_TALL,
        INSIDE_TALL
    }
    
    @Override
    public void rescale(double rescaleFactor) {
        // All three lengths are rounded back to ints first, and then the children are rebuilt so
        // they match the new sizes.
        radius = (int) Math.round(radius * rescaleFactor);
        largeWidth = (int) Math.round(largeWidth * rescaleFactor);
        smallWidth = (int) Math.round(smallWidth * rescaleFactor);
        createLayers();
        super.rescale(rescaleFactor);
    }

    /**
     * These children are rebuilt by createLayers. The four noise layers are null while the effect
     * type is FLAT.
     */
    private CircularLayer bezel;
    private NoiseLayer largeDarkArea;
    private NoiseLayer largeLightArea;
    private NoiseLayer smallDarkArea;
    private NoiseLayer smallLightArea;
 
    private int radius = WatchProperties.standard.getRadius();
    private int largeWidth = 25;
    private int smallWidth = 5;
    private java.awt.Color color = Color.BLACK;
    /**
     * This field starts at 0, but the point constructor sets it to 45 and XML loading overwrites
     * it.
     */
    private float lightAngle; // 0-360º
    private EffectType effectType = EffectType.INSIDE_TALL;
    
    // rendering data
    private int rendering_radius;
    private int rendering_largeWidth;
    private int rendering_smallWidth;
    private java.awt.Color rendering_color;
    private float rendering_lightAngle; // 0-360º
    private EffectType rendering_effectType;
    
    public ThreeDeeBezel(Point2D center) {
        super(ApplicationInfo._translate("3D BEZEL"), center);
        this.lightAngle = 45.0f;
        createLayers();
    }
    
    /**
     * Builds a default bezel at the standard watch middle, then overwrites its fields from the
     * XML.
     */
    public ThreeDeeBezel(XMLReaderHelper reader) {
        this(WatchProperties.standard.middle());
        readXMLProperties(reader);
    }

    @Override
    public Style getStyleCopy() {
        // Gives a new style built from the current color, so a caller changing it does not touch
        // this layer.
        return new Style(new PaintStyleHelper(color));
    }

    @Override
    public void setStyle(Style style) {
        // Only the fill matters here, and a style without a fill leaves the color unchanged.
        if (style.getFill() != null) {
            setColor(style.getFill().getColor());
        }
    }
    
    @Override
    protected void copyDataForRendering() {
        super.copyDataForRendering();
        this.rendering_radius = this.radius;
        this.rendering_largeWidth = this.largeWidth;
        this.rendering_smallWidth = this.smallWidth;
        this.rendering_color = this.color;
        this.rendering_lightAngle = this.lightAngle;
        this.rendering_effectType = this.effectType;
    }
    
    @Override
    public void renderImage(java.awt.Graphics2D g) {
        // The children are rebuilt from the live fields on every draw. Each child then takes its
        // own render snapshot before it paints.
        createLayers();
        this.bezel.copyDataForRendering();
        this.bezel.renderImage(g);
        // The solid ring is drawn first, so the dark and light overlays are painted on top of it.
        if (this.effectType != EffectType.FLAT) {
            this.largeDarkArea.copyDataForRendering();
            this.largeLightArea.copyDataForRendering();
            this.smallDarkArea.copyDataForRendering();
            this.smallLightArea.copyDataForRendering();
            this.largeDarkArea.renderImage(g);
            this.largeLightArea.renderImage(g);
            this.smallDarkArea.renderImage(g);
            this.smallLightArea.renderImage(g);
        }
    }
    
    /**
     * The solid ring always covers the full width. For example, with radius 200, large width 25
     * and small width 5, it spans 170 to 200.
     */
    private void createLayers() {
        this.bezel = new CircularLayer(this.color);
        this.bezel.setInnerRadius(this.radius - this.smallWidth - this.largeWidth);
        this.bezel.setOutterRadius(this.radius);
        this.bezel.setCenter(this._center);
        
        // The overlays take an integer Point, so the center coordinates are truncated.
        Point center = new Point((int)_center.getX(), (int)_center.getY());
        
        switch (this.effectType) {
            case FLAT:
                this.largeDarkArea = null;
                this.largeLightArea = null;
                this.smallDarkArea = null;
                this.smallLightArea = null;
                break;
            // In this case the large band spans 175 to 200 and the small band spans 170 to 175,
            // using the example numbers above. The two bands swap which offset is dark and which
            // is light. For example, with a light angle of 45, the large dark area gets
            // normalize(135) and the small dark area gets normalize(45).
            case INSIDE_TALL:
                this.largeDarkArea = new NoiseLayer(Color.BLACK, 100, 60, 100, 1, center, AngleUtils.normalize(90 + this.lightAngle), 160);
                this.largeLightArea = new NoiseLayer(Color.WHITE, 100, 60, 100, 1, center, AngleUtils.normalize(0 + this.lightAngle), 80);
                this.smallLightArea = new NoiseLayer(Color.WHITE, 100, 60, 100, 1, center, AngleUtils.normalize(90 + this.lightAngle), 80);
                this.smallDarkArea = new NoiseLayer(Color.BLACK, 100, 60, 100, 1, center, AngleUtils.normalize(0 + this.lightAngle), 160);
                this.largeDarkArea.setOutterRadius(this.radius);
                this.largeLightArea.setOutterRadius(this.radius);
                // Each computed radius is clamped at 0, so widths larger than the radius cannot
                // give negative radii.
                this.largeDarkArea.setInnerRadius(Math.max(0, this.radius - this.largeWidth));
                this.largeLightArea.setInnerRadius(Math.max(0, this.radius - this.largeWidth));
                this.smallDarkArea.setOutterRadius(Math.max(0, this.radius - this.largeWidth));
                this.smallLightArea.setOutterRadius(Math.max(0, this.radius - this.largeWidth));
                this.smallDarkArea.setInnerRadius(Math.max(0, this.radius - this.largeWidth - this.smallWidth));
                this.smallLightArea.setInnerRadius(Math.max(0, this.radius - this.largeWidth - this.smallWidth));
                break;
            // In this case the bands trade places. The small band spans 195 to 200 and the large
            // band spans 170 to 195. The angle offsets of the dark and light areas are also
            // reversed compared with INSIDE_TALL.
            case OUTSIDE_TALL:
                this.largeDarkArea = new NoiseLayer(Color.BLACK, 100, 60, 100, 1,  center, AngleUtils.normalize(0 + this.lightAngle), 160);
                this.largeLightArea = new NoiseLayer(Color.WHITE, 100, 60, 100, 1, center, AngleUtils.normalize(90 + this.lightAngle), 80);
                this.smallLightArea = new NoiseLayer(Color.WHITE, 100, 60, 100, 1, center, AngleUtils.normalize(0 + this.lightAngle), 80);
                this.smallDarkArea = new NoiseLayer(Color.BLACK, 100, 60, 100, 1, center, AngleUtils.normalize(90 + this.lightAngle), 160);
                this.largeDarkArea.setOutterRadius(Math.max(0, this.radius - this.smallWidth));
                this.largeLightArea.setOutterRadius(Math.max(0, this.radius - this.smallWidth));
                this.largeDarkArea.setInnerRadius(Math.max(0, this.radius - this.largeWidth - this.smallWidth));
                this.largeLightArea.setInnerRadius(Math.max(0, this.radius - this.largeWidth - this.smallWidth));
                this.smallDarkArea.setOutterRadius(this.radius);
                this.smallLightArea.setOutterRadius(this.radius);
                this.smallDarkArea.setInnerRadius(Math.max(0, this.radius - this.smallWidth));
                this.smallLightArea.setInnerRadius(Math.max(0, this.radius - this.smallWidth));
                break;
        }
    }

    public void setEffectType(EffectType effectType) {
        this.effectType = effectType;
        createLayers();
        invalidate();
        broadcastDataChanged();
    }

    public EffectType getEffectType() {
        return effectType;
    }
    
    /**
     * Moves both edges by the same amount, so the band keeps its width.
     */
    private void changeRadius(AbstractDualRadiusLayer layer, int diff) {
        layer.setOutterRadius(layer.getOutterRadius() + diff);
        layer.setInnerRadius(layer.getInnerRadius() + diff);
    }
    
    /**
     * This setter shifts the existing children instead of rebuilding them. For example, going from
     * 200 to 210 gives a diff of 10, so the solid ring moves from 170..200 to 180..210.
     */
    public void setRadius(int radius) {
        int diff = radius - this.radius;
        this.radius = radius;
        changeRadius(this.bezel, diff);
        // The overlays exist only when the type is not FLAT. In the FLAT case they are null and
        // must be skipped.
        if (this.effectType != EffectType.FLAT) {
            changeRadius(this.largeDarkArea, diff);
            changeRadius(this.largeLightArea, diff);
            changeRadius(this.smallDarkArea, diff);
            changeRadius(this.smallLightArea, diff);
        }
        invalidate();
        broadcastDataChanged();
    }

    public int getRadius() {
        return radius;
    }

    public int getLargeWidth() {
        return largeWidth;
    }

    public void setLargeWidth(int largeWidth) {
        this.largeWidth = largeWidth;
        createLayers();
        invalidate();
        broadcastDataChanged();
    }

    public int getSmallWidth() {
        return smallWidth;
    }

    public void setSmallWidth(int smallWidth) {
        this.smallWidth = smallWidth;
        createLayers();
        invalidate();
        broadcastDataChanged();
    }

    public Color getColor() {
        return color;
    }

    public void setColor(Color color) {
        this.color = color;
        // Only the solid ring takes the color, through a copy of its style. The overlays stay
        // black and white.
        Style style = bezel.getStyleCopy();
        style.getFill().setColor(color);
        bezel.setStyle(style);
        invalidate();
        broadcastDataChanged();
    }

    public float getLightAngle() {
        return lightAngle;
    }

    /**
     * The editor passes a double, and it is stored as a float.
     */
    public void setLightAngle(double lightAngle) {
        this.lightAngle = (float) lightAngle;
        createLayers();
        invalidate();
        broadcastDataChanged();
    }

    @Override
    public ArrayList<Property> getProperties() {
        ArrayList<Property> list = super.getProperties();        
        // Each property has a fixed numeric id, 1700 to 1705. Each one writes changes back through
        // the matching setter.
        list.add(new SelectionProperty(ApplicationInfo._translate("3D TYPE"),1701, EffectType.values(), effectType, this::setEffectType));
        // Radius and both widths are offered from 0 up to the standard watch diameter.
        list.add(new IntRangeProperty(ApplicationInfo._translate("RADIUS"),1700, 0, WatchProperties.standard.getDiameter(), radius, this::setRadius));
        list.add(new IntRangeProperty(ApplicationInfo._translate("LARGE WIDTH"),1702, 0, WatchProperties.standard.getDiameter(), largeWidth, this::setLargeWidth));
        list.add(new IntRangeProperty(ApplicationInfo._translate("SMALL WIDTH"),1703, 0, WatchProperties.standard.getDiameter(), smallWidth, this::setSmallWidth));
        list.add(new ColorProperty(ApplicationInfo._translate("COLOR"), 1704, color, this::setColor));
        list.add(new AngleProperty(ApplicationInfo._translate("LIGHT ANGLE"), 1705, Double.valueOf(lightAngle), this::setLightAngle));
        return list;
    }

    @Override
    protected void writeXMLProperties(XMLWriterHelper helper) {
        super.writeXMLProperties(helper); 
        // These element names must match the ones read in readXMLProperties.
        helper.write("radius", radius);
        helper.write("largeWidth", largeWidth);
        helper.write("smallWidth", smallWidth);
        helper.write("color", color);
        helper.write("lightAngle", lightAngle);
        helper.write("effectType", effectType);
    }

    @Override
    public void readXMLProperties(XMLReaderHelper helper) {
        super.readXMLProperties(helper); 
        // Fields are assigned directly, bypassing the setters, so createLayers is called once
        // afterwards to bring the children in line.
        radius = helper.getElementAsInt("radius");
        largeWidth = helper.getElementAsInt("largeWidth");
        smallWidth = helper.getElementAsInt("smallWidth");
        color = helper.getElementAsColor("color");
        lightAngle = helper.getElementAsFloat("lightAngle");
        effectType = helper.getElementAsEnum("effectType", EffectType.class);
        createLayers();
        broadcastDataChanged();
    }
}
