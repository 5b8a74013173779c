/*
 * Draws evenly spaced straight lines across the watch face with a chosen paint style, thickness,
 * separation and angle. renderImage rotates the graphics about the point whose coordinates both
 * equal the diameter, then draws vertical lines over a square twice the watch width. The actual
 * stroke is rebuilt at half of strokeWidth whenever the width changes. strokeStyle is bound to
 * this layer's change callbacks, and duplicate and setStyle rebind it. Settings are shown as
 * editor properties and written to and read from XML.
 */
package org.dramerix.watchfacedesigner.layers;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Stroke;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

import org.dramerix.watchfacedesigner.ApplicationInfo;
import org.dramerix.watchfacedesigner.layers.utils.PaintStyleHelper;
import org.dramerix.watchfacedesigner.layers.utils.Style;
import org.dramerix.watchfacedesigner.layers.utils.WatchProperties;
import org.dramerix.watchfacedesigner.layers.utils.XMLReaderHelper;
import org.dramerix.watchfacedesigner.layers.utils.XMLWriterHelper;
import org.dramerix.watchfacedesigner.properties.AngleProperty;
import org.dramerix.watchfacedesigner.properties.FloatRangeProperty;
import org.dramerix.watchfacedesigner.properties.Property;

public class ParallelLinesLayer extends AbstractLayer {

	/**
	 * Rebuilt as strokeWidth / 2 whenever the width changes, in rescale, setStrokeWidth and
	 * readXMLProperties.
	 */
	private Stroke stroke;
	private float strokeWidth;
	private float strokeSeparation;
	private double angle;
	private PaintStyleHelper strokeStyle;

	@Override
	public void rescale(double rescaleFactor) {
		this.strokeWidth = (float) (this.strokeWidth * rescaleFactor);
		this.strokeSeparation = (float) (this.strokeSeparation * rescaleFactor);
		this.stroke = new BasicStroke(this.strokeWidth / 2);
		strokeStyle.rescale(rescaleFactor);
		super.rescale(rescaleFactor);
	}

	public ParallelLinesLayer(Point2D center) {
		super(ApplicationInfo._translate("PARALLEL LINES"), center);
		// Runs before strokeStyle exists, which works because setStrokeWidth does not touch
		// strokeStyle.
		this.setStrokeWidth(4);
		this.strokeSeparation = 20;
		this.angle = 0;
		strokeStyle = new PaintStyleHelper(Color.black, this::invalidateAndBroadcast, this::broadcastMetadataChanged);
	}

	public ParallelLinesLayer(XMLReaderHelper helper) {
		this(WatchProperties.standard.middle());
		this.readXMLProperties(helper);
	}

	@Override
	public Style getStyleCopy() {
		// The copy has no fill, and its stroke style is duplicated with null callbacks.
		return new Style(null, strokeStyle.duplicate(null, null), strokeWidth);
	}
	
	@Override
	public void setStyle(Style style) {
		// The given stroke style is duplicated with this layer's callbacks so later edits notify
		// this layer; a thickness of -1 or lower means none was given.
		if(style.getStroke() != null)
			strokeStyle = style.getStroke().duplicate(this::invalidateAndBroadcast, this::broadcastMetadataChanged);
		if(style.getThickness() > -1)
			setStrokeWidth(style.getThickness());
		this.invalidateAndBroadcast();
		this.broadcastMetadataChanged();
	}

	@Override
	public void renderImage(Graphics2D g) {
		Rectangle2D shape = new Rectangle2D.Double(0, 0, WatchProperties.standard.width * 2, WatchProperties.standard.width * 2);
		g.setPaint(strokeStyle.createPaint(shape));

		g.setStroke(stroke);

		// The pivot is the point whose x and y both equal the diameter.
		g.rotate(Math.toRadians(angle), WatchProperties.standard.getDiameter(), WatchProperties.standard.getDiameter());

		double halfWidth = 0.5;

		// Lines start half a pixel left of the edge and step by the separation plus the drawn
		// stroke width. For example, width 4 and separation 20 give a 2-pixel stroke every 22
		// pixels, at -0.5, 21.5, 43.5 and so on.
		for(double x = -halfWidth; x < WatchProperties.standard.getDiameter() * 2 + halfWidth; x += strokeSeparation + strokeWidth / 2) {
			Line2D hLine = new Line2D.Double(x, 0, x, WatchProperties.standard.width * 2);
			g.draw(hLine);
		}
	}

