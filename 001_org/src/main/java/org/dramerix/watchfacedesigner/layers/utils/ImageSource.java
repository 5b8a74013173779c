/*
 * Frame-indexed image supplier contract; by default nothing needs rendering and rescaling is a
 * no-op.
 */
package org.dramerix.watchfacedesigner.layers.utils;

import java.awt.image.BufferedImage;

public interface ImageSource {
	public int getNumberOfImages();
	
	public BufferedImage getImage(int frame);
	
	public default boolean requiresRender() {
		return false;
	}
	
	public default void rescale(double rescaleFactor) {
		// NOP
	}
}
