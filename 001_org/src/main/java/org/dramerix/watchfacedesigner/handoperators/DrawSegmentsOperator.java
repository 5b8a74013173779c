/*
 * Draws straight segments with the mouse as temporary parts on the panel, with snapping switched
 * on while active. A press adds a zero-length segment at the cursor, plus a second one at the
 * mirrored point when mirroring is on; drags stretch their ends, and release turns the temporary
 * parts into final ones.
 */
package org.dramerix.watchfacedesigner.handoperators;

import java.awt.geom.Point2D;
import java.util.List;

import org.dramerix.watchfacedesigner.HandPanel;
import org.dramerix.watchfacedesigner.model.HandPart;
import org.dramerix.watchfacedesigner.model.Segment;

public class DrawSegmentsOperator extends HandOperator {

	public DrawSegmentsOperator(HandPanel panel) {
		super(panel);
	}
	
	@Override
	public void activate() {
		super.activate();
		panel.setSnapping(true);
	}
	
	@Override
	public void mousePressed(Point2D point) {
		Point2D point2 = panel.getMirroredPoint(point);
		panel.addTemporaryPart(new Segment(point, point));
		if (panel.isMirrored()) {
			panel.addTemporaryPart(new Segment(point2, point2));
		}
	}

	@Override
	public void mouseDragged(Point2D point) {
		Point2D point2 = panel.getMirroredPoint(point);
		List<HandPart> temps = panel.getTemporaryParts();
		if (!temps.isEmpty()) {
			((Segment)temps.get(0)).setEnd(point);
			// The mirrored segment sits at index 1 because mousePressed adds it after the main
			// one.
			if (panel.isMirrored()) {
				((Segment)temps.get(1)).setEnd(point2);
			}
			panel.repaint();
		}
	}

	@Override
	public void mouseReleased(Point2D point) {
		panel.convertTemporaryPartsIntoFinal();
		panel.repaint();
	}

}
