package org.dramerix.watchfacedesigner.layers;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.PrintWriter;
import java.io.Serializable;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.Consumer;

import javax.imageio.ImageIO;

import org.dramerix.watchfacedesigner.ApplicationInfo;
import org.dramerix.watchfacedesigner.Renderer;
import org.dramerix.watchfacedesigner.WatchData;
import org.dramerix.watchfacedesigner.WatchPanel;
import org.dramerix.watchfacedesigner.layers.effects.AlphaOperationFilter;
import org.dramerix.watchfacedesigner.layers.effects.LayerEffect;
import org.dramerix.watchfacedesigner.layers.utils.AngleUtils;
import org.dramerix.watchfacedesigner.layers.utils.WatchProperties;
import org.dramerix.watchfacedesigner.layers.utils.XMLReaderHelper;
import org.dramerix.watchfacedesigner.layers.utils.XMLWriterHelper;
import org.dramerix.watchfacedesigner.properties.ApplicationMode;
import org.dramerix.watchfacedesigner.properties.DoubleRangeProperty;
import org.dramerix.watchfacedesigner.properties.FloatRangeProperty;
import org.dramerix.watchfacedesigner.properties.IntRangeProperty;
import org.dramerix.watchfacedesigner.properties.PointProperty;
import org.dramerix.watchfacedesigner.properties.Property;
import org.dramerix.watchfacedesigner.properties.SelectionProperty;
import org.dramerix.watchfacedesigner.properties.StringProperty;

/**
 * Abstract layer that acts as the base for all layers, providing
 * basic functions, properties, links to the renderer, duplicate function, etc
 *
 */
public abstract class AbstractLayer implements Cloneable, Layer, Serializable {

	protected static final boolean BROADCAST_AFTER_READ = true;

	private static final long serialVersionUID = 1L;

	protected String type;

	protected String name;
	protected transient BufferedImage image;
	protected Point2D _center;
	protected Point2D middle;

	/**
	 * List containing the layer effects. Stored in a CopyOnWriteArrayList since
	 * it is possible for effects to be removed and/or added in the middle of an
	 * iteration over the effects, which would cause concurrent modification exceptions.
	 */
	private List<LayerEffect> effects;
	private AutoRotation autoRotation;
	private AutoRotationDirection autoRotationDirection;
	private int autoRotationMultiplier;
	private AutoRotationEffect autoRotationEffect;
	private float opacity;
	private LayerContainer container;

	/**
	 * Since the renderer runs in the background, and the renderer can take a long time to complete,
	 * this will store the most recently rendered image, so that it is available while the image is
	 * not yet finished rendering in the background. When rendering finishes, it will eventually
	 * update this image to provide the final version of the image that has been rendered.
	 */
	protected transient BufferedImage previouslyRenderedImage;

	/**
	 * Set to true when the layer is invalidated, so that a new rendering of the image is requested.
	 * It is set back to false when the image is rendered again.
	 */
	private boolean requiresRerender = true;

	protected transient List<ChangeListener<Layer>> listeners;

	/**
	 * Stores the listener that will be used to listen for "wants rerender" events from
	 * effects. This is stored separately so that it can be removed/added to new effects
	 * when the layer is duplicated.
	 */
	private ChangeListener<LayerEffect> effectsListener;

	/**
	 * This blink overlay will be used to create an overlay on top of images when the layer is selected.
	 * This will create an "ants" strip effect on the layer. We create the buffered image only once and share between layers
	 */
	protected static BufferedImage selectionOverlay;

	/**
	 * List of positional properties, so that I can keep a cached copy of the properties and update them when necessary, without re-recreating them
	 */
	private ArrayList<PointProperty> positionProps;

	/**
	 * Flag that indicates if a layer is enabled or not
	 */
	private boolean enabled = true;

	/**
	 * This flag indicates if this specific layer can be rendered in the background.
	 * If False, the layer requires to be rendered in a blocking-manner (thus will block
	 * UI thread until the rendering finishes).
	 *
	 * This is usually True, but certain layers might need to temporarily set this value
	 * to False to deactivate the background rendering features (ex. layers that require
	 * changing the view while rendering).
	 */
	private boolean backgroundRenderingAllowed = true;

	/**
	 * This value indicates if effects should be applied during rendering. With this I can build
	 * a layer that uses the layer effects to build the base layer and properties in order.
	 */
	protected boolean effectsAppliedDuringRender = false;

	/**
	 * Rescales a layer and all it's corresponding properties to a specific value.
	 *
	 * @param rescaleFactor Rescaling factor for layer
	 */
	@Override
	public void rescale(double rescaleFactor) {

		//Rescale positions
		this._center = new Point2D.Double(_center.getX() * rescaleFactor, _center.getY() * rescaleFactor);
		this.middle = new Point2D.Double(middle.getX() * rescaleFactor, middle.getY() * rescaleFactor);

		//Rescale effects
		for (LayerEffect effect : effects) {
			effect.rescale(rescaleFactor);
		}

		//Re create "special render effects" (usually depends on layer size)
		createSelectionOverlay();

		//Re create position properties (ensures that min and max ranges are updated correctly)
		positionProps = createPositionProperties();

		//Re-render the layer image so that changes become visible
		invalidateAndBroadcast();
		broadcastMetadataChanged();

		//Rescale the cached last rendered image, to avoid showing 'previously sized' images
		if (previouslyRenderedImage != null && this.getContainer() instanceof WatchPanel) {
			previouslyRenderedImage = scaleImage((float)rescaleFactor, previouslyRenderedImage, true);
		}
	}

