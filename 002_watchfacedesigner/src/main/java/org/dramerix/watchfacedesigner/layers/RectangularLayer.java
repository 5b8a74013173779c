/*
 * A rectangle layer, optionally rounded and rotated, centred on the inherited point middle and
 * drawn with separate fill and stroke paints. Each setter stores a value, then broadcasts and
 * invalidates so the face redraws, and getProperties binds editor widgets to those setters.
 * renderImage builds the shape, rotates it about middle, then fills it and strokes it. The two
 * PaintStyleHelper objects carry callbacks into one specific layer, so setStyle, duplicate and XML
 * reading rebuild them with the right callbacks.
 */
package org.dramerix.watchfacedesigner.layers;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.LinearGradientPaint;
import java.awt.Paint;
import java.awt.RadialGradientPaint;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.util.ArrayList;
import java.util.List;

import org.dramerix.watchfacedesigner.ApplicationInfo;
import org.dramerix.watchfacedesigner.layers.utils.PaintStyleHelper;
import org.dramerix.watchfacedesigner.layers.utils.PointUtils;
import org.dramerix.watchfacedesigner.layers.utils.Style;
import org.dramerix.watchfacedesigner.layers.utils.WatchProperties;
import org.dramerix.watchfacedesigner.layers.utils.XMLReaderHelper;
import org.dramerix.watchfacedesigner.layers.utils.XMLWriterHelper;
import org.dramerix.watchfacedesigner.properties.AngleProperty;
import org.dramerix.watchfacedesigner.properties.ColorPoint;
import org.dramerix.watchfacedesigner.properties.DoubleRangeProperty;
import org.dramerix.watchfacedesigner.properties.FloatRangeProperty;
import org.dramerix.watchfacedesigner.properties.Property;

public class RectangularLayer extends AbstractLayer {
    private double width = WatchProperties.standard.middleX();
    private double height = WatchProperties.standard.middleY();
    private double rotation = 0;
    private double cornerRadius = 0;
    /**
     * Zero thickness means no outline, because renderImage strokes only from 0.01 upward.
     */
    private float thickness = 0;
    /**
     * Both helpers call back into this layer when edited. Any replacement must be created with
     * this layer's own invalidateAndBroadcast and broadcastMetadataChanged.
     */
    private PaintStyleHelper fillStyle;
    private PaintStyleHelper strokeStyle;

    @Override
    public void rescale(double rescaleFactor) {
        // Every length scales, but rotation does not because it is an angle. With factor 2, width
        // 100 becomes 200 and thickness 3 becomes 6.
        thickness *= rescaleFactor;
        width *= rescaleFactor;
        height *= rescaleFactor;
        cornerRadius *= rescaleFactor;
        fillStyle.rescale(rescaleFactor);
        strokeStyle.rescale(rescaleFactor);
        super.rescale(rescaleFactor);
    }

    public RectangularLayer(Point2D center, Color color) {
        super(ApplicationInfo._translate("RECTANGLE"), center);
        this.fillStyle = new PaintStyleHelper(color,this::invalidateAndBroadcast, this::broadcastMetadataChanged);
        this.strokeStyle = new PaintStyleHelper(color,this::invalidateAndBroadcast, this::broadcastMetadataChanged);
    }

    public RectangularLayer(XMLReaderHelper reader) {
        // Defaults are set first so both helpers already exist when readXMLProperties updates them
        // in place.
        this(WatchProperties.standard.middle(), Color.red);
        readXMLProperties(reader);
    }

    @Override
    public Style getStyleCopy() {
        // The duplicates get null callbacks, so a Style held elsewhere never triggers redraws on
        // this layer.
        return new Style(fillStyle.duplicate(null, null), strokeStyle.duplicate(null, null), thickness);
    }

    @Override
    public void setStyle(Style style) {
        // A null fill or stroke in the Style keeps the current one. A thickness below -1 also
        // leaves the thickness unchanged.
        if (style.getFill() != null)
            fillStyle = style.getFill().duplicate(this::invalidateAndBroadcast, this::broadcastMetadataChanged);
        if (style.getStroke() != null)
            strokeStyle = style.getStroke().duplicate(this::invalidateAndBroadcast, this::broadcastMetadataChanged);
        if (style.getThickness() > -1f) {
            thickness = style.getThickness();
        }
        invalidateAndBroadcast();
        broadcastMetadataChanged();
    }

