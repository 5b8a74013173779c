/*
 * Builds emboss-style relief and highlight/shadow images from the alpha outline of an image, as
 * jhlabs buffered image ops. Both paths sample the source alpha through the bilinear getPixel at
 * two points, offset by distance along angle on either side of each pixel, and turn the difference
 * into shading scaled by strength. filter uses originalFilter, which writes a gray relief,
 * optionally blurs it, optionally blends it with the source and hands it to
 * GraphicsUtils.applyMaskToAlpha with src. highlightShadowFilter uses getHighlightShadowImage,
 * which grows the canvas and encodes white highlights and black shadows in alpha, then lays them
 * over the centered source.
 */
package org.dramerix.watchfacedesigner.layers.effects;

import com.jhlabs.composite.LightDarkComposite;
import com.jhlabs.image.AbstractBufferedImageOp;
import com.jhlabs.image.CompositeFilter;
import com.jhlabs.image.GaussianFilter;

import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.image.BufferedImage;

import org.dramerix.watchfacedesigner.layers.utils.GraphicsUtils;

public class PSEmbossFilter extends AbstractBufferedImageOp {
  
  /**
   * Offset in pixels between each pixel and its two alpha samples; it also sets how far the canvas
   * is grown.
   */
  private double distance;
  /**
   * Light direction in degrees; it is converted to radians before cos and sin.
   */
  private double angle;
  private double strength;
  private double blurRadius;
  private boolean maintainColors;
  
  public PSEmbossFilter(double distance, double angle, double strength, double blurRadius, boolean maintainColors) {
      this.distance = distance;
      this.angle = angle;
      this.strength = strength;
      this.blurRadius = blurRadius;
      this.maintainColors = maintainColors;
  }
  
  @Override
  public BufferedImage filter( BufferedImage src, BufferedImage dst ) {
      return originalFilter(src, dst);
  }

  public BufferedImage highlightShadowFilter( BufferedImage src, BufferedImage dst ) {
      dst = getHighlightShadowImage(src, dst);
      BufferedImage otherImage = new BufferedImage(dst.getWidth(), dst.getHeight(), BufferedImage.TYPE_INT_ARGB);
      Graphics2D g = otherImage.createGraphics();
      GraphicsUtils.setRenderingHints(g);
      // Translating by half the size difference centers the source on the enlarged canvas, so it
      // lines up with the shading made on the grown copy. The shading is drawn second so that it
      // lies on top.
      g.drawImage(src, AffineTransform.getTranslateInstance((otherImage.getWidth() - src.getWidth())/2d, (otherImage.getHeight() - src.getHeight())/2d), null);
      g.drawImage(dst, 0, 0, null);
      g.dispose();
      return otherImage;
  }
      
  public BufferedImage originalFilter( BufferedImage src, BufferedImage dst ) {
      GraphicsUtils.growCentered(src, (int)(2*distance));
      BufferedImage original = src;
      int width = src.getWidth();
      int height = src.getHeight();
      double angleRad = Math.toRadians(angle);
      // With distance 4 and angle 90, dx is about 0 and dy is 4, so each pixel compares the alpha
      // 4 rows above it with the alpha 4 rows below it; image y grows downward.
      double dx = distance* Math.cos(angleRad);
      double dy = distance* Math.sin(angleRad);
      
      if ( dst == null )
              dst = createCompatibleDestImage( src, null );

      int[] inPixels = new int[width*height];
      int[] outPixels = new int[width*height];
      getRGB( src, 0, 0, width, height, inPixels );
      
      int srcX = 0, srcY = 0;
      int addValue = 0;
      for(int x = 0; x < width; x++) {
          for(int y = 0; y < height; y++) {
              addValue = getValueToAdd(x, y, dx, dy, inPixels, width, height);
              outPixels[y*width + x] = addValue;
          }
      }
      setRGB( dst, 0, 0, width, height, outPixels );
      // Blur is skipped for radii that are effectively zero.
      if(blurRadius > 0.0001) {
          GaussianFilter blur = new GaussianFilter((float)blurRadius);
          dst = blur.filter(dst, dst);
      }
      // With maintainColors, the relief is composited with the source through LightDarkComposite
      // at the given strength before masking. Otherwise only the mask step runs, leaving a gray
      // relief.
      if(maintainColors) {
          CompositeFilter composite = new CompositeFilter(new LightDarkComposite(1.0F, strength));
          dst = composite.filter(dst, original);
          GraphicsUtils.applyMaskToAlpha(dst, src);
      } else {
          GraphicsUtils.applyMaskToAlpha(dst, src);
      }
      return dst;
  }
  
