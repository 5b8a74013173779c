/*
 * Draws a comma-separated list of labels spaced evenly along an arc of a watch face, each at the
 * same radius from the layer's middle and drawn upright or turned to follow the circle according
 * to a rotation style. getProperties builds editor property objects wired to the setters. Each
 * setter stores its value, calls invalidate and then broadcastDataChanged. rescale scales the
 * radius, font size, stroke width and both styles before handing on to the superclass. Layout
 * fields are written to XML after the superclass's fields and read back in the same order.
 */
package org.dramerix.watchfacedesigner.layers;

import java.awt.Graphics2D;
import java.util.ArrayList;

import org.dramerix.watchfacedesigner.ApplicationInfo;
import org.dramerix.watchfacedesigner.layers.utils.PointUtils;
import org.dramerix.watchfacedesigner.layers.utils.WatchProperties;
import org.dramerix.watchfacedesigner.layers.utils.XMLReaderHelper;
import org.dramerix.watchfacedesigner.layers.utils.XMLWriterHelper;
import org.dramerix.watchfacedesigner.properties.DoubleRangeProperty;
import org.dramerix.watchfacedesigner.properties.FontProperty;
import org.dramerix.watchfacedesigner.properties.IntRangeProperty;
import org.dramerix.watchfacedesigner.properties.Property;
import org.dramerix.watchfacedesigner.properties.SelectionProperty;
import org.dramerix.watchfacedesigner.properties.StringWithOptionsProperty;

public class TextLayer extends AbstractTextLayer {
	private static final long serialVersionUID = 1L;

	/**
	 * In renderImage, NONE, ALWAYS, ALWAYS_ALL and INVERT_BOTTOM_ALL each pick their own drawing
	 * method, while INVERT_BOTTOM reaches the default branch, drawRoundStringAlwaysUp.
	 */
	protected enum RotationStyle {
		NONE,
		ALWAYS,
		INVERT_BOTTOM,
		ALWAYS_ALL,
		INVERT_BOTTOM_ALL
	}

	protected int startAngle;
	/**
	 * Degrees covered by the labels, counted from startAngle; the editor limits it to 0..360.
	 */
	protected int angleSpan;
	protected String numbers;
	protected RotationStyle rotationStyle;

	@Override
	public void rescale(double rescaleFactor) {
		// The radius is rounded to the nearest whole unit, so 180 scaled by 1.5 becomes 270.
		radius = (int)Math.round(radius * rescaleFactor);
		font = font.deriveFont((float)(font.getSize2D() * rescaleFactor));
		strokeWidth *= rescaleFactor;
		fillStyle.rescale(rescaleFactor);
		strokeStyle.rescale(rescaleFactor);
		super.rescale(rescaleFactor);
	}

	public TextLayer(int startAngle, int endAngle, int radius) {
		super(ApplicationInfo._translate("TEXT"), WatchProperties.standard.middle());
		this.startAngle = startAngle;
		this.radius = radius;
		// The span is derived from the end angle through PointUtils.adjustedEndAngle and truncated
		// to whole degrees by the int cast.
		this.angleSpan = (int) PointUtils.adjustedEndAngle(startAngle, endAngle);
		this.rotationStyle = RotationStyle.ALWAYS;
		this.numbers = "12,1,2,3,4,5,6,7,8,9,10,11";
	}

	public TextLayer(XMLReaderHelper reader) {
		// Defaults are set first: start 0, end 360, radius 180, twelve clock numbers and ALWAYS
		// rotation. The XML values then overwrite them.
		this(0, 360, 180);
		readXMLProperties(reader);
	}

