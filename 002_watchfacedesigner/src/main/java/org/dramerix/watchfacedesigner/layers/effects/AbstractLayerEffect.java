/*
 * Base class for layer effects that supplies the shared plumbing: change-listener management, an
 * enabled flag, the owning layer, cloning, XML output and rendering-hint setup. Subclasses
 * implement applyTo. They usually enlarge the image with growCentered so drawing can spill past
 * the edges, then trim it back with autoCropCentered. The keepSize flag is set only while
 * applyToWithoutResize runs, and it turns both helpers into no-ops so the output keeps the input's
 * dimensions. Subclasses extend writeXMLProperties, readXMLProperties, getProperties, rescale and
 * duplicate, calling the super version so the enabled flag and listener handling stay in place.
 */
package org.dramerix.watchfacedesigner.layers.effects;

import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.io.PrintWriter;
import java.util.ArrayList;

import org.dramerix.watchfacedesigner.ApplicationInfo;
import org.dramerix.watchfacedesigner.layers.ChangeListener;
import org.dramerix.watchfacedesigner.layers.Layer;
import org.dramerix.watchfacedesigner.layers.utils.ChangeListenerManager;
import org.dramerix.watchfacedesigner.layers.utils.XMLReaderHelper;
import org.dramerix.watchfacedesigner.layers.utils.XMLWriterHelper;
import org.dramerix.watchfacedesigner.properties.Property;

public abstract class AbstractLayerEffect implements LayerEffect, Cloneable {
    /**
     * Listener registry owned by this instance; duplicate replaces it, so a copy never notifies
     * the original's listeners.
     */
    private ChangeListenerManager<LayerEffect> manager;
    private Layer layer;
    private boolean enabled;
    /**
     * When true, growCentered and autoCropCentered return their input unchanged.
     */
    private boolean keepSize = false;

    public AbstractLayerEffect() {
        this.manager = new ChangeListenerManager<>(this);
        this.enabled = true;
    }

    @Override
    public BufferedImage applyToWithoutResize(BufferedImage image) {
        // The previous value is saved and restored rather than reset to false, so a nested call
        // leaves an outer call's setting in place.
        boolean old = keepSize;
        keepSize = true;
        BufferedImage img = applyTo(image);
        keepSize = old;
        return img;
    }

    /**
     * Trims transparent margins by equal amounts on opposite sides, so the image centre stays the
     * centre. Each pixel of the top-left quadrant is tested together with its mirror images in the
     * other three corners, and minX and minY become the smallest column and row offsets where any
     * of the four is non-transparent. Example: a 10x8 image whose only opaque pixel is at (7,3)
     * starts at minX=5, minY=4; at x=2, y=3 the top-right mirror hits it, giving a 6x2 subimage
     * from (2,3).
     */
    protected BufferedImage autoCropCentered(BufferedImage img) {
        if (keepSize)
            return img;

        int minX, minY;
        minX = img.getWidth()/2;
        minY = img.getHeight()/2;
        int[] pixels = img.getRGB(0, 0, img.getWidth(), img.getHeight(), null, 0, img.getWidth());

        int w = img.getWidth(), h = img.getHeight();
        int tl, tr, bl, br;
        for (int x = 0; x < w/2; x++)
            for (int y = 0; y < minY; y++) {
                tl = x+y*w;
                tr = w-x-1+y*w;
                bl = x+(h-y-1)*w;
                br = w-x-1+(h-y-1)*w;
                if (nonTransparent(pixels[tl]) || nonTransparent(pixels[tr]) || nonTransparent(pixels[bl]) || nonTransparent(pixels[br])) {
                    minX = Math.min(x, minX);
                    minY = Math.min(y, minY);
                }
            }

        // If the crop would leave less than one column or row, ApplicationInfo's empty image is
        // returned instead of a zero-sized subimage.
        if ((w-minX*2+minX > img.getWidth()) || (h-minY*2+minY > img.getHeight()) ||
            (w-minX*2 < 1) || (h-minY*2 < 1))
            return ApplicationInfo.getEmptyImage();
        else
            return img.getSubimage(minX, minY, w-minX*2, h-minY*2);
    }

    private boolean nonTransparent(int pixel) {
        // Only the alpha byte is tested, so the colour bits of fully transparent pixels make no
        // difference.
        int alpha = (pixel & 0xFF000000);
        return alpha != 0;
    }

