/*
 * Embosses an image from its alpha channel. Each pixel's colour is brightened or darkened by the
 * difference in opacity between a point behind it and a point ahead of it, along a direction set
 * by angle and distance. Sampling at those fractional points goes through getPixel, which
 * interpolates bilinearly and treats anything outside the image as transparent. Alpha is copied
 * unchanged, so only the colour of visible pixels changes.
 */
package org.dramerix.watchfacedesigner.layers.effects;

import com.jhlabs.image.AbstractBufferedImageOp;

import java.awt.image.BufferedImage;

public class PSEmbossFilter extends AbstractBufferedImageOp {

    private double distance;
    private double angle;
    private double strength;

    public PSEmbossFilter(double distance, double angle, double strength) {
        this.distance = distance;
        this.angle    = angle;
        this.strength = strength;
    }

    @Override
    public BufferedImage filter(BufferedImage src, BufferedImage dst) {
        int width  = src.getWidth();
        int height = src.getHeight();
        // angle is in degrees. Distance 2 at angle 0 gives dx 2 and dy 0, so the two samples lie
        // two pixels to the left and right.
        double angleRad = Math.toRadians(angle);
        double dx = distance * Math.cos(angleRad);
        double dy = distance * Math.sin(angleRad);

        if (dst == null) {
            dst = createCompatibleDestImage(src, null);
        }

        int[] inPixels = new int[width * height];
        int[] outPixels = new int[width * height];
        getRGB(src, 0, 0, width, height, inPixels);

        int srcX = 0;
        int srcY = 0;
        int valueToAdd = 0;

        // Every output pixel depends only on inPixels, so the column-first loop order does not
        // affect the result.
        for (int x = 0; x < width; x++) {
            for (int y = 0; y < height; y++) {
                valueToAdd = getValueToAdd(x, y, dx, dy, inPixels, width, height);
                outPixels[y * width + x] = valueToAdd;
            }
        }

        setRGB(dst, 0, 0, width, height, outPixels);
        return dst;
    }
    
    
    /**
     * An opaque point behind and a transparent point ahead give +127 times strength; the reverse
     * gives -127, and equal opacity gives 0. Each alpha is scaled by 127/255 and truncated, so
     * alpha 128 contributes 63. The shift is applied equally to red, green and blue and clamped to
     * 0..255.
     */
    private int getValueToAdd(int x, int y, double dx, double dy, int[] inPixels, int width, int height) {
        double wx = x - dx;
        double wy = y - dy;
        double bx = x + dx;
        double by = y + dy;
        
        int rgb = inPixels[y * width + x];
        int add = 0;
        
        int alpha = getPixel(wx, wy, inPixels, width, height) >>> 24;
        add += (int)(127f * (alpha / 255f));
        alpha = getPixel(bx, by, inPixels, width, height) >>> 24;
        add -= (int)(127f * (alpha / 255f));
        add = (int)Math.round(add * strength);
        
        int r = (rgb & 0xff0000) >> 16;
        int g = (rgb &   0xff00) >> 8 ;
        int b =  rgb &     0xff;

        r = Math.min(255, Math.max(0, r + add));
        g = Math.min(255, Math.max(0, g + add));
        b = Math.min(255, Math.max(0, b + add));

        // The original alpha byte is kept, so fully transparent pixels stay transparent.
        return (rgb & 0xff000000) | (r << 16) | (g << 8) | b;
    }

    /**
     * Each weight is the area opposite its neighbour, and the four sum to 1. At x 3.25, y 1.5 the
     * neighbours are columns 3 and 4, rows 1 and 2, weighted 0.375, 0.125, 0.375 and 0.125.
     * getValueToAdd reads only the alpha byte of the result.
     */
    public int getPixel(double x, double y, int[] inPixels, int width, int height) {
        int minx = (int) Math.floor(x);
        int maxx  = minx + 1;

        int miny = (int) Math.floor(y);
        int maxy = miny + 1;

        double pp1 = (maxx - x) * (maxy - y);
        double pp2 = (x - minx) * (maxy - y);
        double pp3 = (maxx - x) * (y - miny);
        double pp4 = (x - minx) * (y - miny);

        int p1 = (minx >= 0 && miny >= 0 && minx < width && miny < height) ? inPixels[miny * width + minx] : 0;
        int p2 = (maxx >= 0 && miny >= 0 && maxx < width && miny < height) ? inPixels[miny * width + maxx] : 0;
        int p3 = (minx >= 0 && maxy >= 0 && minx < width && maxy < height) ? inPixels[maxy * width + minx] : 0;
        int p4 = (maxx >= 0 && maxy >= 0 && maxx < width && maxy < height) ? inPixels[maxy * width + maxx] : 0;
        
        //If some pixels are transparent, get the average value without those pixels
        int a1 = (p1 & 0xff000000) >>> 24;
        int a2 = (p2 & 0xff000000) >>> 24;
        int a3 = (p3 & 0xff000000) >>> 24;
        int a4 = (p4 & 0xff000000) >>> 24;
        
        int num = 0;
        int rgb = 0;
            
        if (a1!=0) {rgb += (p1 & 0xffffff);num++;}
        if (a2!=0) {rgb += (p2 & 0xffffff);num++;}
        if (a3!=0) {rgb += (p3 & 0xffffff);num++;}
        if (a4!=0) {rgb += (p4 & 0xffffff);num++;}
        
        // With all four neighbours transparent or outside the image, the sample is fully
        // transparent black.
        if (num==0) {
            return 0;
        }
        
            //The rgb values of the transparent pixels will be the same.
            //This will eliminate the black fringe effect that we get on edges.
            //Alpha component will not change since we consider the original alphas here
        rgb /= num;

        if (a1==0) {
            p1 = (rgb & 0xffffff);
        }
        if (a2==0) {
            p2 = (rgb & 0xffffff);
        }
        if (a3==0) {
            p3 = (rgb & 0xffffff);
        }
        if (a4==0) {
            p4 = (rgb & 0xffffff);
        }

        rgb =  (int) Math.round((p1 & 0xffffff) * pp1 + (p2 & 0xffffff) * pp2 + (p3 & 0xffffff) * pp3 + (p4 & 0xffffff) * pp4);

        return  rgb | ((int)(a1 * pp1 + a2 * pp2 + a3 * pp3 + a4 * pp4) << 24);
    }
}
