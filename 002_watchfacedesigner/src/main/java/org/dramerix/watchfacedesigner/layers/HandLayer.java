/*
 * Draws a watch hand as one closed, left-right symmetric outline built from a chain of sections,
 * then fills and strokes it rotated about the watch middle. Each section runs from a top end point
 * to a bottom end point along a quadratic curve. Each section's top is the same EndPoint object as
 * the previous section's bottom, and adding sections, duplicating and reading XML all keep that
 * link, which rescaling relies on. Editable properties reach the points through small setter
 * objects indexed by point number, and each edit invalidates the image and broadcasts the change.
 */
package org.dramerix.watchfacedesigner.layers;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

import org.dramerix.watchfacedesigner.ApplicationInfo;
import org.dramerix.watchfacedesigner.layers.utils.PaintStyleHelper;
import org.dramerix.watchfacedesigner.layers.utils.Style;
import org.dramerix.watchfacedesigner.layers.utils.WatchProperties;
import org.dramerix.watchfacedesigner.layers.utils.XMLReaderHelper;
import org.dramerix.watchfacedesigner.layers.utils.XMLWriterHelper;
import org.dramerix.watchfacedesigner.properties.DoubleRangeProperty;
import org.dramerix.watchfacedesigner.properties.FloatRangeProperty;
import org.dramerix.watchfacedesigner.properties.IntRangeProperty;
import org.dramerix.watchfacedesigner.properties.Property;
import org.dramerix.watchfacedesigner.properties.PropertyListener;

public class HandLayer extends AbstractLayer {

    /**
     * Width is the full width of the hand at this point, mirrored half to each side of the middle,
     * and height is the distance measured upward from the middle.
     */
    private static class EndPoint {
        private double width;
        private double height;

        public EndPoint(double width, double y) {
            this.width = width;
            this.height = y;
        }

        public double getWidth() {
            return width;
        }

        public void setWidth(double width) {
            this.width = width;
        }

        public double getHeight() {
            return height;
        }

        public void setHeight(double height) {
            this.height = height;
        }

        /**
         * Scales both values by the same factor, so the shape keeps its proportions; factor 2
         * turns the default top (10, 180) into (20, 360).
         */
        public void rescale(double rescaleFactor) {
            width *= rescaleFactor;
            height *= rescaleFactor;
        }
    }

    /**
     * The control point is not an absolute position but an offset added at render time to the
     * average of top and bottom.
     */
    private static class Section {
        private EndPoint top;
        private EndPoint bottom;
        private EndPoint controlPoint;

        public Section(EndPoint top, EndPoint bottom, EndPoint controlPoint) {
            this.top = top;
            this.bottom = bottom;
            this.controlPoint = controlPoint;
        }

        /**
         * A zero offset puts the curve's control point at the midpoint of its two ends, so the
         * side is drawn as a straight line.
         */
        public Section(EndPoint top, EndPoint bottom) {
            this(top, bottom, new EndPoint(0, 0));
        }

        public EndPoint getTop() {
            return top;
        }

        public void setTop(EndPoint top) {
            this.top = top;
        }

        public EndPoint getBottom() {
            return bottom;
        }

        public void setBottom(EndPoint bottom) {
            this.bottom = bottom;
        }

        public EndPoint getControlPoint() {
            return controlPoint;
        }

        public void setControlPoint(EndPoint controlPoint) {
            this.controlPoint = controlPoint;
        }

        /**
         * Each end point is copied into a new object, so the shared top/bottom link between
         * neighbouring sections is lost and callers must relink it.
         */
        public Section copy() {
            return new Section(
                    new EndPoint(top.width, top.height),
                    new EndPoint(bottom.width, bottom.height),
                    new EndPoint(controlPoint.width, controlPoint.height)
            );
        }

        public void writeXML(XMLWriterHelper helper) {
            helper.write("top", new Point2D.Double(top.getWidth(), top.getHeight()));
            helper.write("bottom", new Point2D.Double(bottom.getWidth(), bottom.getHeight()));
            helper.write("controlPoint", new Point2D.Double(controlPoint.getWidth(), controlPoint.getHeight()));
        }

