/*
 * A panel that fills itself with its background colour, first painting a grey checkerboard under
 * it when the colour is not fully opaque, so the transparency can be seen.
 */
package org.dramerix.watchfacedesigner.properties;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.TexturePaint;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;

import javax.swing.JPanel;

public class ColorPanel extends JPanel {
    
    /**
     * Static fields, so every ColorPanel shares one tile, built by the first instance.
     */
    private static BufferedImage texture = null;
    private static TexturePaint backgroundPaint = null;
    
    public ColorPanel() {
        super();
        if (texture == null) {
            createTexture();
        }
    }
    
    @Override
    protected void paintComponent(Graphics g) {
        Graphics2D g2d = (Graphics2D) g;
        Color back = getBackground();
        // The checkerboard is drawn only for colours whose alpha is below 255. The colour fill
        // that follows is then blended over it.
        if (back.getAlpha() != 255) {
            g2d.setPaint(backgroundPaint);
            g2d.fillRect(0, 0, getWidth(), getHeight());
        }
        g2d.setColor(getBackground());
        g2d.fillRect(0, 0, getWidth(), getHeight());
    }
    
    private void createTexture() {
        // A 20 by 20 tile: a light fill with darker 10 by 10 squares in two opposite corners.
        // TexturePaint repeats it from the origin as a checkerboard.
        texture = new BufferedImage(20, 20, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2d = texture.createGraphics();
        g2d.setColor(new Color(250, 250, 250));
        g2d.fillRect(0, 0, 20, 20);
        g2d.setColor(new Color(230, 230, 230));
        g2d.fillRect(0, 0, 10, 10);
        g2d.fillRect(10, 10, 10, 10);
        g2d.dispose();
        backgroundPaint = new TexturePaint(texture, new Rectangle2D.Double(0, 0, 20, 20));
    }
}
