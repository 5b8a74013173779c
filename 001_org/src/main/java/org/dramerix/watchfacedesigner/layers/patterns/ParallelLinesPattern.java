/*
 * Strokes horizontal lines spaced `size` apart across the area, optionally giving each line its
 * own paint.
 */
package org.dramerix.watchfacedesigner.layers.patterns;

import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.awt.geom.Rectangle2D;

import org.dramerix.watchfacedesigner.ApplicationInfo;
import org.dramerix.watchfacedesigner.layers.utils.PaintStyleHelper;

public class ParallelLinesPattern extends PatternDefinition {

  public ParallelLinesPattern() {
    super(ApplicationInfo._translate("PARALLEL LINES"), true);
  }

  @Override
  public void draw(Graphics2D g, Rectangle2D area, double size,
          double dx, double dy, double strokeWidth,
          PaintStyleHelper paintStyle, boolean paintPerElement) {
    // The first line sits half a stroke below the top so its whole width is inside. The loop runs
    // one stroke past the bottom so a partly visible last line is still drawn.
    for (double y = strokeWidth / 2; y < area.getMaxY() + strokeWidth; y += size) {
      if (paintPerElement) {
        // The paint is built for the band the stroke covers, one unit wider than the area,
        // matching the line's length.
        g.setPaint(paintStyle.createPaint(new Rectangle2D.Double(
                0.0, y - (strokeWidth / 2), area.getMaxX() + 1, strokeWidth)));
      }
      g.draw(new Line2D.Double(0.0, y, area.getMaxX() + 1, y));
    }
  }

}
