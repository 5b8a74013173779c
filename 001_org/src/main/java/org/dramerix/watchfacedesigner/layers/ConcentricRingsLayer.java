/*
 * Draws a series of concentric circle outlines, stepping inward from the outer radius to the inner
 * radius around a center point. It holds a stroke width, a ring spacing and a paint style.
 * Setters, the property list and setStyle change these fields and then call the layer's invalidate
 * and broadcast methods. The same fields are written to and read from XML, scaled by rescale, and
 * given fresh callbacks in duplicate.
 */
package org.dramerix.watchfacedesigner.layers;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;
import java.util.ArrayList;

import org.dramerix.watchfacedesigner.ApplicationInfo;
import org.dramerix.watchfacedesigner.layers.utils.PaintStyleHelper;
import org.dramerix.watchfacedesigner.layers.utils.Style;
import org.dramerix.watchfacedesigner.layers.utils.WatchProperties;
import org.dramerix.watchfacedesigner.layers.utils.XMLReaderHelper;
import org.dramerix.watchfacedesigner.layers.utils.XMLWriterHelper;
import org.dramerix.watchfacedesigner.properties.FloatRangeProperty;
import org.dramerix.watchfacedesigner.properties.Property;

public class ConcentricRingsLayer extends AbstractDualRadiusLayer
{
    private static final long serialVersionUID = 1L;

    // Stroke
    private float thickness;
    private float separation;
    private PaintStyleHelper strokeStyle;

    @Override
    public void rescale(double rescaleFactor)
    {
        thickness = (float)(thickness * rescaleFactor);
        separation = (float)(separation * rescaleFactor);
        strokeStyle.rescale(rescaleFactor);
        super.rescale(rescaleFactor);
    }

    // Constructors
    public ConcentricRingsLayer()
    {
        this(Color.darkGray, 1.25f, 4.0f, WatchProperties.standard.middle(), 0, WatchProperties.standard.getRadius());
    }
    public ConcentricRingsLayer(Color color, float thickness, float separation, Point2D center, int innerRadius, int outterRadius) {
        super(ApplicationInfo._translate("CONCENTRIC RINGS"), center, outterRadius, innerRadius);
        this.thickness = thickness;
        this.separation = separation;
        this.strokeStyle = new PaintStyleHelper(color, this::invalidateAndBroadcast, this::broadcastMetadataChanged);
    }

    public ConcentricRingsLayer(XMLReaderHelper reader) {
        // The color, thickness and separation passed here are placeholders: readXMLProperties sets
        // the stroke style, thickness and separation again.
        this(Color.black, 2.0f, 5.0f, WatchProperties.standard.middle(), 0, WatchProperties.standard.getDiameter());
        readXMLProperties(reader);
    }

	@Override
	public Style getStyleCopy()
	{
		// The copy has no fill, and its stroke is a duplicate with no change callbacks. Separation
		// is not part of the style.
		return new Style(null, strokeStyle.duplicate(null, null), thickness);
	}

	@Override
	public void setStyle(Style style)
	{
		// A null stroke keeps the current one. A copied stroke is rebound to this layer's
		// callbacks.
		if (style.getStroke() != null)
			strokeStyle = style.getStroke().duplicate(this::invalidateAndBroadcast, this::broadcastMetadataChanged);
		// A thickness of -1 or lower means the style leaves the thickness unchanged.
		if (style.getThickness() > -1)
			thickness = style.getThickness();
		invalidateAndBroadcast();
		broadcastMetadataChanged();
	}

	@Override
    public Dimension getNeededImageSize()
    {
        // The size is the full diameter, plus the stroke width on each side, plus a 2-pixel
        // margin. For example, outer radius 100 and thickness 1.25 give 200 + 2.5 + 2 = 204.5,
        // which rounds up to 205.
        int size = (int)Math.ceil((outterRadius * 2) + (thickness * 2) + 2);
        return new Dimension(size, size);
    }

    @Override
	public void renderImage(Graphics2D g)
    {
        float radius = outterRadius;
        // The step between rings is at least half the stroke width, so a separation of 0 with
        // thickness 2 still steps by 1.
        float inc = Math.max(thickness / 2, separation);

        var shape = new Ellipse2D.Double(middle.getX() - radius,
                middle.getY() - radius,
                radius * 2.0f,
                radius * 2.0f);

        // One paint is built from the outermost circle's bounds and is reused for every ring.
        g.setPaint(strokeStyle.createPaint(shape));
        g.setStroke(new BasicStroke(thickness));

        // Rings run from the outer radius inward. With outer 100, inner 0 and step 4, the radii
        // are 100, 96, ... down to 0, which makes 26 rings.
        while (radius >= innerRadius)
        {
            Ellipse2D el = new Ellipse2D.Double(middle.getX() - radius,
                                                middle.getY() - radius,
                                                radius * 2.0f,
                                                radius * 2.0f);

            g.draw(el);
            radius -= inc;
        }
    }

    @Override
    public ArrayList<Property> getProperties() {
        ArrayList<Property> props = super.getProperties();

        // The numbers 500, 510 and 511 place these entries after the inherited properties.
        // Thickness is limited to 0.1–50 and separation to 0–50, each shown to 2 decimals.
        strokeStyle.addProperties(props, "STROKE", 500);
        props.add(new FloatRangeProperty(ApplicationInfo._translate("THICKNESS"), 510,
                0.1f, 50.0f, thickness, 2, this::setThickness));
        props.add(new FloatRangeProperty(ApplicationInfo._translate("SEPARATION"), 511,
                0.0f, 50.0f, separation, 2, this::setSeparation));

        return props;
    }

    public void setThickness(float thickness)
    {
        this.thickness = thickness;
        invalidate();
        broadcastDataChanged();
    }

    public void setSeparation(float separation) {
        this.separation = separation;
        invalidate();
        broadcastDataChanged();
    }

    @Override
    protected void writeXMLProperties(XMLWriterHelper helper) {
        super.writeXMLProperties(helper);

        // The stroke style gets its own section, and readXMLProperties looks for the same tag
        // name.
        helper.writeStartSection("strokeStyle");
        strokeStyle.writeToXML(helper);
        helper.writeEndSection("strokeStyle");

        helper.write("thickness", thickness);
        helper.write("separation", separation);
    }

    @Override
    public void readXMLProperties(XMLReaderHelper helper) {
        super.readXMLProperties(helper);

        if (helper.containsTag("strokeStyle")) {
            XMLReaderHelper strokeHelper = helper.getElementAsXML("strokeStyle");
            strokeStyle.readFromXML(strokeHelper);
        } else
            strokeStyle = new PaintStyleHelper(helper.getElementAsColor("color", Color.black), this::invalidateAndBroadcast, this::broadcastMetadataChanged);

        thickness = helper.getElementAsFloat("thickness");
        separation = helper.getElementAsFloat("separation");

        broadcastDataChanged();
    }

    @Override
    public String toString() {
        return ApplicationInfo._translate("CONCENTRIC RINGS");
    }

    @Override
    public ConcentricRingsLayer duplicate() {
        ConcentricRingsLayer copy = (ConcentricRingsLayer) super.duplicate();

        // The copy gets its own stroke style, so its changes notify the copy and not this layer.
        copy.strokeStyle = strokeStyle.duplicate(copy::invalidateAndBroadcast, copy::broadcastMetadataChanged);

        return copy;
    }
}
