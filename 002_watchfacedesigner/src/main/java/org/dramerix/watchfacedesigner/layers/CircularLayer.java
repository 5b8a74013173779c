/*
 * Draws a ring, disc or arc segment on a watch face from a centre and two radii, with separate
 * fill and stroke paint helpers, a stroke thickness, a start angle and an angle span. renderImage
 * builds the shape as an Area: the outer circle, minus the inner circle when innerRadius is
 * positive, minus a pie wedge over the unused angle. Setters and the paint helpers' callbacks call
 * invalidateAndBroadcast so the layer redraws. writeXMLProperties and readXMLProperties use the
 * same section and field names, and reading also accepts a flat color/fill/strokeColor form.
 */
package org.dramerix.watchfacedesigner.layers;

import static org.dramerix.watchfacedesigner.ApplicationInfo._translate;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Arc2D;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.util.ArrayList;

import org.dramerix.watchfacedesigner.layers.utils.PaintStyleHelper;
import org.dramerix.watchfacedesigner.layers.utils.Style;
import org.dramerix.watchfacedesigner.layers.utils.WatchProperties;
import org.dramerix.watchfacedesigner.layers.utils.XMLReaderHelper;
import org.dramerix.watchfacedesigner.layers.utils.XMLWriterHelper;
import org.dramerix.watchfacedesigner.properties.AngleProperty;
import org.dramerix.watchfacedesigner.properties.AngleSpanProperty;
import org.dramerix.watchfacedesigner.properties.FloatRangeProperty;
import org.dramerix.watchfacedesigner.properties.Property;

public class CircularLayer extends AbstractDualRadiusLayer{
	private static final long serialVersionUID = 1L;
	private float thickness = 0f;
	private PaintStyleHelper fillStyle;
	private PaintStyleHelper strokeStyle;
	private double startAngle = 0;
	/**
	 * Degrees; renderImage draws a full ring for any span of 359.99 or more.
	 */
	private double angleSpan = 360;
	
	@Override
	public void rescale(double rescaleFactor) {
		// The style helpers and the base class's radii are scaled by the same factor, keeping
		// stroke width in proportion to the shape.
		thickness *= rescaleFactor;
		fillStyle.rescale(rescaleFactor);
		strokeStyle.rescale(rescaleFactor);
		super.rescale(rescaleFactor);
	}
	
	public CircularLayer(Color color) {
		super(_translate("SOLID"), WatchProperties.standard.middle(), (int) Math.round(WatchProperties.standard.middleX()), 0);
		this.fillStyle = new PaintStyleHelper(color, this::invalidateAndBroadcast, this::broadcastMetadataChanged);
		this.strokeStyle = new PaintStyleHelper(color, this::invalidateAndBroadcast, this::broadcastMetadataChanged);
	}
	
	public CircularLayer(XMLReaderHelper helper) {
		// Both helpers start black, then reading may change them or replace them with new helpers.
		this(Color.black);
		readXMLProperties(helper);
	}
	
	public Style getStyleCopy() {
		// The copies get null callbacks, so a returned Style does not notify this layer when it is
		// edited.
		return new Style(fillStyle.duplicate(null, null), strokeStyle.duplicate(null, null), thickness);
	}
	
	public void setStyle(Style style) {
		// A null fill or stroke, or a thickness of -1 or less, keeps the current value, so a Style
		// can be applied in part; duplicates are bound to this layer's callbacks.
		if(style.getFill() != null)
			fillStyle = style.getFill().duplicate(this::invalidateAndBroadcast, this::broadcastMetadataChanged);
		if(style.getStroke() != null)
			strokeStyle = style.getStroke().duplicate(this::invalidateAndBroadcast, this::broadcastMetadataChanged);
		if(style.getThickness() > -1)
			this.thickness = style.getThickness();
		
		invalidateAndBroadcast();
		broadcastMetadataChanged();
	}
	
	public float getThickness() {
		return thickness;
	}
	
	public void setThickness(float thickness) {
		this.thickness = thickness;
		invalidateAndBroadcast();
	}
	
	public double getStartAngle() {
		return startAngle;
	}
	
	public void setStartAngle(double startAngle) {
		this.startAngle = startAngle;
		invalidateAndBroadcast();
	}
	
	public double getAngleSpan() {
		return angleSpan;
	}
	
	public void setAngleSpan(double angleSpan) {
		this.angleSpan = angleSpan;
		invalidateAndBroadcast();
	}
	
