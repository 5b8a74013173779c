/*
 * Draws a ring of repeated markers around the watch face centre, either as tapered bars, as dots
 * or as copies of an image file, and spaced evenly over an angle span. renderImage reads the
 * marker count, angles, radii and skip list and walks one angle per marker, drawing every marker
 * whose index is not listed. The two PaintStyleHelper instances hold the fill and stroke paints
 * and are rebuilt with callbacks into this layer whenever they are replaced, so their edits redraw
 * and notify this layer. getProperties exposes only the editors that apply to the current
 * representation style. writeXMLProperties and readXMLProperties save and restore the same set of
 * values, including the loaded image.
 */
package org.dramerix.watchfacedesigner.layers;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

import javax.imageio.ImageIO;

import org.dramerix.watchfacedesigner.ApplicationInfo;
import org.dramerix.watchfacedesigner.layers.utils.PaintStyleHelper;
import org.dramerix.watchfacedesigner.layers.utils.PointUtils;
import org.dramerix.watchfacedesigner.layers.utils.StringUtils;
import org.dramerix.watchfacedesigner.layers.utils.Style;
import org.dramerix.watchfacedesigner.layers.utils.WatchProperties;
import org.dramerix.watchfacedesigner.layers.utils.XMLReaderHelper;
import org.dramerix.watchfacedesigner.layers.utils.XMLWriterHelper;
import org.dramerix.watchfacedesigner.properties.AngleProperty;
import org.dramerix.watchfacedesigner.properties.AngleSpanProperty;
import org.dramerix.watchfacedesigner.properties.BooleanProperty;
import org.dramerix.watchfacedesigner.properties.DoubleRangeProperty;
import org.dramerix.watchfacedesigner.properties.FileProperty;
import org.dramerix.watchfacedesigner.properties.FloatRangeProperty;
import org.dramerix.watchfacedesigner.properties.IntRangeProperty;
import org.dramerix.watchfacedesigner.properties.Property;
import org.dramerix.watchfacedesigner.properties.SelectionProperty;
import org.dramerix.watchfacedesigner.properties.StringProperty;

public class TicksLayer extends AbstractDualRadiusLayer {

    private static final long serialVersionUID = 1L;

    /**
     * Chooses which branch of renderImage draws the markers and which editors getProperties
     * offers; IMAGES and ROTATED_IMAGES differ only in whether each copy is turned to face the
     * centre.
     */
    public static enum RepresentationStyle {
        TICK, DOT, IMAGES, ROTATED_IMAGES
    }

    /**
     * Path of the last image that loaded successfully; it stays empty until an image is chosen or
     * read back from XML.
     */
    private String filename = "";
    /**
     * Auto-cropped image drawn by the image styles; while it is null those styles draw nothing.
     */
    private BufferedImage loadedImage;
    private double scale = 1.0;
    private int numberOfTicks;
    private double squarify = 0.0;
    private float topThickness;
    private float bottomThickness;
    private float dotSize;
    private double startAngle;
    private double angleSpan;
    private boolean fillStylePerTick = false;
    private boolean strokeStylePerTick = false;
    private float strokeThickness;
    /**
     * Text listing the marker indices to leave out; it is parsed again on every render by
     * createSetFromSkipText.
     */
    private String skipText;
    private RepresentationStyle style;
    /**
     * Fill and stroke paints; every instance is built or duplicated with this layer's redraw and
     * metadata callbacks.
     */
    private PaintStyleHelper fillStyle, strokeStyle;

    @Override
    public void rescale(double rescaleFactor) {
        topThickness *= rescaleFactor;
        bottomThickness *= rescaleFactor;
        dotSize *= rescaleFactor;
        strokeThickness *= rescaleFactor;
        fillStyle.rescale(rescaleFactor);
        strokeStyle.rescale(rescaleFactor);

        super.rescale(rescaleFactor);
    }

    public TicksLayer() {
        // Sixty white markers two pixels thick, reaching from 82.5% to 79.5% of the standard
        // radius, so each is a short bar just inside the rim.
        this(60, (int) (WatchProperties.standard.getRadius() * .825), (int) (WatchProperties.standard.getRadius() * .795), Color.white, 2);
    }

