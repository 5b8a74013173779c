/*
 * Draws outlines of circles centred on the area, shrinking by size each step; dx, dy and
 * strokeWidth are ignored.
 */
package org.dramerix.watchfacedesigner.layers.patterns;

import java.awt.Graphics2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;

import org.dramerix.watchfacedesigner.ApplicationInfo;

public class ConcentricRingsPattern extends PatternDefinition {

    public ConcentricRingsPattern() {
        super(ApplicationInfo._translate("CONCENTRIC RINGS"));
    }

    @Override
    public void draw(Graphics2D g, Rectangle2D area, double size, double dx, double dy, double strokeWidth) {
        // Half the diagonal, so the outermost circle reaches the corners, e.g. a 200x100 area
        // gives about 111.8, and size 30 gives radii 111.8, 81.8, 51.8 and 21.8.
        double maxRadius = Math.sqrt((area.getWidth() / 2) * (area.getWidth() / 2) + (area.getHeight() / 2) * (area.getHeight() / 2));
        for (double radius = maxRadius; radius > 0; radius -= size) {
            Ellipse2D ellipse = new Ellipse2D.Double(area.getCenterX() - radius, area.getCenterY() - radius, radius * 2, radius * 2);
            g.draw(ellipse);
        }
    }

}
