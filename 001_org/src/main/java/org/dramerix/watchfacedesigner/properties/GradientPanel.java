/*
 * Shows a gradient as a horizontal strip of draggable colour stops over a checkerboard and lets
 * the user edit it with the mouse. Each stop position in the range 0 to 1 maps to a pixel column
 * through the current PointConverter, and mouse handlers hit-test against those columns. Clicking
 * a stop recolours it, double-clicking empty space adds a stop, and dragging moves a stop.
 * Dragging an inner stop out of the panel removes it until the pointer re-enters. After each user
 * edit, fixPointOrder keeps the list sorted and distinct, and broadcastChange sends copies of the
 * stops to the listener.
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
import org.dramerix.watchfacedesigner.layers.utils.ColorUtils;

public class GradientPanel extends JPanel {
    /**
     * One checkerboard image and paint are shared by every panel; the first constructor call
     * builds them.
     */
    private static BufferedImage texture = null;
    private static TexturePaint backgroundPaint = null;

    /**
     * Stops in ascending position order, which fixPointOrder restores after each add or move; each
     * editor holds its own ColorPoint objects.
     */
    private List<ColorPoint> points;
    /**
     * Drag state set by mousePressed and cleared by mouseReleased; draggingPoint is the stop's
     * current index and is -1 when no drag is active.
     */
    private boolean dragging = false;
    private boolean removedPoint = false;
    private int draggingPoint = 0;
    private Color draggingColor = null;
    /**
     * Chosen by setGradientType; it decides both the pixel mapping and, in rebuildPaint, which
     * paint class is used.
     */
    private PointConverter converter = new LinearPointConverter();
    
    
    
    /**
     * Uses the same left-to-right mapping as the linear case; paintComponent and rebuildPaint
     * check for this class to add the wrap-around stops and tick marks.
     */
    private class ConicalPointConverter extends PointConverter {
    
        @Override
        public int floatToInt(float x) {
            int res = Math.round(x * (getWidth() - 1));
            return res;
        }

        @Override
        public float intToFloat(int x) {
            float res = (float)x / (float)(getWidth()-1);
            return res;
        }
        
    }

    /**
     * Maps 0 to the left pixel and 1 to the right pixel; with width 101, position 0.5 maps to
     * pixel 50, and pixel 50 maps back to 0.5.
     */
    private class LinearPointConverter extends PointConverter {
    
        @Override
        public int floatToInt(float x) {
            int res = Math.round(x * (getWidth() - 1));
            return res;
        }

        @Override
        public float intToFloat(int x) {
            float res = (float)x / (float)(getWidth()-1);
            return res;
        }
    }
    
    /**
     * Maps 0 to the horizontal centre and 1 to the right edge, matching the centred radial paint;
     * with width 200, 0.5 maps to pixel 150.
     */
    private class RadialPointConverter extends PointConverter {
        @Override
        public int floatToInt(float x) {
            int res = Math.round(x * getWidth() / 2) + getWidth()/2;
            return res;
        }

        @Override
        public float intToFloat(int x) {
            // A pixel left of centre gives a negative value, for example pixel 50 at width 200
            // gives -0.5; callers clamp that value to 0.
            float res = x - getWidth() / 2.0f;
            res /= (float)getWidth() / 2.0f;
            return res;
        }
    }

    private abstract class PointConverter {
        public abstract int floatToInt(float x);
        public abstract float intToFloat(int x);
    }
    
    public interface GradientListener {
        void gradientChanged(List<ColorPoint> points);
    }
    
    private GradientListener listener = null;
    
    public GradientListener getGradientListener() {
        return listener;
    }

    public void setGradientListener(GradientListener listener) {
        this.listener = listener;
    }
    
    /**
     * Sends new ColorPoint objects so the listener cannot change the stops this panel is editing.
     */
    protected void broadcastChange() {
        if (listener != null) {
            ArrayList<ColorPoint> copy = new ArrayList<>();
            for(ColorPoint cp : points) {
                copy.add(new ColorPoint(cp.getPoint(), cp.getColor()));
            }
            listener.gradientChanged(copy); 
        }        
    }

    /**
     * Replaces the stops without notifying the listener, so pushing a value in from the model does
     * not echo back to it.
     */
    public void setColorPoints(List<ColorPoint> list) {
        if (list == null || list.size() < 1) System.out.println("What????");
        points.clear();
        for(ColorPoint cp : list) {
            points.add(new ColorPoint(cp.getPoint(), cp.getColor()));
        }
        repaint();
    }
    
    /**
     * 0 selects linear, 1 selects radial, and any other value selects conical.
     */
    public void setGradientType(int n) {
        if (n == 0)
            converter = new LinearPointConverter();
        else if (n == 1)
            converter = new RadialPointConverter();
        else
            converter = new ConicalPointConverter();
        
        repaint();
    }
    
    
    public GradientPanel() {
        if (texture == null)
            createTexture();
        
        points = new ArrayList<>();
        points.add(new ColorPoint(0, Color.white));
        points.add(new ColorPoint(1, Color.black));
        
        addMouseListener(new MouseListener() {
            @Override
            public void mouseClicked(MouseEvent e) {
                int i;
                // Searches from the last stop down so that, where handles overlap, the one painted
                // on top is picked; the 6-pixel tolerance roughly covers the 10-pixel handle.
                for(i = points.size()-1; i >= 0; --i) {
                    float x = converter.floatToInt(points.get(i).getPoint());
                    
                    if (Math.abs(e.getX() - x) < 6) {
                        Color newColor = ApplicationInfo.chooseColor(GradientPanel.this, points.get(i).getColor());
                        // A null result from the colour chooser leaves the stop unchanged.
                        if (newColor != null) {
                            points.get(i).setColor(newColor);
                            broadcastChange();
                            repaint();
                        }

                        break;
                    }
                }
                
                // The loop ends with i below 0 only when no handle was hit, so a double click on
                // empty space adds a new stop.
                if (i < 0 && e.getClickCount() > 1) {
                    float x = converter.intToFloat(e.getX()); 
                    x = Math.max(0, Math.min(1, x));
                    
                    Color newColor = ApplicationInfo.chooseColor(GradientPanel.this, null);
                    if (newColor != null) {
                        addPoint(new ColorPoint(x, newColor));

                        broadcastChange();
                        repaint();
                    }
                }
            }

            @Override
            public void mousePressed(MouseEvent e) {
                
                int i;
                for(i = points.size()-1; i >= 0; --i) {
                    float x = converter.floatToInt(points.get(i).getPoint());
                    
                    if (Math.abs(e.getX() - x) < 6) {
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
                // Puts back a stop that mouseExited removed during this drag, at the clamped entry
                // position, and resumes the drag from its new index.
                if (dragging && removedPoint) {
                    float x = converter.intToFloat(e.getX());
                    x = Math.max(0, Math.min(1, x));
                    draggingPoint = addPoint(new ColorPoint(x, draggingColor));
                    removedPoint = false;
                    broadcastChange();
                    repaint();
                }
            }

            @Override
            public void mouseExited(MouseEvent e) {
                // Only inner stops can be removed this way; the first and last stops stay, so the
                // list never has fewer than two stops.
                if (dragging && draggingPoint > 0 && draggingPoint < points.size() - 1) {
                    points.remove(draggingPoint);
                    removedPoint = true;
                    broadcastChange();
                    repaint();
                }
            }

        });
        
        addMouseMotionListener(new MouseMotionListener() {
            @Override
            public void mouseDragged(MouseEvent e) {
                // While a dragged stop is removed it is left alone; once it is back, movePoint
                // re-sorts and returns the stop's new index so the drag follows it past its
                // neighbours.
                if (dragging && draggingPoint >= 0 && !removedPoint) {
                    float x = converter.intToFloat(e.getX());
                    x = Math.max(0, Math.min(1, x));
                    draggingPoint = movePoint(draggingPoint, x);
                    broadcastChange();
                    repaint();
                }
            }

            @Override
            public void mouseMoved(MouseEvent e) { }
        });
    }
    
    private int addPoint(ColorPoint colorPoint) {
        points.add(colorPoint);
        fixPointOrder();
        // The stop's index after sorting; it is found by equals on the same object.
        return points.indexOf(colorPoint);
    }

    private int movePoint(int draggingPoint2, float x) {
        ColorPoint cp = points.get(draggingPoint2);
        cp.setPoint(x);
        fixPointOrder();
        return points.indexOf(cp);
    }

    /**
     * LinearGradientPaint and RadialGradientPaint reject fractions that are not strictly
     * increasing, so equal positions must be separated.
     */
    protected void fixPointOrder() {
        points.sort((l, r) -> {
            float diff = l.getPoint() - r.getPoint();
            if (diff < 0)
                return -1;
            else if (diff > 0) 
                return 1;
            else
                return 0;
        });
        
        // nudge points apart so no two positions coincide
        for(int i=1; i < points.size(); ++i) {
            // Pushes a stop up when it is too close to the one before it, unless it is already at
            // 1.
            if (points.get(i).getPoint() - points.get(i-1).getPoint() < 0.0001 && points.get(i).getPoint() < 1)
                points.get(i).setPoint(points.get(i).getPoint() + 0.0001f);
        }
        
        // The backward pass moves the lower stop down instead. For example, two stops both at 1.0
        // become 0.9999 and 1.0.
        for(int i=points.size()-1; i > 0; --i) {
            if (points.get(i).getPoint() - points.get(i-1).getPoint() < 0.0001 && points.get(i-1).getPoint() > 0)
                points.get(i-1).setPoint(points.get(i-1).getPoint() - 0.0001f);
        }
    }
    
    @Override
    protected void paintComponent(Graphics g) {
        Graphics2D g2d = (Graphics2D)g;
        g2d.setPaint(backgroundPaint);
        g2d.fillRect(0, 0, getWidth(), getHeight());
        
        // A shallow copy, so the synthetic conical stops added below never reach the real list.
        ArrayList<ColorPoint> points = new ArrayList<>(this.points);
        
        boolean addFirst = false, addLast = false;
        
        if (converter instanceof ConicalPointConverter) {
            
            // A conical gradient wraps around, so when the ends do not reach 0 and 1, both ends
            // get a stop with one shared colour to make the seam continuous. For example, with a
            // first stop at 0.2 and a last stop at 0.7, the gap is 0.5 and the fraction passed is
            // 0.4.
            addFirst = points.get(0).getPoint() > 0.01;
            addLast = points.get(points.size()-1).getPoint() < 0.99;
            
            if (addFirst || addLast) {
                ColorPoint p1 = points.get(0);
                ColorPoint p2 = points.get(points.size()-1);
                float totalDistance = 1.0f - p2.getPoint() + p1.getPoint();
                Color c = ColorUtils.interpolateColor(p1.getColor(), p2.getColor(), p1.getPoint() / totalDistance);
                
                if (addFirst)
                    points.add(0, new ColorPoint(0, c));
                if (addLast)
                    points.add(new ColorPoint(1, c));
            }
        }
        
        float[] positions = new float[points.size()];
        Color[] colors = new Color[points.size()];
        for(int i = 0; i < points.size(); ++i) {
            positions[i] = points.get(i).getPoint();
            colors[i] = points.get(i).getColor();
        }
        
        Paint lgp = rebuildPaint(positions, colors);
        g2d.setPaint(lgp);
        g2d.fillRect(0, 0, getWidth(), getHeight());
        
        if (converter instanceof ConicalPointConverter) {
            // Draws 13 ticks at twelfths of the width; every third tick is twice as tall, at 10
            // pixels instead of 5.
            double xPos = (double)getWidth() / 12.0;
            for(int i=0; i < 13; ++i) {
                int height = 5;
                if (i % 3 == 0)
                    height *= 2;
                
                int x = (int)Math.round(i * xPos);
                g2d.setColor(Color.black);
                g2d.fillRect(x-1, 0  , 3, height);
                g2d.setColor(Color.white);
                g2d.fillRect(x, 1, 1, height-2);
            }
        }
    
        // Skips the synthetic wrap stops so only real stops get handles; handles at the array ends
        // get a gray frame instead of black and white.
        for(int i = (addFirst ? 1 : 0); i < positions.length - (addLast ? 1 : 0); ++i) {
            int x = converter.floatToInt(positions[i]);
            
            if (i == 0 || i == positions.length - 1)
                g2d.setColor(Color.darkGray);
            else
                g2d.setColor(Color.black);
            g.fillRect(x-5, getHeight() / 2 - 5, 10, 10);
            if (i == 0 || i == positions.length - 1)
                g2d.setColor(Color.lightGray);
            else
                g2d.setColor(Color.white);
            g.fillRect(x-4, getHeight() / 2 - 4, 8, 8);
            g2d.setColor(colors[i]);
            g.fillRect(x-3, getHeight() / 2 - 3, 6, 6);
        }
    }

    protected Paint rebuildPaint(float[] positions, Color[] colors) {
        Paint lgp;
        // Gradient paints need at least two stops, so a single stop is painted as a solid colour.
        if (positions.length == 1) {
            return colors[0];
        }
        if (converter instanceof LinearPointConverter || converter instanceof ConicalPointConverter) {
            lgp = new LinearGradientPaint(0, getHeight() / 2.0f, getWidth(), getHeight() / 2.0f, positions, colors);
        } else {
            // Centred on the panel, with a radius of half the larger side, so position 1 reaches
            // the right edge in the usual wide strip.
            lgp = new RadialGradientPaint(getWidth() / 2.0f, getHeight() / 2.0f, Math.max(getWidth() / 2, getHeight() / 2), positions, colors);
        }
        return lgp;
    }
    
    
    /**
     * Builds a 20×20 tile with alternating 10-pixel squares in two light grays, which shows
     * through transparent colours.
     */
    private void createTexture() {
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
