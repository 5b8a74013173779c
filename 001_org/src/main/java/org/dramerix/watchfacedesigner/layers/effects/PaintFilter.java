package org.dramerix.watchfacedesigner.layers.effects;

import com.jhlabs.image.AbstractBufferedImageOp;

import java.awt.image.BufferedImage;

/**
 * Fills the source image with a pattern, using the source image's alpha in order to keep
 * the transparent pixels transparent.
 * Can be used to paint the layer with a randomly generated image, for example, or to "convert"
 * a normal image into a monochromatic one while keeping luminance information.
 *
 */
public class PaintFilter extends AbstractBufferedImageOp {
   private BufferedImage destPaint;
   private boolean useBrightness; //keep the brightness information of the source image
   private float brightnessThreshold; //multiplier for the brightness (higher values give whiter colors).

   /**
    * Creates a PaintFilter object.
    * @param destPaint  The image used to paint the source image.
    * @param useBrightness  If the resulting image will keep brightness information.
    * @param brightnessThreshold  A multiplier for the lightness of the resulting image.
    */
   public PaintFilter(BufferedImage destPaint, boolean useBrightness, float brightnessThreshold) {
      this.useBrightness = useBrightness;
      this.destPaint = destPaint;
      this.brightnessThreshold = brightnessThreshold;
   }

   @Override
   public BufferedImage filter (BufferedImage src, BufferedImage dst) {
      int width = src.getWidth();
      int height = src.getHeight();

      int pw = destPaint.getWidth();
      int ph = destPaint.getHeight();

      if (dst == null) {
         dst = createCompatibleDestImage(src, null);
      }
      int[] inPixels = new int[width * height];
      int[] outPixels = new int[width * height];
      int[] paintPixels = new int[pw * ph];

      getRGB(src, 0, 0, width, height, inPixels);
      getRGB(destPaint, 0, 0, pw, ph, paintPixels);

      for(int y = 0; y < height; y++) {
         int i = y * width;
         int dy = y % ph;
         int dLine = dy * pw;
         for(int x = 0; x < width; x++) {
            int dx = x % pw;
            int pColor = paintPixels[dLine + dx]; //pixel from pattern
            float dstAlpha = (((pColor & 0xff000000) >>> 24) / 255f); //alpha from pattern
            int destColor = inPixels[i+x]; //pixel from src
            float srcAlpha = (((destColor & 0xff000000) >>> 24) / 255f); //alpha from src.

            //new alpha is pattern alpha * src alpha
            int alpha = (int)Math.max(0f, srcAlpha * dstAlpha * 255);
            alpha <<= 24;

            //get luminance
            float red = ((destColor & 0xff0000) >> 16) / 255f;
            float green = ((destColor & 0xff00) >> 8) / 255f;
            float blue = ((destColor & 0xff)) / 255f;
            float bright = 0.299f * red + 0.587f * green + 0.114f * blue;
            bright *= brightnessThreshold; //apply threshold
            if(!useBrightness) { //monochromatic filter (ignore brightness information of dest image)
               destColor = alpha | (pColor & 0xffffff);
            } else { //applies the brightness of dest image to pattern image

               //always cap between 0 and 255 (clamped color)
               int r = Math.max(0, Math.min(255, Math.round( ((pColor&0xff0000)>>>16) * bright ) ));
               int g = Math.max(0, Math.min(255, Math.round( ((pColor&0xff00)>>>8) * bright ) ));
               int b = Math.max(0, Math.min(255, Math.round( ((pColor&0xff)) * bright ) ));
               destColor = alpha | (r << 16) | (g << 8) | b;
            }
            outPixels[i+x] = destColor;
         }
      }
      setRGB(dst, 0, 0, width, height, outPixels);
      return dst;
   }

}