        /**
         * The returned section owns its own top, so readXMLProperties replaces it with the
         * previous section's bottom for every section after the first.
         */
        public static Section fromXML(XMLReaderHelper helper) {
            Point2D top = helper.getElementAsPoint2D("top");
            Point2D bottom = helper.getElementAsPoint2D("bottom");
            Point2D controlPoint = helper.getElementAsPoint2D("controlPoint");
            return new Section(
                    new EndPoint(top.getX(), top.getY()),
                    new EndPoint(bottom.getX(), bottom.getY()),
                    new EndPoint(controlPoint.getX(), controlPoint.getY())
            );
        }
    }

    /**
     * Never empty in normal use: the constructor adds one section and setNumberOfSections refuses
     * counts below 1, since rendering and the property list read index 0 directly.
     */
    private List<Section> sections = new ArrayList<>();
    private PaintStyleHelper fillStyle;
    private PaintStyleHelper strokeStyle;
    private float thickness;
    private double startAngle;

    public HandLayer() {
        super(ApplicationInfo._translate("HANDLAYER"), WatchProperties.standard.middle());

        // The default is a bar 10 wide reaching from the middle to 180 above it, with straight
        // sides.
        sections.add(new Section(new EndPoint(10, 180), new EndPoint(10, 0)));

        fillStyle = new PaintStyleHelper(Color.white, this::invalidateAndBroadcast, this::broadcastMetadataChanged);
        strokeStyle = new PaintStyleHelper(Color.white, this::invalidateAndBroadcast, this::broadcastMetadataChanged);

        thickness = 0;
    }


    /**
     * The no-argument constructor runs first so the style helpers exist before readFromXML fills
     * them; the default section list is then replaced by the one read.
     */
    public HandLayer(XMLReaderHelper reader) {
        this();

        readXMLProperties(reader);
    }


    /**
     * The duplicates get null callbacks, so editing the returned style does not redraw or notify
     * this layer.
     */
    public Style getStyleCopy() {
        return new Style(fillStyle.duplicate(null, null), strokeStyle.duplicate(null, null), thickness);
    }


    /**
     * Incoming helpers are duplicated again and bound to this layer's callbacks, so the caller's
     * Style object stays detached from it.
     */
    public void setStyle(Style style) {
        if (style.getFill() != null) {
            fillStyle = style.getFill().duplicate(this::invalidateAndBroadcast, this::broadcastMetadataChanged);
        }

        if (style.getStroke() != null) {
            strokeStyle = style.getStroke().duplicate(this::invalidateAndBroadcast, this::broadcastMetadataChanged);
        }

        // A thickness of -1 or less means keep the current value, so a style can change colours
        // alone.
        if (style.getThickness()>-1) {
            thickness = style.getThickness();
        }

        this.invalidateAndBroadcast();
        this.broadcastMetadataChanged();
    }


    /**
     * Counts below 1 are ignored, yet the change is still broadcast; metadata is broadcast because
     * the property list's length depends on the number of sections.
     */
    private void setNumberOfSections(int num) {
        if (num >=1) {
            // Trimming removes sections from the end, so the remaining points keep their values.
            while (num < sections.size()) {
                sections.remove(sections.size()-1);
            }
            if (num > sections.size()) {
                while (num > sections.size()) {
                    // The new section's top is the current last bottom itself, not a copy, keeping
                    // the chain linked; its bottom and control offset start at (0, 0), at the
                    // middle.
                    sections.add(new Section(sections.get(sections.size() - 1).getBottom(), new EndPoint(0, 0)));
                }
            }
        }

        this.invalidateAndBroadcast();
        this.broadcastMetadataChanged();
    }


    public float getThickness() {
        return thickness;
    }


    public void setThickness(float thickness) {
        this.thickness = thickness;
        this.broadcastDataChanged();
        this.invalidate();
    }


    public double getStartAngle() {
        return startAngle;
    }


    public void setStartAngle(double startAngle) {
        this.startAngle = startAngle;

        this.invalidateAndBroadcast();
    }


