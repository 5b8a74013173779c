/*
 * Mouse operator for the watch panel that turns presses into layer selection, drags into moving
 * the selected layers or panning the viewport, and wheel events into zooming or scrolling. A press
 * stores its point in last and, through Shift, decides whether later drags pan in screen pixels or
 * move layers in watch coordinates. A press on an already selected layer defers the choice in
 * toReplace, which a release without dragging narrows to that one layer.
 */
package org.dramerix.watchfacedesigner;

import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import org.dramerix.watchfacedesigner.layers.Layer;
import org.dramerix.watchfacedesigner.layers.utils.WatchProperties;

/**
 * Operator that selects the top layer visible in the point clicked. Depending
 * on modifiers it will either replace selection, add to it or remove from
 * selection.
 *
 */
public class PickLayerOperator extends WatchPanelOperator {

    /**
     * Holds screen coordinates while panning and watch coordinates otherwise, so each drag applies
     * only the offset since the previous event.
     */
    private Point2D last; // used for dragging layers
    /**
     * Set by any layer drag so the release knows the press was a move and not a reselect.
     */
    private boolean dragged = false;
    private boolean movingViewport = false;
    /**
     * Layer pressed while already selected, kept until release or a popup trigger decides whether
     * it becomes the sole selection.
     */
    private Layer toReplace = null;

    @Override
    public void mousePressed(double xBeforeZoom, double yBeforeZoom, MouseEvent evt) {
        super.mousePressed(xBeforeZoom, yBeforeZoom, evt);
        if (evt.isShiftDown()) {
            last = new Point2D.Double(evt.getXOnScreen(), evt.getYOnScreen());
            movingViewport = true;
            return;
        }
        movingViewport = false;
        boolean changed = true;

        List<Layer> select = new ArrayList<>();

        // Outside the standard watch bounds nothing is hit, so select stays empty with changed
        // true and the selection is cleared.
        if (xBeforeZoom >= 0 && yBeforeZoom >= 0 && xBeforeZoom < WatchProperties.standard.getWidth() && yBeforeZoom < WatchProperties.standard.getHeight()) {
            // iterate layers in reverse order to obtain top layer first
            List<Pair<BufferedImage, Layer>> layers = panel.getLayersImages();
            for (int i = layers.size() - 1; i >= 0; i--) {
                Pair<BufferedImage, Layer> pair = layers.get(i);
                // The unsigned shift leaves only the alpha byte, e.g. 0x80FF0000 gives 0x80, which
                // is above 0x28 and so counts as a hit.
                int alpha = pair.getFirst().getRGB((int) xBeforeZoom, (int) yBeforeZoom) >>> 24;
                if (alpha > 0x28) { // alpha lower than this is "almost-transparent"
                    // we clicked this layer
                    if (evt.isControlDown()) {
                        // if already selected, remove it; else add it to select layers.
                        select.addAll(panel.getSelectedLayers());
                        if (select.contains(pair.getSecond())) {
                            select.remove(pair.getSecond());
                        } else {
                            select.add(pair.getSecond());
                        }
                    } else {
                        // if not already selected, select it.
                        if (!panel.getSelectedLayers().contains(pair.getSecond())) {
                            select.add(pair.getSecond());
                        } else {
                            // Keeping the selection lets a drag started on one selected layer move
                            // every selected layer.
                            changed = false;
                            toReplace = pair.getSecond();
                        }
                    }
                    // Only the topmost hit layer is considered.
                    break;
                }
            }
        }
        if(changed) {
            panel.setSelectedLayers(select, true); // (TRUE is to force sending layer selected action).
        } else if (evt.isPopupTrigger() && toReplace != null) {
            select.add(toReplace);
            panel.setSelectedLayers(select);
            toReplace = null;
        }
        last = new Point2D.Double(xBeforeZoom, yBeforeZoom);
        if (panel.getSelectedLayers().size() != 0 && evt.isPopupTrigger()) {
            panel.showPopup(new Point2D.Double(evt.getX(), evt.getY()));
        }
    }

    @Override
    public void mouseDragged(double xAfterZoom, double yAfterZoom, MouseEvent e) {
        super.mouseDragged(xAfterZoom, yAfterZoom, e);
        if (movingViewport) {
            // Pans by the screen-pixel offset since the last event, then moves last forward.
            panel.translateViewport(e.getXOnScreen() - last.getX(), e.getYOnScreen() - last.getY());
            last.setLocation(e.getXOnScreen(), e.getYOnScreen());
        } else if (last != null) {
            panel.translateSelectedLayers(xAfterZoom - last.getX(), yAfterZoom - last.getY());
            last.setLocation(xAfterZoom, yAfterZoom);
            dragged = true;
        }
    }

    @Override
    public void mouseReleased(double xAfterZoom, double yAfterZoom, MouseEvent evt) {
        if (movingViewport) {
            movingViewport = false;
            return;
        }
        // A click on a selected layer with no drag in between makes it the only selected layer.
        if (!dragged && toReplace != null) {
            List<Layer> sel = new ArrayList<>();
            sel.add(toReplace);
            panel.setSelectedLayers(sel, true);
        }
        dragged = false;
        toReplace = null;
        if (panel.getSelectedLayers().size() != 0 && evt.isPopupTrigger()) {
            panel.showPopup(new Point2D.Double(evt.getX(), evt.getY()));
        }
    }

    @Override
    public void mouseWheelMoved(double xAfterZoom, double yAfterZoom, MouseWheelEvent e) {
        if (e.isControlDown()) {
            // The rotation is rounded, so a fractional rotation of 0.4 gives a zoom step of 0.
            panel.zoomBy((int) Math.round(e.getPreciseWheelRotation()), xAfterZoom, yAfterZoom);
        } else if (e.isShiftDown()) {
            // Each notch scrolls 40 units, e.g. a rotation of 1 translates by -40.
            panel.translateViewport(-40 * e.getPreciseWheelRotation(), 0);
        } else {
            panel.translateViewport(0, -40 * e.getPreciseWheelRotation());
        }
    }
}