    public TicksLayer(int numberOfTicks, int startDistance, int endDistance, Color color, float topThickness) {
        // Both paint helpers start with the same colour, so fill and stroke match until one of
        // them is edited.
        super(ApplicationInfo._translate("TICKS"), WatchProperties.standard.middle(), startDistance, endDistance);
        this.numberOfTicks = numberOfTicks;
        this.topThickness = topThickness;
        this.bottomThickness = topThickness;
        this.startAngle = 0;
        this.angleSpan = 360;
        this.skipText = "";
        this.dotSize = 10;
        this.style = RepresentationStyle.TICK;
        this.strokeThickness = 0;
        this.fillStyle = new PaintStyleHelper(color, this::invalidateAndBroadcast, this::broadcastMetadataChanged);
        this.strokeStyle = new PaintStyleHelper(color, this::invalidateAndBroadcast, this::broadcastMetadataChanged);
    }

    public TicksLayer(XMLReaderHelper reader) {
        // Starts from twelve markers running from the rim 20 pixels inward, then lets
        // readXMLProperties overwrite whatever the XML provides.
        this(12, WatchProperties.standard.getRadius(), WatchProperties.standard.getRadius() - 20, Color.WHITE, 2);
        readXMLProperties(reader);
    }

    @Override
    public Style getStyleCopy() {
        // Passing null callbacks gives copies that are not tied to this layer, so editing the
        // returned Style never redraws it.
        return new Style(fillStyle.duplicate(null, null), strokeStyle.duplicate(null, null), strokeThickness);
    }

    @Override
    public void setStyle(Style style) {
        if (style.getFill() != null) {
            // Duplicating instead of storing the Style's helper rebinds the callbacks to this
            // layer and stops two layers from sharing one helper.
            this.fillStyle = style.getFill().duplicate(this::invalidateAndBroadcast, this::broadcastMetadataChanged);
        }
        if (style.getStroke() != null) {
            this.strokeStyle = style.getStroke().duplicate(this::invalidateAndBroadcast, this::broadcastMetadataChanged);
        }
        if (style.getThickness() > -1) {
            this.strokeThickness = style.getThickness();
        }
        invalidateAndBroadcast();
        broadcastMetadataChanged();
    }

    public int getNumberOfTicks() {
        return numberOfTicks;
    }

    public void setNumberOfTicks(int numberOfTicks) {
        this.numberOfTicks = numberOfTicks;
        invalidate();
        broadcastDataChanged();
    }

    public float getTopThickness() {
        return topThickness;
    }

    public void setTopThickness(float topThickness) {
        this.topThickness = topThickness;
        invalidate();
        broadcastDataChanged();
    }

    public float getBottomThickness() {
        return bottomThickness;
    }

    public void setBottomThickness(float bottomThickness) {
        this.bottomThickness = bottomThickness;
        invalidate();
        broadcastDataChanged();
    }

    public double getStartAngle() {
        return startAngle;
    }

    public void setStartAngle(double startAngle) {
        this.startAngle = startAngle;
        invalidate();
        broadcastDataChanged();
    }

    public double getAngleSpan() {
        return angleSpan;
    }

    public void setAngleSpan(double angleSpan) {
        this.angleSpan = angleSpan;
        invalidate();
        broadcastDataChanged();
    }

    public String getSkipText() {
        return skipText;
    }

    public void setSkipText(String skipText) {
        this.skipText = skipText;
        invalidate();
        broadcastDataChanged();
    }

    public boolean isFillStylePerTick() {
        return fillStylePerTick;
    }

    public void setFillStylePerTick(boolean fillStylePerTick) {
        this.fillStylePerTick = fillStylePerTick;
        invalidateAndBroadcast();
    }

    public boolean isStrokeStylePerTick() {
        return strokeStylePerTick;
    }

    public void setStrokeStylePerTick(boolean strokeStylePerTick) {
        this.strokeStylePerTick = strokeStylePerTick;
        invalidateAndBroadcast();
    }

    public RepresentationStyle getStyle() {
        return style;
    }

    /**
     * getProperties builds a different list of editors for each style, so a metadata change is
     * broadcast along with the data change.
     */
    public void setStyle(RepresentationStyle style) {
        this.style = style;
        invalidate();
        broadcastDataChanged();
        broadcastMetadataChanged();
    }

    public float getDotSize() {
        return dotSize;
    }

