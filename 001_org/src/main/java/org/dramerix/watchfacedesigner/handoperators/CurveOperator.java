/*
 * Lets the user drag existing hand points: activation shows the panel's points, a press picks the
 * point nearest the cursor, drags move it and repaint, and release drops the selection.
 */
package org.dramerix.watchfacedesigner.handoperators;

import java.awt.geom.Point2D;

import org.dramerix.watchfacedesigner.HandPanel;
import org.dramerix.watchfacedesigner.model.PointHandler;

public class CurveOperator extends HandOperator {

	public CurveOperator(HandPanel panel) {
		super(panel);
	}
	
	@Override
	public void activate() {
		panel.showPoints();
	}
	
	@Override
	public void deactivate() {
		panel.hidePoints();
	}
	
	private PointHandler currentPoint = null;
	
	@Override
	public void mousePressed(Point2D point) {
		currentPoint = panel.getNearestPoint(point);
	}

	@Override
	public void mouseDragged(Point2D point) {
		// A press that found no point leaves currentPoint null, so later drags do nothing until
		// the next press.
		if (currentPoint != null) {
			currentPoint.moveTo(point);
			panel.repaint();
		}
	}

	@Override
	public void mouseReleased(Point2D point) {
		currentPoint = null;
	}

}
