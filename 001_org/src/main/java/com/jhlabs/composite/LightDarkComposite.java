package com.jhlabs.composite;

import java.awt.CompositeContext;
import java.awt.RenderingHints;
import java.awt.image.ColorModel;

public class LightDarkComposite extends RGBComposite
{
	private double strength;
	
    /**
     * Create a LightDarkComposite compositing object
     */
    public LightDarkComposite(float alpha, double strength)
	{
		super( alpha );
		this.strength = strength;
    }

    /**
     * Create a context for compositing
     * @param srcColorModel the <code>ColorModel</code> of the source
     * @param dstColorModel the <code>ColorModel</code> of the destination
     * @param hints hint about how to composite for this callback
     * @returns the context
     */
    public CompositeContext createContext(ColorModel srcColorModel, ColorModel dstColorModel, RenderingHints hints) {
        return new Context(extraAlpha, srcColorModel, dstColorModel, strength);
    }

    static class Context extends RGBComposite.RGBCompositeContext
	{
		private double strength;
		
        /**
         * Create a new context
         * @param alpha the alpha
         * @param srcColorModel the source <code>ColorModel</code>
         * @param dstColorModel the destination <code>ColorModel</code>
         * @param strength how strongly the source lightens or darkens the destination
         */
        public Context(float alpha, ColorModel srcColorModel, ColorModel dstColorModel, double strength) {
            super( alpha, srcColorModel, dstColorModel );
			this.strength = strength;
        }

        /**
         * Lighten or darken the destination by the source's offset from
         * mid-grey, scaled by strength; the destination alpha is kept
         * @param src the source pixels
         * @param dst the destination pixels
         * @param alpha the alpha
         */
        public void composeRGB(final int[] src, final int[] dst, final float alpha) {
			int w = src.length;
			
			// Pixels are read as interleaved groups of four, RGBA, and dst must be at least as
			// long as src.
			for ( int i = 0; i < w; i += 4 )
			{
				// Channels are offset from mid-grey 127, so a source of 127 leaves the destination
				// unchanged. For example, with strength 0.5, source 255 and destination 100, the
				// result is 100+(int)(128*0.5)=164.
				final int sr = src[i] - 127, dir = dst[i];
				final int sg = src[i+1] - 127, dig = dst[i+1];
				final int sb = src[i+2] - 127, dib = dst[i+2];
				final int sa = src[i+3], dia = dst[i+3];
				// The source alpha scales the effect, so a source alpha of 0 leaves the
				// destination unchanged.
				final float a = alpha*sa/255f, ac = 1-a;
				// The sum is clamped to 0..255 before blending, so the blended result also stays
				// within 0..255.
				final int dor = Math.min(255, Math.max(0, (int)(sr*strength) + dir));
				final int dog = Math.min(255, Math.max(0, (int)(sg*strength) + dig));
				final int dob = Math.min(255, Math.max(0, (int)(sb*strength) + dib));
				final int doa = dia;
				dst[i] = (int)(a*dor + ac*dir);
				dst[i+1] = (int)(a*dog + ac*dig);
				dst[i+2] = (int)(a*dob + ac*dib);
				dst[i+3] = doa;
			}
		}
    }
}