    public double getWidth() {
        return width;
    }

    public void setWidth(double width) {
        this.width = width;
        broadcastDataChanged();
        invalidate();
    }

    public double getHeight() {
        return height;
    }

    public void setHeight(double height) {
        this.height = height;
        broadcastDataChanged();
        invalidate();
    }

    public double getRotation() {
        return rotation;
    }

    public void setRotation(double rotation) {
        this.rotation = rotation;
        broadcastDataChanged();
        invalidate();
    }

    public double getCornerRadius() {
        return cornerRadius;
    }

    public void setCornerRadius(double cornerRadius) {
        // Unlike the other setters, this one uses the combined invalidateAndBroadcast call.
        this.cornerRadius = cornerRadius;
        invalidateAndBroadcast();
    }

    public float getThickness() {
        return thickness;
    }

    public void setThickness(float thickness) {
        this.thickness = thickness;
        broadcastDataChanged();
        invalidate();
    }

    @Override
    public void renderImage(Graphics2D g) {
        Shape rect = null;
        // Java2D arc sizes are full arc widths, so a corner radius of 20 gives corners that curve
        // over about 10 units.
        if (cornerRadius > 0) {
            // The origin is offset by half the size so middle stays the centre. With middle at
            // (200,200) and width 100, x runs from 150 to 250.
            rect = new RoundRectangle2D.Double(middle.getX() - width / 2, middle.getY() - height / 2, width, height, cornerRadius, cornerRadius);
        } else {
            rect = new Rectangle2D.Double(middle.getX() - width / 2, middle.getY() - height / 2, width, height);
        }
        // Rotation is stored in degrees and turns the shape about middle, so the centre does not
        // move.
        AffineTransform trsf = AffineTransform.getRotateInstance(Math.toRadians(rotation), middle.getX(), middle.getY());
        Shape area = trsf.createTransformedShape(rect);
        if (fillStyle.getPaintStyle() != PaintStyle.NONE) {
            // The paint is built from the rotated area, so gradients follow the rotated outline's
            // bounds.
            g.setPaint(fillStyle.createPaint(area));
            g.fill(area);
        }
        // Stroking needs both a visible thickness and a stroke style other than NONE.
        if (thickness >= 0.01 && strokeStyle.getPaintStyle() != PaintStyle.NONE) {
            g.setPaint(strokeStyle.createPaint(area));
            // BasicStroke centres the line on the outline, so half of the thickness lies outside
            // the rectangle.
            g.setStroke(new BasicStroke(thickness, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER));
            g.draw(area);
        }
    }


    @Override
    public ArrayList<Property> getProperties() {
        ArrayList<Property> props = super.getProperties();
        // Width, height and corner radius share the range 0 to twice the standard diameter, with
        // step 1.
        props.add(new DoubleRangeProperty(ApplicationInfo._translate("WIDTH"), 1390, 0.0, WatchProperties.standard.getDiameter() * 2, width, 1.0, this::setWidth));
        props.add(new DoubleRangeProperty(ApplicationInfo._translate("HEIGHT"), 1391, 0.0, WatchProperties.standard.getDiameter() * 2, height, 1.0, this::setHeight));
        props.add(new AngleProperty(ApplicationInfo._translate("ROTATION"), 1392, rotation, this::setRotation));
        props.add(new DoubleRangeProperty(ApplicationInfo._translate("CORNER RADIUS"), 1393, 0.0, WatchProperties.standard.getDiameter() * 2, cornerRadius, 1.0, this::setCornerRadius));
        // Each helper appends its own entries for style, colours and gradient settings under the
        // given label.
        fillStyle.addProperties(props,ApplicationInfo._translate("FILL"), 1395);
        strokeStyle.addProperties(props,ApplicationInfo._translate("STROKE"), 1405);
        // Stroke thickness is capped at a quarter of the standard radius.
        props.add(new FloatRangeProperty(ApplicationInfo._translate("STROKE THICKNESS"), 1415, 0f, WatchProperties.standard.getRadius() / 4, thickness, 1f, this::setThickness));
        return props;
    }

