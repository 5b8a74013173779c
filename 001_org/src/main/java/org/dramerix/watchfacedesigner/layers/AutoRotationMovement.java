package org.dramerix.watchfacedesigner.layers;

/**
 * Auto Rotation effects
 */
public enum AutoRotationMovement {
	/**
	 * Smooth rotating, similar to a quartz watch.
	 */
	SMOOTH,
	
	/**
	 * Minute/Second snap rotating, similar to a mechanical watch.
	 */
	TICK,
	
	/**
	 * Rotating overshooting similar to a mechanical watch start/stop.
	 */
	OVERSHOOTING

}
