package org.dramerix.watchfacedesigner.layers;

/**
 * Direction of the layer autorotation
 */
public enum AutoRotationDirection {
	CLOCKWISE,
	COUNTER_CLOCKWISE
}
