/*
 * Builds a bevel by turning each opaque pixel's distance from transparency or the image border
 * into a grey bump map, optionally blurring it, and handing it to EmbossEffect as the bump source
 * applied to the original image. Distances are capped at maxDistance, so the lit slope is at most
 * that many pixels wide before the map reaches full white.
 */
package org.dramerix.watchfacedesigner.layers.effects;

import java.awt.image.BufferedImage;
import java.util.ArrayList;

import org.dramerix.watchfacedesigner.properties.DoubleRangeProperty;
import org.dramerix.watchfacedesigner.properties.IntRangeProperty;
import org.dramerix.watchfacedesigner.properties.Property;

public class BevelEffect extends AbstractLayerEffect {

    private int maxDistance = 10;
    private double blurLevel = 2;

    public int getMaxDistance() {
        return maxDistance;
    }

    public void setMaxDistance(int maxDistance) {
        this.maxDistance = maxDistance;
        broadcastDataChanged();
    }

    public double getBlurLevel() {
        return blurLevel;
    }

    public void setBlurLevel(double blurLevel) {
        this.blurLevel = blurLevel;
        broadcastDataChanged();
    }

    @Override
    public ArrayList<Property> getProperties() {
        ArrayList<Property> props = super.getProperties();
        props.add(new IntRangeProperty("Distance", 0, 1, 200, maxDistance, this::setMaxDistance));
        props.add(new DoubleRangeProperty("BlurLevel", 1, 0, Double.MAX_VALUE,
                blurLevel, 2, this::setBlurLevel));
        return props;
    }

    /**
     * Runs four distance sweeps in one row-major loop, each visiting pixels as if starting from a
     * different corner: at step (x, y) the top-left sweep handles (x, y), the bottom-right sweep
     * handles the mirrored pixel, and so on. Each sweep reads only neighbours toward its starting
     * corner, which it has already filled earlier in its own order. The per-pixel minimum of the
     * four sweeps approximates the distance to the nearest transparent pixel or edge.
     */
    private BufferedImage createBumpMap(BufferedImage image) {
        int height = image.getHeight();
        int width = image.getWidth();
        int[] pixels = image.getRGB(0, 0, width, height, null, 0, width);

        double[] distanceTL = new double[width * height];
        double[] distanceBR = new double[distanceTL.length];
        double[] distanceTR = new double[distanceTL.length];
        double[] distanceBL = new double[distanceTL.length];

        int alphatl, alphatr, alphabr, alphabl;

        int xBR, yBR, xTR, yTR, xBL, yBL;

        for (int y = 0; y < height; ++y) {
            for (int x = 0; x < width; ++x) {
                xBR = width - x - 1;
                yBR = height - y - 1;
                xTR = width - x - 1;
                yTR = y;
                xBL = x;
                yBL = height - y - 1;
                alphatl = (pixels[x + y * width] & 0xff000000) >>> 24;
                alphatr = (pixels[xTR + yTR * width] & 0xff000000) >>> 24;
                alphabr = (pixels[xBR + yBR * width] & 0xff000000) >>> 24;
                alphabl = (pixels[xBL + yBL * width] & 0xff000000) >>> 24;

                // Transparent pixels score 0 so that distances grow inward from them.
                if (alphatl == 0) {
                    distanceTL[x + y * width] = 0;
                } else {
                    distanceTL[x + y * width] = Math.min(maxDistance,
                            getMinDistance(x, y, width, height, distanceTL, -1, -1));
                }

                if (alphabr == 0) {
                    distanceBR[xBR + yBR * width] = 0;
                } else {
                    distanceBR[xBR + yBR * width] = Math.min(maxDistance,
                            getMinDistance(xBR, yBR, width, height, distanceBR, 1, 1));
                }

                if (alphatr == 0) {
                    distanceTR[xTR + yTR * width] = 0;
                } else {
                    distanceTR[xTR + yTR * width] = Math.min(maxDistance,
                            getMinDistance(xTR, yTR, width, height, distanceTR, 1, -1));
                }

                if (alphabl == 0) {
                    distanceBL[xBL + yBL * width] = 0;
                } else {
                    distanceBL[xBL + yBL * width] = Math.min(maxDistance,
                            getMinDistance(xBL, yBL, width, height, distanceBL, -1, 1));
                }
            }
        }

        int[] newPixels = new int[distanceTL.length];
        int dist;

        // The combined distance is normalised to 0..255; with maxDistance 10, a distance of 4
        // gives round(0.4*255)=102 in all three channels, while transparent pixels end black and
        // pixels at the cap end white.
        for (int i = 0; i < distanceTL.length; i++) {
            dist = (int) Math.round(Math.min(distanceTL[i], Math.min(distanceBR[i],
                    Math.min(distanceTR[i], distanceBL[i]))) / maxDistance
                    * 255);
            newPixels[i] = 0xff000000 | dist | (dist << 8) | (dist << 16);

        }

        BufferedImage result = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        result.setRGB(0, 0, width, height, newPixels, 0, width);
        return result;
    }

    /**
     * Border pixels always score 1. Elsewhere the result is one more than the smallest of the
     * horizontal, vertical and diagonal neighbours on the sweep's side, with diagonal steps also
     * costing 1. For example, neighbours 3, 2 and 1 give 2.
     */
    private double getMinDistance(int x, int y, int width, int height,
            double[] distanceVector, int offsetX, int offsetY) {
        if ((x == 0) || (y == 0) || (x == width - 1) || (y == height - 1)) {
            return 1;
        } else {
            double dist = Math.min(distanceVector[x + offsetX + y * width],
                    distanceVector[x + (y + offsetY) * width]);
            double diag = distanceVector[x + offsetX + (y + offsetY) * width];
            if (dist < diag) {
                return dist + 1;
            }
            return diag + 1;
        }
    }

    @Override
    public BufferedImage applyTo(BufferedImage image) {
        BufferedImage bump = createBumpMap(image);
        // Values at or below 0.0001 skip the blur entirely, leaving the hard-stepped map.
        if (blurLevel > 0.0001) {
            BlurEffect blurEffect = new BlurEffect();
            blurEffect.setRadius((float) blurLevel);
            bump = blurEffect.applyTo(bump);
        }

        EmbossEffect emboss = new EmbossEffect();
        emboss.setBumpSource(EmbossEffect.BumpSource.BUMP_MAP);
        emboss.setMapSource(bump);
        return emboss.applyTo(image);
    }

}