    public void setDotSize(float dotSize) {
        this.dotSize = dotSize;
        invalidate();
        broadcastDataChanged();
    }

    public float getStrokeThickness() {
        return strokeThickness;
    }

    public void setStrokeThickness(float strokeThickness) {
        this.strokeThickness = strokeThickness;
        invalidateAndBroadcast();
    }

    public double getSquarify() {
        return squarify;
    }

    public void setSquarify(double squarify) {
        this.squarify = squarify;
        invalidateAndBroadcast();
    }

    @Override
    public void renderImage(Graphics2D g) {
        double step = angleSpan / numberOfTicks;
        // The start angle is converted once; after that the loop only adds the step, and the image
        // branch passes the angle to Math.toRadians as degrees.
        double current = PointUtils.toWatchAngle(startAngle);
        Set<Integer> skip = createSetFromSkipText();

        // The paint area is the full circle around the outer marker edge, so a gradient spans the
        // whole ring rather than each marker unless per-marker painting is on.
        double radius = Math.max(outterRadius, innerRadius);
        Ellipse2D shape = new Ellipse2D.Double(middle.getX() - radius, middle.getY() - radius, radius * 2, radius * 2);
        Paint fillPaint = fillStyle.createPaint(shape);
        Paint strokePaint = null;
        // Thicknesses of 0.001 or less count as no stroke; in that case neither the Graphics2D
        // stroke nor strokePaint is set, and both draw calls below check the same limit.
        if (strokeThickness > 0.001) {
            g.setStroke(new BasicStroke(strokeThickness));
            strokePaint = strokeStyle.createPaint(shape);
        }

        if (style == RepresentationStyle.TICK) {
            ArrayList<Path2D> shapes = new ArrayList<>();

            for (int i = 0; i < numberOfTicks; i++) {
                // The bar runs from the outer radius to the inner radius along the current angle,
                // and squarify is passed to every polar call so that all four corners follow the
                // same outline.
                Point2D start = PointUtils.polar(middle, outterRadius, current, squarify);
                Point2D end = PointUtils.polar(middle, innerRadius, current, squarify);

                // Corners sit half a thickness to each side of the axis, at the angle minus and
                // plus 90 degrees. Different top and bottom thicknesses give a tapered
                // quadrilateral; for example, top 4 and bottom 2 put the outer corners 2 pixels
                // and the inner corners 1 pixel off the axis.
                Point2D topLeft = PointUtils.polar(start, topThickness / 2, current - 90, squarify);
                Point2D topRight = PointUtils.polar(start, topThickness / 2, current + 90, squarify);

                Point2D bottomLeft = PointUtils.polar(end, bottomThickness / 2, current - 90, squarify);
                Point2D bottomRight = PointUtils.polar(end, bottomThickness / 2, current + 90, squarify);

                // The same four corners pushed out by half the stroke width, giving the outline
                // the stroke covers; it is used only as the area a per-marker stroke paint is
                // built for.
                Point2D startOut = PointUtils.polar(middle, outterRadius + strokeThickness / 2, current, squarify);
                Point2D endOut = PointUtils.polar(middle, innerRadius - strokeThickness / 2, current, squarify);

                Point2D topLeftOut = PointUtils.polar(startOut, topThickness / 2 + strokeThickness / 2, current - 90, squarify);
                Point2D topRightOut = PointUtils.polar(startOut, topThickness / 2 + strokeThickness / 2, current + 90, squarify);

                Point2D bottomLeftOut = PointUtils.polar(endOut, bottomThickness / 2 + strokeThickness / 2, current - 90, squarify);
                Point2D bottomRightOut = PointUtils.polar(endOut, bottomThickness / 2 + strokeThickness / 2, current + 90, squarify);

                // The angle advances before the skip check, so a skipped marker still takes its
                // slot. Skipping index 0 of 12 over 360 degrees leaves a gap at the start angle
                // and does not shift the other markers.
                current = current + step;

                if (skip.contains(i)) {
                    continue;
                }

                Path2D path = new Path2D.Double();
                path.moveTo(topLeft.getX(), topLeft.getY());
                path.lineTo(topRight.getX(), topRight.getY());
                path.lineTo(bottomRight.getX(), bottomRight.getY());
                path.lineTo(bottomLeft.getX(), bottomLeft.getY());
                path.closePath();

                Path2D pathOut = new Path2D.Double();
                pathOut.moveTo(topLeftOut.getX(), topLeftOut.getY());
                pathOut.lineTo(topRightOut.getX(), topRightOut.getY());
                pathOut.lineTo(bottomRightOut.getX(), bottomRightOut.getY());
                pathOut.lineTo(bottomLeftOut.getX(), bottomLeftOut.getY());
                pathOut.closePath();

                // Per-marker paints are built for this marker's own bounds, so a gradient repeats
                // across each bar. Otherwise the paint made for the whole ring is reused.
                if (fillStylePerTick) {
                    fillPaint = fillStyle.createPaint(path);
                }
                if (strokeStylePerTick) {
                    strokePaint = strokeStyle.createPaint(pathOut);
                }

                shapes.add(path);

                if (fillStyle.getPaintStyle() != PaintStyle.NONE) {
                    g.setPaint(fillPaint);
                    g.fill(path);
                }

                // The stroke is drawn along the bar's own outline, so it straddles the bar edge
                // and half of it lies outside the fill.
                if (strokeThickness > 0.001 && strokeStyle.getPaintStyle() != PaintStyle.NONE) {
                    g.setPaint(strokePaint);
                    g.draw(path);
                }
            }
        } else if (style == RepresentationStyle.DOT) {
            // The dot diameter is always taken from the radial gap between the two radii, so the
            // dotSize set through setDotSize or read from XML is replaced on every render, and the
            // replaced value is what gets saved.
            dotSize = (float) Math.abs(outterRadius - innerRadius);
            for (int i = 0; i < numberOfTicks; i++) {
                // Each dot centre sits half a diameter inside the outer radius, so every dot
                // touches the outer radius and the inner one. With radii 200 and 180 the diameter
                // is 20 and the centre is at 190.
                Point2D center = PointUtils.polar(middle, outterRadius - dotSize / 2, current, squarify);
                current = current + step;

                if (skip.contains(i)) {
                    continue;
                }

                Shape path = new Ellipse2D.Double(center.getX() - dotSize / 2, center.getY() - dotSize / 2, dotSize, dotSize);
                if (fillStyle.getPaintStyle() != PaintStyle.NONE) {
                    g.setPaint(fillPaint);
                    g.fill(path);
                }

                if (strokeThickness > 0.001 && strokeStyle.getPaintStyle() != PaintStyle.NONE) {
                    g.setPaint(strokePaint);
                    g.draw(path);
                }
            }
        } else { //Images
            if (loadedImage == null) {
                return;
            }
            boolean rotate = style == RepresentationStyle.ROTATED_IMAGES;
            // Images are scaled so their height fills the radial gap. A 100-pixel-tall image with
            // radii 200 and 170 gets scale 0.3 and is drawn 30 pixels tall; the width keeps the
            // same ratio.
            double imgHeight = Math.abs(outterRadius - innerRadius);
            double scale = (imgHeight / loadedImage.getHeight());
            double iw = (loadedImage.getWidth() / 2.0) * scale;
            double ih = (loadedImage.getHeight() / 2.0) * scale;
            // Moving the centre back by half the scaled image size turns each polar point into the
            // image's top-left corner, which centres each copy on its marker position.
            Point2D myMiddle = new Point2D.Double(middle.getX() - iw, middle.getY() - ih);
            for (int i = 0; i < numberOfTicks; i++) {
                Point2D center = PointUtils.polar(myMiddle, outterRadius - imgHeight / 2.0, current, squarify);

                if (!skip.contains(i)) {
                    BufferedImage img = scaleImage((float) scale, loadedImage);
                    AffineTransform tsft = AffineTransform.getTranslateInstance(center.getX(), center.getY());
                    if (rotate) {
                        // Rotation happens about the scaled image's centre by the marker angle
                        // plus 90 degrees, so each copy points along the radius instead of
                        // standing upright.
                        tsft.rotate(Math.toRadians(current + 90), iw, ih);
                    }

                    g.drawImage(img, tsft, null);
                }
                // Unlike the tick and dot branches, the angle advances after drawing here; the
                // slots come out the same because skipped markers still advance it.
                current = current + step;
            }

        }
    }

