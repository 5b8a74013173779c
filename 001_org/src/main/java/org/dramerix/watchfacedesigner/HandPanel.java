/*
 * A Swing panel for editing one watch hand. Mouse presses, drags and releases are first snapped to
 * a nearby part point or to a center axis at x=200 or y=200. They are then passed to the active
 * operator, one of three built in the constructor. Operators stage parts in currentSegments, which
 * are painted over the committed parts of the hand; convertTemporaryPartsIntoFinal moves them into
 * the hand. Lookups for the nearest point or part use a fixed radius of 5 pixels and give null
 * beyond it.
 */
package org.dramerix.watchfacedesigner;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.Stroke;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.function.Predicate;
import java.util.logging.Level;
import java.util.logging.Logger;

import javax.imageio.ImageIO;
import javax.swing.GroupLayout;
import javax.swing.JPanel;

import org.dramerix.watchfacedesigner.handoperators.CurveOperator;
import org.dramerix.watchfacedesigner.handoperators.DrawSegmentsOperator;
import org.dramerix.watchfacedesigner.handoperators.HandOperator;
import org.dramerix.watchfacedesigner.handoperators.JoinerOperator;
import org.dramerix.watchfacedesigner.model.HandPart;
import org.dramerix.watchfacedesigner.model.PointHandler;
import org.dramerix.watchfacedesigner.model.WatchHand;

public class HandPanel extends JPanel {

    private WatchHand hand;
    private Stroke dashedStroke;
    private Stroke regularStroke;
    /**
     * Starts true and is only read through isMirrored; getMirroredPoint reflects across the same
     * x=200 axis.
     */
    private boolean mirrored = true;
    /**
     * Snapping radius in pixels, switched between 5 and 0 by setSnapping; at 0 only a point at
     * exactly zero distance snaps.
     */
    private int snapSize = 5;
    private boolean snapToVerticalCenter = true;
    private boolean snapToHorizontalCenter = true;
    private boolean snapToSegmentPoints = true;
    /**
     * Parts still being built, kept out of the hand until convertTemporaryPartsIntoFinal; paint
     * draws them with the extra true flag.
     */
    private List<HandPart> currentSegments;
    private boolean showPoints = false;
    private HandOperator operator;
    private int currentOperator = 0;
    private HandOperator[] operators;
    private BufferedImage background;
            
    public HandPanel() {
        initComponents();
        hand = new WatchHand();
        dashedStroke = new BasicStroke(1.0f, BasicStroke.CAP_ROUND, BasicStroke.JOIN_ROUND, 1.0f, new float[]{3.0f, 3.0f}, 0.0f);
        regularStroke = new BasicStroke(1.5f);
        currentSegments = new ArrayList<>();
        // Each operator gets this panel so it can stage and commit parts; the first one, the
        // segment drawer, is active at start.
        operators = new HandOperator[] {
            new DrawSegmentsOperator(this),
            new CurveOperator(this),
            new JoinerOperator(this),
        };
        operator = operators[0];
        // A single adapter serves press, drag and release, so every coordinate an operator sees
        // has already been through getSnappedPoint.
        MouseAdapter adapter = new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                super.mousePressed(e);
                Point2D point = getSnappedPoint(e.getX(), e.getY());
                operator.mousePressed(point);
            }
            
