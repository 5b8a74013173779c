package org.dramerix.watchfacedesigner.properties;

import java.awt.Color;

/**
 * A stop of a gradient: its position (0 to 1) and its color
 */
public class ColorPoint {
	private float point;
	private Color color;

	public ColorPoint(float point, Color color) {
		this.point = point;
		this.color = color;
	}

	public float getPoint() {
		return point;
	}

	public void setPoint(float point) {
		this.point = point;
	}

	public Color getColor() {
		return color;
	}

	public void setColor(Color color) {
		this.color = color;
	}

	public ColorPoint duplicate() {
		return new ColorPoint(point, color);
	}
}
