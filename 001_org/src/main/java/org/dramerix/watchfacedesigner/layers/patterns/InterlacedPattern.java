/*
 * Draws a woven look from two sets of filled tiles: horizontal tiles two cells wide and one tall,
 * and vertical tiles one wide and two tall. Each row or column is offset by a different number of
 * cells, repeating every four. Three settings are exposed as properties and persisted to XML: the
 * gap around each tile, and whether each set is shown. Each setter fires the broadcast.
 */
package org.dramerix.watchfacedesigner.layers.patterns;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;
import java.util.List;

import org.dramerix.watchfacedesigner.ApplicationInfo;
import org.dramerix.watchfacedesigner.layers.utils.PaintStyleHelper;
import org.dramerix.watchfacedesigner.layers.utils.XMLReaderHelper;
import org.dramerix.watchfacedesigner.layers.utils.XMLWriterHelper;
import org.dramerix.watchfacedesigner.properties.BooleanProperty;
import org.dramerix.watchfacedesigner.properties.DoubleRangeProperty;
import org.dramerix.watchfacedesigner.properties.Property;

public class InterlacedPattern extends PatternDefinition {

  /**
   * Fraction of a cell left empty around each tile; half of it goes on each side.
   */
  private double separation = 0.0;
  private boolean showHorizontalTiles = true;
  private boolean showVerticalTiles = true;

  public InterlacedPattern() {
    super(ApplicationInfo._translate("INTERLACED_WOVEN"), true);
  }

  @Override
  public void draw(Graphics2D g, Rectangle2D area, double size,
          double dx, double dy, double strokeWidth,
          PaintStyleHelper paintStyle, boolean paintPerElement) {
    // E.g. size 20 and separation 0.5 give sep 5, so a horizontal tile shrinks to 30x10 and moves
    // 5 right and down.
    double sep = size * (separation / 2);
    if (showHorizontalTiles) {
      // Both loops start at 0 and run to the area's maximum coordinates.
      for (double y = 0; y < area.getMaxY(); y += size) {
        // Row index modulo 4 shifts each row left by 0 to 3 cells. The tiles repeat every 4 cells
        // but are 2 wide, so each row has 2-cell gaps that step sideways row by row. E.g. row 2
        // starts at -2·size.
        double startX = 0 - ((Math.round(y / size) % 4) * size);
        for (double x = startX; x < area.getMaxX(); x += (size * 4)) {
          Rectangle2D current = new Rectangle2D.Double(x + sep, y + sep,
                  (size * 2) - (sep * 2), size - (sep * 2));
          // With per-element paint, each tile gets a paint built from its own bounds; otherwise
          // the current paint is reused.
          if (paintPerElement) {
            g.setPaint(paintStyle.createPaint(current));
          }
          g.fill(current);
        }
      }
    }
    if (showVerticalTiles) {
      for (double x = 0; x < area.getMaxX(); x += size) {
        // Columns are offset by (index mod 4 − 2) cells. Column 0 starts 2 cells down, column 1
        // one down, column 2 at 0, and column 3 one cell up.
        double startY = 0 - ((Math.round(x / size) % 4) - 2) * size;
        for (double y = startY; y < area.getMaxY(); y += (size * 4)) {
          Rectangle2D current = new Rectangle2D.Double(x + sep, y + sep,
                  size - (sep * 2), (size * 2) - (sep * 2));
          if (paintPerElement) {
            g.setPaint(paintStyle.createPaint(current));
          }
          g.fill(current);
        }
      }
    }
  }

  public double getSeparation() {
    return separation;
  }

  public void setSeparation(double separation) {
    this.separation = separation;
    doBroadcast();
  }

  public boolean isShowHorizontalTiles() {
    return showHorizontalTiles;
  }

  public void setShowHorizontalTiles(boolean showHorizontalTiles) {
    this.showHorizontalTiles = showHorizontalTiles;
    doBroadcast();
  }

  public boolean isShowVerticalTiles() {
    return showVerticalTiles;
  }

  public void setShowVerticalTiles(boolean showVerticalTiles) {
    this.showVerticalTiles = showVerticalTiles;
    doBroadcast();
  }

  @Override
  public void addProperties(List<Property> properties, int propIds,
          Runnable simpleBroadcast) {
    super.addProperties(properties, propIds, simpleBroadcast);
    // IDs are assigned in order: propIds for separation, +1 for horizontal tiles, +2 for vertical
    // tiles.
    properties.add(new DoubleRangeProperty(
            ApplicationInfo._translate("TILE_SEPARATION"),
            propIds, 0.0, 1.0, separation, 2,
            this::setSeparation));
    properties.add(new BooleanProperty(
            ApplicationInfo._translate("TILE_SHOW_HORIZONTAL"),
            propIds + 1, showHorizontalTiles,
            this::setShowHorizontalTiles));
    properties.add(new BooleanProperty(
            ApplicationInfo._translate("TILE_SHOW_VERTICAL"),
            propIds + 2, showVerticalTiles,
            this::setShowVerticalTiles));
  }

  @Override
  public void writeXMLProperties(XMLWriterHelper helper) {
    super.writeXMLProperties(helper);
    helper.write("InterlacedSeparation", separation);
    helper.write("InterlacedShowHorizontalTiles", showHorizontalTiles);
    helper.write("InterlacedShowVerticalTiles", showVerticalTiles);
  }

  @Override
  public void readXMLProperties(XMLReaderHelper helper) {
    super.readXMLProperties(helper);
    // Defaults match the field initialisers, so a file without these elements shows both sets with
    // no gap.
    separation = helper.getElementAsDouble("InterlacedSeparation", 0);
    showHorizontalTiles = helper.getElementAsBoolean(
            "InterlacedShowHorizontalTiles", true);
    showVerticalTiles = helper.getElementAsBoolean(
            "InterlacedShowVerticalTiles", true);
  }

}
