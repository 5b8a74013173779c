/*
 * Static BufferedImage helpers used by layers and effects. They cover quality rendering hints,
 * cropping to the non-transparent pixels, centring into a fixed size, adding transparent margins,
 * smooth scaling and alpha masking. The crop methods return getSubimage views that share pixel
 * data with their input, so drawing into one changes the other. applyMaskToAlpha changes its
 * argument in place, while the other methods build new ARGB images.
 */
package org.dramerix.watchfacedesigner.layers.utils;

import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import org.dramerix.watchfacedesigner.ApplicationInfo;

/**
 * Static helpers shared by layers and effects to prepare, crop, grow and scale images.
 */
public class GraphicsUtils {

    /**
     * Only static methods; no instances.
     */
    private GraphicsUtils() {
    }

    /**
     * Quality-oriented hints such as antialiasing, bicubic interpolation and pure stroke control;
     * scale applies them before it draws.
     */
    public static void setRenderingHints(Graphics2D g) {
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
        g.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
        g.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
        g.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY);
        g.setRenderingHint(RenderingHints.KEY_DITHERING, RenderingHints.VALUE_DITHER_ENABLE);
        g.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
    }

    /**
     * Crops an image symmetrically around its centre to the smallest rect holding all its non transparent pixels.
     * If the image is empty, an empty image is returned.
     */
    public static BufferedImage autoCropCentered(BufferedImage img) {
        // The bounds start at the centre and shrink toward the edges. Each pixel is tested
        // together with its mirrors in the other three corners, so the crop keeps equal margins on
        // opposite sides and the image centre stays centred.
        int minX = img.getWidth() / 2;
        int minY = img.getHeight() / 2;
        int[] pixels = img.getRGB(0, 0, img.getWidth(), img.getHeight(), null, 0, img.getWidth());
        int w = img.getWidth();
        int h = img.getHeight();
        for (int x = 0; x < w / 2; x++) {
            for (int y = 0; y < minY; y++) {
                int tl = x + (y * w);
                int tr = (w - x - 1) + (y * w);
                int bl = x + ((h - y - 1) * w);
                int br = (w - x - 1) + ((h - y - 1) * w);
                // Any nonzero alpha counts as visible. Example: in a 100x100 image a lone pixel at
                // (10,50) is found as the bottom-left mirror of (10,49), giving minX 10 and minY
                // 49; after the one-pixel margin the subimage is (9,48) sized 82x4.
                if ((pixels[tl] & 0xff000000) != 0 || (pixels[tr] & 0xff000000) != 0
                        || (pixels[bl] & 0xff000000) != 0 || (pixels[br] & 0xff000000) != 0) {
                    minX = Math.min(x, minX);
                    minY = Math.min(y, minY);
                }
            }
        }
        // Keeps one pixel of margin, clamped at the image edge.
        minX = Math.max(0, minX - 1);
        minY = Math.max(0, minY - 1);
        int maxX = w - minX;
        int maxY = h - minY;
        if (minX < maxX && minY < maxY) {
            return img.getSubimage(minX, minY, maxX - minX, maxY - minY);
        } else {
            return ApplicationInfo.getEmptyImage();
        }
    }

    /**
     * Crops an image to the bounding rect of its non transparent pixels (plus a 2 pixel margin).
     * If the image is empty, an empty image is returned.
     */
    public static BufferedImage autoCrop(BufferedImage img) {
        // The first pass finds the smallest x and the smallest y that hold a visible pixel. The
        // second pass walks back from the far corner for the largest x and y. The two corners can
        // come from different pixels, so together they bound all visible pixels.
        int minX = img.getWidth();
        int minY = img.getHeight();
        int maxX = 0;
        int maxY = 0;
        int[] pixels = img.getRGB(0, 0, img.getWidth(), img.getHeight(), null, 0, img.getWidth());
        int w = img.getWidth();
        for (int x = 0; x < img.getWidth(); x++) {
            for (int y = 0; y < minY; y++) {
                int pos = (y * w) + x;
                    if ((pixels[pos] & 0xff000000) != 0) {
                        minX = Math.min(minX, x);
                        minY = Math.min(minY, y);
                    } 
            }
        }
        for (int x = img.getWidth() - 1; x >= minX; x--) {
            for (int y = img.getHeight() - 1; y >= minY; y--) {
                int pos = (y * w) + x;
                    if ((pixels[pos] & 0xff000000) != 0) {
                        maxX = Math.max(maxX, x);
                        maxY = Math.max(maxY, y);
                    }
            }
        }

        // Two pixels of margin on each side, clamped to the image. Example: a lone visible pixel
        // at (10,20) in a 100x100 image gives the subimage (8,18) sized 5x5.
        minX = Math.max(0, minX - 2);
        minY = Math.max(0, minY - 2);
        maxX = Math.min(img.getWidth(), maxX + 2);
        maxY = Math.min(img.getHeight(), maxY + 2);
        // A fully transparent 100x100 image ends with minX 98 and maxX 2, so it takes the
        // empty-image branch.
        if (minX<maxX && minY<maxY) {
            // The +1 makes maxX and maxY inclusive, and the Math.min keeps the width and height
            // inside the image when maxX or maxY was clamped to the full size.
            Rectangle2D newRect = new Rectangle2D.Double(minX, minY, Math.min(img.getWidth()-minX, maxX - minX + 1), Math.min(img.getHeight()-minY,maxY - minY + 1));
            return img.getSubimage((int) newRect.getMinX(), (int) newRect.getMinY(),
                    (int) newRect.getWidth(), (int) newRect.getHeight());
        } else {
            return ApplicationInfo.getEmptyImage();
        }
    }

    /**
     * Crops or pads an image around its centre to exactly width x height.
     */
    public static BufferedImage cropToSize(BufferedImage img, int width, int height) {
        // Negative offsets crop and positive ones pad with transparency. Example: a 100x60 image
        // in an 80x80 box is drawn at (-10,10); odd differences round toward zero.
        BufferedImage result = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = result.createGraphics();
        g.drawImage(img, (width - img.getWidth()) / 2, (height - img.getHeight()) / 2, null);
        g.dispose();
        return result;
    }

    /**
     * Adds transparent space around an image: left, right, top, bottom pixels.
     */
    public static BufferedImage grow(BufferedImage img, int left, int right, int top, int bottom) {
        // A new ARGB image with the source drawn at (left, top), so the added border stays
        // transparent.
        BufferedImage grown = new BufferedImage(img.getWidth() + left + right, img.getHeight() + top + bottom, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = grown.createGraphics();
        g.drawImage(img, left, top, null);
        g.dispose();
        return grown;
    }

    /**
     * Adds extraSide on every side, so width and height each grow by twice that. The ARGB values
     * are copied with getRGB/setRGB instead of being drawn.
     */
    public static BufferedImage growCentered(BufferedImage img, int extraSide) {
        BufferedImage grown = new BufferedImage(img.getWidth()+extraSide*2, img.getHeight()+extraSide*2, BufferedImage.TYPE_INT_ARGB);
        grown.setRGB(extraSide, extraSide, img.getWidth(), img.getHeight(), img.getRGB(0, 0, img.getWidth(), img.getHeight(), null, 0, img.getWidth()), 0, img.getWidth());
        return grown;
    }

    /**
     * Like the one-argument version, but extraSide is added left and right and extraTop above and
     * below.
     */
    public static BufferedImage growCentered(BufferedImage img, int extraSide, int extraTop) {
        BufferedImage grown = new BufferedImage(img.getWidth()+extraSide*2, img.getHeight()+extraTop*2, BufferedImage.TYPE_INT_ARGB);
        grown.setRGB(extraSide, extraTop, img.getWidth(), img.getHeight(), img.getRGB(0, 0, img.getWidth(), img.getHeight(), null, 0, img.getWidth()), 0, img.getWidth());
        return grown;
    }

    /**
     * Scales an image by scaleX, scaleY using smooth scaling.
     */
    public static BufferedImage scale(BufferedImage image, double scaleX, double scaleY) {
        // Sizes are rounded and kept at least 1, so a 3-pixel side scaled by 0.1 becomes 1 pixel,
        // not 0.
        int newWidth=Math.max(1, (int) Math.round(image.getWidth() * scaleX));
        int newHeight=Math.max(1, (int) Math.round(image.getHeight() * scaleY));
        Image scaled;
        // getScaledInstance returns a plain Image, so it is drawn into a new ARGB BufferedImage of
        // the target size to give a BufferedImage back.
        scaled = image.getScaledInstance(newWidth, newHeight, Image.SCALE_SMOOTH);

        BufferedImage result = new BufferedImage(newWidth, newHeight,BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2d = result.createGraphics();
        setRenderingHints(g2d);
        g2d.drawImage(scaled, 0, 0, null);
        g2d.dispose();
        return result;
    }

    /**
     * Multiplies the alpha of every pixel of image by the alpha of the same pixel in mask.
     *
     * @param image Image to apply the mask to
     * @param mask Mask
     */
    public static void applyMaskToAlpha(BufferedImage image, BufferedImage mask)
    {
        int width = image.getWidth();
        int height = image.getHeight();

        int[] imagePixels = image.getRGB(0, 0, width, height, null, 0, width);
        // The mask is read with the image's width and height, so it must be at least that large.
        int[] maskPixels = mask.getRGB(0, 0, width, height, null, 0, width);

        for (int i = 0; i < imagePixels.length; i++) {
            int color = imagePixels[i] & 0x00ffffff;   // Mask preexisting alpha
            int imageAlpha = (imagePixels[i] & 0xFF000000) >>> 24;   // Extract alpha as 0-255
            int maskAlpha = (maskPixels[i] & 0xFF000000) >>> 24;   // Extract alpha as 0-255

            // Alphas multiply as fractions, and the colour channels stay as they are. Example:
            // image alpha 128 with mask alpha 128 gives 128/255 * 128/255 * 255 = 64.25, rounded
            // to 64.
            float value = imageAlpha / 255f * (maskAlpha / 255f) * 255f;
            maskAlpha = Math.round(value) << 24;

            imagePixels[i] = color | maskAlpha;

        }

        image.setRGB(0, 0, width, height, imagePixels, 0, width);

    }
}