    /**
     * Property ids run in a fixed order: 2000 to 2031 for style, angle and section count, 2032 and
     * 2033 for point 1, then four ids per section starting at 2034 + 4*i.
     */
    @Override
    public ArrayList<Property> getProperties() {
        ArrayList<Property> props = super.getProperties();
        fillStyle.addProperties(props, ApplicationInfo._translate("FILL"), 2000);

        strokeStyle.addProperties(props, ApplicationInfo._translate("STROKE"), 2010);
        props.add(new FloatRangeProperty(ApplicationInfo._translate("STROKE THICKNESS"), 2020, 0, WatchProperties.standard.getRadius()/4, thickness, 1, this::setThickness));
        props.add(new DoubleRangeProperty(ApplicationInfo._translate("START ANGLE"), 2030, -360,360, startAngle, 2, this::setStartAngle));
        props.add(new IntRangeProperty(ApplicationInfo._translate("NUMBER OF SECTIONS"), 2031, 1,10, sections.size(), this::setNumberOfSections, false));

        // Point 1 is the top of the first section; every later point is a section's bottom, which
        // is also the next section's top.
        Section s = sections.get(0);
        double diam =  WatchProperties.standard.getDiameter();
        props.add(new DoubleRangeProperty(ApplicationInfo._translate("POINT 1 X"), 2032, 0, diam, s.getTop().getWidth(), 1, new WidthSetter(0)));
        props.add(new DoubleRangeProperty(ApplicationInfo._translate("POINT 1 Y"), 2033, -diam, diam, s.getTop().getHeight(), 1, new HeightSetter(0)));
        // For section i the ids are curvature X, curvature Y, then point i+2 X and Y; with two
        // sections, section 1 uses 2038 to 2041.
        for (int i=0; i<sections.size(); i++) {
            s = sections.get(i);
            props.add(new DoubleRangeProperty(ApplicationInfo._translate("CURVATURE ")+(i+1)+" X", 2034+i*4+0, -diam, diam, s.getControlPoint().getWidth(), 1, new CurvatureWidthSetter(i+1)));
            props.add(new DoubleRangeProperty(ApplicationInfo._translate("CURVATURE ")+(i+1)+" Y", 2034+i*4+1, -diam, diam, s.getControlPoint().getHeight(), 1, new CurvatureHeightSetter(i+1)));
            props.add(new DoubleRangeProperty(ApplicationInfo._translate("POINT ")+(i+2)+" X", 2034+i*4+2, 0, diam, s.getBottom().getWidth(), 1, new WidthSetter(i+1)));
            props.add(new DoubleRangeProperty(ApplicationInfo._translate("POINT ")+(i+2)+" Y", 2034+i*4+3, -diam, diam, s.getBottom().getHeight(), 1, new HeightSetter(i+1)));
        }

        return props;
    }


