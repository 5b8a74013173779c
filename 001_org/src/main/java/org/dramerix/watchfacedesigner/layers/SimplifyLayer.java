/*
 * Combines a list of sublayers into one layer that renders them all into a single cached image.
 * The constructor and the XML reader take ownership of the sublayers in the same way: they detach
 * each one from any container, turn off its background rendering and register this layer as its
 * change listener. Any later sublayer change is then re-broadcast as this layer's own data or
 * metadata change. recreateImage draws the enabled sublayers in list order onto a watch-sized
 * canvas, crops the result and frees the sublayers' resources, and renderImage places that image
 * relative to the layer's center.
 */
package org.dramerix.watchfacedesigner.layers;

import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.stream.Collectors;

import org.dramerix.watchfacedesigner.ApplicationInfo;
import org.dramerix.watchfacedesigner.layers.utils.Style;
import org.dramerix.watchfacedesigner.layers.utils.WatchProperties;
import org.dramerix.watchfacedesigner.layers.utils.XMLReaderHelper;
import org.dramerix.watchfacedesigner.layers.utils.XMLWriterHelper;
import org.dramerix.watchfacedesigner.properties.Property;

public class SimplifyLayer extends AbstractLayer implements ChangeListener {
	/**
	 * Sublayers in drawing order; in recreateImage later entries paint over earlier ones.
	 */
	private List<Layer> layers = new ArrayList<>();
	
	@Override
	public void rescale(double rescaleFactor) {
		for (Layer l : layers) {
			l.rescale(rescaleFactor);
		}
		super.rescale(rescaleFactor);
	}

	public SimplifyLayer(Point2D center, List<Layer> layers) {
		super(ApplicationInfo._translate("SIMPLIFIED"), center);
		// Copies the caller's list, so later changes to the passed list do not change the
		// sublayers held here.
		this.layers.addAll(layers);
		for (Layer l : this.layers) {
			l.setContainer(null);
			l.setBackgroundRenderingAllowed(false);
			l.addChangeListener(this);
		}
		startRenderingImage();
	}

	public SimplifyLayer(XMLReaderHelper reader) {
		super(ApplicationInfo._translate("SIMPLIFIED"), WatchProperties.standard.middle());
		readXMLProperties(reader);
	}

	@Override
	public ArrayList<Property> getProperties() {
		ArrayList<Property> props = super.getProperties();
		// Keeps only the first property of the superclass list, so a list of five is cut down to
		// one.
		while (props.size() > 1) {
			props.remove(props.size() - 1);
		}
		return props;
	}

	@Override
	public Dimension getNeededImageSize() {
		return new Dimension(WatchProperties.standard.getWidth(), WatchProperties.standard.getHeight());
	}

	@Override
	public void renderImage(Graphics2D g) {
		AffineTransform trsf = new AffineTransform();
		// The shift is half of middle, plus the offset of _center from the watch middle, minus
		// middle; with middle.x 200, _center.x 200 and a watch middleX of 200, the x shift is -200
		// + 100 + 200 - 200 = -100.
		trsf.translate(-middle.getX() + (middle.getX() / 2 + _center.getX() - WatchProperties.standard.middleX()),
				-middle.getY() + (middle.getY() / 2 + _center.getY() - WatchProperties.standard.middleY()));
		BufferedImage image = getImageToShow();
		BufferedImage result = image;
		g.drawImage(result, trsf, null);
	}

	@Override
	protected synchronized BufferedImage recreateImage() {
		copyDataForRendering();
		Dimension needed = getNeededImageSize();
		middle = new Point2D.Double(needed.width / 2.0, needed.height / 2.0);
		BufferedImage image = new BufferedImage(needed.width, needed.height, BufferedImage.TYPE_INT_ARGB);
		// Disabled sublayers are not drawn, but the loop below still calls freeResources on them.
		List<Layer> enabledLayers = layers.stream().filter(l -> l.isEnabled()).collect(Collectors.toList());
		long time = System.currentTimeMillis();
		if (enabledLayers.size() > 0) {
			Layer l = enabledLayers.get(0);
			((AbstractLayer) l).copyDataForRendering();
			// Each sublayer is offset by the difference between this canvas's middle and the watch
			// middle, so layers placed in watch coordinates land at the same spot on the canvas.
			l.render(image, middle.getX() - WatchProperties.standard.middleX(),
					middle.getY() - WatchProperties.standard.middleY());
		}
		for (int i = 1; i < enabledLayers.size(); i++) {
			Layer l = enabledLayers.get(i);
			((AbstractLayer) l).copyDataForRendering();
			l.render(image, middle.getX() - WatchProperties.standard.middleX(),
					middle.getY() - WatchProperties.standard.middleY());
		}
		image = autoCropCentered(image);
		for (Layer l : layers) {
			l.freeResources();
		}
		System.out.println("Rendering " + this + " took " + (System.currentTimeMillis() - time) + "ms");
		return image;
	}

	private void writeObject(ObjectOutputStream oos) throws IOException {
		oos.defaultWriteObject();
	}

	private void readObject(ObjectInputStream ois) throws ClassNotFoundException, IOException {
		ois.defaultReadObject();
	}

	@Override
	protected void writeXMLProperties(XMLWriterHelper helper) {
		super.writeXMLProperties(helper);
		helper.write("layers", layers);
	}

	@Override
	public void readXMLProperties(XMLReaderHelper helper) {
		super.readXMLProperties(helper);
		XMLReaderHelper layersHelper = helper.getElementAsXML("layers");
		List<Layer> sublayers = layersHelper.createLayers();
		// Replaces the list with freshly created sublayers and then sets them up exactly as the
		// constructor does; without addChangeListener, edits to loaded sublayers would not reach
		// this layer's listeners.
		layers = sublayers;
		for (Layer l : layers) {
			l.setContainer(null);
			l.setBackgroundRenderingAllowed(false);
			l.addChangeListener(this);
		}
		broadcastDataChanged();
	}

	@Override
	protected Object clone() throws CloneNotSupportedException {
		SimplifyLayer copy = (SimplifyLayer) super.clone();
		// The copy gets its own list but holds the same Layer objects, so the original and the
		// clone share their sublayers.
		copy.layers = new ArrayList<>();
		for (Layer l : layers) {
			copy.layers.add(l);
		}
		return copy;
	}

	@Override
	public Style getStyleCopy() {
		// Returns a style built from null, and setStyle below ignores its argument.
		return new Style(null);
	}

	@Override
	public void setStyle(Style style) {
	}

	@Override
	public void metadataChanged(Object object) {
		broadcastMetadataChanged();
	}

	@Override
	public void dataChanged(Object object) {
		broadcastDataChanged();
	}

	@Override
	public void nameChanged(Object object) {
		// A sublayer rename is reported as a data change of this layer, not as a name change.
		broadcastDataChanged();
	}
}
