package org.dramerix.watchfacedesigner;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.event.MouseEvent;
import java.awt.image.BufferedImage;
import java.util.function.Consumer;

/**
 * Operator that picks the color under the pointer from the last image drawn by
 * the panel and hands it to a callback. While attached, a swatch with the color
 * under the pointer is shown through the panel add-on renderer.
 */
public class PickColorOperator extends WatchPanelOperator {

    private final Consumer<Color> colorPicked;
    private Color current;

    public PickColorOperator(Consumer<Color> colorPicked) {
        this.colorPicked = colorPicked;
    }

    @Override
    public void attached(WatchPanel panel) {
        super.attached(panel);
        current = null;
        panel.setAddOnRenderer(this::renderPreview);
    }

    @Override
    public void dettached(WatchPanel panel) {
        panel.setAddOnRenderer(null);
        super.dettached(panel);
    }

    @Override
    public void mouseMoved(double x, double y, MouseEvent evt) {
        current = getColorAt(x, y);
        panel.rerenderAddOn();
    }

    @Override
    public void mousePressed(double x, double y, MouseEvent evt) {
        Color color = getColorAt(x, y);
        if (color != null) {
            colorPicked.accept(color);
        }
    }

    /**
     * x, y are watch coordinates, which are the pixel coordinates of the last
     * rendered image (the panel draws it centered, scaled by the zoom).
     */
    private Color getColorAt(double x, double y) {
        BufferedImage image = panel.getLastRenderedImage();
        if (image == null) {
            return null;
        }
        int px = (int) Math.floor(x);
        int py = (int) Math.floor(y);
        if (px < 0 || py < 0 || px >= image.getWidth() || py >= image.getHeight()) {
            return null;
        }
        return new Color(image.getRGB(px, py), true);
    }

    private void renderPreview(Graphics2D g) {
        if (current == null) {
            return;
        }
        g.setColor(current);
        g.fillRect(10, 10, 40, 40);
        g.setColor(Color.BLACK);
        g.drawRect(10, 10, 40, 40);
    }
}
