package org.dramerix.watchfacedesigner.layers;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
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

/**
 * Represents the common interface that all layers must support.
 * 
 * 
 */
public interface Layer extends Serializable, XMLWriter, XMLReader {
	public void render(Graphics2D g, List<Layer> layers, double scale);

	/**
	 * Renders the layer into a Graphics2D context.
	 * @param g the Graphics2D on which to render the layer
	 */
	public void render(Graphics2D g);
	public void render(Graphics2D g, WatchData data);
	/**
	 * Renders the layer into a Graphics2D context.
	 * @param g the Graphics2D on which to render the layer
	 */
	public void render(Graphics2D g, WatchData data, BufferedImageOp imageOp);

	public void render(Graphics2D g, WatchData data, List<Layer> nextLayers, double layersScale);
	
	/**
	 * Renders the layer into an image.
	 * @param image the image in which to render the layer
	 */
	public void render(BufferedImage image);
	/**
	 * Renders the layer into an image, at the specified coordinates.
	 * @param image the image in which to render the layer
	 */
	public void render(BufferedImage image, double x, double y);

	public void render(BufferedImage image, double x, double y, List<Layer> nextLayers, double layersScale);

	/**
	 * Gets the size that the image needs to “contain” the layer.
	 * This is necessary for some forms of layers which can be
	 * moved partially outside the watchface (IMAGEs for example).
	 * @return the size needed
	 */
	public Dimension getNeededImageSize();
	/**
	 * Renders the layer into a Graphics2D context.
	 * This should not be called directly if the layer does not
	 * reside inside a container.
	 * @param g the Graphics2D on which to render the layer
	 */
	public void renderImage(Graphics2D g);

	/**
	 * Gets the image of the layer.
	 * This can be <code>null</code> if no image has been created,
	 * or in rare cases of errors from the layer.
	 * @return the image
	 */
	public BufferedImage getImage();
	/**
	 * Returns whether this layer is rendering its image in a background thread.
	 * All calls to this method should eventually return the same
	 * value, once all background rendering has finished.
	 * @return <code>true</code> if the layer is rendering its
	 * image in a background thread
	 */
	public boolean isRendering();

	/**
	 * Forces the layer to perform re-rendering at the next occasion.
	 */
	public void forceRerender();

	/**
	 * Stops any pending background rendering.
	 * The current rendering thread, if any, will be asked to
	 * cancel its rendering.
	 * A layer that is not rendering in a background thread
	 * should either ignore this method or, better, throw an exception.
	 */
	public void stopRendering();

	/**
	 * Gets a copy of the list of properties of the layer.
	 * These properties are used to display and modify the properties
	 * of the layer in the UI.
	 * @return the list of properties
	 */
	public ArrayList<Property> getProperties();
	/**
	 * Gets a copy of the list of properties of the layer that
	 * should be exposed in the UI.
	 * @return the list of exposed properties
	 */
	public ArrayList<Property> getExposedProperties();

	/**
	 * Creates a copy of the layer.
	 * @return a copy of the layer
	 */
	public Layer duplicate();

	/**
	 * Gets the center of the layer on the watchface.
	 * @return the watchface position of the center of the layer.
	 */
	public Point2D getCenter();
	/**
	 * Translates the layer by the specified displacement.
	 * @param dx the horizontal displacement
	 * @param dy the vertical displacement
	 */
	public void translate(double dx, double dy);
	/**
	 * Translates the layer by the specified displacement.
	 * @param dx the horizontal displacement
	 * @param dy the vertical displacement
	 * @param rotate whether to rotate the displacement
	 */
	public void translate(double dx, double dy, boolean rotate);

	/**
	 * Gets the name of the layer.
	 * @return the name of the layer
	 */
	public String getName();
	/**
	 * Gets the human-readable name of the type of layer.
	 * @return the name of the layer's type
	 */
	public String getTypeName();

