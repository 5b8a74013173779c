/*
 * Exposes the image held by ImageInfo as a one-frame ImageSource whose rescale swaps that image
 * for one scaled by the same factor on both axes.
 */
package org.dramerix.watchfacedesigner.layers.utils;

import java.awt.image.BufferedImage;

/**
 * Wraps a single {@link BufferedImage} that implements {@link ImageSource}
 */
public class SingleImage extends ImageInfo implements ImageSource {
	public SingleImage(String originalFilename, BufferedImage image) {
		super(originalFilename, image);
	}
	
	public SingleImage(BufferedImage image) {
		super(image);
	}
	
	@Override
	public int getNumberOfImages() {
		return 1;
	}

	@Override
	public BufferedImage getImage(int index) {
		// Only frame 0 exists, and any other index fails at once.
		if(index != 0) {
			throw new IndexOutOfBoundsException("index must be 0");
		}
		return super.getImage();
	}
	
	@Override
	public void rescale(double rescaleFactor) {
		this.image = GraphicsUtils.scale(this.image, rescaleFactor, rescaleFactor);
	}
}
