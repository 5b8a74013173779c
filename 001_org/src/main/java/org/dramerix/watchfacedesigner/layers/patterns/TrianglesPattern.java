/*
 * Fills right-pointing triangles in two interleaved grids, starting from the graphics origin and
 * ignoring dx and dy. The first grid uses even multiples of size in x and rows size apart. The
 * second is shifted one cell in x and half a cell in y. Example with size 10: x values 0, 20, 40
 * and then 10, 30 with y values 5, 15.
 */
package org.dramerix.watchfacedesigner.layers.patterns;

import java.awt.Graphics2D;
import java.awt.geom.Path2D;
import java.awt.geom.Rectangle2D;

import org.dramerix.watchfacedesigner.ApplicationInfo;
import org.dramerix.watchfacedesigner.layers.utils.PaintStyleHelper;

public class TrianglesPattern extends PatternDefinition {

	public TrianglesPattern() {
		super(ApplicationInfo._translate("TRIANGLES"), false);
	}

	@Override
	public void draw(Graphics2D g, Rectangle2D area, double size, double dx, double dy, double strokeWidth,
			PaintStyleHelper paintStyle, boolean paintPerElement) {
		
		Path2D triangleShape = new Path2D.Double();
		
		// The base runs size tall along the anchor's x, and the apex lies size to the right.
		triangleShape.moveTo (0, size / 2);
	    triangleShape.lineTo (0, -size / 2);
	    triangleShape.lineTo (size, 0);
	    triangleShape.closePath();
		
		for(double x = 0; x < area.getWidth(); x += size * 2) {
			// Runs one cell past the height, so the triangles reaching below the bottom row are
			// still drawn.
			for(double y = 0; y < area.getHeight() + size; y += size) {
				g.translate(x, y);
				g.fill(triangleShape);
				// Undoes the translate, so the transform is back to its prior state before the
				// next cell.
				g.translate(-x, -y);
			}
		}

		for(double x = size; x < area.getWidth(); x += size * 2) {
			for(double y = size / 2; y < area.getHeight() + size; y += size) {
				g.translate(x, y);
				g.fill(triangleShape);
				g.translate(-x, -y);
			}
		}
		
	}
	
}
