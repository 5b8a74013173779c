/*
 * Strokes one spiral from the area centre outward with round caps and joins. Each 1-degree step
 * adds size/360 to the radius, so successive turns lie size apart. The spiral stops once the
 * radius reaches the half-diagonal, and it ignores dx and dy.
 */
package org.dramerix.watchfacedesigner.layers.patterns;

import java.awt.BasicStroke;
import java.awt.Graphics2D;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import org.dramerix.watchfacedesigner.ApplicationInfo;
import org.dramerix.watchfacedesigner.layers.utils.PaintStyleHelper;
import org.dramerix.watchfacedesigner.layers.utils.PointUtils;

public class SpiralPattern extends PatternDefinition {

	public SpiralPattern() {
		super(ApplicationInfo._translate("SPIRAL"), false);
		this.strokeCap = BasicStroke.CAP_ROUND;
		this.strokeJoin = BasicStroke.JOIN_ROUND;
	}

	@Override
	public void draw(Graphics2D g, Rectangle2D area, double size, double dx, double dy, double strokeWidth,
			PaintStyleHelper paintStyle, boolean paintPerElement) {
		
		double cx = area.getCenterX();
		double cy = area.getCenterY();
		Point2D center = new Point2D.Double(cx, cy);
		Path2D path = new Path2D.Double();

		path.moveTo(cx, cy);
		
		double maxRadius = Math.sqrt((area.getWidth() / 2 * (area.getWidth() / 2)) + (area.getHeight() / 2 * (area.getHeight() / 2 )));
		
		double radius = 0.0;
		double angle = 0.0;
		double angleInc = 1.0;
		// Example: size 36 gives 0.1 per degree, so the radius reaches 36 after one full turn.
		double radiusInc = size / 360;
		
		// Adds about maxRadius*360/size points, e.g. 1800 for a radius of 180 and size 36.
		while(radius < maxRadius) {
			radius += radiusInc;
			angle += angleInc;
			Point2D point = PointUtils.polar(center , radius, angle);
			path.lineTo(point.getX(), point.getY());
		}
		
		g.draw(path);

		
	}
	
}
