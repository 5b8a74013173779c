/*
 * Builds a filled hand part from a set of segments by ordering them into a chain where each
 * segment starts where the one before it ends, reversing reversible segments where needed. The
 * chained segments are appended into one Path2D, which is filled when rendering and used for hit
 * testing. Editing handles are made on demand: a joining handle moves one segment's start together
 * with the preceding segment's end, and a middle handle moves one segment's middle. Either handle
 * rebuilds the path right after the change, so the fill follows the edited segments.
 */
package org.dramerix.watchfacedesigner.model;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

import org.dramerix.watchfacedesigner.HandPanel;

public class Solid extends HandPart {

    /**
     * Handle for the point shared by two neighbouring segments; it moves both ends together so the
     * outline stays joined.
     */
    private final class JoiningPointHandler implements PointHandler {

        private Point2D point;

        private Segment segmentStarting;

        private Segment segmentEnding;

        public JoiningPointHandler( Point2D point, Segment segmentStarting, Segment segmentEnding ) {
            this.point = point;
            this.segmentStarting = segmentStarting;
            this.segmentEnding = segmentEnding;
        }

        @Override
        public Point2D getPoint() {
            return point;
        }

        @Override
        public void moveTo( Point2D point ) {
            this.point = point;
            segmentStarting.setStart( point );
            segmentEnding.setEnd( point );
            createShape();
        }

    }

    private final class MiddlePointHandler implements PointHandler {
        
        private Point2D point;
        
        private Segment segment;

        public MiddlePointHandler( Point2D point, Segment segment ) {
            this.point = point;
            this.segment = segment;
        }

        @Override
        public Point2D getPoint() {
            return point;
        }

        @Override
        public void moveTo( Point2D point ) {
            this.point = point;
            segment.setMiddle( point );
            createShape();
        }

    }

    private Color color;

    private Path2D path;

    /**
     * Segments in chain order, holding the result of reversed() for any segment that was matched
     * end first.
     */
    private List<Segment> parts;

    public Solid( List<Segment> parts ) {
        color = Color.WHITE;
        this.parts = new ArrayList<>();
        ArrayList<Segment> remaining = new ArrayList<>();
        remaining.addAll( parts );
        // The chain grows from the last joining point of the first segment, and an empty list
        // fails here with an index error.
        PointHandler next = parts.get( 0 ).getJoiningPoints().get( parts.get( 0 ).getJoiningPoints().size() - 1 );
        remaining.remove( parts.get( 0 ) );
        this.parts.add( parts.get( 0 ) );
        // chain the segments end to start, reversing a segment when its end meets the current point
        while( !remaining.isEmpty() ) {
            // Each pass attaches at most one segment, so a pass that attaches none means no
            // remaining segment touches the chain's end, and construction stops rather than
            // looping forever.
            int before = remaining.size();
            for( Segment p : remaining ) {
                List<PointHandler> jp = p.getJoiningPoints();
                // Points less than 0.5 units apart count as the same point, so small rounding gaps
                // still join.
                if( jp.get( 0 ).getPoint().distance( next.getPoint() ) < 0.5 ) {
                    // Each removal inside the for-each is followed by break, so the iterator is
                    // never advanced after the list changes.
                    remaining.remove( p );
                    this.parts.add( p );
                    next = jp.get( jp.size() - 1 );
                    break;
                } else if( p instanceof Reversible && jp.get( jp.size() - 1 ).getPoint().distance( next.getPoint() ) < 0.5 ) {
                    remaining.remove( p );
                    this.parts.add( p.reversed() );
                    // The first point of the unreversed segment is the end of its reversed form.
                    // For example, if p runs A to B and B meets next, the chain gains B to A and
                    // continues from A.
                    next = jp.get( 0 );
                    break;
                }
            }
            if( remaining.size() == before ) {
                throw new IllegalArgumentException( "Segments do not form a closed chain" );
            }
        }

        createShape();
    }

    private void createShape() {
        path = new Path2D.Double();
        boolean first = true;
        for( Segment s : this.parts ) {
            if( first ) {
                // The first segment opens the path, and later ones are appended with connect set,
                // so their opening move becomes a line and all segments form one subpath that
                // closePath ends back at the start.
                path.append( s.getShape(), false );
                first = false;
            } else {
                path.append( s.getShape(), true );
            }
        }
        path.closePath();
    }

    @Override
    public void render( HandPanel panel, Graphics2D g, boolean selected ) {
        g.setColor( this.color );
        // The fill is drawn first so the point markers drawn after it stay visible on top.
        g.fill( this.path );
        if( panel.isShowingPoints() ) {
            for( PointHandler p : getJoiningPoints() ) {
                showPoint( g, p.getPoint() );
            }
            for( PointHandler p : getMiddlePoints() ) {
                showPoint( g, p.getPoint() );
            }
        }
    }

    @Override
    public PointHandler getNearestPoint( Point2D point ) {
        double distance = Double.MAX_VALUE;
        List<PointHandler> points = getJoiningPoints();
        // The search is seeded with the first joining point and replaced only by a strictly nearer
        // point, so ties keep the earlier point and joining points win ties against middle points.
        // Squared distances keep the same ordering without square roots.
        PointHandler nearest = points.get( 0 );
        distance = point.distanceSq( nearest.getPoint() );
        for( PointHandler p : points ) {
            double dist = point.distanceSq( p.getPoint() );
            if( dist < distance ) {
                distance = dist;
                nearest = p;
            }
        }
        for( PointHandler p : getMiddlePoints() ) {
            double dist = point.distanceSq( p.getPoint() );
            if( dist < distance ) {
                distance = dist;
                nearest = p;
            }
        }
        return nearest;
    }

    @Override
    public double distance( Point2D point ) {
        // A point inside the filled outline is at distance zero; outside it, the nearest segment
        // decides.
        if( this.path.contains( point ) ) {
            return 0;
        }
        double dist = Double.MAX_VALUE;
        for( HandPart part : parts ) {
            dist = Math.min( dist, part.distance( point ) );
        }
        return dist;
    }

    @Override
    public List<PointHandler> getJoiningPoints() {
        List<PointHandler> list = new ArrayList<>();
        for( int i = 0; i < parts.size(); i++ ) {
            // For i equal to 0 the preceding segment wraps to the last one. With three segments,
            // handle 0 joins segment 0's start with segment 2's end.
            int prev = i == 0 ? parts.size() - 1 : i - 1;
            list.add( new JoiningPointHandler( parts.get( i ).getStart(), parts.get( i ), parts.get( prev ) ) );
        }
        return list;
    }

    private List<PointHandler> getMiddlePoints() {
        List<PointHandler> list = new ArrayList<>();
        for( int i = 0; i < parts.size(); i++ ) {
            list.add( new MiddlePointHandler( parts.get( i ).getMiddle(), parts.get( i ) ) );
        }
        return list;
    }

    @Override
    public Shape getShape() {
        return path;
    }

}
