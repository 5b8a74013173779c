/*
 * A hand piece that is either a straight line from start to end or, when a middle control point is
 * set, a quadratic curve through that control point. Every setter rebuilds the cached shape, so
 * shape is a Line2D exactly when middle is null, and distance relies on that. SegmentPointHandler
 * binds a handle to one of the three points so that dragging goes through the setters. A middle
 * control point that lies nearly on the straight line is dropped, turning the curve back into a
 * line.
 */
package org.dramerix.watchfacedesigner.model;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.geom.QuadCurve2D;
import java.util.ArrayList;
import java.util.List;

import org.dramerix.watchfacedesigner.HandPanel;

public class Segment extends HandPart implements Reversible {
    
    /**
     * type picks the point the handle moves: 0 start, 1 end, 2 middle; any other value makes
     * moveTo do nothing.
     */
    private static class SegmentPointHandler implements PointHandler {

        private Segment segment;

        private Point2D point;

        private int type;

        public SegmentPointHandler( Segment segment, Point2D point, int type ) {
            this.segment = segment;
            this.point = point;
            this.type = type;
        }

        @Override
        public Point2D getPoint() {
            // Returns the point captured when the handle was created; moveTo does not replace it.
            return this.point;
        }

        @Override
        public void moveTo( Point2D point ) {
            switch (type) {
                case 0:
                    segment.setStart( point );
                    break;
                case 1:
                    segment.setEnd( point );
                    break;
                case 2:
                    segment.setMiddle( point );
                    break;
                default:
                    break;
            }
        }

        
    }

    private Point2D start;
    private Point2D end;
    /**
     * Null means the segment is straight; getMiddle then makes up the midpoint.
     */
    private Point2D middle;
    private Color color;
    private float stroke;
    private Shape shape;

    /**
     * New segments are straight, black and one unit wide.
     */
    public Segment(Point2D start, Point2D end) {
        this.start = start;
        this.end = end;
        this.color = Color.BLACK;
        this.stroke = 1f;
        this.shape = new Line2D.Double( start, end );
    }

    public Point2D getStart() {
        return start;
    }

    public void setStart(Point2D start) {
        this.start = start;
        // The existing middle is kept as-is when an endpoint moves; the flatness check runs only
        // in setMiddle.
        createShape();
    }

    public Point2D getEnd() {
        return end;
    }

    public void setEnd(Point2D end) {
        this.end = end;
        createShape();
    }

    public Point2D getMiddle() {
        if( middle == null ) {
            // Computed fresh on each call, so start (0,0) and end (10,4) give (5,2), and a
            // straight segment still offers a middle handle to drag.
            return new Point2D.Double( (start.getX() + end.getX())/2, (start.getY() + end.getY())/2) ;
        }
        return middle;
    }

    public void setMiddle(Point2D middle) {
        this.middle = middle;
        // getFlatnessSq is the squared distance from the control point to the start–end line. With
        // start (0,0) and end (10,0), middle (5,1) gives 1 and is dropped, while (5,2) gives 4 and
        // makes a curve.
        if( middle != null && QuadCurve2D.getFlatnessSq( start.getX(), start.getY(), middle.getX(), middle.getY(), end.getX(), end.getY() ) < 2.0 ) {
            this.middle = null;
        }
        createShape();
    }
    
    private void createShape() {
        if( middle != null ) {
            this.shape = new QuadCurve2D.Double( start.getX(), start.getY(), middle.getX(), middle.getY(), end.getX(), end.getY() );
        } else {
            this.shape = new Line2D.Double( start, end );
        }
    }

    @Override
    public void render( HandPanel panel, Graphics2D g, boolean selected ) {
        // Selection overrides the part's own colour with red.
        g.setColor( selected ? Color.RED : this.color );
        g.setStroke( new BasicStroke( stroke ) );
        g.draw( shape );
        if( panel.isShowingPoints() ) {
            showPoint( g, start );
            showPoint( g, end );
            // The middle handle is shown even for straight segments, at the computed midpoint.
            showPoint( g, getMiddle() );
        }
    }

    @Override
    public double distance( Point2D point ) {
        if( middle == null ) {
            // The cast holds because shape is always a Line2D while middle is null.
            return ((Line2D)shape).ptSegDist( point );
        } else {
            // The curve is approximated by 5 straight chords. Points at t = 0.2, 0.4, 0.6 and 0.8
            // come from the quadratic Bézier formula, and the result is the smallest distance to
            // any chord.
            int subDivs = 5;
            Point2D prev = new Point2D.Double( start.getX(), start.getY() );
            List<Line2D> lines = new ArrayList<>();
            for( double div = 1; div < subDivs; div++ ) {
                double t = div/subDivs;
                // At t = 0.2 the weights are 0.64, 0.32 and 0.04 on start, middle and end.
                Point2D cur = new Point2D.Double( (1-t)*(1-t)*start.getX() + 2*(1-t)*t*middle.getX() + t*t*end.getX(), (1-t)*(1-t)*start.getY() + 2*(1-t)*t*middle.getY() + t*t*end.getY() );
                lines.add( new Line2D.Double( prev, cur ) );
                prev = cur;
            }
            // The last chord closes the chain at end, giving 5 chords in all.
            lines.add( new Line2D.Double( prev, end )  );
            double dist = Double.MAX_VALUE;
            for( Line2D line : lines ) {
                dist = Math.min( dist, line.ptSegDist( point ) );
            }
            return dist;
        }
    }

    @Override
    public PointHandler getNearestPoint( Point2D point ) {
       // Squared distances avoid square roots and order the points the same way.
       double distToStart = point.distanceSq( start );
       double distToEnd = point.distanceSq( end );
       double distToMiddle = point.distanceSq( getMiddle() );
        
       // On ties start wins over end, and end wins over middle.
       if(distToStart <= distToEnd && distToStart <= distToMiddle) {
           return new SegmentPointHandler( this, start, 0 );
       } else if(distToEnd <= distToStart && distToEnd <= distToMiddle) {
           return new SegmentPointHandler( this, end, 1 );
       } else {
           return new SegmentPointHandler( this, getMiddle(), 2 );
       }
       
    }

    @Override
    public List<PointHandler> getJoiningPoints() {
        ArrayList<PointHandler> res = new ArrayList<>();
        res.add( new SegmentPointHandler( this, start, 0 ) );
        res.add( new SegmentPointHandler( this, end, 1 ) );
        return res;
    }

    @Override
    public Shape getShape() {
        return shape;
    }

    @Override
    public Shape getReversedShape() {
        // Builds a new reversed segment on each call instead of caching one.
        return reversed().getShape();
    }
    
    public Segment reversed() {
        Segment result = new Segment( end, start );
        // setMiddle runs the flatness check again; flatness does not depend on direction, so the
        // curve is kept or dropped exactly as in this segment.
        result.setMiddle( middle );
        return result;
    }


    
}