    /**
     * Returns a new ARGB image with extraSide transparent pixels on every side and img copied into
     * the middle, e.g. 10x10 with extraSide 3 gives 16x16 with the original at (3,3).
     */
    protected BufferedImage growCentered(BufferedImage img, int extraSide) {
        if (keepSize)
            return img;

        BufferedImage grown = new BufferedImage(img.getWidth()+extraSide*2, img.getHeight()+extraSide*2, BufferedImage.TYPE_INT_ARGB);
        grown.setRGB(extraSide, extraSide, img.getWidth(), img.getHeight(), img.getRGB(0, 0, img.getWidth(), img.getHeight(), null, 0, img.getWidth()), 0, img.getWidth());
        return grown;
    }

    /**
     * Same as above, but with separate horizontal and vertical margins.
     */
    protected BufferedImage growCentered(BufferedImage img, int extraSide, int extraTop) {
        if (keepSize)
            return img;

        BufferedImage grown = new BufferedImage(img.getWidth()+extraSide*2, img.getHeight()+extraTop*2, BufferedImage.TYPE_INT_ARGB);
        grown.setRGB(extraSide, extraTop, img.getWidth(), img.getHeight(), img.getRGB(0, 0, img.getWidth(), img.getHeight(), null, 0, img.getWidth()), 0, img.getWidth());
        return grown;
    }

    @Override
    public ArrayList<Property> getProperties() {
        return new ArrayList<Property>();
    }

    @Override
    public void addChangeListener(ChangeListener<LayerEffect> listener) {
        manager.addChangeListener(listener);
    }

    @Override
    public void removeChangeListener(ChangeListener<LayerEffect> listener) {
        manager.removeChangeListener(listener);
    }

    protected void broadcastDataChanged() {
        manager.broadcastDataChanged();
    }

    protected void broadcastMetadataChanged() {
        manager.broadcastMetadataChanged();
    }

    protected void broadcastNameChanged() {
        manager.broadcastNameChanged();
    }

    @Override
    public LayerEffect duplicate() {
        try {
            // Object.clone copies every field, including layer and enabled, so only the listener
            // manager needs replacing.
            AbstractLayerEffect copy = (AbstractLayerEffect) super.clone();
            copy.manager = new ChangeListenerManager<>(copy);
            return copy;
        }
        catch (CloneNotSupportedException ex) {
            return null;
        }
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        broadcastDataChanged();
    }

    @Override
    public void writeXML(PrintWriter pw) {
        // The element is named after the runtime subclass, and subclasses add their fields by
        // overriding writeXMLProperties.
        pw.println("<"+getClass().getSimpleName()+">");
        writeXMLProperties(new XMLWriterHelper(pw));
        pw.println("</"+getClass().getSimpleName()+">");
    }

    public void writeXMLProperties(XMLWriterHelper helper) {
        helper.write("enabled", enabled);
    }

    @Override
    public void readXMLProperties(XMLReaderHelper helper) {
        // Passes true as the fallback, so an effect read without an enabled element comes back
        // enabled.
        enabled = helper.getElementAsBoolean("enabled", true);
    }

    /**
     * Favours quality over speed; subclasses call it on each Graphics2D they create, before
     * drawing.
     */
    protected void setRenderingHints(Graphics2D g) {
        g.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g.setRenderingHint(RenderingHints.KEY_RENDERING, RenderingHints.VALUE_RENDER_QUALITY);
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
        g.setRenderingHint(RenderingHints.KEY_STROKE_CONTROL, RenderingHints.VALUE_STROKE_PURE);
        g.setRenderingHint(RenderingHints.KEY_ALPHA_INTERPOLATION, RenderingHints.VALUE_ALPHA_INTERPOLATION_QUALITY);
        g.setRenderingHint(RenderingHints.KEY_COLOR_RENDERING, RenderingHints.VALUE_COLOR_RENDER_QUALITY);
        g.setRenderingHint(RenderingHints.KEY_DITHERING, RenderingHints.VALUE_DITHER_ENABLE);
        g.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
    }

    @Override
    public void rescale(double rescaleFactor) {
        // The base holds no size-dependent values, so it only notifies listeners; subclasses scale
        // their own fields and call this.
        broadcastDataChanged();
    }

    @Override
    public void setLayer(Layer layer) {
        this.layer = layer;
    }

    @Override
    public Layer getLayer() {
        return layer;
    }
}