            @Override
            public void mouseDragged(MouseEvent e) {
                super.mouseDragged(e);
                Point2D point = getSnappedPoint(e.getX(), e.getY());
                operator.mouseDragged(point);
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                super.mouseReleased(e);
                Point2D point = getSnappedPoint(e.getX(), e.getY());
                operator.mouseReleased(point);
            }
        };
        this.addMouseListener(adapter);
        this.addMouseMotionListener(adapter);
        this.addMouseWheelListener(adapter);
        try {
            // The image is looked up next to this class's package; on IOException the error is
            // logged and background stays null, so paint skips it.
            background = ImageIO.read(getClass().getResourceAsStream("background.png"));
        } catch (IOException ex) {
            Logger.getLogger(HandPanel.class.getName()).log(Level.SEVERE, null, ex);
        }
    }
    
    /**
     * Turning snapping back on restores the fixed radius of 5.
     */
    public void setSnapping(boolean snapping) {
        if (!snapping) {
            snapSize = 0;
        } else {
            snapSize = 5;
        }
    }
    /**
     * Sets a preferred size of 647 by 463 through gaps that may stretch up to Short.MAX_VALUE.
     */
    private void initComponents() {
        GroupLayout layout = new GroupLayout(this);
        this.setLayout(layout);
        layout.setHorizontalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 647, Short.MAX_VALUE)
        );
        layout.setVerticalGroup(
            layout.createParallelGroup(GroupLayout.Alignment.LEADING)
            .addGap(0, 463, Short.MAX_VALUE)
        );
    }
    
    @Override
    public void paint(Graphics g) {
        super.paint(g);
        
        Graphics2D g2d = (Graphics2D)g;
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        g2d.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
        g2d.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
        g2d.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
        g2d.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY);
        
        if (background != null) {
            g2d.drawImage(background, 0, 0, null);
        }
        
        g2d.setColor(Color.GRAY);
        g2d.setStroke(dashedStroke);
        // Dashed guides over 0..400 mark the same center lines used for axis snapping and
        // mirroring.
        g2d.draw(new Line2D.Double(200, 0, 200, 400));
        g2d.draw(new Line2D.Double(0, 200, 400, 200));
        g2d.setColor(Color.BLACK);
        g2d.setStroke(regularStroke);

        for (HandPart part : hand.getParts()) {
            part.render(this, g2d);
        }
        
        // Temporary parts come last so they draw on top of committed ones.
        for (HandPart segment : currentSegments) {
            segment.render(this, g2d, true);
        }
    }

    /**
     * Part points take priority: if the nearest is within snapSize it is returned, even when an
     * axis is closer. Otherwise each axis must beat the distance already in minDistance, so an
     * axis wins only when it is nearer than any part point. With snapSize 5 and no nearby part
     * point, (203,50) snaps to (200,50), and (203,198) snaps to (203,200), since 2 is less than 3.
     */
    private Point2D getSnappedPoint(int x, int y) {
        boolean snapped = false;
        Point2D result = new Point2D.Double(x,y);
        Point2D nearest = null;
        double minDistance = Double.MAX_VALUE;
        if (snapToSegmentPoints) {
            for (HandPart part : hand.getParts()) {
                PointHandler aux = part.getNearestPoint(result);
                if (aux != null) {
                    double dist = aux.getPoint().distance(result);
                    if (dist < minDistance) {
                        minDistance = dist;
                        nearest = aux.getPoint();
                    }
                }
            }
        }
        
        // With no parts, or snapToSegmentPoints off, minDistance is still Double.MAX_VALUE, so
        // this branch cannot return a null nearest.
        if (minDistance <= snapSize) {
            return nearest;
        } else {
            if (snapToVerticalCenter) {
                // An axis snap changes only one coordinate, x here, and keeps the cursor's y.
                Point2D verticalCenter = new Point2D.Double(200, y);
                double dist = verticalCenter.distance(result);
                if (dist < minDistance) {
                    minDistance = dist;
                    nearest = verticalCenter;
                }
            }
            
            if (snapToHorizontalCenter) {
                Point2D horizontalCenter = new Point2D.Double(x, 200);
                double dist = horizontalCenter.distance(result);
                if (dist < minDistance) {
                    minDistance = dist;
                    nearest = horizontalCenter;
                }
            }
            
            // If nothing lies within snapSize, the raw cursor position is returned.
            if (minDistance <= snapSize) {
                return nearest;
            } else {
                return result;
            }
        }
    }
    
    /**
     * Reflects across x=200 and keeps y; for example x=150 becomes 250 and x=260 becomes 140.
     */
    public Point2D getMirroredPoint(Point2D point) {
        return new Point2D.Double(200+(200-point.getX()), point.getY());
    }
    
    public void addTemporaryPart(HandPart aux) {
        currentSegments.add(aux);
    }
    
    public boolean isMirrored() {
        return mirrored;
    }
    
    /**
     * Read-only view; callers must use addTemporaryPart or clearTemporaryParts to change the list.
     */
    public List<HandPart> getTemporaryParts() {
        return Collections.unmodifiableList(currentSegments);
    }
    
    /**
     * Each staged part is added to the hand in order, then the staging list is emptied. showPoints
     * is called again only to trigger a repaint while points are visible.
     */
    public void convertTemporaryPartsIntoFinal() {
        for(HandPart s : currentSegments) {
            hand.addPart(s);
        }
        currentSegments.clear();
        if (showPoints) {
            showPoints();
        }
    }

    public boolean isShowingPoints() {
        return showPoints;
    }
    
    public void showPoints() {
        showPoints = true;
        this.repaint();
    }
    
    public void hidePoints() {
        showPoints = false;
        this.repaint();
    }
    
    /**
     * The radius is a fixed strict bound of under 5 pixels, separate from snapSize; a candidate at
     * exactly 5 gives null.
     */
    public PointHandler getNearestPoint(Point2D point) {
        PointHandler nearest = hand.getNearestPoint(point);
        double distance = point.distance(nearest.getPoint());
        if (distance < 5) {
            return nearest;
        }
        return null;
    }

    public HandPart getNearestPart(Point2D point) {
        HandPart part = hand.getNearestPart(point);
        double distance = part.distance(point);
        if (distance < 5) {
            return part;
        }
        return null;
    }

    /**
     * Same as the plain lookup, but the hand considers only parts that pass the predicate.
     */
    public HandPart getNearestPart(Point2D point, Predicate<HandPart> predicate) {
        HandPart part = hand.getNearestPart(point, predicate);
        double distance = part.distance(point);
        if (distance < 5) {
            return part;
        }
        return null;
    }

    public void clearTemporaryParts() {
        currentSegments.clear();
        this.repaint();
    }

    public void removePart(HandPart part) {
        hand.removePart(part);
    }

    /**
     * The old operator is deactivated before the new one is activated, so the two are never active
     * together.
     */
    void setOperator(HandOperator operator) {
        this.operator.deactivate();
        this.operator = operator;
        this.operator.activate();
    }
}
