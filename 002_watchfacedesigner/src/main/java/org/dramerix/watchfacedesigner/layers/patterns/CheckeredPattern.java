/*
 * Fills alternating size-by-size cells, starting at the (dx, dy) offset, to form a checkerboard.
 */
package org.dramerix.watchfacedesigner.layers.patterns;

import java.awt.Graphics2D;
import java.awt.geom.Rectangle2D;

import org.dramerix.watchfacedesigner.ApplicationInfo;

public class CheckeredPattern extends PatternDefinition {

    public CheckeredPattern() {
        super(ApplicationInfo._translate("CHECKERED"));
    }

    @Override
    public void draw(Graphics2D g, Rectangle2D area, double size, double dx, double dy, double strokeWidth) {

        // line flips per column and seeds column, so a cell is filled when its column and row
        // indices sum to an even number, e.g. (0,0), (0,2), (1,1).
        int line = 0;
        for (double x = dx; x < area.getMaxX(); x += size) {
            int column = (line % 2);
            for (double y = dy; y < area.getMaxY(); y += size) {
                if (column == 0) {
                    Rectangle2D rect = new Rectangle2D.Double(x, y, size, size);
                    g.fill(rect);
                }
                column = (column + 1) % 2;
            }
            line = (line + 1) % 2;
        }
    }

}
