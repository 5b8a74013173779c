/*
 * Declares what a drawable watch-face layer must offer: overloads of render that draw onto a
 * Graphics2D or a BufferedImage, optionally with WatchData, an image operation, clipping layers,
 * scale and rotation. It also covers rendering state, editable properties, change listeners, an
 * ordered effect list, a container link, enabling and style. Extending Serializable and the XML
 * reader and writer interfaces obliges each implementation to supply those methods too.
 */
package org.dramerix.watchfacedesigner.layers;

import java.awt.Graphics2D;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.dramerix.watchfacedesigner.WatchData;
import org.dramerix.watchfacedesigner.layers.effects.LayerEffect;
import org.dramerix.watchfacedesigner.layers.utils.Style;
import org.dramerix.watchfacedesigner.layers.utils.XMLReader;
import org.dramerix.watchfacedesigner.layers.utils.XMLWriter;
import org.dramerix.watchfacedesigner.properties.Property;

public interface Layer extends Serializable, XMLWriter, XMLReader {
	void render(Graphics2D g, List<Layer> clippingLayers, double rotation);
	void render(Graphics2D g);
	void render(Graphics2D g, WatchData data);
	void render(Graphics2D g, WatchData data, BufferedImageOp effect);
	void render(Graphics2D g, WatchData data, List<Layer> clippingLayers, double rotation);
	void render(BufferedImage image);
	void render(BufferedImage image, double scale, double rotation);
	/**
	 * Takes both rotation and minRotation next to the clipping layers; this signature alone does
	 * not fix how they combine.
	 */
	void render(BufferedImage image, double scale, double rotation, List<Layer> clippingLayers, double minRotation);
	void renderImage(Graphics2D g);
	BufferedImage getImage();
	boolean isRendering();
	void forceRerender();
	void stopRendering();

	ArrayList<Property> getProperties();
	Layer duplicate();
	void translate(double dx, double dy);
	/**
	 * The flag lets the caller choose whether change listeners hear about this move.
	 */
	void translate(double dx, double dy, boolean updateListeners);
	String getName();

	AutoRotation getAutoRotation();
	AutoRotationDirection getAutoRotationDirection();
	int getAutoRotationMultiplier();

	void addChangeListener(ChangeListener l);
	void removeChangeListener(ChangeListener l);

	List<LayerEffect> getEffects();
	/**
	 * Effects are addressed by index as well as by reference, so callers can insert and reorder
	 * them.
	 */
	int indexOf(LayerEffect effect);
	void addEffect(LayerEffect effect);
	void insertEffect(LayerEffect effect, int index);
	void removeEffect(LayerEffect effect);
	void clearEffects();
	void moveEffectUp(LayerEffect effect);
	void moveEffectDown(LayerEffect effect);

	void rescale(double by);

	void setContainer(LayerContainer container);
	LayerContainer getContainer();

	boolean isEnabled();
	void setEnabled(boolean enabled);

	Style getStyleCopy();
	void setStyle(Style style);

	void freeResources();
}