  public BufferedImage getHighlightShadowImage( BufferedImage src, BufferedImage dst ) {
      // The canvas grows by twice the distance plus twice the blur radius, so that shading offset
      // past the outline and spread by the blur still fits. src is replaced by the grown copy, so
      // width and height below are the grown size.
      src = GraphicsUtils.growCentered(src, (int)(2*distance + blurRadius*2));
      BufferedImage original = src;
      int width = src.getWidth();
      int height = src.getHeight();
      double angleRad = Math.toRadians(angle);
      double dx = distance* Math.cos(angleRad);
      double dy = distance* Math.sin(angleRad);
      
      if ( dst == null )
              dst = createCompatibleDestImage( src, null );

      int[] inPixels = new int[width*height];
      int[] outPixels = new int[width*height];
      getRGB( src, 0, 0, width, height, inPixels );
      
      int srcX = 0, srcY = 0;
      int a, destColor;
      double lightness = 0d;
      for(int x = 0; x < width; x++) {
          for(int y = 0; y < height; y++) {
              lightness = getLightness(x, y, dx, dy, inPixels, width, height);
              // Halving means strength 1 gives at most 0.5. For example, an opaque pixel behind
              // and a transparent one ahead give 1, halved to 0.5, which becomes a white pixel
              // with alpha round(127.5)=128.
              lightness = lightness / 2;
              // Values within 0.001 of zero become fully transparent pixels, so flat interiors and
              // empty areas get no shading.
              if(Math.abs(lightness) > 0.001) {
                  // Negative values, where the sample at (x+dx, y+dy) is more opaque than the one
                  // at (x-dx, y-dy), become black with alpha from the magnitude; positive values
                  // become white.
                  if(lightness < 0) {
                      destColor = 0x00000000;
                      a = (int)Math.max(0, Math.min(255, Math.round(-lightness*255L)));
                      a <<= 24;
                      destColor |= a;
                      
                      outPixels[y*width + x] = destColor;
                  } else {
                      destColor = 0x00ffffff;
                      a = (int)Math.max(0, Math.min(255, Math.round(lightness*255L)));
                      a <<= 24;
                      destColor |= a;
                      
                      outPixels[y*width + x] = destColor;
                  }
              } else {
                  outPixels[y*width + x] = 0;
              }
          }
      }
      setRGB( dst, 0, 0, width, height, outPixels );
      if(blurRadius > 0.0001) {
          GaussianFilter blur = new GaussianFilter((float)blurRadius);
          dst = blur.filter(dst, dst);
          getRGB( dst, 0, 0, width, height, inPixels );
          // After blurring, every alpha is scaled by strength again and clamped to 0..255, leaving
          // the blurred RGB as it is. Without blur this scaling does not run.
          for(int i = 0; i < inPixels.length; i++) {
              a = (inPixels[i] >>> 24); // grab alpha value
              // scale alpha by strength
              a = (int) Math.min(255, Math.max(0, Math.round(a * strength)));
              a <<= 24; // shift alpha back into place
              inPixels[i] = (inPixels[i] & 0x00FFFFFF) | a; // overwrite the alpha values onto the original
          }
          setRGB(dst, 0, 0, width, height, inPixels);
      }
      return dst;
  }
  
  /**
   * Maps the alpha difference to a gray around 127. The alphas at (x-dx, y-dy) and (x+dx, y+dy),
   * each scaled to 0..127, are subtracted, multiplied by strength and added to 127 in every
   * channel, then clamped to 0..255; the pixel keeps its own alpha. With strength 1, an opaque
   * pixel behind and a transparent one ahead give 254, the reverse gives 0, and equal alphas give
   * 127.
   */
  private int getValueToAdd(int x, int y, double dx, double dy, int[]inPixels, int width, int height) {
      double wx = x-dx;
      double wy = y-dy;
      double bx = x+dx;
      double by = y+dy;
      int rgb = inPixels[y*width + x];
      int add = 0, k = 127, a = 0, s, g, b;
      // Only the alpha byte of the interpolated sample is used.
      a = (int)getPixel(wx, wy, inPixels, width, height) >>> 24;
      int positive = Math.round(k*(a/255f));
      a = (int)getPixel(bx, by, inPixels, width, height) >>> 24;
      int negative = Math.round(k*(a/255f));
      add = (positive - negative);
      add = (int)Math.round(add*strength);
      
      g = k;
      b = k;
      
      s = k;
      
      s = Math.min(255, Math.max(0, (s+add)));
      g = Math.min(255, Math.max(0, (g+add)));
      b = Math.min(255, Math.max(0, (b+add)));
      a = rgb & 0xff000000;
      rgb = a | (s << 16) | (g << 8) | b;
      
      return rgb;
  }
  