	/**
	 * Gets the auto-rotation of the layer.
	 * @return the auto-rotation of the layer
	 */
	public AutoRotation getAutoRotation();
	/**
	 * Gets the direction of the auto-rotation of the layer.
	 * @return the direction of the auto-rotation
	 */
	public AutoRotationDirection getAutoRotationDirection();
	/**
	 * Gets the multiplier of the auto-rotation of the layer.
	 * @return the multiplier of the auto-rotation
	 */
	public int getAutoRotationMultiplier();
	/**
	 * Gets the movement used by the auto-rotation of the layer.
	 * @return the movement of the auto-rotation
	 */
	public AutoRotationMovement getAutoRotationMovement();

	/**
	 * Adds a ChangeListener to receive notifications of changes
	 * in the layer (data-changes but also image-changes, as well
	 * as metadata-changes, such as the name of the layer, the image size,
	 * fill strength, etc.).
	 * @param listener the listener to add
	 */
	public void addChangeListener(ChangeListener listener);
	/**
	 * Removes a ChangeListener.
	 * @param listener the listener to remove
	 */
	public void removeChangeListener(ChangeListener listener);

	/**
	 * Gets the list of LayerEffect currently used by this layer.
	 * @return the list of effects
	 */
	public List<LayerEffect> getEffects();
	/**
	 * Gets the index of the specified effect in the list of effects
	 * managed by this layer.
	 * @param effect the effect
	 * @return the index, starting from 0, at which <code>effect</code> 
	 * is stored in this layer
	 */
	public int indexOf(LayerEffect effect);
	/**
	 * Adds the specified effect to the list of effects used by this layer.
	 * @param effect the effect to add
	 */
	public void addEffect(LayerEffect effect);
	/**
	 * Inserts the specified effect at the specified index in the list of effects used by this layer.
	 * @param effect the effect to add
	 * @param index the index at which to insert the effect
	 */
	public void insertEffect(LayerEffect effect, int index);
	/**
	 * Removes the specified effect from the list of effects of this layer.
	 * @param effect the effect to remove
	 */
	public void removeEffect(LayerEffect effect);
	/**
	 * Clears the list of effects.
	 */
	public void clearEffects();

	/**
	 * Moves the specified effect up in the list of effects.
	 * @param effect the effect to move up
	 */
	public void moveEffectUp(LayerEffect effect);
	/**
	 * Moves the specified effect down in the list of effects.
	 * @param effect the effect to move down
	 */
	public void moveEffectDown(LayerEffect effect);

	/**
	 * Rescales the layer dimensions by the specified factor.
	 * This changes the size of the layer but <b>not</b> its position
	 * on the watchface.
	 * @param rescaleFactor the factor by which to rescale the layer
	 */
	public void rescale(double rescaleFactor);

	/**
	 * Sets the container of this layer.
	 * Using <code>null</code> as the parameter removes the association of the layer with a container.
	 * @param l the container of this layer
	 */
	public void setContainer(LayerContainer l);
	/**
	 * Gets the container of this layer.
	 * This can be <code>null</code> if the layer is not currently inside a list.
	 * @return the container of this layer
	 */
	public LayerContainer getContainer();

	/**
	 * Gets the enabled state of this layer.
	 * Note that layers which are part of a disabled COMPOSED parents will still report themselves as enabled.
	 * @return the enabled state
	 */
	public boolean isEnabled();
	/**
	 * Sets the enabled state of this layer.
	 * 
	 * @param enabled the new enabled state
	 */
	public void setEnabled(boolean enabled);

	/**
	 * Creates a copy of the current style.
	 * For performance, the parameters of the style might not always
	 * make copies of the objects they contain.
	 * @return a copy of the current style
	 */
	public Style getStyleCopy();
	/**
	 * Sets the style of the layer.
	 * The style is defined as the "properties that are similar between the layers".
	 * @param style the new style to apply
	 */
	public void setStyle(Style style);

	public boolean isBackgroundRenderingAllowed();
	public void setBackgroundRenderingAllowed(boolean val);
	
	public void freeResources();

	/**
	 * Converts a visible layer index (i.e. an index which does not
	 * consider index_only layers into a real index.
	 * @param visibleLayerIndex the visible layer index to convert
	 * @return the real index
	 */
	public int convertToRealIndex(int visibleLayerIndex);

	boolean hasLightAngleProperty();
	
	void changeLightAngleBy(double val);
}
