/*
 * Swing panel that edits a gradient as a list of ColorPoint stops. It paints a checkerboard, then
 * the gradient, then a small square marker for each stop. Mouse handlers find a stop by comparing
 * the click with the stop's pixel column from the current PointConverter, within 6 pixels. A click
 * recolors a stop, a double click on empty space adds one, and a drag moves one. Dragging an inner
 * stop out of the panel removes it until the pointer comes back. Each mouse edit calls
 * broadcastChange and repaint, and adding or moving also runs fixPointOrder. setGradientType swaps
 * the converter, which also decides which paint rebuildPaint builds.
 */
package org.dramerix.watchfacedesigner.properties;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.LinearGradientPaint;
import java.awt.Paint;
import java.awt.RadialGradientPaint;
import java.awt.TexturePaint;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

import org.dramerix.watchfacedesigner.ApplicationInfo;

public class GradientPanel extends JPanel {
    
    /**
     * The listener gets a list of new ColorPoint copies, so changes it makes to them do not reach
     * the panel's stops.
     */
    public interface GradientListener {
        void gradientChanged(List<ColorPoint> points);
    }
    
    
    /**
     * Maps between a stop position and a pixel column in both directions, using the panel's width
     * at the time of the call.
     */
    private abstract class PointConverter {
        public abstract int floatToInt(float x);        
        public abstract float intToFloat(int x);   
    }

    private class LinearPointConverter extends PointConverter {
        @Override
        public int floatToInt(float x) {
            // Spans the whole width. With width 201, position 0.5 gives round(0.5*200)=100, and
            // intToFloat(100)=100/200=0.5.
            int res = Math.round(x * (getWidth() - 1));
            return res;
        }

        @Override
        public float intToFloat(int x) {
            float res = x / (getWidth() - 1f);
            return res;
        }        
    }
    
    private class GradientPointConverter extends PointConverter {

        @Override
        public int floatToInt(float x) {
            // Maps 0 to the horizontal center and 1 to the right edge. With width 200, 0.5 gives
            // round(50)+100=150, and intToFloat(150)=(150-100)/100=0.5. Columns left of the center
            // give negative values, which callers clamp to 0.
            int res = Math.round(x * getWidth() / 2f) + (getWidth() / 2);
            return res;
        }

        @Override
        public float intToFloat(int x) {
            float res = x - getWidth() / 2f;
            res/=(getWidth() / 2f);
            return res;
        }        
    }
        
    /**
     * Static and shared by every panel: the first constructor builds it once.
     */
    private static BufferedImage texture = null;
    private static TexturePaint backgroundPaint = null;
            
    /**
     * Kept sorted by position. A new panel starts with white at 0 and black at 1.
     */
    private List<ColorPoint> points;
    
    private boolean dragging = false;
    private boolean removedPoint = false;
    /**
     * Index of the dragged stop. It is reset to -1 on release, which makes mouseDragged ignore
     * motion until the next press.
     */
    private int draggingPoint = 0;
    /**
     * Keeps the dragged stop's color so the stop can be put back after leaving the panel.
     */
    private Color draggingColor = null;
    private PointConverter converter = new LinearPointConverter();

    private GradientListener listener = null;
        