	@Override
	public ArrayList<Property> getProperties() {
		ArrayList<Property> list = super.getProperties();
		list.add(new SelectionProperty(ApplicationInfo._translate("ROTATION STYLE"), 1614, RotationStyle.values(), rotationStyle, this::setRotationStyle));
		list.add(new IntRangeProperty(ApplicationInfo._translate("START ANGLE"), 1612, 0, 360, startAngle, this::setStartAngle));
		list.add(new IntRangeProperty(ApplicationInfo._translate("ANGLE SPAN"), 1613, 0, 360, angleSpan, this::setAngleSpan));
		list.add(new IntRangeProperty(ApplicationInfo._translate("RADIUS"), 1611, 0, WatchProperties.standard.getRadius(), radius, this::setRadius));
		list.add(new StringWithOptionsProperty(ApplicationInfo._translate("TEXT"), 1610,
				new String[] {
					"12,1,2,3,4,5,6,7,8,9,10,11",
					"12,3,6,9",
					"0,1,2,3,4,5,6,7,8,9,10,11,12,13,14,15,16,17,18,19,20,21,22,23",
					"0,5,10,15,20,25,30,35,40,45,50,55",
					"0,15,30,45",
				},
				numbers, this::setNumbers));
		list.add(new FontProperty(ApplicationInfo._translate("FONT"), 1615, font, this::setFont));
		fillStyle.addProperties(list, ApplicationInfo._translate("FILL"), 1620);
		strokeStyle.addProperties(list, ApplicationInfo._translate("STROKE"), 1630);
		list.add(new DoubleRangeProperty(ApplicationInfo._translate("STROKE THICKNESS"), 1640, 0.0, 50.0, strokeWidth, 1.0, this::setStrokeWidth));
		list.add(new DoubleRangeProperty(ApplicationInfo._translate("DIGIT SPACING"), 1616, -1.0, 3.0, rotatedTextSpacing, 2.0, this::setRotatedTextSpacing));
		return list;
	}

	public int getStartAngle() {
		return startAngle;
	}
	public void setStartAngle(int startAngle) {
		// invalidate runs before broadcastDataChanged, so the layer is already marked for redraw
		// when listeners are notified.
		this.startAngle = startAngle;
		invalidate();
		broadcastDataChanged();
	}

	public int getAngleSpan() {
		return angleSpan;
	}
	public void setAngleSpan(int angleSpan) {
		this.angleSpan = angleSpan;
		invalidate();
		broadcastDataChanged();
	}

	public RotationStyle getRotationStyle() {
		return rotationStyle;
	}
	public void setRotationStyle(RotationStyle rotationStyle) {
		this.rotationStyle = rotationStyle;
		invalidate();
		broadcastDataChanged();
	}

	public String getNumbers() {
		return numbers;
	}
	public void setNumbers(String numbers) {
		this.numbers = numbers;
		invalidate();
		broadcastDataChanged();
	}

	@Override
	public void renderImage(Graphics2D g) {
		String[] parts = numbers.split(",");
		// The step divides the span by the label count rather than count minus one. For example,
		// 12 labels over 360 give 30-degree steps, so the last label sits at 330 and does not land
		// on top of the first. With a single label the step is 0 and it sits at startAngle.
		double inc = parts.length > 1? angleSpan/(double)parts.length: 0;
		g.setFont(font);
		for (int i = 0; i < parts.length; ++i) {
			// Label i sits at startAngle plus i steps, converted with PointUtils.toWatchAngle
			// before drawing.
			double angle = PointUtils.toWatchAngle(startAngle + inc*i);
			PointUtils.polar(middle, radius, angle);
			// Trimming lets entries such as "12, 3" draw "3" without a leading space.
			String str = parts[i].trim();
			switch (rotationStyle) {
			case NONE: drawRegularString(g, angle, str, middle); break;
			case ALWAYS: drawRoundString(g, angle, str, middle); break;
			case ALWAYS_ALL: drawRoundWholeString(g, angle, str, middle); break;
			case INVERT_BOTTOM_ALL: drawRoundWholeStringAlwaysUp(g, angle, str, middle); break;
			default: drawRoundStringAlwaysUp(g, angle, str, middle); break;
			}
		}
	}

	@Override
	public String toString() {
		return ApplicationInfo._translate("TEXT");
	}

	@Override
	protected void writeXMLProperties(XMLWriterHelper helper) {
		super.writeXMLProperties(helper);
		// These keys must match those read in readXMLProperties for a saved layer to load back.
		helper.write("startAngle", startAngle);
		helper.write("angleSpan", angleSpan);
		helper.write("numbers", numbers);
		helper.write("rotationStyle", rotationStyle);
	}

	@Override
	public void readXMLProperties(XMLReaderHelper helper) {
		super.readXMLProperties(helper);
		startAngle = helper.getElementAsInt("startAngle");
		angleSpan = helper.getElementAsInt("angleSpan");
		numbers = helper.getElementAsString("numbers");
		// rotationStyle is stored by enum, so it reads back through getElementAsEnum with the
		// RotationStyle class.
		rotationStyle = helper.getElementAsEnum("rotationStyle", RotationStyle.class);
		// Listeners are notified once, after every field has been loaded.
		broadcastDataChanged();
	}
}
