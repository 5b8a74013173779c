/*
 * Declares a pattern under the same translated "PARALLEL LINES" name as ParallelLinesPattern,
 * marked as supporting per-element paint. It adds no properties or saved settings of its own.
 */
package org.dramerix.watchfacedesigner.layers.patterns;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

import org.dramerix.watchfacedesigner.ApplicationInfo;
import org.dramerix.watchfacedesigner.layers.utils.PaintStyleHelper;

public class NewParallelLinesPattern extends PatternDefinition {

  public NewParallelLinesPattern() {
    super(ApplicationInfo._translate("PARALLEL LINES"), true);
  }

  @Override
  public void draw(Graphics2D g, Rectangle2D area, double size,
          double dx, double dy, double strokeWidth,
          PaintStyleHelper paintStyle, boolean paintPerElement) {
    throw new UnsupportedOperationException("Not supported yet.");
  }

}