    public GradientPanel() {
        if(texture == null) {
            createTexture();
        }
        
        this.points = new ArrayList<>();
        this.points.add(new ColorPoint(0.0f, Color.white));
        this.points.add(new ColorPoint(1.0f, Color.black));  

        this.addMouseListener(new MouseListener() {            
            @Override
            public void mouseClicked(MouseEvent e) {
                // Searches from the last stop down. Markers are painted in index order, so when
                // markers overlap, the one drawn on top is the one hit.
                int i = points.size() - 1;
                for(; i>=0; i--) {
                    float x = converter.floatToInt(points.get(i).getPoint());
                    if(Math.abs(e.getX() - x) < 6) {                                            
                        Color newColor = ApplicationInfo.chooseColor(GradientPanel.this, points.get(i).getColor());
                        if(newColor != null) {
                            points.get(i).setColor(newColor);
                            broadcastChange();
                            repaint();
                        }
                        break;
                    }
                }
                // i is below 0 only when no stop was hit. A single click on empty space does
                // nothing.
                if(i < 0 && e.getClickCount() > 1) {
                    float x = converter.intToFloat(e.getX());
                    // Clamped because the radial converter gives negative values left of the
                    // center, and the clicked column can lie beyond the mapped range.
                    x = Math.max(0,  Math.min(1, x));                                        
                    Color newColor = ApplicationInfo.chooseColor(GradientPanel.this, null);
                    // A null result from the chooser leaves the stops unchanged.
                    if(newColor != null) {
                        addPoint(new ColorPoint(x, newColor));
                        broadcastChange();
                        repaint();
                    }                    
                }
            }

            @Override
            public void mousePressed(MouseEvent e) {
                for(int i=points.size() - 1; i>=0; i--) {
                    float x = converter.floatToInt(points.get(i).getPoint());
                    if(Math.abs(e.getX() - x) < 6) {
                        dragging = true;
                        draggingPoint = i;
                        draggingColor = points.get(i).getColor();
                        removedPoint = false;
                        break;
                    }
                }
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                dragging = false;
                draggingPoint = -1;
            }

            @Override
            public void mouseEntered(MouseEvent e) {
                // Coming back in during a drag reinserts the removed stop at the entry column with
                // its saved color. draggingPoint becomes its sorted index, so the drag continues.
                if(dragging) {
                    if(removedPoint) {
                        float x = converter.intToFloat(e.getX());
                        x = Math.max(0,  Math.min(1, x));
                        draggingPoint = addPoint(new ColorPoint(x, draggingColor));
                        removedPoint = false;
                        broadcastChange();
                        repaint();
                    }
                }
            }

            @Override
            public void mouseExited(MouseEvent e) {
                // Only inner stops are removed, so the first and last stops remain while dragging.
                if(dragging && (draggingPoint > 0 && draggingPoint < (points.size() - 1))) {
                    points.remove(draggingPoint);
                    removedPoint = true;
                    broadcastChange();
                    repaint();
                }
            }            
        });
        
        this.addMouseMotionListener(new MouseMotionListener() {            
            @Override
            public void mouseDragged(MouseEvent e) {
                if(dragging && draggingPoint >= 0 && !removedPoint) {
                    float x = converter.intToFloat(e.getX());
                    x = Math.max(0,  Math.min(1, x));
                    // The index can change when the stop passes a neighbour. Example: with stops
                    // 0, 0.3, 0.6 and 1, dragging index 1 to 0.8 re-sorts to 0, 0.6, 0.8, 1, and
                    // the result is 2.
                    draggingPoint = movePoint(draggingPoint, x);
                    broadcastChange();
                    repaint();
                }
            }
            @Override
            public void mouseMoved(MouseEvent e) {                                        
            }                                                
        });
    }
    
    public GradientListener getGradientListener() { return listener;}
    public void setGradientListener(GradientListener listener) {this.listener=listener; }
    
    protected void broadcastChange() {
        if(listener != null) {
            ArrayList<ColorPoint> copy = new ArrayList<>();
            for(ColorPoint cp : points) {
                copy.add(new ColorPoint(cp.getPoint(), cp.getColor()));
            }
            listener.gradientChanged(copy);
        }        
    }
    
    public void setColorPoints(List<ColorPoint> list) {
        // Only prints a message. Each stop is copied, but there is no sorting or broadcast.
        // Callers must pass positions in increasing order within 0 to 1, because the gradient
        // paints reject anything else.
        if(list == null || list.size() < 1) {
            System.out.println("What????");
        }
        points.clear();
        for(ColorPoint cp : list) {
            points.add(new ColorPoint(cp.getPoint(), cp.getColor()));
        }
        repaint();
    }
    
    public void setGradientType(int type) {
        // 0 is the linear gradient, anything else is radial
        if(type == 0) {
            // Only the mapping changes: stop positions stay as they are and are read back through
            // the new converter.
            converter = new LinearPointConverter();
        } else {
            converter = new GradientPointConverter();
        }
        repaint();
    }
    
    private int addPoint(ColorPoint colorPoint) {
        points.add(colorPoint);
        fixPointOrder();
        return points.indexOf(colorPoint);
    }
    
    private int movePoint(int draggingPoint, float x) {
        ColorPoint cp = points.get(draggingPoint);
        cp.setPoint(x);
        fixPointOrder();                        
        return points.indexOf(cp);       
    }
    
