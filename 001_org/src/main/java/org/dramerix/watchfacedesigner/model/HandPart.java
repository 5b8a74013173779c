/*
 * Base type for the editable pieces a watch hand is drawn from. Subclasses supply drawing, their
 * outline shape and hit testing: distance to the piece, the nearest draggable handle and the
 * handles that other pieces may join. showPoint draws handle markers in a common style.
 */
package org.dramerix.watchfacedesigner.model;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Shape;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.util.List;

import org.dramerix.watchfacedesigner.HandPanel;

public abstract class HandPart {
    
    public abstract void render(HandPanel panel, Graphics2D g, boolean selected);
    
    /**
     * Plain drawing is the selected variant with the highlight turned off.
     */
    public void render(HandPanel panel, Graphics2D g ) {
        render( panel, g, false );
    }

    protected void showPoint(Graphics2D g, Point2D point) {
        // Marks the point with a 6×6 black square centred on it, outlined in white so it stays
        // visible on dark and light fills.
        Rectangle2D rect = new Rectangle2D.Double( point.getX() - 3, point.getY() - 3, 6, 6 );
        g.setColor( Color.BLACK );
        g.setStroke( new BasicStroke( 1f ) );
        g.fill( rect );
        g.setColor( Color.WHITE );
        g.draw( rect );
    }
    
    public abstract Shape getShape();

    public abstract PointHandler getNearestPoint(Point2D point);
    
    public abstract double distance( Point2D point );
    
    public abstract List<PointHandler> getJoiningPoints();

}
