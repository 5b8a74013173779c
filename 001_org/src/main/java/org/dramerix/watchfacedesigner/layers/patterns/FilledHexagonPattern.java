/*
 * Fills the area with a honeycomb of solid hexagons. One hexagon path is built once with a vertex
 * at the origin, then translated to every grid cell. Each cell is either filled at once with its
 * own paint, or appended to one combined path that is filled at the end with the current paint.
 */
package org.dramerix.watchfacedesigner.layers.patterns;

import static java.lang.Math.cos;
import static java.lang.Math.sin;
import static java.lang.Math.toRadians;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.AffineTransform;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import org.dramerix.watchfacedesigner.ApplicationInfo;
import org.dramerix.watchfacedesigner.layers.utils.PaintStyleHelper;
import org.dramerix.watchfacedesigner.layers.utils.PointUtils;

public class FilledHexagonPattern extends PatternDefinition {

  public FilledHexagonPattern() {
    super(ApplicationInfo._translate("HEXAGONS (FILLED)"), true);
  }

  @Override
  @SuppressWarnings("AssignmentToMethodParameter")
  public void draw(Graphics2D g, Rectangle2D area, double size,
          double dx, double dy, double strokeWidth, PaintStyleHelper paintStyle,
          boolean paintPerElement) {
    // Build a single hexagon
    Path2D hexagon = new Path2D.Double();
    // Halving makes `size` the hexagon's side length for the grid spacing below.
    size /= 2;
    // The drawn side is half a stroke width shorter, which leaves a gap between neighbours.
    double sideSize = size - (strokeWidth / 2);
    Point2D current = new Point2D.Double(0, 0);
    Point2D next;
    hexagon.moveTo(0, 0);
    double angle = 0;
    // Six 60° turns walk the outline edge by edge from the origin back to its start.
    for (int i = 0; i < 6; i++) {
      angle += 60;
      next = PointUtils.polar(current, sideSize, angle);
      current = next;
      hexagon.lineTo(current.getX(), current.getY());
    }
    hexagon.closePath();

    // Now paint a grid of Hexagons
    Path2D total = new Path2D.Double();
    int column = 0;
    AffineTransform oldTransform = g.getTransform();
    // Column step is a side plus the horizontal run of a slanted side, and row step is the
    // hexagon's height. E.g. size 20 halves to 10, giving sizeX 15 and sizeY ≈ 17.32.
    double sizeX = size + (size * cos(toRadians(60.0)));
    double sizeY = 2 * size * sin(toRadians(60.0));
    // Loops run one step past the width and height so cells that are only partly visible at the
    // right and bottom are drawn too.
    for (double x = 0.0; x < area.getWidth() + sizeX; x += sizeX) {
      // Every other column starts half a row higher, so the columns interlock.
      double startY = (column == 0) ? 0 : 0 - (sizeY / 2);
      for (double y = startY; y < area.getHeight() + sizeY; y += sizeY) {
        if (paintPerElement) {
          Shape hex = AffineTransform.getTranslateInstance(x, y)
                  .createTransformedShape(hexagon);
          g.setPaint(paintStyle.createPaint(hex));
          g.fill(hex);
        } else {
          // `false` keeps each hexagon a separate subpath instead of joining it to the previous
          // one.
          total.append(
                  AffineTransform.getTranslateInstance(x, y)
                          .createTransformedShape(hexagon),
                  false);
        }
      }
      column = (column + 1) % 2;
    }
    if (!paintPerElement) {
      g.fill(total);
    }
  }

}