    /**
     * Sorts the stops, then spreads near-equal stops 0.0001 apart, because both gradient paints
     * need strictly increasing fractions. The forward pass raises a stop that sits too close to
     * the previous one unless it is at 1. The backward pass lowers the earlier stop unless it is
     * at 0. Example: 0.5, 0.5 becomes 0.5, 0.5001; 1, 1 becomes 0.9999, 1.
     */
    protected void fixPointOrder() {
        points.sort((l, r)-> {
            float diff = l.getPoint() - r.getPoint();
            if(diff < 0) return -1;
            if(diff > 0) return 1;
            return 0;  
        });    
        for(int i=1; i<points.size(); i++) {
            if(points.get(i).getPoint() - points.get(i-1).getPoint() < .0001 && points.get(i).getPoint() < 1f) {
                points.get(i).setPoint(points.get(i).getPoint() + .0001f);
            }
        }
        for(int i=points.size()-1; i>0; i--) {
            if(points.get(i).getPoint() - points.get(i-1).getPoint() < .0001 && points.get(i-1).getPoint() > 0f) {
                points.get(i-1).setPoint(points.get(i-1).getPoint() - .0001f);
            }
        }        
    }
    
    @Override
    protected void paintComponent(Graphics g) {        
        Graphics2D g2d = (Graphics2D)g;
                
        // Background
        g2d.setPaint(backgroundPaint);
        // The checkerboard goes first so transparent gradient colors show it through.
        g2d.fillRect(0, 0, getWidth(), getHeight());
                
        // Draw gradient
        float[] positions = new float[points.size()];
        Color[] colors = new Color[points.size()];
        for(int i=0; i<points.size(); i++) {
            positions[i] = points.get(i).getPoint();
            colors[i] = points.get(i).getColor();
        }
        
        Paint lgp = rebuildPaint(positions, colors);
        g2d.setPaint(lgp);
        g2d.fillRect(0, 0, getWidth(), getHeight());
        
        // Draw points
        for(int i=0; i<positions.length; i++) {
            int x = converter.floatToInt(positions[i]);
            // End stops get gray frames and inner stops black and white ones, so the two stops
            // that cannot be dragged out look different.
            if(i == 0 || i == (positions.length-1)) {
                g2d.setColor(Color.darkGray);                
            } else {
                g2d.setColor(Color.black);
            }
            // Each marker is a 10-pixel frame, an 8-pixel inner frame and a 6-pixel swatch of the
            // stop's color, centred on the stop's column at half height.
            g.fillRect(x - 5, this.getHeight() / 2 - 5, 10, 10);
            if(i == 0 || i == (positions.length-1)) {
                g2d.setColor(Color.lightGray);                
            } else {
                g2d.setColor(Color.white);
            }
            g.fillRect(x - 4, this.getHeight() / 2 - 4, 8, 8);
            g2d.setColor(colors[i]);
            g.fillRect(x - 3, this.getHeight() / 2 - 3, 6, 6);
        }
    }

    protected Paint rebuildPaint(float[] positions, Color[] colors) {
        Paint lgp;
        if(positions.length == 1) {
            // A single stop paints as a solid color, because both gradient paints need at least
            // two colors.
            return colors[0];
        }
        if(converter instanceof LinearPointConverter) {
            // Horizontal gradient from the left edge to the right edge along the vertical middle.
            lgp = new LinearGradientPaint(0, getHeight() / 2f, getWidth(), getHeight() / 2f, positions, colors);
        } else {
            // Centred radial gradient. Its radius is the larger of half the width and half the
            // height, so on a panel wider than tall, position 1 reaches the right edge, as
            // GradientPointConverter maps it.
            lgp = new RadialGradientPaint(getWidth() / 2f, getHeight() / 2f, Math.max(getWidth() / 2, getHeight() / 2), positions, colors);
        }
        return lgp;
    }
    
    private void createTexture() {
        // A 20-pixel tile with two darker 10-pixel squares on one diagonal, which repeats as a
        // checkerboard.
        texture = new BufferedImage(20, 20, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2d = texture.createGraphics();
        g2d.setColor(new Color(250, 250, 250));
        g2d.fillRect(0, 0, 20, 20);
        g2d.setColor(new Color(230, 230, 230));
        g2d.fillRect(0, 0, 10, 10);
        g2d.fillRect(10, 10, 10, 10);
        g2d.dispose();
        
        backgroundPaint = new TexturePaint(texture, new Rectangle2D.Double(0, 0, 20, 20));
    }
}
