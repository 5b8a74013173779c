/*
 * Supplies the shared base for layer effects: an enabled flag, the owning layer, change-listener
 * broadcasting, XML output of the enabled flag, and canvas-size helpers that subclasses call from
 * their applyTo. applyToWithoutResize sets keepSize for one applyTo call, so the grow and
 * auto-crop helpers hand back their input unchanged and the result keeps the input's size. Setters
 * call broadcastDataChanged so listeners registered through the manager see each edit. writeXML
 * wraps writeXMLProperties in an element named after the concrete class, and BlurEffect extends
 * both property methods by calling super first.
 */
package org.dramerix.watchfacedesigner.layers.effects;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.io.PrintWriter;
import java.util.ArrayList;

import org.dramerix.watchfacedesigner.ApplicationInfo;
import org.dramerix.watchfacedesigner.layers.ChangeListener;
import org.dramerix.watchfacedesigner.layers.Layer;
import org.dramerix.watchfacedesigner.layers.utils.ChangeListenerManager;
import org.dramerix.watchfacedesigner.layers.utils.GraphicsUtils;
import org.dramerix.watchfacedesigner.layers.utils.XMLReaderHelper;
import org.dramerix.watchfacedesigner.layers.utils.XMLWriterHelper;
import org.dramerix.watchfacedesigner.properties.Property;

public abstract class AbstractLayerEffect implements LayerEffect, Cloneable {

    private ChangeListenerManager<LayerEffect> manager;
    private Layer layer;
    private boolean enabled;
    /**
     * True only while applyToWithoutResize runs; autoCropCentered and both growCentered overloads
     * check it, but cropToSize and scale ignore it.
     */
    private boolean keepSize = false;

    public AbstractLayerEffect() {
        manager = new ChangeListenerManager<>(this);
        enabled = true;
    }

    @Override
    public BufferedImage applyToWithoutResize(BufferedImage image) {
        // The previous value is saved and restored rather than reset to false, so a nested call
        // inside another applyToWithoutResize keeps the outer setting.
        boolean oldKeep = keepSize;
        keepSize = true;
        BufferedImage img = applyTo(image);
        keepSize = oldKeep;
        return img;
    }

    protected BufferedImage autoCropCentered(BufferedImage img) {
        if (keepSize) {
            return img;
        }
        return GraphicsUtils.autoCropCentered(img);
    }
    
    protected BufferedImage cropToSize(BufferedImage img, int width, int height) {
        return GraphicsUtils.cropToSize(img, width, height);
    }

    protected BufferedImage growCentered(BufferedImage img, int extraSide) {
        if (keepSize) {
            return img;
        }
        return GraphicsUtils.growCentered(img, extraSide);
    }

    protected BufferedImage growCentered(BufferedImage img, int extraSide, int extraTop) {
        if (keepSize) {
            return img;
        }
        return GraphicsUtils.growCentered(img, extraSide, extraTop);
    }

    protected BufferedImage scale(BufferedImage img, double scaleX, double scaleY) {
        return GraphicsUtils.scale(img, scaleX, scaleY);
    }

    @Override
    public ArrayList<Property> getProperties() {
        return new ArrayList<>();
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
            // Object.clone copies fields shallowly, so the copy would otherwise share this
            // effect's listener manager and notify the original's listeners; a fresh manager bound
            // to the copy separates them, while the layer reference stays shared.
            AbstractLayerEffect lr = (AbstractLayerEffect) super.clone();
            lr.manager = new ChangeListenerManager<>(lr);
            return lr;
        } catch (CloneNotSupportedException ex) {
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
        pw.println("<" + getClass().getSimpleName() + ">");
        writeXMLProperties(new XMLWriterHelper(pw));
        pw.println("</" + getClass().getSimpleName() + ">");
    }

    public void writeXMLProperties(XMLWriterHelper helper) {
        helper.write("enabled", enabled);
    }

    @Override
    public void readXMLProperties(XMLReaderHelper helper) {
        // A missing element reads as enabled, matching the constructor's default.
        enabled = helper.getElementAsBoolean("enabled", true);
    }

    protected void setRenderingHints(Graphics2D g) {
        GraphicsUtils.setRenderingHints(g);
    }

    @Override
    public void rescale(double rescaleFactor) {
        // The base only notifies listeners; an effect with size-dependent values scales them first
        // and then calls this, as BlurEffect does with its radius.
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

    @Override
    public String getTypeName() {
        // The shown type name is the concrete class's simple name passed through translation.
        return ApplicationInfo._translate(getClass().getSimpleName());
    }

    @Override
    public boolean hasLightAngleProperty() {
        return false;
    }

    @Override
    public void changeLightAngleBy(double angleDif) {
    }

}
