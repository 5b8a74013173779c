package org.dramerix.watchfacedesigner.layers.utils;

import java.awt.geom.Point2D;
import java.util.ArrayList;
import java.util.List;

/**
 * The ordered points of one border of a region
 */
public class RegionBorder {
	private final List<Point2D> points;

	public RegionBorder(List<Point2D> points) {
		this.points = new ArrayList<>(points);
	}
}
