/*
 * Draws a tachymeter scale as a ring of marks around the dial centre. Each speed in the numbers
 * string becomes the seconds one distance unit takes at that speed, then an angle, then a point on
 * a circle of the layer's radius. Depending on the representation, each mark is drawn as the
 * number in text, a dot, or a rotated square. The fields are edited through the property list and
 * saved and restored as XML. Each setter here invalidates the layer and broadcasts a data change
 * so the layer is redrawn.
 */
package org.dramerix.watchfacedesigner.layers;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.ArrayList;

import org.dramerix.watchfacedesigner.ApplicationInfo;
import org.dramerix.watchfacedesigner.layers.utils.AngleUtils;
import org.dramerix.watchfacedesigner.layers.utils.PointUtils;
import org.dramerix.watchfacedesigner.layers.utils.StringUtils;
import org.dramerix.watchfacedesigner.layers.utils.WatchProperties;
import org.dramerix.watchfacedesigner.layers.utils.XMLReaderHelper;
import org.dramerix.watchfacedesigner.layers.utils.XMLWriterHelper;
import org.dramerix.watchfacedesigner.properties.DoubleRangeProperty;
import org.dramerix.watchfacedesigner.properties.FontProperty;
import org.dramerix.watchfacedesigner.properties.IntRangeProperty;
import org.dramerix.watchfacedesigner.properties.Property;
import org.dramerix.watchfacedesigner.properties.SelectionProperty;
import org.dramerix.watchfacedesigner.properties.StringWithOptionsProperty;

public class TachymeterLayer extends AbstractTextLayer {
	private static final long serialVersionUID = 1L;

	/**
	 * Selects how text marks are turned. INVERT_BOTTOM has no case of its own in renderImage and
	 * is drawn by the default branch.
	 */
	private enum RotationStyle {
		NONE,
		ALWAYS,
		INVERT_BOTTOM,
		ALWAYS_ALL,
		INVERT_BOTTOM_ALL
	}

	public enum RepresentationStyle {
		TEXT,
		DOT,
		SQUARE
	}

	/**
	 * Semicolon-separated speed list. Bracketed groups such as [120,80,-10] are passed with the
	 * rest to StringUtils.getNumbers, which yields the integers actually drawn.
	 */
	private String numbers;
	private RotationStyle rotationStyle = RotationStyle.ALWAYS;
	private RepresentationStyle representation;
	private double dotSize;

	@Override
	public void rescale(double rescaleFactor) {
		// Pixel measures here are scaled before the superclass rescales its own state. The radius
		// is rounded to an int, so 190 at factor 1.5 becomes 285.
		radius = (int)Math.round(radius * rescaleFactor);
		font = font.deriveFont((float)(font.getSize2D() * rescaleFactor));
		dotSize *= rescaleFactor;
		fillStyle.rescale(rescaleFactor);
		strokeStyle.rescale(rescaleFactor);
		super.rescale(rescaleFactor);
	}

	public TachymeterLayer(int radius) {
		super(ApplicationInfo._translate("TACHYMETER"), WatchProperties.standard.middle());
		// Matches the first preset offered for SPEEDS in getProperties.
		this.numbers = "400;300;240;200;170;150;135;[120,80,-10];[75,65,-5];63;60";
		this.representation = RepresentationStyle.TEXT;
		this.dotSize = 4.0;
	}

	public TachymeterLayer(XMLReaderHelper reader) {
		// Starts from the constructor defaults, then overwrites numbers, styles and dot size from
		// the XML.
		this(190);
		readXMLProperties(reader);
	}

