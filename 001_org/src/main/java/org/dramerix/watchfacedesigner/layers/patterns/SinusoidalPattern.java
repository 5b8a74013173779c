/*
 * Draws a sine wave pattern: draw samples one wave across the area's width and stamps copies of it
 * down the area every size units, with height and width shaping each wave. The setters broadcast
 * changes, addProperties hands those setters to the editor, rescale scales the lengths together,
 * and the XML methods persist height and width.
 */
package org.dramerix.watchfacedesigner.layers.patterns;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;
import java.util.List;

import org.dramerix.watchfacedesigner.ApplicationInfo;
import org.dramerix.watchfacedesigner.layers.utils.PaintStyleHelper;
import org.dramerix.watchfacedesigner.layers.utils.WatchProperties;
import org.dramerix.watchfacedesigner.layers.utils.XMLReaderHelper;
import org.dramerix.watchfacedesigner.layers.utils.XMLWriterHelper;
import org.dramerix.watchfacedesigner.properties.DoubleRangeProperty;
import org.dramerix.watchfacedesigner.properties.Property;

public class SinusoidalPattern extends PatternDefinition {

	private double height = 10;
	private double width = 20;
	private double resolution;
	
	public SinusoidalPattern() {
		super(ApplicationInfo._translate("SINUSOIDAL"), true);
	}

	@Override
	public void rescale(double scaleFactor) {
		super.rescale(scaleFactor);
		height *= scaleFactor;
		width *= scaleFactor;
		resolution *= scaleFactor;
	}

	
	public double getHeight() {
		return height;
	}

	public void setHeight(double height) {
		this.height = height;
		doBroadcast();
	}

	public double getWidth() {
		return width;
	}

	public void setWidth(double width) {
		this.width = width;
		doBroadcast();
	}
	
	@Override
	public void draw(Graphics2D g, Rectangle2D area, double size, double dx, double dy, double strokeWidth,
			PaintStyleHelper paintStyle, boolean paintPerElement) {
		
		Path2D path = new Path2D.Double();
		// Samples every width/20 units but never finer than 0.5: width 20 gives a step of 1, while
		// width 5 would give 0.25 and is clamped to 0.5.
		double resolution = Math.max(0.5, width / 20);
		double step = size;
		
		// The sine argument reaches π after width units, so width is the half-period; dx shifts
		// the phase and dy sets the baseline.
		path.moveTo(0, dy + Math.sin(-dx / width * Math.PI) * this.height);
		for (double x = 0; x < area.getWidth(); x += resolution) {
			double height = Math.sin((x - dx) / width * Math.PI) * this.height;
			path.lineTo(x, dy + height);
		}

		
		// The first translate inside the loop cancels the minus step, so the first copy sits at
		// (dx, dy) and each later one is size lower.
		AffineTransform trsf = AffineTransform.getTranslateInstance(dx, dy - step);
		// Running one step past the bottom edge adds a row whose upward swing can still reach into
		// the area.
		for (double y = dy; y < area.getMaxY() + step; y += step) {
			trsf.translate(0, step);
			Shape shape = path.createTransformedShape(trsf);
			// Each copy then gets a paint built from its own outline; otherwise the paint already
			// set on g is used.
			if (paintPerElement) {
				g.setPaint(paintStyle.createPaint(shape));
			}
			g.draw(shape);
			
		}		
			
		
	}

	@Override
	public void addProperties(List<Property> properties, int propIds, Runnable simpleBroadcast) {
		super.addProperties(properties, propIds, simpleBroadcast);

		// Height and width take consecutive ids; width's minimum of 0.1 keeps it above zero, as
		// draw divides by it.
		properties.add(new DoubleRangeProperty(ApplicationInfo._translate("SINUS_HEIGHT"), propIds, 0.0, WatchProperties.standard.getDiameter(), height, 1, this::setHeight));
		properties.add(new DoubleRangeProperty(ApplicationInfo._translate("SINUS_WIDTH"), propIds + 1, 0.1, WatchProperties.standard.getDiameter(), width, 1, this::setWidth));
	}

	@Override
	public void writeXMLProperties(XMLWriterHelper helper) {
		super.writeXMLProperties(helper);
		
		helper.write("SinusWidth", width);
		helper.write("SinusHeight", height);
	}

	@Override
	public void readXMLProperties(XMLReaderHelper helper) {
		super.readXMLProperties(helper);
		
		// Defaults match the field initializers, and the fields are set directly without a
		// broadcast.
		this.width = helper.getElementAsDouble("SinusWidth", 20.0);
		this.height = helper.getElementAsDouble("SinusHeight", 10.0);
		
	}

	
}