    /**
     * The outline starts at the tip on the centre line, runs down the left side through every
     * section, crosses the last bottom, climbs the right side in reverse order and closes back at
     * the tip.
     */
    @Override
    public void renderImage(Graphics2D g) {
        Path2D path = new Path2D.Double();

        Section s = sections.get(0);
        Point2D c = middle;
        // Heights are subtracted because screen y grows downward, so a positive height places the
        // point above the middle.
        path.moveTo(c.getX(), c.getY() - s.getTop().height);
        path.lineTo(c.getX() - s.getTop().getWidth() / 2, c.getY() - s.getTop().height);

        for (int i = 0; i < sections.size(); i++) {
            s = sections.get(i);

            // The control point's x is the average width plus the offset; it is halved below, so
            // an offset of 8 on a 10-wide section puts the control 9 left of centre, 4 beyond the
            // edge.
            double x = (s.getTop().width + s.getBottom().width) / 2.0f + s.getControlPoint().getWidth();
            double y = (s.getTop().height + s.getBottom().height) / 2.0f + s.getControlPoint().getHeight();

            // Each curve ends at the section's bottom, which is also where the next section's
            // curve begins.
            path.quadTo(c.getX() - x / 2, c.getY() - y, c.getX() - s.getBottom().getWidth() / 2, c.getY() - s.getBottom().getHeight());
        }
        // A straight line across the last bottom joins the two sides; a last width of 0 meets them
        // at a point.
        Section last = sections.get(sections.size() - 1);
        path.lineTo(c.getX() + last.getBottom().getWidth() / 2, c.getY() - last.getBottom().getHeight());
        // The right side mirrors the left by adding instead of subtracting x, walking sections
        // backward so each curve ends at its section's top.
        for (int i = sections.size() - 1; i >= 0; i--) {
            s = sections.get(i);

            double x = (s.getTop().width + s.getBottom().width) / 2.0f + s.getControlPoint().getWidth();
            double y = (s.getTop().height + s.getBottom().height) / 2.0f + s.getControlPoint().getHeight();

            path.quadTo(c.getX() + x / 2, c.getY() - y, c.getX() + s.getTop().getWidth() / 2, c.getY() - s.getTop().getHeight());
        }

        path.closePath();

        // The transform is cloned so the rotation about the middle applies only to this hand, and
        // the caller's transform is restored at the end.
        AffineTransform original = g.getTransform();
        AffineTransform trsf = (AffineTransform) original.clone();
        trsf.rotate(Math.toRadians(startAngle), c.getX(), c.getY());
        g.setTransform(trsf);

        if (fillStyle.getPaintStyle() != PaintStyle.NONE) {
            g.setPaint(fillStyle.createPaint(path));
            g.fill(path);
        }

        // Stroking needs a thickness of at least 0.01 as well as a stroke paint style other than
        // NONE.
        if (thickness >= 0.01 && strokeStyle.getPaintStyle() != PaintStyle.NONE) {
            g.setPaint(strokeStyle.createPaint(path));
            g.setStroke(new BasicStroke(thickness, BasicStroke.CAP_SQUARE, BasicStroke.JOIN_ROUND));
            g.draw(path);
        }

        g.setTransform(original);
    }

    /**
     * The copy needs its own style helpers bound to its own callbacks, and its own section list,
     * so that editing it never changes or redraws this layer.
     */
    @Override
    public HandLayer duplicate() {
        HandLayer copy = (HandLayer) super.duplicate();

        copy.fillStyle = fillStyle.duplicate(copy::invalidateAndBroadcast, copy::broadcastMetadataChanged);
        copy.strokeStyle = strokeStyle.duplicate(copy::invalidateAndBroadcast, copy::broadcastMetadataChanged);

        copy.sections = new ArrayList<>();
        copy.sections.add(sections.get(0).copy());
        for (int i = 1; i < sections.size(); i++) {
            copy.sections.add(sections.get(i).copy());
            // Section.copy breaks the shared top/bottom link, so each copied top is replaced by
            // the previous copied bottom to restore the chain.
            copy.sections.get(i).setTop(copy.sections.get(i-1).bottom);
        }

        return copy;
    }

    /**
     * Only the first top and then each section's bottom and control offset are scaled, because
     * later tops are the previous bottoms and would otherwise be scaled twice.
     */
    @Override
    public void rescale(double rescaleFactor) {
        thickness *= rescaleFactor;

        sections.get(0).top.rescale(rescaleFactor);
        fillStyle.rescale(rescaleFactor);
        strokeStyle.rescale(rescaleFactor);

        for (Section s : sections) {
            s.bottom.rescale(rescaleFactor);
            s.controlPoint.rescale(rescaleFactor);
        }

        super.rescale(rescaleFactor);
    }

    /**
     * Each section writes its top as well as its bottom, although on reading only the first
     * section's top is used.
     */
    @Override
    protected void writeXMLProperties(XMLWriterHelper helper) {
        super.writeXMLProperties(helper);

        helper.writeStartSection("fillStyle");
        fillStyle.writeToXML(helper);
        helper.writeEndSection("fillStyle");

        helper.writeStartSection("strokeStyle");
        strokeStyle.writeToXML(helper);
        helper.writeEndSection("strokeStyle");

        helper.write("thickness", thickness);
        helper.write("startAngle", startAngle);

        helper.writeStartSection("sections");

        for (Section s:sections) {
            helper.writeStartSection("section");

            s.writeXML(helper);

            helper.writeEndSection("section");
        }

        helper.writeEndSection("sections");
    }