	public AbstractLayer(String type, Point2D center) {
		super();
		this.type = type;
		this._center = new Point2D.Double(center.getX(), center.getY());
		this.middle = new Point2D.Double(WatchProperties.standard.width, WatchProperties.standard.height);
		this.name = "";
		this.autoRotation = AutoRotation.NONE;
		this.autoRotationDirection = AutoRotationDirection.CLOCKWISE;
		this.autoRotationMultiplier = 1;
		this.autoRotationEffect = AutoRotationEffect.SMOOTH;
		this.effects = new CopyOnWriteArrayList();
		this.listeners = new CopyOnWriteArrayList();
		createEffectsListener();
		this.image = null;
		this.previouslyRenderedImage = ApplicationInfo.getEmptyImage();
		this.opacity = 1f;
		this.createSelectionOverlay();
		this.positionProps = createPositionProperties();
	}

	public AbstractLayer() {
		this(ApplicationInfo._translate("UNKNOWN"), new Point2D.Double());
	}

	/**
	 * Checks if the layer is enabled or not
	 *
	 * @return
	 */
	@Override
	public boolean isEnabled() {
		return enabled;
	}

	/**
	 * Sets the enabled flag of the layer.
	 *
	 * @param enabled
	 */
	@Override
	public void setEnabled(boolean enabled) {
		this.enabled = enabled;
		this.broadcastDataChanged();
	}

	/**
	 * This flag indicates if this specific layer can be rendered in the background.
	 * If False, the layer requires to be rendered in a blocking-manner (thus will block
	 * UI thread until the rendering finishes).
	 *
	 * This is usually True, but certain layers might need to temporarily set this value
	 * to False to deactivate the background rendering features (ex. layers that require
	 * changing the view while rendering).
	 *
	 * @return
	 */
	public boolean isBackgroundRenderingAllowed() {
		return backgroundRenderingAllowed;
	}

	/**
	 *
	 * @param backgroundRenderingAllowed
	 *
	 * @see #isBackgroundRenderingAllowed
	 */
	public void setBackgroundRenderingAllowed(boolean backgroundRenderingAllowed) {
		this.backgroundRenderingAllowed = backgroundRenderingAllowed;
	}

	/**
	 * Allows a layer to copy data which is required for rendering, usually from the main thread into
	 * internal variables, meant to be used inside the background renderer thread. This will
	 * allow you to read this data without worrying about edits done on the GUI thread while the
	 * layer is being rendered.
	 */
	protected void copyDataForRendering() {
		// Do nothing by default
	}

	@Override
	public void addChangeListener(ChangeListener list) {
		if (this.listeners == null) {
			this.listeners = new CopyOnWriteArrayList();
		}
		this.listeners.add(list);
	}

	@Override
	public void removeChangeListener(ChangeListener list) {
		if (this.listeners == null) {
			this.listeners = new CopyOnWriteArrayList();
		}
		this.listeners.remove(list);
	}

	/**
	 * Broadcasts a "data changed" event to all listeners
	 */
	protected void broadcastDataChanged() {
		if (this.listeners == null) {
			return;
		}
		this.listeners.forEach((list) -> {
			list.dataChanged(this);
		});
	}

	/**
	 * Broadcasts a "metadata changed" event to all listeners
	 */
	protected void broadcastMetadataChanged() {
		if (this.listeners == null) {
			return;
		}
		this.listeners.forEach((list) -> {
			list.metadataChanged(this);
		});
	}

	/**
	 * Broadcasts a "name changed" event to all listeners
	 */
	protected void broadcastNameChanged() {
		if (this.listeners == null) {
			return;
		}
		this.listeners.forEach((list) -> {
			list.nameChanged(this);
		});
	}

	public void setCenter(Point2D center) {
		_center.setLocation(center.getX(), center.getY());
		broadcastDataChanged();
	}

	/**
	 * Updates the information on all position properties, avoiding broadcasting after each change.
	 * This is done so that the position properties always display the current position value
	 * (for example after the layer was translated).
	 */
	private void updatePositionProperties() {
		positionProps.get(0).setShouldBroadcast(false);
		positionProps.get(0).setValue(_center);
		positionProps.get(0).setShouldBroadcast(true);
	}

	public Point2D getCenter() {
		return _center;
	}

	/**
	 * Alters the center of the layer by translating it by dx and dy
	 *
	 * @param dx
	 * @param dy
	 */
	@Override
	public void translate(double dx, double dy) {
		translate(dx, dy, true);
	}

	@Override
	public void translate(double dx, double dy, boolean announce) {
		_center.setLocation(_center.getX() + dx, _center.getY() + dy);
		if (announce) {
			updatePositionProperties();
			broadcastDataChanged();
		}
	}

	public void setName(String name) {
		this.name = name;
		broadcastNameChanged();
	}

	@Override
	public String getName() {
		return name;
	}

	@Override
	public AutoRotation getAutoRotation() {
		return autoRotation;
	}

	public void setAutoRotation(AutoRotation autoRotation) {
		this.autoRotation = autoRotation;
		broadcastDataChanged();
		broadcastMetadataChanged();
	}

	@Override
	public AutoRotationDirection getAutoRotationDirection() {
		return autoRotationDirection;
	}

	public void setAutoRotationDirection(AutoRotationDirection autoRotationDirection) {
		this.autoRotationDirection = autoRotationDirection;
		invalidateAndBroadcast();
	}

	@Override
	public int getAutoRotationMultiplier() {
		return autoRotationMultiplier;
	}

	public void setAutoRotationMultiplier(int autoRotationMultiplier) {
		this.autoRotationMultiplier = autoRotationMultiplier;
		invalidateAndBroadcast();
	}

	public AutoRotationEffect getAutoRotationEffect() {
		return autoRotationEffect;
	}

	public void setAutoRotationEffect(AutoRotationEffect autoRotationEffect) {
		this.autoRotationEffect = autoRotationEffect;
		invalidateAndBroadcast();
	}

	protected void setImages(BufferedImage img) {
		image = img;
		if (img != null) {
			previouslyRenderedImage = img;
		}
		broadcastDataChanged();
	}

	protected void setImagesWithoutBroadcast(BufferedImage img) {
		image = img;
		if (img != null) {
			previouslyRenderedImage = img;
		}
	}

	public float getOpacity() {
		return opacity;
	}

	public void setOpacity(float opacity) {
		this.opacity = opacity;
		invalidateAndBroadcast();
	}

