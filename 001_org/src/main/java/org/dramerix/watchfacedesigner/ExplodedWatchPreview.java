package org.dramerix.watchfacedesigner;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Polygon;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.image.DataBufferInt;
import java.util.ArrayList;
import java.util.List;

import javax.swing.JPanel;

/**
 * The exploded view: each top-level layer's image is a plane, the planes are stacked
 * <code>separation</code> pixels apart along the view axis (the first layer added is the back-most),
 * the stack is turned by <code>angle</code> degrees about the X or Y axis and drawn in perspective,
 * fitted to the panel.
 */
public class ExplodedWatchPreview extends JPanel {

    private static final int MARGIN = 20;

    private final List<BufferedImage> layers = new ArrayList<>();
    private final List<int[]> layerPixels = new ArrayList<>();
    private int separation = 30;
    private int angle = 30;
    private int axis = 0;

    public void addLayer(BufferedImage image) {
        layers.add(image);
        layerPixels.add(image.getRGB(0, 0, image.getWidth(), image.getHeight(), null, 0, image.getWidth()));
        repaint();
    }

    public void clearLayers() {
        layers.clear();
        layerPixels.clear();
        repaint();
    }

    public void setSeparation(int separation) {
        this.separation = separation;
        repaint();
    }

    /** @param angle the turn of the stack, in degrees */
    public void setAngle(int angle) {
        this.angle = angle;
        repaint();
    }

    /** @param axis the axis the stack is turned about: 0 = X, 1 = Y */
    public void setAxis(int axis) {
        this.axis = axis;
        repaint();
    }

    // the point (x, y, z) turned by angle about the axis
    private double[] rotate(double x, double y, double z) {
        double c = Math.cos(Math.toRadians(angle));
        double s = Math.sin(Math.toRadians(angle));
        return axis == 0 ? new double[]{x, y * c - z * s, y * s + z * c} : new double[]{x * c + z * s, y, -x * s + z * c};
    }

    // maps homogeneous point (x, y, 1) through m to 2D
    private static double[] apply(double[][] m, double x, double y) {
        double w = m[2][0] * x + m[2][1] * y + m[2][2];
        return new double[]{(m[0][0] * x + m[0][1] * y + m[0][2]) / w, (m[1][0] * x + m[1][1] * y + m[1][2]) / w};
    }

    @Override
    protected void paintComponent(Graphics g) {
        super.paintComponent(g);
        int n = layers.size();
        if (n == 0 || getWidth() <= 2 * MARGIN || getHeight() <= 2 * MARGIN) {
            return;
        }
        double size = 1;
        for (BufferedImage img : layers) {
            size = Math.max(size, Math.max(img.getWidth(), img.getHeight()));
        }
        // eye on the view axis, far enough to be in front of every plane
        double distance = 2.5 * size + n * Math.abs(separation);

        // per plane, the homography taking an image pixel (x, y, 1) to the projected, not yet fitted, view
        double[][][] planes = new double[n][][];
        double minX = Double.MAX_VALUE, minY = Double.MAX_VALUE, maxX = -Double.MAX_VALUE, maxY = -Double.MAX_VALUE;
        for (int i = 0; i < n; i++) {
            BufferedImage img = layers.get(i);
            double z = (i - (n - 1) / 2.0) * separation;
            double[] ex = rotate(1, 0, 0);
            double[] ey = rotate(0, 1, 0);
            double[] o = rotate(-img.getWidth() / 2.0, -img.getHeight() / 2.0, z);
            planes[i] = new double[][]{
                {distance * ex[0], distance * ey[0], distance * o[0]},
                {distance * ex[1], distance * ey[1], distance * o[1]},
                {-ex[2], -ey[2], distance - o[2]}};
            for (double[] corner : corners(img)) {
                double[] p = apply(planes[i], corner[0], corner[1]);
                minX = Math.min(minX, p[0]);
                maxX = Math.max(maxX, p[0]);
                minY = Math.min(minY, p[1]);
                maxY = Math.max(maxY, p[1]);
            }
        }

        // fit the whole stack into the panel
        double scale = Math.min((getWidth() - 2 * MARGIN) / Math.max(1, maxX - minX), (getHeight() - 2 * MARGIN) / Math.max(1, maxY - minY));
        double offsetX = getWidth() / 2.0 - scale * (minX + maxX) / 2;
        double offsetY = getHeight() / 2.0 - scale * (minY + maxY) / 2;

        Graphics2D g2 = (Graphics2D) g.create();
        g2.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        for (int i = 0; i < n; i++) {
            double[][] h = planes[i];
            for (int c = 0; c < 3; c++) {
                h[0][c] = scale * h[0][c] + offsetX * h[2][c];
                h[1][c] = scale * h[1][c] + offsetY * h[2][c];
            }
            BufferedImage img = layers.get(i);
            Polygon quad = new Polygon();
            for (double[] corner : corners(img)) {
                double[] p = apply(h, corner[0], corner[1]);
                quad.addPoint((int) Math.round(p[0]), (int) Math.round(p[1]));
            }
            drawPlane(g2, img, layerPixels.get(i), h, quad);
            g2.setColor(new Color(128, 128, 128, 128));
            g2.draw(quad);
        }
        g2.dispose();
    }

    private static double[][] corners(BufferedImage img) {
        return new double[][]{{0, 0}, {img.getWidth(), 0}, {img.getWidth(), img.getHeight()}, {0, img.getHeight()}};
    }

    // draws the image through homography h: each view pixel inside the quad takes the image pixel it maps back to
    private void drawPlane(Graphics2D g, BufferedImage img, int[] src, double[][] h, Polygon quad) {
        Rectangle bounds = quad.getBounds().intersection(new Rectangle(0, 0, getWidth(), getHeight()));
        if (bounds.isEmpty()) {
            return;
        }
        // inverse of h, by its adjugate (the common 1/det factor cancels out in the division by w)
        double[][] inv = new double[3][3];
        for (int r = 0; r < 3; r++) {
            for (int c = 0; c < 3; c++) {
                int r1 = (c + 1) % 3, r2 = (c + 2) % 3, c1 = (r + 1) % 3, c2 = (r + 2) % 3;
                inv[r][c] = h[r1][c1] * h[r2][c2] - h[r1][c2] * h[r2][c1];
            }
        }
        int w = img.getWidth();
        int ht = img.getHeight();
        BufferedImage out = new BufferedImage(bounds.width, bounds.height, BufferedImage.TYPE_INT_ARGB);
        int[] dst = ((DataBufferInt) out.getRaster().getDataBuffer()).getData();
        for (int v = 0; v < bounds.height; v++) {
            double sy = bounds.y + v + 0.5;
            for (int u = 0; u < bounds.width; u++) {
                double sx = bounds.x + u + 0.5;
                double[] p = apply(inv, sx, sy);
                int x = (int) Math.floor(p[0]);
                int y = (int) Math.floor(p[1]);
                if (x >= 0 && y >= 0 && x < w && y < ht) {
                    dst[v * bounds.width + u] = src[y * w + x];
                }
            }
        }
        g.drawImage(out, bounds.x, bounds.y, null);
    }
}