    @Override
    public ArrayList<Property> getProperties() {
        ArrayList<Property> props = super.getProperties();

        props.add(new IntRangeProperty(ApplicationInfo._translate("NUMBER OF TICKS"), 670, 1, Integer.MAX_VALUE, numberOfTicks, this::setNumberOfTicks));
        props.add(new StringProperty(ApplicationInfo._translate("SKIP TICKS"), 671, skipText, this::setSkipText, "<b>Allows skipping (not drawing) some of the markings</b><br/>"
                + "It consists of a list of numbers separated by a comma or a semi-colon.<br/>"
                + "Each number represent a tick, starting at 0.<br/>"
                + "Ranges can be used in the following forms:<br/>"
                + "&nbsp;&nbsp;from-to  => all numbers starting at <i>from</i> until <i>to</i> inclusive<br/>"
                + "&nbsp;&nbsp;from-to-step => every <i>step</> numbers starting at <i>from</i> until <i>to</i>,  inclusive<br/>"
                + "<br/>Examples: <br/>"
                + "   0, 2, 5-10   (skips the first, third and 6th to 11th ticks)"));
        props.add(new DoubleRangeProperty(ApplicationInfo._translate("SQUARIFY"), 671, 0, 1, squarify, 2, this::setSquarify));
        props.add(new SelectionProperty<>(ApplicationInfo._translate("STYLE"), 672, RepresentationStyle.values(), style, this::setStyle));

        if (style == RepresentationStyle.TICK) {
            props.add(new FloatRangeProperty(ApplicationInfo._translate("TOP THICKNESS"), 673, .01f, WatchProperties.standard.getRadius(), topThickness, 2, this::setTopThickness));
            props.add(new FloatRangeProperty(ApplicationInfo._translate("BOTTOM THICKNESS"), 674, .01f, WatchProperties.standard.getRadius(), bottomThickness, 2, this::setBottomThickness));
        }

        if (style == RepresentationStyle.TICK || style == RepresentationStyle.DOT) {
            props.add(new BooleanProperty(ApplicationInfo._translate("FILL PER TICK"), 675, fillStylePerTick, this::setFillStylePerTick));
            fillStyle.addProperties(props, "FILL", 676);

            props.add(new BooleanProperty(ApplicationInfo._translate("STROKE PER TICK"), 681, strokeStylePerTick, this::setStrokeStylePerTick));
            strokeStyle.addProperties(props, "STROKE", 682);
            props.add(new FloatRangeProperty(ApplicationInfo._translate("STROKE THICKNESS"), 687, 0, WatchProperties.standard.getRadius(), strokeThickness, 1, this::setStrokeThickness));
        }

        if (style == RepresentationStyle.IMAGES || style == RepresentationStyle.ROTATED_IMAGES) {
            // The chooser opens at the current image file when one is set. A failed load is
            // dropped silently, which leaves the previous image and filename in place.
            props.add(new FileProperty(ApplicationInfo._translate("IMAGE FILE"), 688, true, () -> {
                File file = null;
                if (filename != null && filename.length() > 0) {
                    file = new File(filename);
                }
                return ApplicationInfo.chooseFileToOpen(null, 1, file);
            }, filename, (String imageFile) -> {
                try {
                    setImageFile(imageFile);
                } catch (IOException ex) {
                    //Ignore
                }
            }));

        }

        props.add(new AngleProperty(ApplicationInfo._translate("START ANGLE"), 689, startAngle, this::setStartAngle));
        props.add(new AngleSpanProperty(ApplicationInfo._translate("ANGLE SPAN"), 690, angleSpan, this::setAngleSpan));

        return props;
    }