    @Override
    protected void writeXMLProperties(XMLWriterHelper helper) {
        // Fill and stroke are written as nested sections, which readXMLProperties detects by tag
        // name.
        super.writeXMLProperties(helper);
        helper.write("width", width);
        helper.write("height", height);
        helper.write("rotation", rotation);
        helper.write("cornerRadius", cornerRadius);
        helper.writeStartSection("fillStyle");
        fillStyle.writeToXML(helper);
        helper.writeEndSection("fillStyle");
        helper.writeStartSection("strokeStyle");
        strokeStyle.writeToXML(helper);
        helper.writeEndSection("strokeStyle");
        helper.write("thickness", thickness);
    }

    @Override
    public void readXMLProperties(XMLReaderHelper helper) {
        super.readXMLProperties(helper);
        width = helper.getElementAsDouble("width");
        height = helper.getElementAsDouble("height");
        rotation = helper.getElementAsDouble("rotation");
        // Only cornerRadius has a default (0) when missing. Width, height, rotation and thickness
        // are read without one.
        cornerRadius = helper.getElementAsDouble("cornerRadius", 0.0);
        // When a fillStyle section is present, the existing helper is updated in place.
        if (helper.containsTag("fillStyle")) {
            XMLReaderHelper fillHelper = helper.getElementAsXML("fillStyle");
            fillStyle.readFromXML(fillHelper);
        } else {
            // Without a fillStyle section, the fill comes from a plain color element and a fill
            // flag, defaulting to red and SOLID; a false flag gives NONE.
            fillStyle = new PaintStyleHelper(helper.getElementAsColor("color", Color.red), this::invalidateAndBroadcast,this::broadcastMetadataChanged);
            if (helper.getElementAsBoolean("fill", true)) {
                fillStyle.setPaintStyle(PaintStyle.SOLID);
            } else
                fillStyle.setPaintStyle(PaintStyle.NONE);
        }
        if (helper.containsTag("strokeStyle")) {
            XMLReaderHelper strokeHelper = helper.getElementAsXML("strokeStyle");
            strokeStyle.readFromXML(strokeHelper);
        } else {
            // Without a strokeStyle section, the stroke is built from strokeColor and keeps the
            // helper's initial paint style.
            strokeStyle = new PaintStyleHelper(helper.getElementAsColor("strokeColor", Color.red), this::invalidateAndBroadcast,this::broadcastMetadataChanged);
        }
        thickness = helper.getElementAsFloat("thickness");
        // Listeners are notified once, after all fields have been read.
        broadcastDataChanged();
    }

    private Paint createPaint(Shape shape, PaintStyle style, List<ColorPoint> points, double angle) {
        if (points.size() == 1 || style == PaintStyle.SOLID) {
            return points.get(0).getColor();
        }
        float[] positions = new float[points.size()];
        Color[] colors = new Color[points.size()];
        for (int i = 0; i < positions.length; i++) {
            positions[i] = points.get(i).getPoint();
            colors[i] = points.get(i).getColor();
        }
        Rectangle2D bounds = shape.getBounds2D();
        double radius = Math.max(bounds.getWidth() / 2D, bounds.getHeight() / 2D);
        double cx = bounds.getCenterX();
        double cy = bounds.getCenterY();
        if (style == PaintStyle.RADIAL_GRADIENT) {
            return new RadialGradientPaint((float) cx, (float) cy, (float) radius, positions, colors);
        } else if (style == PaintStyle.LINEAR_GRADIENT) {
            Point2D start = PointUtils.polar(new Point2D.Double(cx, cy), radius, angle - 180);
            Point2D end = PointUtils.polar(new Point2D.Double(cx, cy), radius, angle);
            return new LinearGradientPaint(start, end, positions, colors);
        }
        return new Color(0, 0, 0, 0);
    }
    public RectangularLayer duplicate(){
        // The copy gets fresh helper duplicates bound to its own callbacks, so editing the copy's
        // paints refreshes the copy, not this layer.
        RectangularLayer copy = (RectangularLayer) super.duplicate();
        copy.fillStyle = fillStyle.duplicate(copy::invalidateAndBroadcast, copy::broadcastMetadataChanged);
        copy.strokeStyle = strokeStyle.duplicate(copy::invalidateAndBroadcast, copy::broadcastMetadataChanged);
        return copy;
    }
}
