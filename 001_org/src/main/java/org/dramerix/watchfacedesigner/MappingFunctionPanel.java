/*
 * Plots a MappingFunction on a unit square inside a 10-pixel margin, with y growing upwards, and
 * edits it with the mouse. The handlers convert screen positions to function coordinates, hit-test
 * the existing points and keep dragIndex on the point being dragged. The panel edits its own copy,
 * made by setMappingFunction, and getMappingFunction returns that copy rather than the object
 * passed in.
 */
package org.dramerix.watchfacedesigner;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;
import java.awt.geom.Line2D;
import java.awt.geom.Path2D;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;

import javax.swing.JPanel;
import javax.swing.SwingUtilities;

import org.dramerix.watchfacedesigner.layers.effects.MappingFunction;

/**
 * Shows the curve of a {@link MappingFunction} and edits its points: click on
 * an empty place to add a point, drag a point to move it and right-click a
 * point to remove it (a function always keeps at least two points).
 */
public class MappingFunctionPanel extends JPanel {

    private static final int MARGIN = 10;
    /**
     * Half the side of a square handle, in pixels; a click within twice this distance of a point
     * hits it.
     */
    private static final int HANDLE = 4;

    private MappingFunction function = new MappingFunction();
    /**
     * Index of the dragged point, or -1 when no drag is in progress; paintComponent draws that
     * handle orange.
     */
    private int dragIndex = -1;

    public MappingFunctionPanel() {
        setToolTipText(ApplicationInfo._translate("CLICK TO ADD A POINT, DRAG TO MOVE IT, RIGHT CLICK TO REMOVE IT"));
        MouseAdapter mouse = new MouseAdapter() {
            @Override
            public void mousePressed(MouseEvent e) {
                int index = getPointAt(e.getX(), e.getY());
                // A right click only ever removes; it never adds a point or starts a drag, even
                // when it misses every point.
                if (SwingUtilities.isRightMouseButton(e)) {
                    if (index >= 0) {
                        function.removePoint(index);
                    }
                    dragIndex = -1;
                } else if (index >= 0) {
                    dragIndex = index;
                } else {
                    // Only new points are clamped here; mouseDragged passes the raw coordinates to
                    // movePoint.
                    double x = clamp(toFunctionX(e.getX()));
                    double y = clamp(toFunctionY(e.getY()));
                    function.addPoint(x, y);
                    // indexOf finds where addPoint put the new point, so the drag that follows the
                    // same press moves that point.
                    dragIndex = function.indexOf(new Point2D.Double(x, y));
                }
                repaint();
            }

            @Override
            public void mouseDragged(MouseEvent e) {
                if (dragIndex >= 0) {
                    // The index returned by movePoint becomes dragIndex, so the next drag event
                    // moves the point it names.
                    dragIndex = function.movePoint(dragIndex, toFunctionX(e.getX()), toFunctionY(e.getY()));
                    repaint();
                }
            }

            @Override
            public void mouseReleased(MouseEvent e) {
                dragIndex = -1;
                repaint();
            }
        };
        addMouseListener(mouse);
        addMouseMotionListener(mouse);
    }

    public MappingFunction getMappingFunction() {
        return function;
    }

    /**
     * Edits a copy, so the given function is left untouched until the caller
     * takes the result with {@link #getMappingFunction()}.
     */
    public void setMappingFunction(MappingFunction function) {
        this.function = new MappingFunction(function);
        dragIndex = -1;
        repaint();
    }

    private static double clamp(double v) {
        return Math.max(0, Math.min(1, v));
    }

    private double plotWidth() {
        // Kept at least 1, so a panel narrower than both margins still divides by a nonzero size.
        return Math.max(1, getWidth() - 2 * MARGIN);
    }

    private double plotHeight() {
        return Math.max(1, getHeight() - 2 * MARGIN);
    }

    private double toScreenX(double x) {
        return MARGIN + x * plotWidth();
    }

    private double toScreenY(double y) {
        // Screen y grows downwards, so y is flipped: in a 220-pixel-high panel the plot is 200
        // high, so y = 1 maps to 10 and y = 0 maps to 210.
        return MARGIN + (1 - y) * plotHeight();
    }

    private double toFunctionX(int sx) {
        return (sx - MARGIN) / plotWidth();
    }

    private double toFunctionY(int sy) {
        // Inverse of toScreenY: in the same panel a click at 60 gives 1 - 50/200 = 0.75.
        return 1 - (sy - MARGIN) / plotHeight();
    }

    private int getPointAt(int sx, int sy) {
        int found = -1;
        // Starting best at 8 pixels limits hits to that radius. Because the comparison is <=, a
        // later point at the same distance wins, so the last of several overlapping points is
        // picked.
        double best = HANDLE * 2;
        for (int i = 0; i < function.size(); i++) {
            Point2D p = function.getPoint(i);
            double d = Point2D.distance(sx, sy, toScreenX(p.getX()), toScreenY(p.getY()));
            if (d <= best) {
                best = d;
                found = i;
            }
        }
        return found;
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        Graphics2D g2d = (Graphics2D) g.create();
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);

        double left = toScreenX(0);
        double right = toScreenX(1);
        double top = toScreenY(1);
        double bottom = toScreenY(0);

        g2d.setColor(Color.darkGray);
        g2d.fill(new Rectangle2D.Double(left, top, right - left, bottom - top));
        g2d.setColor(Color.gray);
        for (int i = 1; i < 4; i++) {
            double gx = toScreenX(i / 4.);
            double gy = toScreenY(i / 4.);
            g2d.draw(new Line2D.Double(gx, top, gx, bottom));
            g2d.draw(new Line2D.Double(left, gy, right, gy));
        }

        // same shape as MappingFunction.createVisualRepresentation
        Point2D first = function.getPoint(0);
        // Starting at the left edge at the first point's height and ending at the right edge at
        // the last point's height carries the curve flat across the full width. The path is then
        // closed along the bottom so the area under it can be filled.
        double lastY = toScreenY(first.getY());
        Path2D path = new Path2D.Double();
        path.moveTo(left, lastY);
        for (Point2D p : function.getPoints()) {
            lastY = toScreenY(p.getY());
            path.lineTo(toScreenX(p.getX()), lastY);
        }
        path.lineTo(right, lastY);
        path.lineTo(right, bottom);
        path.lineTo(left, bottom);
        path.closePath();

        g2d.setColor(Color.lightGray);
        g2d.fill(path);
        g2d.setColor(Color.black);
        g2d.setStroke(new BasicStroke(1.5f));
        g2d.draw(path);

        g2d.setStroke(new BasicStroke(1f));
        for (int i = 0; i < function.size(); i++) {
            Point2D p = function.getPoint(i);
            int x = (int) Math.round(toScreenX(p.getX()));
            int y = (int) Math.round(toScreenY(p.getY()));
            g2d.setColor(i == dragIndex ? Color.orange : Color.white);
            g2d.fillRect(x - HANDLE, y - HANDLE, 2 * HANDLE, 2 * HANDLE);
            g2d.setColor(Color.black);
            g2d.drawRect(x - HANDLE, y - HANDLE, 2 * HANDLE, 2 * HANDLE);
        }
        g2d.dispose();
    }
}
