/*
 * Fills circles of diameter size on a grid anchored at dx,dy, in every other cell. The starting
 * phase flips for each step in x, so the circles form a checkerboard.
 */
package org.dramerix.watchfacedesigner.layers.patterns;

import java.awt.Graphics2D;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Rectangle2D;

import org.dramerix.watchfacedesigner.ApplicationInfo;
import org.dramerix.watchfacedesigner.layers.utils.PaintStyleHelper;

public class StaggeredCirclesPattern extends PatternDefinition {

	public StaggeredCirclesPattern() {
		super(ApplicationInfo._translate("STAGGERED CIRCLES"), true);
	}
	@Override
	public void draw(Graphics2D g, Rectangle2D area, double size, double dx, double dy, double strokeWidth,
			PaintStyleHelper paintStyle, boolean paintPerElement) {
		
		int line = 0;
		for(double x = dx; x < area.getMaxX(); x += size) {
			// line holds the parity of the x step. The first x step fills y cells 0, 2, 4 and the
			// next fills 1, 3.
			int column = line % 2; 
			for(double y = dy; y < area.getMaxY(); y += size) {
				
				if(column == 0) {
					Ellipse2D rect = new Ellipse2D.Double(x, y, size, size);
					// Unlike the segment patterns, this checks only the caller's flag.
					if (paintPerElement) {
						g.setPaint(paintStyle.createPaint(rect));
					}					
					g.fill(rect);
				}
				column = (column + 1) % 2;
			}
			
			line = (line + 1) % 2;
		}
		
	}
	
}
