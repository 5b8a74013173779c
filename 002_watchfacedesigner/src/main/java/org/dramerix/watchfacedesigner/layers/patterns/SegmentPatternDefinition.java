/*
 * Describes a pattern as sets of repeated segment runs and draws them by stepping through the
 * area. For each set, a run starts at an origin and chains segments, each defined by an angle, a
 * length factor and a draw-or-move flag, cycling through them until the pen leaves the area. The
 * origin then moves by the set's increment for the next run.
 */
package org.dramerix.watchfacedesigner.layers.patterns;

import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import org.dramerix.watchfacedesigner.layers.utils.PointUtils;

public abstract class SegmentPatternDefinition extends PatternDefinition {

    /**
     * Outer index is the set; the inner arrays of angles, draws and sizes for one set must be
     * equally long and are cycled in order.
     */
    public double[][] angles;
    public boolean[][] draws; // draw or move
    public double[][] sizes;     // keep angle change but modify size
    public double[][] increments; // next set (will repeat angles / size combination)
    /**
     * Per set, the first origin in units of size, added to dx and dy.
     */
    public double[][] starts;
    
    protected boolean usePaths;

    public SegmentPatternDefinition(String name, double[][] angles, boolean[][] draws, double[][] sizes, double[][] increments, double[][] starts) {
        super(name);
        this.angles = angles;
        this.draws = draws;
        this.sizes = sizes;
        this.increments = increments;
        this.starts = starts;
        this.usePaths = false;
    }
    
    public SegmentPatternDefinition(String name, double[][] angles, boolean[][] draws, double[][] sizes, double[][] increments) {
        this(name, angles, draws, sizes, increments, (double[][])null);
        // Defaults every set to start at (0, 0), one entry per increment.
        this.starts = new double[increments.length][2];
        for (int i = 0; i < increments.length; i++) {
            starts[i][0] = 0;
            starts[i][1] = 0;
        }
    }

    @Override
    public void draw(Graphics2D g, Rectangle2D area, double size, double dx, double dy, double strokeWidth) {

        double halfWidth = 0.5;
        Point2D point = new Point2D.Double();
        for (int j = 0; j < this.angles.length; j++) {
            double[] angles = this.angles[j];
            boolean[] draw = draws[j];
            double[] increment = increments[j];
            double[] sizes = this.sizes[j];
            double[] start = this.starts[j];
            
            double x = start[0] * size + dx;
            double y = start[1] * size + dy;
            
            Path2D path = null;
            if (this.usePaths) {
                path = new Path2D.Double();
            }

            // The increment is added before the first run, so a start of (0,0) with increment
            // (0,1) begins at (dx, dy + size).
            do {
                x += increment[0] * size;
                y += increment[1] * size;
                Point2D next;

                point.setLocation(x, y);

                if (this.usePaths) {
                    path.moveTo(x, y);
                }
                int i = 0;
                // Do-while draws at least one segment even when the origin lies on the area edge;
                // lengths are size times sizes[i].
                do {
                    next = PointUtils.polar(point, size * sizes[i], angles[i]);

                    if (this.usePaths) {
                        if (draw[i]) {
                            path.lineTo(next.getX(), next.getY());
                        } else {
                            path.moveTo(next.getX(), next.getY());
                        }
                    } else {
                        if (draw[i]) {
                            Line2D line = new Line2D.Double(point, next);
                            g.draw(line);
                        }
                    }
                    // Each segment starts where the previous one ended.
                    point = next;

                    i = (i + 1) % angles.length;
                } while (area.contains(point));
                if (this.usePaths) {
                    // In path mode, moves and lines accumulate in one path per set, which is drawn
                    // after each run.
                    g.draw(path);
                }
            } while (area.contains(x, y));
        }
    }

}