  /**
   * Uses the same two samples as getValueToAdd, without rounding to steps: it returns (alpha
   * behind minus alpha ahead)/255 times strength, a value in -strength..strength.
   */
  private double getLightness(int x, int y, double dx, double dy, int[]inPixels, int width, int height) {
      double wx = x-dx;
      double wy = y-dy;
      double bx = x+dx;
      double by = y+dy;
      int rgb = inPixels[y*width + x];
      double add = 0, a = 0;
      a = (int)getPixel(wx, wy, inPixels, width, height) >>> 24;
      double positive = a/255.0;
      a = (int)getPixel(bx, by, inPixels, width, height) >>> 24;
      double negative = a/255.0;
      add = (positive - negative);
      add *= strength;
      
      return add;
  }
  
  
  /**
   * Returns color data for specified fractional pixel by averaging over pixels
   * it overlaps directly and also treat transparent. colors don't blend towards
   * black but are just averages of the pixels (ignoring transparency) summed
   * together but then multipled by the transparency weights
   */
  public int getPixel(double x, double y, int[] inPixels, int width, int height) {
    // Sets up bilinear sampling with the four neighbours of (x,y) and weights taken from its
    // fractional part. For x=2.25, y=5.5 the corners are (2,5), (3,5), (2,6), (3,6), with weights
    // 0.375, 0.125, 0.375, 0.125.
    int minx = (int) x;
    int maxx = minx + 1;
    int miny = (int) y;
    int maxy = miny + 1;

    double pp1 = (maxx - x) * (maxy - y);
    double pp2 = (x - minx) * (maxy - y);
    double pp3 = (maxx - x) * (y - miny);
    double pp4 = (x - minx) * (y - miny);

    // Neighbours outside the image read as 0, fully transparent, so samples near or past the
    // border fade out in alpha.
    int p1 = (minx < 0 || miny < 0 || minx >= width || miny >= height)
              ? 0 : inPixels[miny * width + minx];
    int p2 = (maxx < 0 || miny < 0 || maxx >= width || miny >= height)
              ? 0 : inPixels[miny * width + maxx];
    int p3 = (minx < 0 || maxy < 0 || minx >= width || maxy >= height)
              ? 0 : inPixels[maxy * width + minx];
    int p4 = (maxx < 0 || maxy < 0 || maxx >= width || maxy >= height)
              ? 0 : inPixels[maxy * width + maxx];
    

    int a1 = (p1 & 0xff000000) >>> 24;
    int a2 = (p2 & 0xff000000) >>> 24;
    int a3 = (p3 & 0xff000000) >>> 24;
    int a4 = (p4 & 0xff000000) >>> 24;

    // if all pixels are fully transparent then return 0
    int num = 0, rgb = 0;
    if (a1 != 0) {
        rgb += (p1 & 0x00ffffff);
        num++;
    }
    if (a2 != 0) {
        rgb += (p2 & 0x00ffffff);
        num++;
    }
    if (a3 != 0) {
        rgb += (p3 & 0x00ffffff);
        num++;
    }
    if (a4 != 0) {
        rgb += (p4 & 0x00ffffff);
        num++;
    }
    if (num == 0) {
        return 0;
    }
    rgb /= num;

    // if pixel non transparent then use its color else average of other pixels
    if (a1 == 0) {
        p1 = rgb & 0x00ffffff;
    }
    if (a2 == 0) {
        p2 = rgb & 0x00ffffff;
    }
    if (a3 == 0) {
        p3 = rgb & 0x00ffffff;
    }
    if (a4 == 0) {
        p4 = rgb & 0x00ffffff;
    }

    // calculate the weighted average
    rgb = (int) Math.round((p1 & 0x00ffffff) * pp1 + (p2 & 0x00ffffff) * pp2 + (p3 & 0x00ffffff) * pp3 + (p4 & 0x00ffffff) * pp4);

    // Alpha is the same weighted sum, truncated; with the example weights and alphas 255, 255, 0,
    // 0 it is (int)(255*0.5)=127.
    return rgb | (((int) (a1 * pp1 + a2 * pp2 + a3 * pp3 + a4 * pp4))<<24);
  }
}
