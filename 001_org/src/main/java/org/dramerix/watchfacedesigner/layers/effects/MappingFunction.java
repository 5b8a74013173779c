/*
 * Holds a piecewise-linear curve over the unit square, stored as control points that are re-sorted
 * by x after each add, move and load, and evaluated with map. Editing methods clamp coordinates to
 * 0..1 and never remove the last two points, which map and createVisualRepresentation rely on.
 * write and from store and restore the points as Point elements of a MappingFunction section.
 * duplicate gives a copy with new Point2D objects.
 */
package org.dramerix.watchfacedesigner.layers.effects;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.dramerix.watchfacedesigner.layers.utils.XMLReaderHelper;
import org.dramerix.watchfacedesigner.layers.utils.XMLWriterHelper;

public class MappingFunction {
    
    private List<Point2D> points;

    /**
     * Each point is copied into a new Point2D, so moving points in the copy leaves the original
     * untouched.
     */
    public MappingFunction(MappingFunction original) {
        points = new ArrayList<>();
        for(Point2D p : original.points) {
            this.points.add(new Point2D.Double(p.getX(), p.getY()));
        }
    }

    public MappingFunction() {
        points = new ArrayList<>();
        points.add(new Point2D.Double(0, 0));
        points.add(new Point2D.Double(1, 1));
    }
    
    public void addPoint(double x, double y) {
        points.add(new Point2D.Double(Math.max(0, Math.min(1, x)), Math.max(0, Math.min(1, y))));
        sortPoints();
    }
    
    public void addPoint(Point2D p) {
        addPoint(p.getX(), p.getY());
    }
    
    /**
     * Removal is ignored when only two points remain or the index is out of range, so this method
     * never drops the curve below two points.
     */
    public void removePoint(int index) {
        if(points.size() > 2) {
            if(index >= 0 && index < points.size()) {
                points.remove(index);
            }
        }
    }
    
    /**
     * The point is moved in place and the list re-sorted, so its index can change. The returned
     * index comes from indexOf, which matches by coordinates, so it gives the first of several
     * points at the same spot.
     */
    public int movePoint(int index, double x, double y) {
        Point2D p = points.get(index);
        p.setLocation(Math.max(0, Math.min(1, x)), Math.max(0, Math.min(1, y)));
        sortPoints();
        return indexOf(p);
    }
    
    public int movePoint(int index, Point2D newLocation) {
        return movePoint(index, newLocation.getX(), newLocation.getY());
    }
    
    public Point2D getPoint(int index) {
        return points.get(index);
    }
    
    public int indexOf(Point2D point) {
        return points.indexOf(point);
    }
    
    public List<Point2D> getPoints() {
        return Collections.unmodifiableList(points);
    }
    
    public int size() {
        return points.size();
    }
    
    private void sortPoints() {
        Collections.sort(points, (Point2D o1, Point2D o2) -> Double.compare(o1.getX(), o2.getX()));
    }
    
    /**
     * An input at or left of the first x returns the first y, and one at or past the last x
     * returns the last y. In between, the first point with x greater than the input and its
     * predecessor are interpolated linearly. With points (0,0), (0.5,1), (1,1), map(0.25) gives
     * 1*0.5+0=0.5. difX is never zero, because current x > input >= previous x.
     */
    public double map(double x) {
        Point2D first = points.get(0);
        Point2D last = points.get(points.size() - 1);
        if(x <=  first.getX()) return first.getY();
        Point2D previous = first;
        for(int i = 1; i < points.size(); i++) {
            Point2D current = points.get(i);
            if(current.getX() > x) {
                double difX = current.getX() - previous.getX();
                double difY = current.getY() - previous.getY();
                double percentage = (x - previous.getX())/difX;
                return difY*percentage + previous.getY();
            }
            previous = current;
        }
        return last.getY();
    }

    /**
     * Draws the curve on a dark gray width-by-height image, flipping y so that 0 is at the bottom:
     * for height 100, y=0.25 lands on row 75. The path starts at the left edge at the first
     * point's height and runs through every point. It then continues flat to the right edge and
     * closes along the bottom, so the area under the curve is filled light gray and outlined in
     * black.
     */
    public BufferedImage createVisualRepresentation(int width, int height) {
        BufferedImage image = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2d = image.createGraphics();
        g2d.setColor(Color.darkGray);
        g2d.fillRect(0, 0, width, height);

        Point2D p = getPoint(0);
        double lastX = 0;
        double lastY = height - p.getY()*height;
        Path2D path = new Path2D.Double();
        path.moveTo(lastX, lastY);
        for (Point2D np : getPoints()) {
            double x = np.getX()*width;
            double y = height - np.getY()*height;
            path.lineTo(x, y);
            lastX = x;
            lastY = y;
        }
        path.lineTo(width, lastY);
        path.lineTo(width, height);
        path.lineTo(0,height);
        path.closePath();

        g2d.setColor(Color.lightGray);
        g2d.fill(path);
        g2d.setColor(Color.black);
        g2d.draw(path);
        g2d.dispose();
        return image;
    }

    public void write(XMLWriterHelper helper) {
        helper.writeStartSection("MappingFunction");
        for(Point2D p : points) {
            helper.write("Point", p);
        }
        helper.writeEndSection("MappingFunction");
    }

    /**
     * Starts from the default curve, clears it, then reads every Point child of the
     * MappingFunction element. A missing section or fewer than two points appends (0,0) and (1,1),
     * so a single stored point yields three points. Sorting afterwards restores the x order.
     */
    public static MappingFunction from(XMLReaderHelper helper) {
        MappingFunction f = new MappingFunction();
        f.points.clear();
        helper = helper.getElementAsXML("MappingFunction", null);
        if(helper != null) {
            int elements = helper.getNumberOfElements();
            for(int i = 0; i < elements; i++) {
                if(helper.getElementName(i).equals("Point")) {
                    f.points.add(helper.getElementAsPoint2D(i));
                }
            }
        }
        if(f.points.size() < 2) {
            f.points.add(new Point2D.Double(0, 0));
            f.points.add(new Point2D.Double(1, 1));
        }
        f.sortPoints();
        return f;
    }

    /**
     * True only for exactly two points, each within 0.01 of (0,0) and (1,1) respectively, which is
     * the identity curve.
     */
    public boolean isStandard() {
        if(points.size() != 2) return false;
        Point2D p1 = points.get(0);
        Point2D p2 = points.get(1);
        return p1.distance(0d, 0d) < 0.01 && p2.distance(1d, 1d) < 0.01;
    }

    public MappingFunction duplicate() {
        return new MappingFunction(this);
    }

}
