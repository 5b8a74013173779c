/*
 * Draws a watch-face layer shaped as a regular polygon or star, fitted to an ellipse of width by
 * height around the layer's middle point and rotated about that point. Fill and outline each go
 * through their own PaintStyleHelper, which is built with callbacks into the owning layer so that
 * style edits trigger a redraw. Each setter stores its value and then calls
 * invalidateAndBroadcast. Geometry, styles and thickness are saved to XML and read back, and
 * getProperties exposes the same fields as editor properties with fixed ids.
 */
package org.dramerix.watchfacedesigner.layers;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.util.ArrayList;

import org.dramerix.watchfacedesigner.ApplicationInfo;
import org.dramerix.watchfacedesigner.layers.utils.PaintStyleHelper;
import org.dramerix.watchfacedesigner.layers.utils.Style;
import org.dramerix.watchfacedesigner.layers.utils.WatchProperties;
import org.dramerix.watchfacedesigner.layers.utils.XMLReaderHelper;
import org.dramerix.watchfacedesigner.layers.utils.XMLWriterHelper;
import org.dramerix.watchfacedesigner.properties.AngleProperty;
import org.dramerix.watchfacedesigner.properties.DoubleRangeProperty;
import org.dramerix.watchfacedesigner.properties.FloatRangeProperty;
import org.dramerix.watchfacedesigner.properties.IntRangeProperty;
import org.dramerix.watchfacedesigner.properties.Property;

/**
 * A layer implementation for polygons
 */
public class PolygonLayer extends AbstractLayer {

    /**
     * Full extents of the bounding ellipse; renderImage halves them into the x and y radii.
     */
    private double width = WatchProperties.standard.middleX();
    private double height = WatchProperties.standard.middleY();
    /**
     * In degrees; it is converted with Math.toRadians only when rendering.
     */
    private double rotation = 0;

    /**
     * An outline is drawn only when this is at least 0.01, so the default of 0 draws fill only.
     */
    private float thickness = 0;

    private PaintStyleHelper fillStyle;
    private PaintStyleHelper strokeStyle;

    private int numSides = 3;
    /**
     * Fraction from 0 to 1 of how far the inner star points are pulled toward the middle; values
     * up to 0.001 draw a plain polygon.
     */
    private double starify = 0.0;

    public PolygonLayer() {
        this(WatchProperties.standard.middle(), Color.red);
    }

    public PolygonLayer(Point2D center, Color color) {
        super(ApplicationInfo._translate("POLYGON"), center);

        // Both helpers start with the same color, and their callbacks tie any change in them to
        // this layer's redraw and metadata events.
        fillStyle = new PaintStyleHelper(color, this::invalidateAndBroadcast, this::broadcastMetadataChanged);
        strokeStyle = new PaintStyleHelper(color, this::invalidateAndBroadcast, this::broadcastMetadataChanged);
    }

    public PolygonLayer(XMLReaderHelper helper) {
        this(WatchProperties.standard.middle(), Color.red);
        // Defaults are set first, then replaced by whatever the XML holds.
        readXMLProperties(helper);
    }

    public double getWidth() {
        return width;
    }

    public void setWidth(double width) {
        this.width = width;
        invalidateAndBroadcast();
    }

    public double getHeight() {
        return height;
    }

    public void setHeight(double height) {
        this.height = height;
        invalidateAndBroadcast();
    }

    public double getRotation() {
        return rotation;
    }

    public void setRotation(double rotation) {
        this.rotation = rotation;
        invalidateAndBroadcast();
    }

    public float getThickness() {
        return thickness;
    }

    public void setThickness(float thickness) {
        this.thickness = thickness;
        invalidateAndBroadcast();
    }

    public PaintStyleHelper getFillStyle() {
        return fillStyle;
    }

    public void setFillStyle(PaintStyleHelper fillStyle) {
        this.fillStyle = fillStyle;
        invalidateAndBroadcast();
    }

    public PaintStyleHelper getStrokeStyle() {
        return strokeStyle;
    }

    public void setStrokeStyle(PaintStyleHelper strokeStyle) {
        this.strokeStyle = strokeStyle;
        invalidateAndBroadcast();
    }

    public int getNumSides() {
        return numSides;
    }

    public void setNumSides(int numSides) {
        this.numSides = numSides;
        invalidateAndBroadcast();
    }