    public void setImageFile(String imageFile) throws IOException {
        // The old filename kept here is never read again; loadImage sets the field itself.
        String fname = filename;
        loadImage(imageFile);
        invalidate();
        broadcastDataChanged();
    }

    /**
     * The filename is stored only after reading and cropping succeed, so an IOException leaves the
     * current image and path unchanged.
     */
    private void loadImage(String filename) throws IOException {
        BufferedImage bi = ImageIO.read(new File(filename));
        this.loadedImage = autoCrop(bi);
        this.filename = filename;
    }

    /**
     * Parsing is delegated to StringUtils.getNumbers, and the resulting indices, counted from 0,
     * are collected into a set for lookup in each render loop; repeated numbers collapse into one
     * entry.
     */
    private Set<Integer> createSetFromSkipText() {
        Set<Integer> result = new HashSet<>();
        for (Integer i : StringUtils.getNumbers(skipText)) {
            result.add(i);
        }
        return result;
    }

    @Override
    protected void writeXMLProperties(XMLWriterHelper helper) {
        super.writeXMLProperties(helper);

        helper.write("numberOfTicks", numberOfTicks);

        helper.writeStartSection("fillStyle");
        fillStyle.writeToXML(helper);
        helper.writeEndSection("fillStyle");

        helper.writeStartSection("strokeStyle");
        strokeStyle.writeToXML(helper);
        helper.writeEndSection("strokeStyle");

        helper.write("strokeThickness", strokeThickness);

        helper.write("topThickness", topThickness);
        helper.write("bottomThickness", bottomThickness);
        helper.write("dotSize", dotSize);
        helper.write("startAngle", startAngle);
        helper.write("angleSpan", angleSpan);
        helper.write("skipText", skipText);
        helper.write("representationStyle", style);
        helper.write("fillStylePerTick", fillStylePerTick);
        helper.write("strokeStylePerTick", strokeStylePerTick);

        helper.write("filename", filename);
        if (loadedImage != null) {
            helper.write("image", loadedImage);
        }
    }

