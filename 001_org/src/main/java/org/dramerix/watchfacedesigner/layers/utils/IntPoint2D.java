/*
 * Point2D that stores int coordinates. setLocation rounds with Math.round, so (2.5, -2.5) becomes
 * (3, -2).
 */
package org.dramerix.watchfacedesigner.layers.utils;

import java.awt.geom.Point2D;

/**
 * A point with integer coordinates
 */
public class IntPoint2D extends Point2D {
	private int x;
	private int y;

	public IntPoint2D() {
	}

	public IntPoint2D(int x, int y) {
		this.x = x;
		this.y = y;
	}

	@Override
	public double getX() {
		return x;
	}

	@Override
	public double getY() {
		return y;
	}

	@Override
	public void setLocation(double x, double y) {
		this.x = (int)Math.round(x);
		this.y = (int)Math.round(y);
	}
}
