/*
 * Draggable handle: reports a point and moves that point on its owner.
 */
package org.dramerix.watchfacedesigner.model;

import java.awt.geom.Point2D;

public interface PointHandler {

    public Point2D getPoint();
    
    public void moveTo( Point2D point );
    
}
