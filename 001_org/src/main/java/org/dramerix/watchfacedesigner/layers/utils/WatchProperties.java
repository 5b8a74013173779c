/*
 * Public, mutable width and height; rescale changes them in place.
 */
package org.dramerix.watchfacedesigner.layers.utils;

import java.awt.geom.Point2D;

/**
 * Size of the watch face being designed
 */
public class WatchProperties {
	/**
	 * Shared instance of 400x400; it is not final and its fields are public, so a change made
	 * through it is seen by every user.
	 */
	public static WatchProperties standard = new WatchProperties(400, 400);

	public double width;
	public double height;

	public WatchProperties(double width, double height) {
		this.width = width;
		this.height = height;
	}

	public int getWidth() {
		return (int)Math.round(width);
	}

	public int getHeight() {
		return (int)Math.round(height);
	}

	public int getDiameter() {
		return Math.min(getWidth(), getHeight());
	}

	/**
	 * Half the integer diameter, rounded down: 401x300 gives diameter 300 and radius 150.
	 */
	public int getRadius() {
		return getDiameter() / 2;
	}

	public double middleX() {
		return width / 2.0;
	}

	public double middleY() {
		return height / 2.0;
	}

	public Point2D middle() {
		return new Point2D.Double(middleX(), middleY());
	}

	public void rescale(double factor) {
		width *= factor;
		height *= factor;
	}
}