	@Override
	public ArrayList<Property> getProperties() {
		ArrayList<Property> list = super.getProperties();
		list.add(new IntRangeProperty(ApplicationInfo._translate("RADIUS"), 1501, 0, WatchProperties.standard.getRadius(), radius, this::setRadius));
		list.add(new StringWithOptionsProperty(ApplicationInfo._translate("SPEEDS"), 1500,
				new String[] {
					"400;300;240;200;170;150;135;[120,80,-10];[75,65,-5];63;60",
					"350;270;[230,180,-10];[165,155,-5];145;140;130;125;[118,112,-2];[98,92,-2];[88,78,-2];77;76;[74,71,-1];[69,66,-1];64;62;61",
				},
				numbers, this::setNumbers));
		fillStyle.addProperties(list, ApplicationInfo._translate("FILL"), 1510);
		strokeStyle.addProperties(list, ApplicationInfo._translate("STROKE"), 1520);
		list.add(new DoubleRangeProperty(ApplicationInfo._translate("STROKE THICKNESS"), 1530, 0.0, 50.0, strokeWidth, 1.0, this::setStrokeWidth));
		list.add(new SelectionProperty(ApplicationInfo._translate("REPRESENTATION STYLE"), 1503, RepresentationStyle.values(), representation, this::setRepresentation));
		// Font, spacing and rotation only affect text marks, and dot size only affects shapes, so
		// the list offers one group or the other.
		if (representation == RepresentationStyle.TEXT) {
			list.add(new DoubleRangeProperty(ApplicationInfo._translate("DIGIT SPACING"), 1506, -1.0, 3.0, rotatedTextSpacing, 2.0, this::setRotatedTextSpacing));
			list.add(new FontProperty(ApplicationInfo._translate("FONT"), 1504, font, this::setFont));
			list.add(new SelectionProperty(ApplicationInfo._translate("ROTATION STYLE"), 1505, RotationStyle.values(), rotationStyle, this::setRotationStyle));
		} else {
			list.add(new DoubleRangeProperty(ApplicationInfo._translate("DOT SIZE"), 1507, 0.0, 50.0, dotSize, 2.0, this::setDotSize));
		}
		return list;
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

	public RepresentationStyle getRepresentation() {
		return representation;
	}
	public void setRepresentation(RepresentationStyle representation) {
		this.representation = representation;
		invalidate();
		broadcastDataChanged();
		// Unlike the other setters, it also broadcasts a metadata change, because the set of
		// properties getProperties returns depends on this value.
		broadcastMetadataChanged();
	}

	public double getDotSize() {
		return dotSize;
	}
	public void setDotSize(double dotSize) {
		this.dotSize = dotSize;
		invalidate();
		broadcastDataChanged();
	}

	@Override
	public void renderImage(Graphics2D g) {
		String[] parts = numbers.replace(',', ';').split(";");
		g.setFont(font);
		// Built once per render and shared by every dot or square outline.
		Stroke stroke = new BasicStroke((float)strokeWidth);
		for (int i : StringUtils.getNumbers(numbers)) {
			String str = String.valueOf(i);
			// Any exception while placing or drawing one speed is swallowed, so that mark is
			// skipped and the loop moves on to the next speed.
			try {
				float time = calculateTimeFromSpeed(i);
				// For speed 400 the time is 3600/400 = 9, and that value is given to
				// AngleUtils.fromMinutes as the dial position.
				double angle = AngleUtils.fromMinutes(time);
				Point2D pos = PointUtils.polar(middle, radius, angle);
				if (representation == RepresentationStyle.TEXT) {
					switch (rotationStyle) {
					case NONE: drawRegularString(g, angle, str, middle); break;
					case ALWAYS: drawRoundString(g, angle, str, middle); break;
					case ALWAYS_ALL: drawRoundWholeString(g, angle, str, middle); break;
					case INVERT_BOTTOM_ALL: drawRoundWholeStringAlwaysUp(g, angle, str, middle); break;
					default: drawRoundStringAlwaysUp(g, angle, str, middle); break;
					}
				} else if (representation == RepresentationStyle.DOT) {
					Shape shape = new Ellipse2D.Double(pos.getX()-dotSize/2, pos.getY()-dotSize/2, dotSize, dotSize);
					// Fill and outline are each skipped when their paint style is NONE. Each paint
					// is created for the shape being drawn.
					if (fillStyle.getPaintStyle() != PaintStyle.NONE) {
						Paint fillPaint = fillStyle.createPaint(shape);
						g.setPaint(fillPaint);
						g.fill(shape);
					}
					// Widths at or below 0.001 count as no outline, so no stroke is drawn.
					if (strokeStyle.getPaintStyle() != PaintStyle.NONE && strokeWidth > 0.001) {
						g.setPaint(strokeStyle.createPaint(shape));
						g.setStroke(stroke);
						g.draw(shape);
					}
				} else {
					Shape shape = new Rectangle2D.Double(pos.getX()-dotSize/2, pos.getY()-dotSize/2, dotSize, dotSize);
					// The angle is in degrees, so the square is turned about its own centre by the
					// same angle as its position around the dial.
					AffineTransform trsf = AffineTransform.getRotateInstance(Math.toRadians(angle), pos.getX(), pos.getY());
					shape = trsf.createTransformedShape(shape);
					if (fillStyle.getPaintStyle() != PaintStyle.NONE) {
						Paint fillPaint = fillStyle.createPaint(shape);
						g.setPaint(fillPaint);
						g.fill(shape);
					}
					if (strokeStyle.getPaintStyle() != PaintStyle.NONE && strokeWidth > 0.001) {
						g.setPaint(strokeStyle.createPaint(shape));
						g.setStroke(stroke);
						g.draw(shape);
					}
				}
			} catch (Exception e) { }
		}
	}

	/**
	 * Returns the seconds needed to cover one distance unit at speed units per hour, e.g. 3600/240
	 * = 15. Speeds below 60 (over a minute) or from 3600 up (a second or less) return -1.
	 */
	private float calculateTimeFromSpeed(int speed) {
		if (speed < 60 || speed >= 3600) {
			return -1.f;
		} else {
			return 3600.f/speed;
		}
	}

	@Override
	protected void writeXMLProperties(XMLWriterHelper helper) {
		// The element names written here must match the ones readXMLProperties looks up.
		super.writeXMLProperties(helper);
		helper.write("numbers", numbers);
		helper.write("rotationStyle", rotationStyle);
		helper.write("representationStyle", representation);
		helper.write("dotSize", dotSize);
	}

	@Override
	public void readXMLProperties(XMLReaderHelper helper) {
		super.readXMLProperties(helper);
		numbers = helper.getElementAsString("numbers");
		rotationStyle = helper.getElementAsEnum("rotationStyle", RotationStyle.class);
		representation = helper.getElementAsEnum("representationStyle", RepresentationStyle.class);
		dotSize = helper.getElementAsDouble("dotSize");
		// Fields are assigned directly rather than through the setters, so a single data change is
		// broadcast after all of them are read.
		broadcastDataChanged();
	}
}