    /**
     * Only elements named section, matched regardless of case, are read, in document order, and
     * the list is rebuilt from scratch.
     */
    @Override
    public void readXMLProperties(XMLReaderHelper helper) {
        super.readXMLProperties(helper);

        XMLReaderHelper fillHelper = helper.getElementAsXML("fillStyle");
        fillStyle.readFromXML(fillHelper);

        XMLReaderHelper strokeHelper = helper.getElementAsXML("strokeStyle");
        strokeStyle.readFromXML(strokeHelper);

        thickness = helper.getElementAsFloat("thickness");
        // A missing start angle reads as 0, while thickness has no default.
        startAngle = helper.getElementAsDouble("startAngle", 0);

        XMLReaderHelper sectionsHelper = helper.getElementAsXML("sections");

        sections = new ArrayList<>();
        for (int i=0; i<sectionsHelper.getNumberOfElements(); i++){
            if (sectionsHelper.getElementName(i).equalsIgnoreCase("section")) {
                Section s = Section.fromXML(sectionsHelper.getElementAsXML(i));
                sections.add(s);
                // From the second section on, the top read from the file is discarded and replaced
                // by the previous bottom, restoring the shared link.
                if (sections.size()>1) {
                    s.setTop(sections.get(sections.size()-2).getBottom());
                }
            }
        }

        this.broadcastDataChanged();
    }

    /**
     * Point 0 is the first section's top; point k of 1 or more is the bottom of section k-1, so
     * the index clamps to 0 for both points 0 and 1.
     */
    private class WidthSetter implements PropertyListener<Double> {
        private int point;

        public WidthSetter(int point) {
            this.point = point;
        }

        @Override
        public void valueChanged(Double value) {
            int idx = Math.max(0, point-1);
            Section section = sections.get(idx);

            if (point == 0) {
                section.getTop().setWidth(value);
            } else {
                section.getBottom().setWidth(value);

                // The next section's top is also set, keeping it in line with this bottom when one
                // follows.
                if (idx<sections.size()-1) {
                    section = sections.get(idx+1);
                    section.getTop().setWidth(value);
                }
            }
            invalidateAndBroadcast();
        }
    }

    /**
     * Point k addresses section k-1; only the stored offset changes, since the control position
     * itself is derived in renderImage.
     */
    private class CurvatureWidthSetter implements PropertyListener<Double> {
        private int point;

        public CurvatureWidthSetter(int point) {
            this.point = point;
        }

        @Override
        public void valueChanged(Double value) {
            int idx = Math.max(0, point-1);
            Section section = sections.get(idx);

            double x = (section.getTop().width + section.getBottom().width) / 2.0f + value;
            double y = (section.getTop().height + section.getBottom().height) / 2.0f;

            section.getControlPoint().setWidth(value);

            invalidateAndBroadcast();
        }
    }

    /**
     * Uses the same point numbering as WidthSetter, but for the height above the middle.
     */
    private class HeightSetter implements PropertyListener<Double> {
        private int point;

        public HeightSetter(int point) {
            this.point = point;
        }

        @Override
        public void valueChanged(Double value) {
            int idx = Math.max(0, point-1);
            Section section = sections.get(idx);

            if (point == 0) {
                section.getTop().setHeight(value);
            } else {
                section.getBottom().setHeight(value);

                if (idx<sections.size()-1) {
                    section = sections.get(idx+1);
                    section.getTop().setHeight(value);
                }
            }
            invalidateAndBroadcast();
        }
    }

    /**
     * Stores the vertical control offset of section point-1, which renderImage adds in full, not
     * halved, to the average height.
     */
    private class CurvatureHeightSetter implements PropertyListener<Double> {
        private int point;

        public CurvatureHeightSetter(int point) {
            this.point = point;
        }

        @Override
        public void valueChanged(Double value) {
            int idx = Math.max(0, point-1);
            Section section = sections.get(idx);

            double x = (section.getTop().width + section.getBottom().width) / 2.0f ;
            double y = (section.getTop().height + section.getBottom().height) / 2.0f + value;

            section.getControlPoint().setHeight(value);

            invalidateAndBroadcast();
        }
    }
}