	protected void invalidate() {
		setImages(null);
		requiresRerender = true;
		startRenderingImage();
	}

	/**
	 * Invalidate the layer and force broadcasting change events
	 */
	protected void invalidateAndBroadcast() {
		invalidate();
		broadcastDataChanged();
	}

	/**
	 * Helper method that will allow creating a pair of properties that define the X and Y values of a point2D.
	 * The new properties are added to the given list.
	 *
	 * @param list list of property objects
	 * @param xName property that defines the first value (x)
	 * @param yName property that defines the second value (y)
	 * @param xPriority property priority
	 * @param yPriority property priority
	 * @param xMin property X min value
	 * @param xMax property X max value
	 * @param yMin property Y min value
	 * @param yMax property Y max value
	 * @param initialValue current value
	 * @param setter setter function
	 * @param help help description
	 */
	protected void addPointProperties(ArrayList list, String xName, String yName, int xPriority, int yPriority, double xMin, double xMax, double yMin, double yMax, Point2D initialValue, Consumer<Point2D> setter, String help) {
		Point2D value = new Point2D.Double(initialValue.getX(), initialValue.getY());
		DoubleRangeProperty xProp = new DoubleRangeProperty(xName, xPriority, xMin, xMax, value.getX(), 1.0, (it) -> {
			value.setLocation(it.doubleValue(), value.getY());
			setter.accept(value);
		}, help);
		DoubleRangeProperty yProp = new DoubleRangeProperty(yName, yPriority, yMin, yMax, value.getY(), 1.0, (it) -> {
			value.setLocation(value.getX(), it.doubleValue());
			setter.accept(value);
		}, help);
		list.add(xProp);
		list.add(yProp);
	}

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
	public void render(BufferedImage img) {
		render(img, 0, 0);
	}

	@Override
	public void render(BufferedImage img, double offsetX, double offsetY) {
		Graphics2D g = img.createGraphics();
		setRenderingHints(g);
		g.translate(offsetX, offsetY);
		render(g);
		g.dispose();
	}

	@Override
	public void render(BufferedImage img, double offsetX, double offsetY, List<Layer> selectedLayers, double selectionStrength) {
		Graphics2D g = img.createGraphics();
		setRenderingHints(g);
		g.translate(offsetX, offsetY);
		render(g, selectedLayers, selectionStrength);
		g.dispose();
	}

