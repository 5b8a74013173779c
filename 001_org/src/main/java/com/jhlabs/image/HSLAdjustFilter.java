// Written for this project: the code calls this patched-jhlabs class, which the served com.jhlabs:filters 2.0.235-1 lacks.
package com.jhlabs.image;

/**
 * A filter which moves the lightness (HSL) of every pixel towards black or white,
 * keeping its hue, saturation and alpha.
 */
public class HSLAdjustFilter extends PointFilter
{
	private float lFactor;

	public HSLAdjustFilter() {
		canFilterIndexColorModel = true;
	}

	/**
	 * Set the lightness change.
	 * @param lFactor -1 makes every pixel black, 0 leaves it unchanged, 1 makes it white
	 */
	public void setLFactor(float lFactor) {
		this.lFactor = lFactor;
	}

	public int filterRGB(int x, int y, int rgb) {
		int a = rgb & 0xff000000;
		float r = ((rgb >> 16) & 0xff) / 255f;
		float g = ((rgb >> 8) & 0xff) / 255f;
		float b = (rgb & 0xff) / 255f;
		float l = (Math.max(r, Math.max(g, b)) + Math.min(r, Math.min(g, b))) / 2;
		float nl = lFactor < 0 ? l * (1 + lFactor) : l + (1 - l) * lFactor;
		// with hue and saturation kept, each channel's distance from the lightness scales with the chroma 1-|2L-1|
		float chroma = 1 - Math.abs(2 * l - 1);
		float scale = chroma > 0 ? (1 - Math.abs(2 * nl - 1)) / chroma : 0;
		int nr = PixelUtils.clamp(Math.round((nl + (r - l) * scale) * 255));
		int ng = PixelUtils.clamp(Math.round((nl + (g - l) * scale) * 255));
		int nb = PixelUtils.clamp(Math.round((nl + (b - l) * scale) * 255));
		return a | (nr << 16) | (ng << 8) | nb;
	}
}
