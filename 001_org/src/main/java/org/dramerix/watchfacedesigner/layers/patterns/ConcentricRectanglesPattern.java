/*
 * Draws nested rectangle outlines, each one step of `size` further inside the area than the last.
 * Corners can be rounded, and the rounding scales with each rectangle's own size. The corner
 * factor is an editable range property and is saved to and loaded from XML. Setting it fires the
 * broadcast stored by addProperties. Per-element paint is declared unsupported, so every outline
 * is stroked with the paint the Graphics2D already holds.
 */
package org.dramerix.watchfacedesigner.layers.patterns;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.awt.geom.RoundRectangle2D;
import java.util.List;

import org.dramerix.watchfacedesigner.ApplicationInfo;
import org.dramerix.watchfacedesigner.layers.utils.PaintStyleHelper;
import org.dramerix.watchfacedesigner.layers.utils.XMLReaderHelper;
import org.dramerix.watchfacedesigner.layers.utils.XMLWriterHelper;
import org.dramerix.watchfacedesigner.properties.DoubleRangeProperty;
import org.dramerix.watchfacedesigner.properties.Property;

public class ConcentricRectanglesPattern extends PatternDefinition {

  /**
   * Fraction of each rectangle's width and height used as its corner arc size; 0 gives square
   * corners.
   */
  private double roundCorner = 0;

  public ConcentricRectanglesPattern() {
    super(ApplicationInfo._translate("CONCENTRIC_RECTANGLES"), false);
  }

  @Override
  public void draw(Graphics2D g, Rectangle2D area, double size,
          double dx, double dy, double strokeWidth,
          PaintStyleHelper paintStyle, boolean paintPerElement) {
    // Half the smaller side is the deepest inset that still leaves positive width and height. E.g.
    // area 100x60 with size 10 draws insets 0, 10 and 20, then stops at 30.
    double max = Math.min(area.getWidth() / 2, area.getHeight() / 2);
    for (double radius = 0; radius < max; radius += size) {
      // Factors at or below this small threshold count as zero, so plain rectangles are drawn.
      if (roundCorner > 0.00001) {
        // Arc sizes are the rectangle's own width and height plus one, times the factor, so a
        // factor of 1.0 fully rounds the short sides.
        RoundRectangle2D rect = new RoundRectangle2D.Double(
                area.getX() + radius,
                area.getY() + radius,
                area.getWidth() - radius * 2,
                area.getHeight() - radius * 2,
                (area.getWidth() - radius * 2 + 1) * roundCorner,
                (area.getHeight() - radius * 2 + 1) * roundCorner);
        g.draw(rect);
      } else {
        Rectangle2D rect = new Rectangle2D.Double(
                area.getX() + radius,
                area.getY() + radius,
                area.getWidth() - radius * 2,
                area.getHeight() - radius * 2);
        g.draw(rect);
      }
    }
  }

  public double getRoundCorner() {
    return roundCorner;
  }

  public void setRoundCorner(double roundCorner) {
    this.roundCorner = roundCorner;
    doBroadcast();
  }

  @Override
  public void addProperties(List<Property> properties,
          int propIds, Runnable simpleBroadcast) {
    super.addProperties(properties, propIds, simpleBroadcast);
    // Slider from 0 to 1 with two decimals; edits go through setRoundCorner, so they also
    // broadcast.
    properties.add(new DoubleRangeProperty(
            ApplicationInfo._translate("RoundCornerFactor"),
            propIds, 0.0, 1.0, roundCorner, 2,
            this::setRoundCorner));
  }

  @Override
  public void writeXMLProperties(XMLWriterHelper helper) {
    super.writeXMLProperties(helper);
    helper.write("concentricrectanglesroundcorner", roundCorner);
  }

  @Override
  public void readXMLProperties(XMLReaderHelper helper) {
    super.readXMLProperties(helper);
    // A missing element reads as 0, meaning square corners.
    roundCorner = helper.getElementAsDouble("concentricrectanglesroundcorner",
            0);
  }

}