    @Override
    public void readXMLProperties(XMLReaderHelper helper) {
        super.readXMLProperties(helper);
        // Each value falls back to the same default the XML constructor starts from when its
        // element is missing.
        numberOfTicks = helper.getElementAsInt("numberOfTicks", 12);

        topThickness = helper.getElementAsFloat("topThickness", 2f);
        bottomThickness = helper.getElementAsFloat("bottomThickness", 2f);
        dotSize = helper.getElementAsFloat("dotSize", 10);
        startAngle = helper.getElementAsDouble("startAngle", 0d);
        angleSpan = helper.getElementAsDouble("angleSpan", 360d);
        skipText = helper.getElementAsString("skipText", "");
        style = helper.getElementAsEnum("representationStyle", RepresentationStyle.class, RepresentationStyle.TICK);
        fillStylePerTick = helper.getElementAsBoolean("fillStylePerTick", false);
        strokeStylePerTick = helper.getElementAsBoolean("strokeStylePerTick", false);

        this.filename = helper.getElementAsString("filename", "");
        // The embedded image is used as stored and is not loaded again from the filename.
        loadedImage = helper.getElementAsImage("image", null);

        // When a fillStyle section exists, the existing helper reads it in place and keeps its
        // callbacks into this layer. Without one, a solid fill is built from a plain color
        // element, which defaults to red.
        if (helper.containsTag("fillStyle")) {
            XMLReaderHelper fillHelper = helper.getElementAsXML("fillStyle");
            fillStyle.readFromXML(fillHelper);
        } else {
            fillStyle = new PaintStyleHelper(helper.getElementAsColor("color", Color.red), this::invalidateAndBroadcast, this::broadcastMetadataChanged);
            fillStyle.setPaintStyle(PaintStyle.SOLID);
        }

        // The same fallback for the stroke, except that the new helper's paint style is left as
        // the helper sets it rather than forced to SOLID.
        if (helper.containsTag("strokeStyle")) {
            XMLReaderHelper strokeHelper = helper.getElementAsXML("strokeStyle");
            strokeStyle.readFromXML(strokeHelper);
        } else {
            strokeStyle = new PaintStyleHelper(helper.getElementAsColor("strokeColor", Color.red), this::invalidateAndBroadcast, this::broadcastMetadataChanged);
        }

        // The stroke thickness is read after both paint helpers so it applies whichever branch
        // built them.
        strokeThickness = helper.getElementAsFloat("strokeThickness", 0f);

        // Listeners are notified once, after all fields are set, rather than once per value read.
        broadcastDataChanged();
        broadcastMetadataChanged();
    }

    @Override
    public TicksLayer duplicate() {
        TicksLayer copy = (TicksLayer) super.duplicate();
        copy.fillStyle = fillStyle.duplicate(copy::invalidateAndBroadcast, copy::broadcastMetadataChanged);
        copy.strokeStyle = strokeStyle.duplicate(copy::invalidateAndBroadcast, copy::broadcastMetadataChanged);
        return copy;
    }

}
