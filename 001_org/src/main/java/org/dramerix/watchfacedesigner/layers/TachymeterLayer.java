/*
 * Draws tachymeter speed marks around the dial. Each speed in the numbers string becomes a time by
 * dividing 3600 by it, and that time becomes an angle and a point at radius from middle. The
 * representation chooses between text labels, dots and squares. For text, the rotation style
 * chooses how each label is drawn, cropped, passed through a perspective effect and rotated into
 * place. getProperties offers different controls for each representation, the setters invalidate
 * the image and broadcast changes, and the XML methods write and read the same fields.
 */
package org.dramerix.watchfacedesigner.layers;

import com.jhlabs.image.RotateFilter;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.AffineTransform;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

import org.dramerix.watchfacedesigner.ApplicationInfo;
import org.dramerix.watchfacedesigner.Pair;
import org.dramerix.watchfacedesigner.layers.effects.SimplePerspectiveEffect;
import org.dramerix.watchfacedesigner.layers.utils.AngleUtils;
import org.dramerix.watchfacedesigner.layers.utils.GraphicsUtils;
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
	 * Speeds separated by semicolons; bracketed entries such as [120,80,-10] hold three
	 * comma-separated numbers, and StringUtils.getNumbers turns the whole string into the speeds
	 * that are drawn.
	 */
	private String numbers;
	
	/**
	 * Used only when representation is TEXT.
	 */
	private RotationStyle rotationStyle = RotationStyle.ALWAYS;
	private RepresentationStyle representation;
	/**
	 * Diameter of a dot, or side of a square, for the DOT and SQUARE styles; it is scaled by
	 * rescale.
	 */
	private double dotSize;
	/**
	 * Angle in degrees, limited to -80..80 by its property, and handed to the perspective effect
	 * applied to each text label.
	 */
	private double perspectiveAngle;
	
	@Override
	public void rescale(double rescaleFactor) {
		// Radius is rounded after scaling, so 190 scaled by 0.5 gives 95, and 191 gives 96 because
		// 95.5 rounds up.
		radius = (int) Math.round(radius * rescaleFactor);
		font = font.deriveFont((float)(font.getSize2D() * rescaleFactor));
		dotSize *= rescaleFactor;
		fillStyle.rescale(rescaleFactor);
		strokeStyle.rescale(rescaleFactor);
		super.rescale(rescaleFactor);
	}

	public enum RepresentationStyle {
		TEXT, DOT, SQUARE
	};
	
	public TachymeterLayer() {
		// Default radius is 99.5 % of the watch radius, truncated to an int; a watch radius of 200
		// gives 199.
		this((int) (WatchProperties.standard.getRadius() * 0.995));
	}

	public TachymeterLayer(int radius) {
		super(ApplicationInfo._translate("TACHYMETER"), WatchProperties.standard.middle(), radius);
		this.numbers = "400;300;240;200;170;150;135;[120,80,-10];[75,65,-5];63;60";
		representation = RepresentationStyle.TEXT;
		dotSize = 4;
		perspectiveAngle = 0.0;
	}

	public TachymeterLayer(XMLReaderHelper reader) {
		// Builds full defaults with radius 190 first, so every field has a value before
		// readXMLProperties overwrites it.
		this(190);
		readXMLProperties(reader);
	}

	@Override
	public ArrayList<Property> getProperties() {
		ArrayList<Property> list = super.getProperties();
		list.add(new IntRangeProperty(ApplicationInfo._translate("RADIUS"), 1501, 0,
				WatchProperties.standard.getRadius(), this.radius, this::setRadius));
		// The two options are the default speed list and a denser list; the current numbers value
		// is passed as the selection.
		list.add(new StringWithOptionsProperty(ApplicationInfo._translate("SPEEDS"), 1500, 
				new String[] {
				"400;300;240;200;170;150;135;[120,80,-10];[75,65,-5];63;60",
				"350;270;[230,180,-10];[165,155,-5];145;140;130;125;[118,112,-2];[98,92,-2];[88,78,-2];77;76;[74,71,-1];[69,66,-1];64;62;61"
				}, numbers, this::setNumbers));
		fillStyle.addProperties(list, "FILL", 1510);
		strokeStyle.addProperties(list, "STROKE", 1520);
		list.add(new DoubleRangeProperty(ApplicationInfo._translate("STROKE THICKNESS"), 1530, 0, 50, this.strokeWidth,
				1, this::setStrokeWidth));
		list.add(new SelectionProperty<>(ApplicationInfo._translate("REPRESENTATION STYLE"), 1503, RepresentationStyle.values(),
				representation, this::setRepresentation));
		// Text controls and dot size never show together: TEXT shows spacing, font, rotation style
		// and perspective, and DOT and SQUARE show only dot size.
		if (representation == RepresentationStyle.TEXT) {
			list.add(new DoubleRangeProperty(ApplicationInfo._translate("DIGIT SPACING"), 1506,
					-1.0, 3.0, this.rotatedTextSpacing, 2, this::setRotatedTextSpacing));
			list.add(new FontProperty(ApplicationInfo._translate("FONT"), 1504, font, this::setFont));
			list.add(new SelectionProperty<>(ApplicationInfo._translate("ROTATION STYLE"), 1505, RotationStyle.values(),
					rotationStyle, this::setRotationStyle));
			list.add(new DoubleRangeProperty(ApplicationInfo._translate("PERSPECTIVE_ANGLE"), 1508, -80, 80,
					this.perspectiveAngle, 2, this::setPerspectiveAngle));
		} else {
			list.add(new DoubleRangeProperty(ApplicationInfo._translate("DOT SIZE"), 1507,
					0.0, 50.0, this.dotSize, 2, this::setDotSize));
		}
		return list;
	}

	public RotationStyle getRotationStyle() {
		return rotationStyle;
	}

	public void setRotationStyle(RotationStyle rotation) {
		this.rotationStyle = rotation;
		invalidate();
		broadcastDataChanged();
	}

	/**
	 * @return the numbers
	 */
	public String getNumbers() {
		return numbers;
	}

	private enum RotationStyle {
		NONE, ALWAYS, INVERT_BOTTOM, ALWAYS_ALL, INVERT_BOTTOM_ALL
	};

	/**
	 * @param numbers the numbers to set
	 */
	public void setNumbers(String numbers) {
		this.numbers = numbers;
		invalidate();
		broadcastDataChanged();
	}

	/**
	 * @return the representation
	 */
	public RepresentationStyle getRepresentation() {
		return representation;
	}

	/**
	 * @param representation the representation to set
	 */
	public void setRepresentation(RepresentationStyle representation) {
		// Unlike the other setters, this also broadcasts a metadata change, since the list built
		// by getProperties depends on representation.
		this.representation = representation;
		invalidate();
		broadcastDataChanged();
		broadcastMetadataChanged();
	}

	/**
	 * @return the dotSize
	 */
	public double getDotSize() {
		return dotSize;
	}

	/**
	 * @param dotSize the dotSize to set
	 */
	public void setDotSize(double dotSize) {
		this.dotSize = dotSize;
		invalidate();
		broadcastDataChanged();
	}

	/**
	 * @return the perspective angle
	 */
	public double getPerspectiveAngle() {
		return perspectiveAngle;
	}

	/**
	 * @param perspectiveAngle the perspective angle to set
	 */
	public void setPerspectiveAngle(double perspectiveAngle) {
		this.perspectiveAngle = perspectiveAngle;
		invalidateAndBroadcast();
	}
	

	@Override
	public void renderImage(Graphics2D g) {
		numbers.replace(',', ';').split(";");
		g.setFont(font);
		// One perspective effect with strength 0.5 and one stroke serve every mark drawn in this
		// call.
		SimplePerspectiveEffect perspectiveEffect = new SimplePerspectiveEffect();
		perspectiveEffect.setAngle(perspectiveAngle);
		perspectiveEffect.setEffect(0.5);
		Stroke stroke = new BasicStroke((float) strokeWidth);
		// Each speed maps to an angle through its time: 400 gives 3600 / 400 = 9.0, which is
		// passed to AngleUtils.fromMinutes, and pos is the point at that angle on the circle of
		// radius around middle.
		for (int i : StringUtils.getNumbers(numbers)) {
			String str = String.valueOf(i);
			try {
				int speed = i;
				float time = calculateTimeFromSpeed(speed);
				double angle = AngleUtils.fromMinutes(time);
				Point2D pos = PointUtils.polar(middle, radius, angle);
				if (representation == RepresentationStyle.TEXT) {
					// Text is first drawn on a scratch image twice the watch size, at the 270
					// position around middle, and then cropped; the crop also returns a position
					// that replaces pos.
					BufferedImage large = new BufferedImage(WatchProperties.standard.getWidth() * 2, WatchProperties.standard.getHeight() * 2, BufferedImage.TYPE_INT_ARGB);
					Graphics2D g2d = large.createGraphics();
					GraphicsUtils.setRenderingHints(g2d);
					g2d.setFont(font);
					Pair<BufferedImage, Point2D> pair = null;
					switch (rotationStyle) {
					case NONE:
						drawRegularString(g2d, 270, str, middle);
						g2d.dispose();
						pair = autoCropWithNewCenter(large, 0, 0);
						BufferedImage small = pair.getFirst();
						pos = pair.getSecond();
						// NONE also turns the cropped label by the angle minus 270 degrees; the
						// filter is skipped only when the crop is at most 1 by 1 pixel.
						RotateFilter rot = new RotateFilter((float) (Math.toRadians(angle) - StrictMath.PI * 3 / 2));
						if (small.getWidth() > 1 || small.getHeight() > 1) {
							small = rot.filter(small, null);
						}
						small = perspectiveEffect.applyTo(small);
						// The label is placed by rotating by angle plus 90 degrees about middle
						// and then translating, so the label's center lands at middle plus the
						// crop position.
						AffineTransform trsf = AffineTransform.getRotateInstance(Math.toRadians(angle) + Math.PI / 2,
								middle.getX(), middle.getY());
						trsf.translate(middle.getX() + pos.getX() - small.getWidth() / 2.0,
								middle.getY() + pos.getY() - small.getHeight() / 2.0);
						g.drawImage(small, trsf, null);
						break;
					case ALWAYS:
						drawRoundString(g2d, 270, str, middle);
						g2d.dispose();
						pair = autoCropWithNewCenter(large, 0, 0);
						small = pair.getFirst();
						pos = pair.getSecond();
						small = perspectiveEffect.applyTo(small);
						trsf = AffineTransform.getRotateInstance(Math.toRadians(angle) + Math.PI / 2, middle.getX(),
								middle.getY());
						trsf.translate(middle.getX() + pos.getX() - small.getWidth() / 2.0,
								middle.getY() + pos.getY() - small.getHeight() / 2.0);
						g.drawImage(small, trsf, null);
						break;
					case ALWAYS_ALL:
						drawRoundWholeString(g2d, 270, str, middle);
						g2d.dispose();
						pair = autoCropWithNewCenter(large, 0, 0);
						small = pair.getFirst();
						pos = pair.getSecond();
						small = perspectiveEffect.applyTo(small);
						trsf = AffineTransform.getRotateInstance(Math.toRadians(angle) + Math.PI / 2, middle.getX(),
								middle.getY());
						trsf.translate(middle.getX() + pos.getX() - small.getWidth() / 2.0,
								middle.getY() + pos.getY() - small.getHeight() / 2.0);
						g.drawImage(small, trsf, null);
						break;
					case INVERT_BOTTOM:
						// Labels with angle above 179.9 or below 0.1 are drawn at 270 and rotated
						// by angle minus 270 degrees, and the rest are drawn at 90 and rotated by
						// angle minus 90. Angle 270 in the first branch and angle 90 in the second
						// both get a rotation of 0.
						if (angle > 179.9 || angle < 0.1) {
							drawRoundStringAlwaysUp(g2d, 270, str, middle);
							g2d.dispose();
							pair = autoCropWithNewCenter(large, 0, 0);
							small = pair.getFirst();
							pos = pair.getSecond();
							small = perspectiveEffect.applyTo(small);
							trsf = AffineTransform.getRotateInstance(Math.toRadians(angle) - StrictMath.PI * 3 / 2,
									middle.getX(), middle.getY());
							trsf.translate(middle.getX() + pos.getX() - small.getWidth() / 2.0,
									middle.getY() + pos.getY() - small.getHeight() / 2.0);
							g.drawImage(small, trsf, null);
						} else {
							drawRoundStringAlwaysUp(g2d, 90, str, middle);
							g2d.dispose();
							pair = autoCropWithNewCenter(large, 0, 0);
							small = pair.getFirst();
							pos = pair.getSecond();
							small = perspectiveEffect.applyTo(small);
							trsf = AffineTransform.getRotateInstance(Math.toRadians(angle - 90), middle.getX(),
									middle.getY());
							trsf.translate(middle.getX() + pos.getX() - small.getWidth() / 2.0,
									middle.getY() + pos.getY() - small.getHeight() / 2.0);
							g.drawImage(small, trsf, null);
						}
						break;
					case INVERT_BOTTOM_ALL:
						// Same split as INVERT_BOTTOM, using the whole-string drawing.
						if (angle > 179.9 || angle < 0.1) {
							drawRoundWholeStringAlwaysUp(g2d, 270, str, middle);
							g2d.dispose();
							pair = autoCropWithNewCenter(large, 0, 0);
							small = pair.getFirst();
							pos = pair.getSecond();
							small = perspectiveEffect.applyTo(small);
							trsf = AffineTransform.getRotateInstance(Math.toRadians(angle) - StrictMath.PI * 3 / 2,
									middle.getX(), middle.getY());
							trsf.translate(middle.getX() + pos.getX() - small.getWidth() / 2.0,
									middle.getY() + pos.getY() - small.getHeight() / 2.0);
							g.drawImage(small, trsf, null);
						} else {
							drawRoundWholeStringAlwaysUp(g2d, 90, str, middle);
							g2d.dispose();
							pair = autoCropWithNewCenter(large, 0, 0);
							small = pair.getFirst();
							pos = pair.getSecond();
							small = perspectiveEffect.applyTo(small);
							trsf = AffineTransform.getRotateInstance(Math.toRadians(angle - 90), middle.getX(),
									middle.getY());
							trsf.translate(middle.getX() + pos.getX() - small.getWidth() / 2.0,
									middle.getY() + pos.getY() - small.getHeight() / 2.0);
							g.drawImage(small, trsf, null);
						}
						break;
					}
				} else if (representation == RepresentationStyle.DOT) {
					// A circle of diameter dotSize centered on pos; fill and outline are painted
					// separately.
					Ellipse2D shape = new Ellipse2D.Double(pos.getX() - dotSize / 2, pos.getY() - dotSize / 2, dotSize,
							dotSize);
					if (fillStyle.getPaintStyle() != PaintStyle.NONE) {
						Paint fillPaint = fillStyle.createPaint(shape);
						g.setPaint(fillPaint);
						g.fill(shape);
					}
					// The outline is skipped when the stroke paint is NONE or the width is 0.001
					// or less.
					if (strokeStyle.getPaintStyle() != PaintStyle.NONE && strokeWidth > 0.001) {
						g.setPaint(strokeStyle.createPaint(shape));
						g.setStroke(stroke);
						g.draw(shape);
					}
				} else { // SQUARE
					Shape shape = new Rectangle2D.Double(pos.getX() - dotSize / 2, pos.getY() - dotSize / 2, dotSize,
							dotSize);
					// The square is turned by angle degrees about its own center, pos.
					AffineTransform trsf = AffineTransform.getRotateInstance(Math.toRadians(angle), pos.getX(),
							pos.getY());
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
			} catch (Exception e) {
			}
		}
        
		
	}

	private float calculateTimeFromSpeed(int speed) {
		// Only speeds from 60 up to 3599 give a time, for example 60 gives 60.0 and 240 gives
		// 15.0; any other speed returns -1.
		if (speed >= 60 && speed < 3600) {
			return 3600.0f / speed;
		} else {
			return -1;
		}
	}

	@Override
	protected void writeXMLProperties(XMLWriterHelper helper) {
		super.writeXMLProperties(helper);
		// These element names must match the ones read back in readXMLProperties.
		helper.write("numbers", numbers);
		helper.write("rotationStyle", rotationStyle);
		helper.write("representationStyle", representation);
		helper.write("dotSize", dotSize);
		helper.write("perspectiveAngle", perspectiveAngle);
	}

	@Override
	public void readXMLProperties(XMLReaderHelper helper) {
		super.readXMLProperties(helper);
		numbers = helper.getElementAsString("numbers");
		rotationStyle = helper.getElementAsEnum("rotationStyle", RotationStyle.class);
		representation = helper.getElementAsEnum("representationStyle", RepresentationStyle.class);
		dotSize = helper.getElementAsDouble("dotSize");
		// Only perspectiveAngle has a default, so XML written without it loads with 0.0.
		perspectiveAngle = helper.getElementAsDouble("perspectiveAngle", 0.0);
		broadcastDataChanged();
	}
}
