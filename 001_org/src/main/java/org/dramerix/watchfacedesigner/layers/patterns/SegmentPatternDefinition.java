/*
 * Draws repeating line patterns from per-row tables that subclasses pass to the constructors. For
 * each row, draw() moves an origin across the enlarged area by the row's increment. From each
 * origin it walks segment by segment, cycling through that row's angles, lengths and on/off flags,
 * until the pen leaves the area. With usePaths, one walk's segments are gathered into a single
 * path and stroked once; otherwise each drawn segment is stroked and filled on its own.
 */
package org.dramerix.watchfacedesigner.layers.patterns;

import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import org.dramerix.watchfacedesigner.layers.utils.PaintStyleHelper;
import org.dramerix.watchfacedesigner.layers.utils.PointUtils;

public abstract class SegmentPatternDefinition extends PatternDefinition {

	/**
	 * All five tables are indexed by row first. angles, draws and sizes then hold one entry per
	 * step of the walk, with sizes in cells; increments and starts hold an x,y pair in cells.
	 */
	public double[][] angles;
	public boolean[][] draws;
	public double[][] sizes;
	public double[][] increments;
	public double[][] starts;
	
	protected boolean usePaths;
	
	public SegmentPatternDefinition(String name, double[][] angles, boolean[][] draws, double[][] sizes,
			double[][] increments, double[][] starts, boolean fillPerElement) {
		super(name, fillPerElement);
		this.angles = angles;
		this.draws = draws;
		this.sizes = sizes;
		this.increments = increments;
		this.starts = starts;
		this.usePaths = false;
	}
	
	public SegmentPatternDefinition(String name, double[][] angles, boolean[][] draws, double[][] sizes,
			double[][] increments, double[][] starts) {
		super(name, true);
		this.angles = angles;
		this.draws = draws;
		this.sizes = sizes;
		this.increments = increments;
		this.starts = starts;
		this.usePaths = false;
	}
	
	/**
	 * Builds a zero start offset for every row of increments, replacing the null passed to the
	 * other constructor.
	 */
	public SegmentPatternDefinition(String name, double[][] angles, boolean[][] draws, double[][] sizes, double[][] increments) {
		this(name, angles, draws, sizes, increments, (double[][])null);
		starts = new double[increments.length][2];
		for(int i = 0; i < increments.length; i++) {
			starts[i][0] = 0;
			starts[i][1] = 0;
		}
	}
	
	@Override
	public void draw(Graphics2D g, Rectangle2D area, double size, double dx, double dy, double strokeWidth,
			PaintStyleHelper paintStyle, boolean paintPerElement) {
		
		double halfWidth = 0.5;
		Point2D point = new Point2D.Double();
		Stroke stroke = g.getStroke();
		
		// grow the area by one cell on each side so segments starting just outside are drawn too
		area.setRect(area.getX() - size, area.getY() - size, area.getWidth() + size * 2, area.getHeight() + size * 2);
		
		for(int j = 0; j < angles.length; j++) {
			double[] angles = this.angles[j];
			boolean[] draw = this.draws[j];
			double[] increment = this.increments[j];
			double[] sizes = this.sizes[j];
			double[] start = this.starts[j];
			
			// The origin is the start offset in cells plus the dx/dy shift, pulled back one cell;
			// the loop adds the increment before the first walk. Example: size 10, start x 0.5, dx
			// 0, increment {1,0} gives -5, then a first walk from x 5.
			double x = start[0] * size + dx - size;
			double y = start[1] * size + dy - size;
			
			Path2D path = null;
			if(usePaths) {
				path = new Path2D.Double();				
			}
			
			// A do-while, so each row makes at least one walk even when its first origin already
			// lies outside the area.
			do {
				x += increment[0] * size; 
				y += increment[1] * size;
	
				point.setLocation(x, y);
				if(usePaths) {
					path.moveTo(x, y);
				}
												
				int i = 0;
				// Also a do-while, so at least one segment is taken per walk; the walk ends only
				// once a segment endpoint falls outside the area.
				do {
										
					Point2D next = PointUtils.polar(point, size * sizes[i], angles[i]);
					if(usePaths) {
						if(draw[i]) {
							path.lineTo(next.getX(), next.getY());
						}
						else {
							path.moveTo(next.getX(), next.getY());
						}
					}
					else if(draw[i]) {
						Shape line = stroke.createStrokedShape(new Line2D.Double(point, next));
						// Per-element paint needs both the caller's request and the pattern's
						// support; otherwise the current paint is kept.
						if (paintPerElement && supportsPaintPerElement()) {
							g.setPaint(paintStyle.createPaint(line));
						}
						g.fill(line);
					}

					point = next;
					// Cycles through the row's entries, e.g. with two entries i runs 0,1,0,1.
					i = (i + 1) % angles.length;
				} while (area.contains(point));

				if(usePaths) {
					Shape line = stroke.createStrokedShape(path);

					if (paintPerElement && supportsPaintPerElement()) {
						g.setPaint(paintStyle.createPaint(line));
					}

					g.fill(line);
				}
	
			} while (area.contains(x, y));
		}


		
	}

}