	@Override
	public ArrayList<Property> getProperties() {
		ArrayList<Property> props = super.getProperties();
		fillStyle.addProperties(props, _translate("FILL"), 350);
		strokeStyle.addProperties(props, _translate("STROKE"), 355);
		
		props.add(new FloatRangeProperty(_translate("STROKE THICKNESS"), 460, 0, 50, thickness, 1, this::setThickness));
		props.add(new AngleProperty(_translate("START ANGLE"), 461, startAngle, this::setStartAngle));
		props.add(new AngleSpanProperty(_translate("ANGLE SPAN"), 462, angleSpan, this::setAngleSpan));
		return props;
	}

	public void renderImage(Graphics2D g) {
		Ellipse2D outside = new Ellipse2D.Double(middle.getX()-outterRadius, middle.getY()-outterRadius, outterRadius*2, outterRadius*2);
		Area area = new Area(outside);		
		if(innerRadius > 0){
			area.subtract(new Area(new Ellipse2D.Double(middle.getX()-innerRadius, middle.getY()-innerRadius, innerRadius*2, innerRadius*2)));
		}
		// Below the threshold, the wedge holding the rest of the circle is cut away.
		if(angleSpan < 359.99){
			Arc2D path = new Arc2D.Double(Arc2D.PIE);
			// The wedge radius is twice the larger radius, so it covers the whole ring. Arc2D
			// angles run counterclockwise, so negating startAngle and cutting 360-angleSpan leaves
			// angleSpan going clockwise from startAngle: start 0, span 90 cuts 270 degrees and
			// keeps 3 o'clock to 6 o'clock.
			path.setArcByCenter(middle.getX(), middle.getY(), Math.max(innerRadius,outterRadius)*2, -startAngle, 360-angleSpan, Arc2D.PIE);
			area.subtract(new Area(path));
		}
		
		if(fillStyle.getPaintStyle() != PaintStyle.NONE){
			g.setPaint(fillStyle.createPaint(area));
			g.fill(area);
		}
		// A thickness under 0.01 draws no outline.
		if(thickness >= .01 && strokeStyle.getPaintStyle() != PaintStyle.NONE){
			g.setPaint(strokeStyle.createPaint(area));
			// Round caps and joins keep the corners of a partial arc rounded.
			g.setStroke(new BasicStroke(thickness, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND));
			g.draw(area);
		}
	}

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
		helper.write("angleSpan", angleSpan);
	}
	
	@Override
	public void readXMLProperties(XMLReaderHelper helper) {
		super.readXMLProperties(helper);
		
		// A fillStyle section is read into the existing helper; without it, the flat form gives a
		// solid fill in "color" (default red) unless "fill" is false.
		if(helper.containsTag("fillStyle")) {
			XMLReaderHelper fillHelper = helper.getElementAsXML("fillStyle");
			fillStyle.readFromXML(fillHelper);
		}
		else {
			fillStyle = new PaintStyleHelper(helper.getElementAsColor("color", Color.red), this::invalidateAndBroadcast, this::broadcastMetadataChanged);
			if(helper.getElementAsBoolean("fill", true))
				fillStyle.setPaintStyle(PaintStyle.SOLID);
			else
				fillStyle.setPaintStyle(PaintStyle.NONE);
		}
		
		if(helper.containsTag("strokeStyle")) {
			XMLReaderHelper strokeHelper = helper.getElementAsXML("strokeStyle");
			strokeStyle.readFromXML(strokeHelper);
		}
		else
			strokeStyle = new PaintStyleHelper(helper.getElementAsColor("strokeColor", Color.red), this::invalidateAndBroadcast, this::broadcastMetadataChanged);
		
		thickness = helper.getElementAsFloat("thickness");
		startAngle = helper.getElementAsDouble("startAngle");
		angleSpan = helper.getElementAsDouble("angleSpan");
		// Fields are set directly, so a single broadcast follows once all values are read.
		broadcastDataChanged();
	}
	
	@Override
	public CircularLayer duplicate() {
		CircularLayer copy = (CircularLayer) super.duplicate();
		// The copy's helpers are duplicated and bound to the copy's callbacks, so editing the
		// copy's style redraws the copy, not this layer.
		copy.fillStyle = fillStyle.duplicate(copy::invalidateAndBroadcast, copy::broadcastMetadataChanged);
		copy.strokeStyle = strokeStyle.duplicate(copy::invalidateAndBroadcast, copy::broadcastMetadataChanged);
		return copy;
	}
}