	public float getStrokeWidth() {
		return strokeWidth;
	}

	public void setStrokeWidth(float strokeWidth) {
		this.strokeWidth = strokeWidth;
		this.stroke = new BasicStroke(this.strokeWidth / 2);
		this.invalidate();
		this.broadcastDataChanged();
	}

	public float getStrokeSeparation() {
		return strokeSeparation;
	}

	public void setStrokeSeparation(float strokeSeparation) {
		this.strokeSeparation = strokeSeparation;
		this.invalidate();
		this.broadcastDataChanged();
	}

	public double getAngle() {
		return angle;
	}

	public void setAngle(double angle) {
		this.angle = angle;
		this.invalidate();
		this.broadcastDataChanged();
	}

	@Override
	public ArrayList<Property> getProperties() {
		ArrayList<Property> props = super.getProperties();
		props.add(new FloatRangeProperty(ApplicationInfo._translate("STROKE THICKNESS"), 1210, 0, 400, strokeWidth, 2, this::setStrokeWidth));
		strokeStyle.addProperties(props, ApplicationInfo._translate("STROKE"), 1200);
		// The 0.1 minimum keeps the loop step in renderImage positive even at thickness 0.
		props.add(new FloatRangeProperty(ApplicationInfo._translate("LINE SEPARATION"), 1211, 0.1f, 400, strokeSeparation, 1, this::setStrokeSeparation));
		props.add(new AngleProperty(ApplicationInfo._translate("ANGLE"), 1212, angle, this::setAngle));
		return props;
	}

	@Override
	protected void writeXMLProperties(XMLWriterHelper helper) {
		super.writeXMLProperties(helper);
		helper.writeStartSection("strokeStyle");
			strokeStyle.writeToXML(helper);
		helper.writeEndSection("strokeStyle");
		helper.write("strokeWidth", this.strokeWidth);
		helper.write("strokeSeparation", this.strokeSeparation);
		helper.write("angle", this.angle);
	}

	@Override
	public void readXMLProperties(XMLReaderHelper helper) {
		super.readXMLProperties(helper);
		
		// Without a strokeStyle section, a style is built from the color element, or black if that
		// is absent too.
		if(helper.containsTag("strokeStyle")) {
			XMLReaderHelper strokeHelper = helper.getElementAsXML("strokeStyle");
			strokeStyle.readFromXML(strokeHelper);
		} else {
			strokeStyle = new PaintStyleHelper(helper.getElementAsColor("color", Color.black), this::invalidateAndBroadcast, this::broadcastMetadataChanged);
		}
		this.strokeWidth = helper.getElementAsFloat("strokeWidth");
		this.strokeSeparation = helper.getElementAsFloat("strokeSeparation");
		this.angle = helper.getElementAsDouble("angle");
		// The fields above were set directly, not through setStrokeWidth, so the stroke must be
		// rebuilt here.
		this.stroke = new BasicStroke(this.strokeWidth / 2);
		this.broadcastDataChanged();
	}
	
	@Override
	public ParallelLinesLayer duplicate() {
		ParallelLinesLayer copy = (ParallelLinesLayer) super.duplicate();
		// Rebinds the copy's strokeStyle to the copy's own callbacks, so editing the copy's style
		// notifies the copy rather than this layer.
		copy.strokeStyle = strokeStyle.duplicate(copy::invalidateAndBroadcast, copy::broadcastMetadataChanged);
		return copy;
	}
}
