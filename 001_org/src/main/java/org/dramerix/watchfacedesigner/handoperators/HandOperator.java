/*
 * Base for the mouse tools that edit a hand on a HandPanel: subclasses get press, drag and release
 * events with a point, plus optional activate and deactivate hooks.
 */
package org.dramerix.watchfacedesigner.handoperators;

import java.awt.geom.Point2D;

import org.dramerix.watchfacedesigner.HandPanel;

public abstract class HandOperator {
	
	protected HandPanel panel;
	
	public HandOperator(HandPanel panel) {
		this.panel = panel;
	}
	
	/**
	 * Both hooks do nothing by default, so tools without setup can leave them alone.
	 */
	public void activate() { }
	public void deactivate() { }
	
	public abstract void mousePressed(Point2D point);
	public abstract void mouseDragged(Point2D point);
	public abstract void mouseReleased(Point2D point);
	
}
