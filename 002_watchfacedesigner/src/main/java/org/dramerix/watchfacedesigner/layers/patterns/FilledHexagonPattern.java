/*
 * Builds one hexagon outline, tiles copies of it over the area in offset columns, and fills the
 * union in a single call.
 */
package org.dramerix.watchfacedesigner.layers.patterns;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import org.dramerix.watchfacedesigner.ApplicationInfo;
import org.dramerix.watchfacedesigner.layers.utils.PointUtils;

public class FilledHexagonPattern extends PatternDefinition {

    public FilledHexagonPattern() {
        super(ApplicationInfo._translate("HEXAGONS (FILLED)"));
    }

    @Override
    public void draw(Graphics2D g, Rectangle2D area, double size, double dx, double dy, double strokeWidth) {
        Path2D hexagon = new Path2D.Double();
        // From here size is half the cell size passed in; shrinking the side by half the stroke
        // width leaves gaps between neighbours.
        size = size / 2;
        double sideSize = size - strokeWidth / 2;
        Point2D current = new Point2D.Double(0, 0);
        hexagon.moveTo(0, 0);
        double angle = 0;
        // Walks six edges of sideSize, turning 60 degrees after each, back to the origin.
        for (int i = 0; i < 6; i++) {
            angle = angle + 60;
            Point2D next = PointUtils.polar(current, sideSize, angle);
            current = next;
            hexagon.lineTo(current.getX(), current.getY());
        }
        hexagon.closePath();

        Path2D total = new Path2D.Double();

        int column = 0;
        g.getTransform();
        // Column step is 1.5 times size and row step is size times the square root of 3, e.g. a
        // cell size of 20 gives 15 and about 17.32.
        double sizeX = size + size * Math.cos(Math.toRadians(60));
        double sizeY = 2 * size * Math.sin(Math.toRadians(60));
        for (double x = 0; x < area.getWidth() + sizeX; x += sizeX) {
            // Odd columns start half a row higher so hexagons interlock; both loops run one step
            // past the area to cover its edges.
            for (double y = (column == 0 ? 0 : -sizeY / 2); y < area.getHeight() + sizeY; y += sizeY) {
                total.append(AffineTransform.getTranslateInstance(x, y).createTransformedShape(hexagon), false);
            }
            column = (column + 1) % 2;
        }
        g.fill(total);
    }

}
