package org.dramerix.watchfacedesigner;

import java.awt.event.MouseEvent;
import java.awt.event.MouseWheelEvent;

/**
 * Operator that receives the mouse events of a {@link WatchPanel}. Coordinates
 * are given in watch coordinates (pixels of the unzoomed watch image).
 */
public abstract class WatchPanelOperator {

    protected WatchPanel panel;

    public void attached(WatchPanel panel) {
        this.panel = panel;
    }

    public void dettached(WatchPanel panel) {
        this.panel = null;
    }

    public void mousePressed(double x, double y, MouseEvent evt) {
    }

    public void mouseDragged(double x, double y, MouseEvent evt) {
    }

    public void mouseMoved(double x, double y, MouseEvent evt) {
    }

    public void mouseReleased(double x, double y, MouseEvent evt) {
    }

    public void mouseWheelMoved(double x, double y, MouseWheelEvent evt) {
    }
}