    public double getStarify() {
        return starify;
    }

    public void setStarify(double starify) {
        this.starify = starify;
        invalidateAndBroadcast();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void rescale(double rescaleFactor) {
        // Only lengths are scaled; rotation, side count and starify are angles or ratios and stay
        // the same.
        thickness *= rescaleFactor;
        width *= rescaleFactor;
        height *= rescaleFactor;
        fillStyle.rescale(rescaleFactor);
        strokeStyle.rescale(rescaleFactor);
        super.rescale(rescaleFactor);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public void renderImage(Graphics2D g) {
        Path2D shape = null;

        shape = new Path2D.Double();

        boolean first = true;

        // A triangle gets advance 120 and start 270, so with y pointing down the first vertex sits
        // straight above the middle. A square gets start 45, which gives it a flat top edge.
        double advance = 360.0 / numSides;
        double startAngle = numSides % 2 == 0 ? advance / 2 : 270;
        double endAngle = startAngle + 360;
        boolean makeStar = starify > .001;

        boolean starPoint = true;

        double width = this.width / 2;
        double height = this.height / 2;

        if (makeStar) {
            // Halving the step puts an inner point between every pair of outer vertices, so a star
            // triangle has 6 points spaced 60 degrees apart.
            advance /= 2;
        }

        // The loop runs from startAngle up to, but not including, a full turn, so the closing
        // vertex is not emitted twice; closePath joins the last point back to the first.
        for (double angle = startAngle; angle < endAngle; angle += advance) {
            double x = 0.0;
            double y = 0.0;

            // Each inner point takes its distance from the middle of the chord joining its two
            // neighbouring outer vertices. For a circular square of radius r that is about 0.707r,
            // and starify 0.5 puts the point at about 0.354r. The point lies on a circle, not on
            // the ellipse.
            if (makeStar && !starPoint) {

                double middleX = ((middle.getX() + width * Math.cos(Math.toRadians(angle - advance))) + (middle.getX() + width * Math.cos(Math.toRadians(angle + advance)))) / 2;
                double middleY = ((middle.getY() + height * Math.sin(Math.toRadians(angle - advance))) + (middle.getY() + height * Math.sin(Math.toRadians(angle + advance)))) / 2;

                double dist = Point2D.distance(middle.getX(), middle.getY(), middleX, middleY);
                x = middle.getX() + ((1.0 - starify) * dist * Math.cos(Math.toRadians(angle)));
                y = middle.getY() + ((1.0 - starify) * dist * Math.sin(Math.toRadians(angle)));
            } else {
                x = middle.getX() + width * Math.cos(Math.toRadians(angle));
                y = middle.getY() + height * Math.sin(Math.toRadians(angle));
            }

            // Toggling after each point makes every second point an inner point, starting with the
            // second one.
            starPoint = !starPoint;

            if (first) {
                shape.moveTo(x, y);
                first = false;
            } else {
                shape.lineTo(x, y);
            }
        }
        shape.closePath();

        // Rotation is applied after the path is built, pivoting on middle so the shape turns in
        // place.
        AffineTransform trsf = AffineTransform.getRotateInstance(Math.toRadians(rotation),
                middle.getX(),
                middle.getY());

        Shape area = trsf.createTransformedShape(shape);
        // The fill is painted before the outline, so the outline stays on top of it.
        if (fillStyle.getPaintStyle() != PaintStyle.NONE) {
            g.setPaint(fillStyle.createPaint(area));
            g.fill(area);
        }
        if ((thickness >= 0.01) && (strokeStyle.getPaintStyle() != PaintStyle.NONE)) {
            g.setPaint(strokeStyle.createPaint(area));
            g.setStroke(new BasicStroke(thickness, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER));
            g.draw(area);
        }
    }

    @Override
    public Style getStyleCopy() {
        // The copies are made with null callbacks, so they are tied to no layer; setStyle rebinds
        // them when it applies them.
        return new Style(fillStyle.duplicate(null, null),
                strokeStyle.duplicate(null, null),
                thickness);
    }

    @Override
    public void setStyle(Style style) {
        if (style.getFill() != null) {
            fillStyle = style.getFill().duplicate(this::invalidateAndBroadcast, this::broadcastMetadataChanged);
        }
        if (style.getStroke() != null) {
            strokeStyle = style.getStroke().duplicate(this::invalidateAndBroadcast, this::broadcastMetadataChanged);
        }
        // A negative thickness in the Style means the current thickness is left unchanged.
        if (style.getThickness() > -1) {
            thickness = style.getThickness();
        }
        invalidateAndBroadcast();
        broadcastMetadataChanged();
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public ArrayList<Property> getProperties() {
        ArrayList<Property> props = super.getProperties();

        // Ids 2200 to 2204 are used here, fill properties start at 2205, stroke properties at
        // 2215, and thickness uses 2230. Width and height may go up to twice the watch diameter.
        props.add(new DoubleRangeProperty(ApplicationInfo._translate("WIDTH"), 2200, 0, WatchProperties.standard.getDiameter() * 2, width, 1, this::setWidth));
        props.add(new DoubleRangeProperty(ApplicationInfo._translate("HEIGHT"), 2201, 0, WatchProperties.standard.getDiameter() * 2, height, 1, this::setHeight));
        props.add(new AngleProperty(ApplicationInfo._translate("ROTATION"), 2202, rotation, this::setRotation));
        props.add(new IntRangeProperty(ApplicationInfo._translate("NUMBER OF SIDES"), 2203, 3, 512, numSides, this::setNumSides));
        props.add(new DoubleRangeProperty(ApplicationInfo._translate("STARIFY"), 2204, 0, 1, starify, 2, 0.1, this::setStarify));
        fillStyle.addProperties(props, "FILL", 2205);
        strokeStyle.addProperties(props, "STROKE", 2215);
        props.add(new FloatRangeProperty(ApplicationInfo._translate("STROKE THICKNESS"), 2230, 0, WatchProperties.standard.getRadius() / 4, thickness, 1, this::setThickness));
        return props;
    }

    @Override
    public PolygonLayer duplicate() {
        // The helpers are replaced with copies wired to the copy's own callbacks, so editing the
        // copy's styles redraws the copy and not this layer.
        PolygonLayer copy = (PolygonLayer) super.duplicate();
        copy.fillStyle = this.fillStyle.duplicate(copy::invalidateAndBroadcast, copy::broadcastMetadataChanged);
        copy.strokeStyle = this.strokeStyle.duplicate(copy::invalidateAndBroadcast, copy::broadcastMetadataChanged);
        return copy;
    }

    @Override
    protected void writeXMLProperties(XMLWriterHelper helper) {
        super.writeXMLProperties(helper);
        // These element names must match the ones readXMLProperties looks up.
        helper.write("width", width);
        helper.write("height", height);
        helper.write("rotation", rotation);
        helper.write("numberOfSides", numSides);
        helper.write("starify", starify);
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
        // Side count and starify fall back to 3 and 0 when their elements are absent; width,
        // height and rotation are read without a default.
        numSides = helper.getElementAsInt("numberOfSides", 3);
        starify = helper.getElementAsDouble("starify", 0);

        // With a fillStyle section the existing helper reads it directly. Without one, a solid or
        // empty fill is rebuilt from the flat color and fill elements, where fill defaults to
        // true.
        if (helper.containsTag("fillStyle")) {
            XMLReaderHelper fillHelper = helper.getElementAsXML("fillStyle");
            fillStyle.readFromXML(fillHelper);
        } else {
            fillStyle = new PaintStyleHelper(helper.getElementAsColor("color", Color.red), this::invalidateAndBroadcast, this::broadcastMetadataChanged);
            if (helper.getElementAsBoolean("fill", true)) {
                fillStyle.setPaintStyle(PaintStyle.SOLID);
            } else {
                fillStyle.setPaintStyle(PaintStyle.NONE);
            }
        }
        if (helper.containsTag("strokeStyle")) {
            XMLReaderHelper strokeHelper = helper.getElementAsXML("strokeStyle");
            strokeStyle.readFromXML(strokeHelper);
        } else {
            // Without a strokeStyle section only the color comes from strokeColor, and the paint
            // style stays whatever a new helper starts with.
            strokeStyle = new PaintStyleHelper(helper.getElementAsColor("strokeColor", Color.red), this::invalidateAndBroadcast, this::broadcastMetadataChanged);
        }
        thickness = helper.getElementAsFloat("thickness");
        // A single data-changed broadcast is sent once every field has been read, instead of one
        // redraw per field.
        broadcastDataChanged();
    }
}
