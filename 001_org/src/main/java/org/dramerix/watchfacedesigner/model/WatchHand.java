/*
 * Holds the ordered parts of one watch hand and answers hit-test queries across all of them. Each
 * nearest query asks every part for its own result and keeps the closest, so a part earlier in the
 * list wins ties. Each returns null when there are no parts, or when the filter matches none.
 */
package org.dramerix.watchfacedesigner.model;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;

public class WatchHand {
	
	private List<HandPart> parts;
	
	public WatchHand() {
		parts = new ArrayList<>();
	}
	
	public void addPart(HandPart part) { 
		parts.add(part); 
	}
	
	public List<HandPart> getParts() { 
		// Callers get a read-only view, so parts change only through addPart and removePart.
		return Collections.unmodifiableList( parts ); 
	}

        public PointHandler getNearestPoint(Point2D point) {
            PointHandler nearest = null;
            double distance = Double.MAX_VALUE;
            PointHandler aux;
            double dist;
            for(HandPart part : parts) {
                aux = part.getNearestPoint( point );
                // A part may return null when it has no handles; such parts are skipped.
                if(aux != null) {
                    // Each part's candidate handles are compared by true Euclidean distance,
                    // whatever metric the part used to pick its candidate.
                    dist = aux.getPoint().distance( point );
                    if(dist < distance) {
                        nearest = aux;
                        distance = dist;
                    }
                }
            }
            return nearest;
        } 
        
        public HandPart getNearestPart(Point2D point) {
            double distance = Double.MAX_VALUE;
            HandPart nearest = null;
            for(HandPart part : parts) {
                // Uses distance to the part's outline, not to its handles, so a click on the
                // middle of a long segment still selects it.
                double dist = part.distance( point );
                if( dist < distance ) {
                    distance = dist;
                    nearest = part;
                }
            }
            return nearest;
        }

    public HandPart getNearestPart( Point2D point, Predicate<HandPart> predicate ) {
        double distance = Double.MAX_VALUE;
        HandPart nearest = null;
        for( HandPart part : parts ) {
            // Parts that fail the filter are never measured, and they cannot be returned even if
            // they are closest.
            if( predicate.test( part ) ) {
                double dist = part.distance( point );
                if( dist < distance ) {
                    distance = dist;
                    nearest = part;
                }
            }
        }
        return nearest;
    }
        
        public void removePart( HandPart part ) {
            // Removes the first element equal to the part; nothing happens if it is not present.
            parts.remove( part );
        }

}
