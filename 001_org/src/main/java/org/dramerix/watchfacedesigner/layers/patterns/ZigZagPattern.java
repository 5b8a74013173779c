/*
 * Defines a one-row segment pattern whose two segments, at minus and plus half the angle, form a
 * zigzag, with successive lines separation cells apart. Angle and separation are editable
 * properties saved in XML. Their setters rewrite the tables that draw() reads and then broadcast.
 */
package org.dramerix.watchfacedesigner.layers.patterns;

import java.awt.BasicStroke;
import java.util.List;

import org.dramerix.watchfacedesigner.ApplicationInfo;
import org.dramerix.watchfacedesigner.layers.utils.XMLReaderHelper;
import org.dramerix.watchfacedesigner.layers.utils.XMLWriterHelper;
import org.dramerix.watchfacedesigner.properties.DoubleRangeProperty;
import org.dramerix.watchfacedesigner.properties.Property;

public class ZigZagPattern extends SegmentPatternDefinition {

	/**
	 * These defaults match the constructor tables: 90 degrees gives segments at -45 and 45, and
	 * separation 1 gives increment {0,1}.
	 */
	private double angle = 90;
	private double separation = 1.0;
	
	private Runnable broadcast = null;
	
	public ZigZagPattern() {
		super(ApplicationInfo._translate("ZIG ZAG"), 
				new double[][] { { -45, 45 } }, 
				new boolean[][] { { true, true} },
				new double[][] { { 1, 1 } }, 
				new double[][] { { 0, 1 } }
				);
		
		this.strokeCap = BasicStroke.CAP_ROUND;
	}

	@Override
	public void addProperties(List<Property> properties, int propIds, Runnable simpleBroadcast) {
		super.addProperties(properties, propIds, simpleBroadcast);
		
		properties.add(new DoubleRangeProperty(ApplicationInfo._translate("ZIGZAG ANGLE"), propIds, 0.0, 175.0, angle, 1, this::setAngle));
		properties.add(new DoubleRangeProperty(ApplicationInfo._translate("ZIGZAG SEPARATION"), propIds + 1, 0.1, 100.0, separation, 2, this::setSeparation));
	}

	public double getAngle() {
		return angle;
	}

	public void setAngle(double angle) {
		this.angle = angle;
		// Replaces the whole angles table, e.g. 60 becomes {-30, 30}.
		this.angles = new double[][] {{ -angle / 2, angle / 2 }};
		doBroadcast();
	}

	public double getSeparation() {
		return separation;
	}

	public void setSeparation(double separation) {
		this.separation = separation;
		// Changes the increments table in place, so the next draw uses the new line spacing.
		this.increments[0][1] = separation;
		doBroadcast();
	}

	@Override
	public void writeXMLProperties(XMLWriterHelper helper) {
		super.writeXMLProperties(helper);

		helper.write("ZigZagAngle", angle);
		helper.write("ZigZagSeparation", separation);
	}

	@Override
	public void readXMLProperties(XMLReaderHelper helper) {
		super.readXMLProperties(helper);
		
		// The fallbacks match the constructor defaults.
		this.angle = helper.getElementAsDouble("ZigZagAngle", 90.0);
		this.separation = helper.getElementAsDouble("ZigZagSeparation", 1.0);
		// Writes the spacing into the table before setAngle, which rebuilds angles and broadcasts
		// only once, after both values are in place.
		this.increments[0][1] = separation;
		
		this.setAngle(angle);
	}
	
}
