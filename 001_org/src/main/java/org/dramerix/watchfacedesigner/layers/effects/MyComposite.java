/*
 * Provides a composite whose context copies each source pixel's color into the destination. When
 * the destination stores alpha, the context keeps the larger of that alpha and the source alpha
 * scaled by the composite's extra alpha. createContext and derive both pass the alpha value into
 * the new object.
 */
package org.dramerix.watchfacedesigner.layers.effects;

import com.jhlabs.composite.RGBComposite;

import java.awt.CompositeContext;
import java.awt.RenderingHints;
import java.awt.image.ColorModel;
import java.awt.image.ComponentColorModel;
import java.awt.image.DirectColorModel;

/// RGBComposite that copies the source color and keeps the larger of source and destination alpha
public final class MyComposite extends RGBComposite
{
	public MyComposite( float alpha ) {
		super( alpha );
	}
	
	public CompositeContext createContext( ColorModel srcColorModel, ColorModel dstColorModel, RenderingHints hints ) {
		return new Context( extraAlpha, srcColorModel, dstColorModel );
	}

	public MyComposite derive( float alpha ) {
		return new MyComposite( alpha );
	}
	
	static class Context extends RGBCompositeContext
	{
                private final boolean srcHasAlpha;
                private final boolean dstHasAlpha;

		/**
		 * Alpha presence is detected only for DirectColorModel and ComponentColorModel. Any other
		 * model is treated as having no alpha channel.
		 */
		public Context(float alpha, ColorModel srcColorModel, ColorModel dstColorModel) {
			super(alpha, srcColorModel, dstColorModel);
                        if(srcColorModel instanceof DirectColorModel) {
                            srcHasAlpha = ((DirectColorModel)srcColorModel).hasAlpha();
                        } else if(srcColorModel instanceof ComponentColorModel) {
                            srcHasAlpha = ((ComponentColorModel)srcColorModel).hasAlpha();
                        } else {
                            srcHasAlpha = false;
                        }

                        if(dstColorModel instanceof DirectColorModel) {
                            dstHasAlpha = ((DirectColorModel)dstColorModel).hasAlpha();
                        } else if(dstColorModel instanceof ComponentColorModel) {
                            dstHasAlpha = ((ComponentColorModel)dstColorModel).hasAlpha();
                        } else {
                            dstHasAlpha = false;
                        }

		}

		@Override
		public void composeRGB( int[] src, int[] dst, float alpha ) {
			int w = src.length;
                        boolean sha = srcHasAlpha, dha = dstHasAlpha;

                        // A pixel takes 4 array slots with alpha and 3 without, so the source and
                        // destination indices advance separately.
                        int step = sha ? 4 : 3;
                        int dstStep = dha ? 4 : 3;
			for ( int i = 0, j = 0; i < w; i+=step, j+=dstStep ) {
				dst[j] = src[i];
				dst[j+1] = src[i+1];
				dst[j+2] = src[i+2];
				// A source without alpha counts as fully opaque (255). Example: source alpha 200
				// with extra alpha 0.5 gives 100, so a destination alpha of 150 stays 150. Without
				// destination alpha only the color is copied.
				if ( dha )
					dst[j+3] = (int)Math.max((sha ? src[i+3] : 255) * alpha, dst[j+3]);
				
			}
		}
	}

}
