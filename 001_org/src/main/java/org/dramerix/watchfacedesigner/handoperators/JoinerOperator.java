/*
 * Lets the user click segments one at a time to chain them into a closed shape, where each new
 * segment must share an end, within half a unit, with an unmatched end of the chain. The chosen
 * segments and their unmatched ends are kept across clicks and shown as temporary parts. Once
 * fewer than two unmatched ends remain, the segments are removed and replaced by one final Solid.
 * A click away from any segment drops the chain.
 */
package org.dramerix.watchfacedesigner.handoperators;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

import org.dramerix.watchfacedesigner.HandPanel;
import org.dramerix.watchfacedesigner.model.HandPart;
import org.dramerix.watchfacedesigner.model.PointHandler;
import org.dramerix.watchfacedesigner.model.Segment;
import org.dramerix.watchfacedesigner.model.Solid;

public class JoinerOperator extends HandOperator {

	/**
	 * Segments picked for the current chain, in click order. This is reset on activate and after a
	 * Solid is built.
	 */
	private List<Segment> parts;
	/**
	 * Ends of the chain not yet matched to an end of another segment.
	 */
	private List<PointHandler> openPoints;
	
	public JoinerOperator(HandPanel panel) {
		super(panel);
	}
	
	@Override
	public void activate() {
		super.activate();
		parts = new ArrayList<>();
		openPoints = new ArrayList<>();
		panel.setSnapping(false);
	}
	
	@Override
	public void deactivate() {
		super.deactivate();
		parts.clear();
		openPoints.clear();
	}
	
	@Override
	public void mousePressed(Point2D point) {
		HandPart p = panel.getNearestPart(point, (candidate) -> candidate instanceof Segment);
		if (p instanceof Segment) {
			if (parts.isEmpty()) {
				parts.add((Segment)p);
				panel.addTemporaryPart(p);
				panel.repaint();
				openPoints.addAll( p.getJoiningPoints() );
			} else if (!parts.contains(p)) {
				List<PointHandler> joining = p.getJoiningPoints();
				for (PointHandler pj : joining) {
					for (PointHandler op : openPoints) {
						// Ends closer than half a unit count as the same point. Only the first
						// matching pair is used, then the method returns.
						if (pj.getPoint().distance(op.getPoint()) < .5) {
							joining.remove(pj);
							openPoints.remove(op);
							openPoints.addAll(joining);
							panel.addTemporaryPart(p);
							parts.add((Segment)p);
							panel.repaint();
							simplifyOpenPoints();
							// Triangle example: AB leaves {A,B}, BC leaves {A,C}, and CA leaves
							// {A,A}, which simplifies to {A}. One end is below two, so the Solid
							// is built.
							if (openPoints.size() < 2) {
								for (HandPart part : parts) {
									panel.removePart(part);
								}
								panel.clearTemporaryParts();
								panel.addTemporaryPart(new Solid(parts));
								panel.convertTemporaryPartsIntoFinal();
								parts = new ArrayList<>();
								openPoints = new ArrayList<>();
							}
							return;
						}
					}
				}
			}
		} else {
			// A click not near any segment discards the unfinished chain.
			panel.clearTemporaryParts();
			parts.clear();
			openPoints.clear();
		}
	}

	@Override
	public void mouseDragged(Point2D point) {
		/*Joiner operates just on mouse press */
	}

	@Override
	public void mouseReleased(Point2D point) {
		/*Joiner operates just on mouse press */
	}
	
	/**
	 * Drops any open end lying within half a unit of an end already kept, so two chain ends
	 * meeting at one point collapse to a single entry.
	 */
	private void simplifyOpenPoints() {
		ArrayList<PointHandler> simplified = new ArrayList<>();
		for (PointHandler op : openPoints) {
			boolean merge = false;
			for (PointHandler sp : simplified)
				if (sp.getPoint().distance( op.getPoint() ) < .5)
					merge = true;
			if (!merge)
				simplified.add(op);
		}
		if (simplified.size() < openPoints.size())
			openPoints = simplified;
	}
	
	
}
