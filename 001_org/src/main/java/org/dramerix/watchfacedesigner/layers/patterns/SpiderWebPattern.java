/*
 * Draws a web centred on the area: numSections spokes out to the corners, then rings spaced size
 * apart. Each ring is built from quadratic curves that bow by the curve setting. Both settings are
 * editable properties, saved to and read from XML, and their setters broadcast the change.
 */
package org.dramerix.watchfacedesigner.layers.patterns;

import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.List;

import org.dramerix.watchfacedesigner.ApplicationInfo;
import org.dramerix.watchfacedesigner.layers.utils.PaintStyleHelper;
import org.dramerix.watchfacedesigner.layers.utils.PointUtils;
import org.dramerix.watchfacedesigner.layers.utils.XMLReaderHelper;
import org.dramerix.watchfacedesigner.layers.utils.XMLWriterHelper;
import org.dramerix.watchfacedesigner.properties.DoubleRangeProperty;
import org.dramerix.watchfacedesigner.properties.IntRangeProperty;
import org.dramerix.watchfacedesigner.properties.Property;

public class SpiderWebPattern extends PatternDefinition {

	private int numSections = 12;
	private double curve = 0.0;
	
	public SpiderWebPattern() {
		super(ApplicationInfo._translate("SPIDER_WEB"), false);
	}
	
	public int getNumSections() {
		return numSections;
	}
	public void setNumSections(int numSections) {
		this.numSections = numSections;
		doBroadcast();
	}
	public double getCurve() {
		return curve;
	}
	public void setCurve(double curve) {
		this.curve = curve;
		doBroadcast();
	}
	@Override
	public void draw(Graphics2D g, Rectangle2D area, double size, double dx, double dy, double strokeWidth,
			PaintStyleHelper paintStyle, boolean paintPerElement) {
		
		Point2D center = new Point2D.Double(area.getCenterX(), area.getCenterY());
		// Degrees between spokes, e.g. 12 sections give 30.
		double angInc = 360.0 / numSections;
		// Half the area's diagonal, so spokes and rings reach the corners; a 200 by 100 area gives
		// about 111.8.
		double maxRadius = Math.sqrt((area.getWidth() / 2 * (area.getWidth() / 2)) + (area.getHeight() / 2 * (area.getHeight() / 2 )));
		
		for(int i = 0; i < numSections; i++) {
			Point2D p = PointUtils.polar(center, maxRadius, i * angInc);
			g.draw(new Line2D.Double(center, p));
		}

		// One ring every size units, starting at size, while the radius stays below the
		// half-diagonal.
		for(double rad = size; rad < maxRadius; rad += size) {
			for(int i = 0; i < numSections; i++) {
				Point2D p1 = PointUtils.polar(center, rad, i * angInc);
				Point2D p2 = PointUtils.polar(center, rad, i * angInc + angInc);
				// Distance from the centre to the midpoint of the straight chord p1-p2, which
				// equals rad times the cosine of half the angle step.
				double centerRad = Point2D.distance((p1.getX() + p2.getX()) / 2 , (p1.getY() + p2.getY()) / 2, center.getX(), center.getY());
				// The size factors cancel, so the control point sits curve times the chord length
				// beyond the chord midpoint. Example: rad 100 and 30 degrees give a chord of about
				// 51.8 and a midpoint at 96.6; curve 0.5 puts the control point at about 122.5. A
				// negative curve bends the ring inward.
				Point2D pcenter = PointUtils.polar(center, centerRad + (curve * size * (p1.distance(p2) / size)), (i * angInc) + (angInc / 2));
				Path2D path = new Path2D.Double();
				
				path.moveTo(p1.getX(), p1.getY());
				path.quadTo(pcenter.getX(), pcenter.getY(), p2.getX(), p2.getY());
				
				g.draw(path);
			}
		}
		
	}
	@Override
	public void addProperties(List<Property> properties, int propIds, Runnable simpleBroadcast) {
		super.addProperties(properties, propIds, simpleBroadcast);
		
		// Uses ids propIds and propIds+1; sections are limited to 3 through 60 and curve to -10
		// through 10.
		properties.add(new IntRangeProperty(ApplicationInfo._translate("WEB_SECTIONS"), propIds, 3, 60, numSections, this::setNumSections));
		properties.add(new DoubleRangeProperty(ApplicationInfo._translate("WEB_CURVE"), propIds + 1, -10.0, 10.0, curve, 2, this::setCurve));

	}
	@Override
	public void writeXMLProperties(XMLWriterHelper helper) {
		super.writeXMLProperties(helper);
		
		helper.write("SpiderWebNumSections", numSections);
		helper.write("SpiderWebCurve", curve);
	}
	@Override
	public void readXMLProperties(XMLReaderHelper helper) {
		super.readXMLProperties(helper);
		
		// The second arguments match the field defaults; the fields are assigned directly, so
		// reading does not broadcast.
		numSections = helper.getElementAsInt("SpiderWebNumSections", 12);
		curve = helper.getElementAsDouble("SpiderWebCurve", 0.0);
	}

}