	@Override
	public void render(Graphics2D g) {
		//Get image to draw
		BufferedImage image = getImageToShow();
		if (image == null) {
			//If image is not yet ready
			image = ApplicationInfo.getEmptyImage();
		}

		//Create transform
		AffineTransform trsf = new AffineTransform();
		trsf.translate(_center.getX() - image.getWidth() / 2.0, _center.getY() - image.getHeight() / 2.0);
		BufferedImage result = image;

		//Draw Foreground
		Composite old = g.getComposite();
		g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, opacity));
		g.drawImage(result, trsf, null);
		g.setComposite(old);
	}

	@Override
	public void render(Graphics2D g, List<Layer> selectedLayers, double selectionStrength) {
		BufferedImage image = getImageToShow();
		if (image == null) {
			//If image is not yet ready
			image = ApplicationInfo.getEmptyImage();
		}

		//Create transformer
		AffineTransform trsf = new AffineTransform();
		trsf.translate(_center.getX() - image.getWidth() / 2.0, _center.getY() - image.getHeight() / 2.0);
		BufferedImage result = image;

		//Draw Foreground
		Composite old = g.getComposite();
		g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, opacity));
		g.drawImage(result, trsf, null);

		//Draw selection overlay for selected layers
		if (selectedLayers.contains(this) && this.isEnabled()) {
			//Draw selection overlay - make the image draw twice with an offset (so that it seems bolder)
			selectionStrength = Math.max(0, selectionStrength);
			trsf.translate(selectionStrength, selectionStrength);
			AlphaOperationFilter filter = new AlphaOperationFilter(result, 1);
			//We clip the overlay image (this will allow the "moving edges" to work correctly)
			int translate = (int) (selectionStrength * 10);
			result = selectionOverlay.getSubimage(translate,
					translate,
					Math.min(result.getWidth(), selectionOverlay.getWidth() - translate),
					Math.min(result.getHeight(), selectionOverlay.getHeight() - translate));

			//Filter the image to give the opacity, but keep the shape of the object only
			result = filter.filter(result, null);
			//Paint it twice with a small offset
			g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, (float) selectionStrength));
			g.drawImage(result, trsf, null);
		}
		g.setComposite(old);
	}

	/**
	 * Helper function that will calculate the rotation a shadow should be at, based on the
	 * original rotation value. The shadow is shifted slightly away from the hand's angle,
	 * by at most 3.5 degrees depending on the quadrant of the original rotation.
	 *
	 * @param original
	 */
	private double calculateShadowRotation(double original) {
		double delta = 0;
		original = AngleUtils.normalize(Math.toDegrees(original));
		if (original >= 0 && original < 90) {
			//Increase from 0 to 3.5 degrees for the value 0 to 90 degrees
			delta = 3.5 * (original / 90);
		} else if (original >= 270) {
			//Increase from -3.5 to 0 degrees for the value 270 to 360 degrees
			delta = 3.5 * ((original - 360) / 90);
		} else {
			//Decrease from 3.5 to -3.5 degrees for the value 90 to 270 degrees
			delta = 3.5 * ((180 - original) / 90);
		}

		return Math.toRadians(original + delta);
	}

	@Override
	public void render(Graphics2D g, WatchData data) {
		//Get image to draw
		BufferedImage image = getImageToShow(data);

		//Create transformer
		AffineTransform trsf = new AffineTransform();
		trsf.translate(_center.getX() - image.getWidth() / 2.0, _center.getY() - image.getHeight() / 2.0);

		//Calculate the correct rotation angle
		if (this.autoRotation != AutoRotation.NONE) {
			double rotation = 0;
			switch (autoRotation) {
				case HOUR:
					rotation = data.getHourRotation();
					break;
				case MINUTE:
					rotation = data.getMinuteRotation();
					break;
				case SECOND:
					rotation = data.getSecondRotation();
					break;
				case HOUR_24:
					rotation = data.getHour24Rotation();
					break;
				case MONTH:
					rotation = data.getMonthRotation();
					break;
				case WEEK:
					rotation = data.getWeekdayRotation();
					break;
				case POWER:
					rotation = data.getPowerRotation();
					break;
				case HOUR_SHADOW:
					rotation = calculateShadowRotation(data.getHourRotation());
					break;
				case MINUTE_SHADOW:
					rotation = calculateShadowRotation(data.getMinuteRotation());
					break;
				case SECOND_SHADOW:
					rotation = calculateShadowRotation(data.getSecondRotation());
					break;
			}

			//Apply direction
			if (autoRotationDirection == AutoRotationDirection.COUNTER_CLOCKWISE) {
				rotation = -rotation;
			}

			//Apply multiplier
			if (autoRotation == AutoRotation.POWER) {
				//Power rotation is halved unless the multiplier is 2
				if (autoRotationMultiplier != 2) {
					rotation = rotation / 2;
				}
			} else {
				if (autoRotationMultiplier > 1) {
					rotation = rotation * autoRotationMultiplier;
				} else if (autoRotationMultiplier < -1) {
					rotation = rotation / (-autoRotationMultiplier);
				}
			}

			//Apply rotation
			trsf.rotate(rotation, image.getWidth() / 2.0, image.getHeight() / 2.0);
		}

		BufferedImage result = image;
		Composite old = g.getComposite();
		g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, opacity));
		g.drawImage(result, trsf, null);
		g.setComposite(old);
	}

	@Override
	public void render(Graphics2D g, WatchData data, BufferedImageOp operation) {
		//Get image to draw
		BufferedImage image = getImageToShow(data);

		//Create transformer
		AffineTransform trsf = new AffineTransform();
		trsf.translate(_center.getX() - image.getWidth() / 2.0, _center.getY() - image.getHeight() / 2.0);

		//Calculate the correct rotation angle
		if (this.autoRotation != AutoRotation.NONE) {
			double rotation = 0;
			switch (autoRotation) {
				case HOUR_SHADOW:
					rotation = calculateShadowRotation(data.getHourRotation());
					break;
				case MINUTE_SHADOW:
					rotation = calculateShadowRotation(data.getMinuteRotation());
					break;
				case SECOND_SHADOW:
					rotation = calculateShadowRotation(data.getSecondRotation());
					break;
				case HOUR:
					rotation = data.getHourRotation();
					break;
				case MINUTE:
					rotation = data.getMinuteRotation();
					break;
				case SECOND:
					rotation = data.getSecondRotation();
					break;
				case HOUR_24:
					rotation = data.getHour24Rotation();
					break;
				case MONTH:
					rotation = data.getMonthRotation();
					break;
				case WEEK:
					rotation = data.getWeekdayRotation();
					break;
				case POWER:
					rotation = data.getPowerRotation();
					break;
			}

			//Apply direction
			if (autoRotationDirection == AutoRotationDirection.COUNTER_CLOCKWISE) {
				rotation = -rotation;
			}

			//Apply multiplier
			if (autoRotation == AutoRotation.POWER) {
				//Power rotation is halved unless the multiplier is 2
				if (autoRotationMultiplier != 2) {
					rotation = rotation / 2;
				}
			} else {
				if (autoRotationMultiplier > 1) {
					rotation = rotation * autoRotationMultiplier;
				} else if (autoRotationMultiplier < -1) {
					rotation = rotation / (-autoRotationMultiplier);
				}
			}

			//Apply rotation
			trsf.rotate(rotation, image.getWidth() / 2.0, image.getHeight() / 2.0);
		}

		BufferedImage result = image;
		if (operation != null) {
			result = operation.filter(result, null);
		}
		Composite old = g.getComposite();
		g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, opacity));
		g.drawImage(result, trsf, null);
		g.setComposite(old);
	}

	@Override
	public void render(Graphics2D g, WatchData data, List<Layer> selectedLayers, double selectionStrength) {
		//Get image to draw
		BufferedImage image = getImageToShow(data);

		//Create transformer
		AffineTransform trsf = new AffineTransform();
		trsf.translate(_center.getX() - image.getWidth() / 2.0, _center.getY() - image.getHeight() / 2.0);

		//Calculate the correct rotation angle
		if (this.autoRotation != AutoRotation.NONE) {
			double rotation = 0;
			switch (autoRotation) {
				case HOUR_SHADOW:
					rotation = calculateShadowRotation(data.getHourRotation());
					break;
				case MINUTE_SHADOW:
					rotation = calculateShadowRotation(data.getMinuteRotation());
					break;
				case SECOND_SHADOW:
					rotation = calculateShadowRotation(data.getSecondRotation());
					break;
				case HOUR:
					rotation = data.getHourRotation();
					break;
				case MINUTE:
					rotation = data.getMinuteRotation();
					break;
				case SECOND:
					rotation = data.getSecondRotation();
					break;
				case HOUR_24:
					rotation = data.getHour24Rotation();
					break;
				case MONTH:
					rotation = data.getMonthRotation();
					break;
				case WEEK:
					rotation = data.getWeekdayRotation();
					break;
				case POWER:
					rotation = data.getPowerRotation();
					break;
			}

			//Apply direction
			if (autoRotationDirection == AutoRotationDirection.COUNTER_CLOCKWISE) {
				rotation = -rotation;
			}

			//Apply multiplier
			if (autoRotation == AutoRotation.POWER) {
				//Power rotation is halved unless the multiplier is 2
				if (autoRotationMultiplier != 2) {
					rotation = rotation / 2;
				}
			} else {
				if (autoRotationMultiplier > 1) {
					rotation = rotation * autoRotationMultiplier;
				} else if (autoRotationMultiplier < -1) {
					rotation = rotation / (-autoRotationMultiplier);
				}
			}

			//Apply rotation
			trsf.rotate(rotation, image.getWidth() / 2.0, image.getHeight() / 2.0);
		}

		BufferedImage result = image;
		Composite old = g.getComposite();
		g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, opacity));
		g.drawImage(result, trsf, null);

		//Draw selection overlay for selected layers
		if (selectedLayers.contains(this) && this.isEnabled()) {
			//Draw selection overlay - make the image draw twice with an offset (so that it seems bolder)
			selectionStrength = Math.max(0, selectionStrength);
			trsf.translate(selectionStrength, selectionStrength);
			AlphaOperationFilter filter = new AlphaOperationFilter(result, 1);
			//We clip the overlay image (this will allow the "moving edges" to work correctly)
			int translate = (int) (selectionStrength * 10);
			result = selectionOverlay.getSubimage(translate,
					translate,
					Math.min(result.getWidth(), selectionOverlay.getWidth() - translate),
					Math.min(result.getHeight(), selectionOverlay.getHeight() - translate));

			//Filter the image to give the opacity, but keep the shape of the object only
			result = filter.filter(result, null);
			//Paint it twice with a small offset
			g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, (float) selectionStrength));
			g.drawImage(result, trsf, null);
		}
		g.setComposite(old);
	}

	/**
	 * Will crop an image to a bounding rect centered on the image, based on its inner contents
	 *
	 * Note: If image is empty, an empty image will be returned
	 *
	 * @param img
	 * @return
	 */
	protected BufferedImage autoCropCentered(BufferedImage img) {
		int minX = img.getWidth() / 2;
		int minY = img.getHeight() / 2;
		int[] pixels = img.getRGB(0, 0, img.getWidth(), img.getHeight(), null, 0, img.getWidth());

		int w = img.getWidth();
		int h = img.getHeight();
		for (int x = 0; x < w / 2; x++) {
			for (int y = 0; y < minY; y++) {
				int tl = x + y * w;
				int tr = (w - x - 1) + y * w;
				int bl = x + (h - y - 1) * w;
				int br = (w - x - 1) + (h - y - 1) * w;

				if (((pixels[tl] & 0xff000000) != 0) || ((pixels[tr] & 0xff000000) != 0)) {
					//This row has opaque pixels
					//Set min
					minX = Math.min(x, minX);
					minY = Math.min(y, minY);
				} else if ((pixels[bl] & 0xff000000) != 0 || (pixels[br] & 0xff000000) != 0) {
					//This row has opaque pixels
					//Set min
					minX = Math.min(x, minX);
					minY = Math.min(y, minY);
				}
			}
		}

		//If the image is empty, just return an empty image
		if (w - minX * 2 + minX > img.getWidth() || h - minY * 2 + minY > img.getHeight()
				|| (w - minX * 2) < 1 || (h - minY * 2) < 1) {
			return ApplicationInfo.getEmptyImage();
		}

		return img.getSubimage(minX, minY, w - minX * 2, h - minY * 2);
	}

	/**
	 * Will crop an image to a bounding rect, based on its inner contents
	 *
	 * Note: If image is empty, an empty image will be returned
	 *
	 * @param img
	 * @return
	 */
	protected BufferedImage autoCrop(BufferedImage img) {
		int minX = img.getWidth();
		int minY = img.getHeight();
		int maxX = 0;
		int maxY = 0;

		int[] pixels = img.getRGB(0, 0, img.getWidth(), img.getHeight(), null, 0, img.getWidth());

		int w = img.getWidth();
		int h = img.getHeight();
		for (int x = 0; x < w; x++) {
			for (int y = 0; y < h; y++) {
				int pos = y * w + x;
				if ((pixels[pos] & 0xff000000) != 0) {
					//if the pixel is opaque, it takes part of the image
					minX = Math.min(x, minX);
					minY = Math.min(y, minY);
					maxX = Math.max(x, maxX);
					maxY = Math.max(y, maxY);
				}
			}
		}

		//If the image is empty, just return an empty image
		if (minX >= maxX || minY >= maxY) {
			return ApplicationInfo.getEmptyImage();
		}

		return img.getSubimage(minX, minY, maxX - minX + 1, maxY - minY + 1);
	}

	long effectsTime = 0;

	protected BufferedImage recreateImage() {
		//Afford layer to copy some data internally for rendering (avoiding colisions
		//when editing while rendering)
		copyDataForRendering();

		//Create a temporary image buffer to render onto, this will be later cropped in order to save
		//memory and to allow the image position to change in relation to the center (so that it can be
		//rotated correctly)
		BufferedImage temporaryImage = new BufferedImage((int)Math.round(WatchProperties.standard.width * 2.0),
				(int)Math.round(WatchProperties.standard.height * 2.0), BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2d = temporaryImage.createGraphics();
		setRenderingHints(g2d);

		//Affords the layer to render itself, in whichever way, onto the buffer
		renderImage(g2d);

		//Dispose rendering as soon as we finish
		g2d.dispose();

		//Crop the image equally over each direction so that we have the origin at the center
		temporaryImage = autoCropCentered(temporaryImage);

		//Apply all effects, now that the image has finished rendering
		if (!effectsAppliedDuringRender) {
			for (LayerEffect le : effects) {
				if (le.isEnabled()) {
					long time = System.currentTimeMillis();

					temporaryImage = le.applyTo(temporaryImage);

					System.out.println("Effect " + le.getClass().getSimpleName() + " took " + (System.currentTimeMillis() - time) + "ms to render");
				}
			}
		}

		//Return the rendered image
		return temporaryImage;
	}

	protected BufferedImage recreateImage(WatchData data) {
		//Afford layer to copy some data internally for rendering (avoiding colisions
		//when editing while rendering)
		copyDataForRendering();

		//Get the entire rendered image to predict max possible extent
		BufferedImage img = getImage();

		//Create a temporary image buffer to render onto, this will be later cropped in order to save
		//memory and to allow the image position to change in relation to the center (so that it can be
		//rotated correctly)
		BufferedImage temporaryImage = new BufferedImage((int)Math.round(WatchProperties.standard.width * 2.0),
				(int)Math.round(WatchProperties.standard.height * 2.0), BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2d = temporaryImage.createGraphics();
		setRenderingHints(g2d);

		//Create transformer to draw image correctly aligned into the temporary buffer
		AffineTransform trsf = new AffineTransform();
		trsf.translate((temporaryImage.getWidth() - img.getWidth()) / 2.0, (temporaryImage.getHeight() - img.getHeight()) / 2.0);

		//Calculate the correct rotation angle
		if (this.autoRotation != AutoRotation.NONE) {
			double rotation = 0;
			switch (autoRotation) {
				case HOUR_SHADOW:
					rotation = calculateShadowRotation(data.getHourRotation());
					break;
				case MINUTE_SHADOW:
					rotation = calculateShadowRotation(data.getMinuteRotation());
					break;
				case SECOND_SHADOW:
					rotation = calculateShadowRotation(data.getSecondRotation());
					break;
				case HOUR:
					rotation = data.getHourRotation();
					break;
				case MINUTE:
					rotation = data.getMinuteRotation();
					break;
				case SECOND:
					rotation = data.getSecondRotation();
					break;
				case HOUR_24:
					rotation = data.getHour24Rotation();
					break;
				case MONTH:
					rotation = data.getMonthRotation();
					break;
				case WEEK:
					rotation = data.getWeekdayRotation();
					break;
				case POWER:
					rotation = data.getPowerRotation();
					break;
			}

			//Apply direction
			if (autoRotationDirection == AutoRotationDirection.COUNTER_CLOCKWISE) {
				rotation = -rotation;
			}

			//Apply multiplier
			if (autoRotation == AutoRotation.POWER) {
				//Power rotation is halved unless the multiplier is 2
				if (autoRotationMultiplier != 2) {
					rotation = rotation / 2;
				}
			} else {
				if (autoRotationMultiplier > 1) {
					rotation = rotation * autoRotationMultiplier;
				} else if (autoRotationMultiplier < -1) {
					rotation = rotation / (-autoRotationMultiplier);
				}
			}

			//Apply rotation
			trsf.rotate(rotation, image.getWidth() / 2.0, image.getHeight() / 2.0);
		}

		g2d.drawImage(img, trsf, null);
		g2d.dispose();

		return temporaryImage;
	}

	@Override
	public ArrayList<Property> getProperties() {
		final ArrayList<Property> list = new ArrayList<>();
		list.add(new StringProperty(ApplicationInfo._translate("NAME"), 0, name, this::setName, "<b>Name of the layer</b><br/>This is only used for layer identification and has no effect on the watch face"));
		updatePositionProperties();
		list.addAll(positionProps);
		if (!(container instanceof GroupLayer)) {
			list.add(new SelectionProperty(ApplicationInfo._translate("AUTO ROTATION"), 4, AutoRotation.values(), autoRotation, this::setAutoRotation));
		}
		if (autoRotation != AutoRotation.NONE) {
			list.add(new SelectionProperty(ApplicationInfo._translate("AUTO ROTATION DIRECTION"), 5, AutoRotationDirection.values(), autoRotationDirection, this::setAutoRotationDirection));
			list.add(new IntRangeProperty(ApplicationInfo._translate("AUTO ROTATION MULTIPLIER"), 6, -360, 360, autoRotationMultiplier, this::setAutoRotationMultiplier));
			list.add(new SelectionProperty(ApplicationInfo._translate("AUTO ROTATION EFFECT"), 7, AutoRotationEffect.values(), autoRotationEffect, this::setAutoRotationEffect, ApplicationMode.WatchMaker));
		}
		list.add(new FloatRangeProperty(ApplicationInfo._translate("OPACITY"), 3, 0, 1, opacity, 2, this::setOpacity));
		return list;
	}

	/**
	 * Helper function that removes a single property (by priority) from a property list
	 *
	 * @param result Property list
	 * @param priority Priority of the property to remove
	 */
	protected void removeProperty(ArrayList<Property> result, int priority) {
		Optional<Property> prop = result.stream().filter((p) -> p.getPriority() == priority).findFirst();
		if (prop.isPresent()) {
			result.remove(prop.get());
		}
	}

	@Override
	public Layer duplicate() {
		try {
			final AbstractLayer layer = (AbstractLayer) this.clone();
			layer._center = new Point2D.Double(_center.getX(), _center.getY());
			layer.middle = new Point2D.Double(middle.getX(), middle.getY());
			layer.listeners = new CopyOnWriteArrayList();
			layer.effects = new CopyOnWriteArrayList();
			layer.positionProps = layer.createPositionProperties();
			layer.createEffectsListener();
			effects.forEach((le) -> {
				layer.addEffect(le.duplicate());
			});
			return layer;
		} catch (CloneNotSupportedException ex) {
			return null;
		}
	}

	@Override
	public String toString() {
		if (name.length() > 0) {
			return name + " (" + type + ")";
		}

		return type;
	}

	private void writeObject(ObjectOutputStream oos)
			throws IOException {
		oos.defaultWriteObject();
		oos.writeBoolean(image != null);
		if (image != null) {
			ImageIO.write(image, "png", oos);
		}
	}

	private void readObject(ObjectInputStream ois)
			throws ClassNotFoundException, IOException {
		ois.defaultReadObject();

		boolean hasImage = ois.readBoolean();
		if (hasImage) {
			// recover image
			image = ImageIO.read(ois);
		}
	}

	@Override
	public void addEffect(LayerEffect effect) {
		effects.add(effect);
		effect.setLayer(this);
		effect.addChangeListener(effectsListener);
		invalidate();
		broadcastDataChanged();

		if (getContainer() != null) {
			getContainer().notifyEffectAdded(this, effect);
		}
	}

	@Override
	public void insertEffect(LayerEffect effect, int index) {
		//Fix the index to a valid value
		if (index < 0) {
			index = 0;
		}
		if (index > effects.size()) {
			index = effects.size();
		}

		effects.add(index, effect);
		effect.setLayer(this);
		effect.addChangeListener(effectsListener);
		invalidate();
		broadcastDataChanged();

		if (getContainer() != null) {
			getContainer().notifyEffectAdded(this, effect);
		}
	}

	@Override
	public void removeEffect(LayerEffect effect) {
		effects.remove(effect);
		effect.removeChangeListener(effectsListener);
		if (effect.getLayer() == this) {
			effect.setLayer(null);
		}
		invalidate();
		broadcastDataChanged();

		if (getContainer() != null) {
			getContainer().notifyEffectRemoved(this, effect);
		}
	}

	@Override
	public List<LayerEffect> getEffects() {
		return Collections.unmodifiableList(effects);
	}

	@Override
	public int indexOf(LayerEffect effect) {
		return effects.indexOf(effect);
	}

	@Override
	public void clearEffects() {
		for (LayerEffect le : effects) {
			le.removeChangeListener(effectsListener);
			if (le.getLayer() == this) {
				le.setLayer(null);
			}

			if (getContainer() != null) {
				getContainer().notifyEffectRemoved(this, le);
			}
		}
		effects.clear();
		invalidateAndBroadcast();
	}

	@Override
	public void moveEffectUp(LayerEffect selected) {
		int index = effects.indexOf(selected);
		if (index > 0) {
			effects.remove(index);
			effects.add(index - 1, selected);
			invalidate();
			broadcastDataChanged();

			if (getContainer() != null) {
				getContainer().notifyEffectMoved(this, selected);
			}
		}
	}

	@Override
	public void moveEffectDown(LayerEffect selected) {
		int index = effects.indexOf(selected);
		if (index >= 0 && index < effects.size() - 1) {
			effects.remove(index);
			effects.add(index + 1, selected);
			invalidate();
			broadcastDataChanged();

			if (getContainer() != null) {
				getContainer().notifyEffectMoved(this, selected);
			}
		}
	}

	private void createEffectsListener() {
		effectsListener = new ChangeListener<LayerEffect>() {
			@Override
			public void metadataChanged(LayerEffect object) {
				AbstractLayer.this.invalidate();
				AbstractLayer.this.broadcastMetadataChanged();
			}

			@Override
			public void dataChanged(LayerEffect object) {
				AbstractLayer.this.invalidate();
				AbstractLayer.this.broadcastDataChanged();
			}

			@Override
			public void nameChanged(LayerEffect object) {
				AbstractLayer.this.broadcastNameChanged();
			}
		};
	}

	protected String getLayerTag() {
		return getClass().getSimpleName();
	}

	@Override
	public void writeXML(final PrintWriter pw) {
		pw.println("<" + getLayerTag() + ">");
		writeXMLProperties(new XMLWriterHelper(pw));
		pw.println("</" + getLayerTag() + ">");
	}

	protected void writeXMLProperties(XMLWriterHelper helper) {
		helper.write("type", type);
		helper.write("name", name);
		helper.write("center", _center);
		helper.write("middle", middle);
		helper.write("effects", effects);
		helper.write("autoRotation", autoRotation);
		helper.write("autoRotationDirection", autoRotationDirection);
		helper.write("autoRotationMultiplier", autoRotationMultiplier);
		helper.write("autoRotationEffect", autoRotationEffect);
		helper.write("opacity", opacity);
		helper.write("enabled", enabled);
	}

	@Override
	public void readXMLProperties(XMLReaderHelper helper) {
		this.type = helper.getElementAsString("type");
		this.name = helper.getElementAsString("name");
		this._center = helper.getElementAsPoint2D("center");
		this.middle = helper.getElementAsPoint2D("middle");
		this.autoRotation = helper.getElementAsEnum("autoRotation", AutoRotation.class);
		this.autoRotationDirection = helper.getElementAsEnum("autoRotationDirection", AutoRotationDirection.class, AutoRotationDirection.CLOCKWISE);
		this.autoRotationMultiplier = helper.getElementAsInt("autoRotationMultiplier", 1);
		this.autoRotationEffect = helper.getElementAsEnum("autoRotationEffect", AutoRotationEffect.class, AutoRotationEffect.SMOOTH);
		this.opacity = helper.getElementAsFloat("opacity", 1f);
		this.enabled = helper.getElementAsBoolean("enabled", true);

		if (helper.containsTag("image")) {
			this.image = helper.getElementAsImage("image");
		}

		XMLReaderHelper effectsReader = helper.getElementAsXML("effects");
		for (LayerEffect effect : effectsReader.createEffects()) {
			addEffect(effect);
		}

		if (BROADCAST_AFTER_READ) {
			broadcastDataChanged();
		}
	}

	/**
	 * Obtains the rendered image of the layer.
	 *
	 * @return
	 */
	@Override
	public BufferedImage getImage() {
		//Render the layer if the image was not created
		if (image == null) {
			image = recreateImage();
		}

		return image;
	}

	/**
	 * Obtains the rendered image (per watch data)
	 *
	 * @param data - Watch data to render image at
	 *
	 * @return
	 */
	public BufferedImage getImage(WatchData data) {
		return recreateImage(data);
	}

	public BufferedImage getImage(int desiredDiameter) {
		//Get the rendered image of the layer
		BufferedImage image = getImage();

		//We need to apply the opacity to it before scaling
		BufferedImage result = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_ARGB);
		Graphics2D g = result.createGraphics();
		Composite old = g.getComposite();
		g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, opacity));
		g.drawImage(image, 0, 0, null);
		g.dispose();

		//Rescale the image to the correct size - we want the zoom used to be the same
		//as the main view
		float scale = (float) desiredDiameter / WatchProperties.standard.getDiameter();

		return scaleImage(scale, result);
	}

	public BufferedImage getImage(int desiredDiameter, WatchData data) {
		//Get the rendered image of the layer
		BufferedImage image = getImage(data);

		//Rescale the image to the correct size - we want the zoom used to be the same
		//as the main view
		float scale = (float) desiredDiameter / WatchProperties.standard.getDiameter();

		return scaleImage(scale, image);
	}

	/**
	 * Scales an image by a factor, using a smooth scaling. See overloaded method for more options
	 *
	 * @param scale - Image scaling to perform
	 * @param image - Image to scale
	 *
	 * @return
	 */
	protected BufferedImage scaleImage(float scale, BufferedImage image) {
		return scaleImage(scale, image, false);
	}

	/**
	 * Scales an image by a factor, using either a fast or smooth scaling method.
	 * The fast method is usually good enough for real-time preview but not for image generation/saving
	 * but the smooth rendering can take a bit of time for large images
	 *
	 * @param scale - Image scaling to perform
	 * @param image - Image to scale
	 * @param fast
	 *
	 * @return
	 */
	protected BufferedImage scaleImage(float scale, BufferedImage image, boolean fast) {
		//Scaling is performed by creating a scaled image using the selected scaling hint
		//Then we paint it into another buffer - the result from Image.getScaledInstance is returned as
		//an "ImageProducer" by default - so we cannot access it directly, and only display it via paintComponent
		//(so it is lazy painted, we can't actually access the pixels for it).
		int type = fast ? Image.SCALE_FAST : Image.SCALE_SMOOTH;
		Image scaled = image.getScaledInstance(Math.round(image.getWidth() * scale), Math.round(image.getHeight() * scale), type);
		BufferedImage result = new BufferedImage(Math.round(image.getWidth() * scale), Math.round(image.getHeight() * scale), BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2d = result.createGraphics();
		if (!fast) {
			setRenderingHints(g2d);
		}
		g2d.drawImage(scaled, 0, 0, null);
		g2d.dispose();

		return result;
	}

	/**
	 * Default image to show when rendering, this will select the image while rendering (returns the cached image)
	 * until the rendered image is ready. Sub-classes may override this to provide additional images as needed
	 *
	 * @return
	 */
	protected BufferedImage getImageToShow() {
		//If the image is ready, don't recreate it (it's already in cache)
		if (!isRendering() && !requiresRerender) {
			return image;
		}

		//The layer does not allow rendering in the background
		if (!backgroundRenderingAllowed) {
			setImages(recreateImage());
			return image;
		}

		//Start rendering the image in the background and use the last rendered image in the meantime
		if (requiresRerender) {
			startRenderingImage();
		}
		return previouslyRenderedImage;
	}

	protected BufferedImage getImageToShow(WatchData data) {
		return getImageToShow();
	}

	/**
	 * Requests the renderer to update the layer image in the background.
	 */
	protected void startRenderingImage() {
		Renderer.addLayerToRender(this);
	}

	/**
	 * Checks if the image is currently being re-rendered.
	 * @return
	 */
	@Override
	public boolean isRendering() {
		//If this layer should never be rendered in a background thread, then dont
		if (!backgroundRenderingAllowed) {
			return false;
		}

		return Renderer.isRendering(this);
	}

	private void createSelectionOverlay() {
		//We define a somewhat large size so that the overlay can be translated along the entire length of the image
		//Size can be fine-tuned so the the overlay always has enough room to be translated so that the "cross pattern"
		//of the overlay always appears "complete" over the images.
		double multplier = 2.5;
		if (selectionOverlay == null || selectionOverlay.getWidth() != WatchProperties.standard.getWidth() * 2.5) {
			selectionOverlay = new BufferedImage((int) Math.round(WatchProperties.standard.getWidth() * 2.5 + 20),
					(int) Math.round(WatchProperties.standard.getHeight() * 2.5 + 20), BufferedImage.TYPE_INT_ARGB);
			Graphics2D g = selectionOverlay.createGraphics();
			g.setColor(Color.RED);
			g.clearRect(0, 0, selectionOverlay.getWidth(), selectionOverlay.getHeight());
			g.setStroke(new BasicStroke(4));
			for (int i = 0; i < Math.max(selectionOverlay.getWidth() * 2, selectionOverlay.getHeight() * 2); i += 14) {
				g.setColor(Color.RED);
				g.drawLine(0, i, i, 0);
				g.setColor(Color.WHITE);
				g.drawLine(0, i + 7, i + 7, 0);
			}
		}
	}

	@Override
	public LayerContainer getContainer() {
		return container;
	}

	@Override
	public void setContainer(LayerContainer container) {
		this.container = container;

		if (container instanceof GroupLayer) {
			this.autoRotation = AutoRotation.NONE;
			invalidateAndBroadcast();
			broadcastMetadataChanged();
		}
	}

	/**
	 * Creates position properties for the layer.
	 * This provides the X/Y offset of the layer, ranging from -middleX up to
	 * the watch width plus middleX.
	 *
	 * @return
	 */
	private ArrayList<PointProperty> createPositionProperties() {
		ArrayList<PointProperty> result = new ArrayList<>();

		//Allow layers to move freely, from the left of the watch to the right of the watch.
		//We allow the X coordinate to be -middleX so that the middle of the image can be beyond the edge of the watch
		result.add(new PointProperty("", 1, -WatchProperties.standard.middleX(), WatchProperties.standard.width + WatchProperties.standard.middleX(),
				_center, this::setCenter));

		return result;
	}

	@Override
	public void forceRerender() {
		requiresRerender = false;
		long ms = System.currentTimeMillis();
		BufferedImage temp = recreateImage();
		System.out.println("Rendering " + this + " took " + (System.currentTimeMillis() - ms) + " ms");
		setImages(temp);
		broadcastDataChanged();
	}

	/**
	 * Stops the rendering of the image.
	 * This will force the rendering to abort as soon as possible
	 */
	@Override
	public void stopRendering() {
		Renderer.stopRendering(this);
	}

	/**
	 * Frees system resources held by the layer. Does nothing by default.
	 */
	@Override
	public void freeResources() {

	}
}
