/*
 * Combines an ordered list of sublayers into one image and draws that image as a single layer. The
 * first enabled sublayer is the base, and the later ones are merged onto it according to the group
 * operation. The result is auto-cropped around its centre, the group's effects are applied, and it
 * is rotated by the group angle. It is then drawn at the group centre with the group opacity. The
 * group is change listener and container for every child it holds, so any child edit invalidates
 * the group and is re-broadcast upward. The add, insert and remove methods keep those links in
 * step with the list.
 */
package org.dramerix.watchfacedesigner.layers;

import java.awt.AlphaComposite;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.stream.Collectors;

import org.dramerix.watchfacedesigner.ApplicationInfo;
import org.dramerix.watchfacedesigner.WatchData;
import org.dramerix.watchfacedesigner.layers.effects.AlphaOperationFilter;
import org.dramerix.watchfacedesigner.layers.effects.LayerEffect;
import org.dramerix.watchfacedesigner.layers.utils.Style;
import org.dramerix.watchfacedesigner.layers.utils.WatchProperties;
import org.dramerix.watchfacedesigner.layers.utils.XMLReaderHelper;
import org.dramerix.watchfacedesigner.layers.utils.XMLWriterHelper;
import org.dramerix.watchfacedesigner.properties.AngleProperty;
import org.dramerix.watchfacedesigner.properties.Property;
import org.dramerix.watchfacedesigner.properties.SelectionProperty;

/**
 * Registers itself as ChangeListener on each child so that a child's edits reach metadataChanged,
 * dataChanged and nameChanged below.
 */
public class GroupLayer extends AbstractLayer implements LayerContainer, ChangeListener<Layer> {

	/**
	 * Ways to merge later enabled layers into the first: UNION draws them all in order,
	 * REMOVE_ELEMENTS and INTERSECT_ELEMENTS pass each later layer as a mask to
	 * AlphaOperationFilter, and OVER_FIRST_ONLY draws them over the first but keeps only the first
	 * layer's alpha.
	 */
	public enum GroupOperation {
        UNION, REMOVE_ELEMENTS, INTERSECT_ELEMENTS, OVER_FIRST_ONLY;
        
        @Override
        public String toString() {
            // Returns the translated label, which the selection property in getProperties shows
            // for each value.
            switch (this) {
                case UNION           : return ApplicationInfo._translate("GROUPOPERATION_UNION");
                case REMOVE_ELEMENTS : return ApplicationInfo._translate("GROUPOPERATION_REMOVE_ELEMENTS");
                case INTERSECT_ELEMENTS : return ApplicationInfo._translate("GROUPOPERATION_INTERSECT_ELEMENTS");
                case OVER_FIRST_ONLY : return ApplicationInfo._translate("GROUPOPERATION_OVER_FIRST_ONLY");
                default              : return super.toString();
            }
        }
    }
	
	/**
	 * Children are rescaled first, then the group's own geometry through super.
	 */
	@Override
	public void rescale(double rescaleFactor) {		
		for (Layer l : layers) {
			l.rescale(rescaleFactor);
		}
		super.rescale(rescaleFactor);
	};
	
	/**
	 * List order is drawing order: index 0 is the base layer that the operations act on, and later
	 * indices are drawn or masked after it.
	 */
	private List<Layer> layers = new ArrayList<>();
	private GroupOperation operation;
	private double angle;
	
	/**
	 * Fires layer added and removed events to container listeners registered through
	 * addContainerListener.
	 */
	private LayerContainerListenerHelper helper;

	/**
	 * The given list's elements are copied into this group's own list, so later changes to the
	 * argument list do not affect the group.
	 */
	public GroupLayer(Point2D center, List<Layer> layers) {
		super(ApplicationInfo._translate("GROUP"), center);
		this.layers.addAll(layers);
		for(Layer l : this.layers) {
			l.addChangeListener(this);
			l.setContainer(this);
		}
		this.operation = GroupOperation.UNION;
		this.angle = 0;
	    
		// startRenderingImage is called last, once children, operation and angle are set.
		helper = new LayerContainerListenerHelper(this);
	    startRenderingImage();
	}

	/**
	 * The helper is created before readXMLProperties because that method goes through removeLayer
	 * and addLayer, which fire events through the helper.
	 */
	public GroupLayer(XMLReaderHelper reader) {
		super(ApplicationInfo._translate("GROUP"), WatchProperties.standard.middle());
		helper = new LayerContainerListenerHelper(this);
		operation = GroupOperation.UNION;
		readXMLProperties(reader);
	}

	@Override
	public List<Layer> getLayers() {
		// Read-only view, so callers must use addLayer, insertLayer and removeLayer, which also
		// keep listener and container links in step.
		return Collections.unmodifiableList(layers);
	}

	@Override
	public void moveLayerUp(Layer selected) {
		// Moving up means a lower index, which is drawn earlier. With [A, B, C], moving C (index
		// 2) gives [A, C, B]. Index 0 and a layer not in the list (index -1) are left unchanged.
		int index = layers.indexOf(selected);
		if (index > 0) {
			layers.remove(index);
			layers.add(index - 1, selected);
			invalidate();
			broadcastDataChanged();
		}
	}

	@Override
	public void moveLayerDown(Layer selected) {
		int index = layers.indexOf(selected);
		// The guard skips both a missing layer and the last one. With [A, B, C], moving A gives
		// [B, A, C].
		if (index >= 0 && index < layers.size() - 1) {
			layers.remove(index);
			layers.add(index + 1, selected);
			invalidate();
			broadcastDataChanged();
		}
	}

	@Override
	public int indexOf(Layer layer) {
		return layers.indexOf(layer);
	}
	
	@Override
	public void insertLayer(Layer layer, int index) {
		// List.add throws IndexOutOfBoundsException unless 0 <= index <= size. Here the added
		// event is fired before setContainer, the reverse of addLayer.
		layers.add(index, layer);
		layer.addChangeListener(this);
		helper.fireLayerAdded(layer);
		layer.setContainer(this);
		invalidate();
		broadcastDataChanged();
	}

	@Override
	public boolean addLayer(Layer layer) {
		// No duplicate check is made: adding a layer already present puts it in the list a second
		// time. The method always returns true.
		layers.add(layer);
		layer.addChangeListener(this);
		layer.setContainer(this);
		helper.fireLayerAdded(layer);
		invalidate();
		broadcastDataChanged();
		return true;
	}

	@Override
	public void removeLayer(Layer layer) {
		// List.remove drops only the first occurrence. The container is cleared only while it
		// still points here, so a layer already moved into another container keeps its new one.
		layers.remove(layer);
		layer.removeChangeListener(this);
		if (layer.getContainer() == this)
			layer.setContainer(null);
		helper.fireLayersRemoved(layer);
		invalidate();
		broadcastDataChanged();
	}
	
	public GroupOperation getOperation() {
		return operation;
	}

	/**
	 * Invalidates and broadcasts so the merged image is rebuilt with the new operation.
	 */
	public void setOperation(GroupOperation operation) {
		this.operation = operation;
		invalidateAndBroadcast();
	}

	public double getAngle() {
		return angle;
	}

	public void setAngle(double angle) {
		this.angle = angle;
		invalidateAndBroadcast();
	}
	
	@Override
	public void setBackgroundRenderingAllowed(boolean backgroundRenderingAllowed) {
		super.setBackgroundRenderingAllowed(backgroundRenderingAllowed);
		for (Layer l : layers) {
			if (l instanceof AbstractLayer)
				((AbstractLayer)l).setBackgroundRenderingAllowed(backgroundRenderingAllowed);
		}
	}

	@Override
	public ArrayList<Property> getProperties() {
        ArrayList<Property> props = super.getProperties();
        // Both editors call back through setOperation and setAngle, so edits made in the property
        // panel also invalidate the image.
        props.add(new SelectionProperty(ApplicationInfo._translate("ALPHA OPERATION"), 950, 
        		GroupOperation.values(), operation, this::setOperation));
        props.add(new AngleProperty(ApplicationInfo._translate("ANGLE"), 951, angle, this::setAngle));
        return props;
	}
	
	/**
	 * Multiplies each image pixel's alpha by the mask pixel's alpha and keeps the image's RGB
	 * bits. For example, a1 = 128 and a2 = 128 give 128/255*128/255*255 = 64.25, which rounds to
	 * 64, while a mask alpha of 0 clears the pixel. The mask must be at least as large as the
	 * image, because it is read over the image's width and height.
	 */
	private void applyMaskToAlpha(BufferedImage image, BufferedImage mask) {

		int w = image.getWidth(), h = image.getHeight();

		int[] imagePixels = image.getRGB(0, 0, w, h, null, 0, w);
		int maskPixels[] = mask.getRGB(0, 0, w, h, null, 0, w);
		for (int i = 0; i < imagePixels.length; ++i) {
			int c = imagePixels[i] & 0x00ffffff;
			int a1 = (imagePixels[i] & 0xff000000) >>> 24; // Image alpha
			int a2 = (maskPixels[i] & 0xff000000) >>> 24; // Mask alpha

			float value = (a1 / 255f) * (a2 / 255f) * 255f;
			int newAlpha = Math.round(value) << 24;
			imagePixels[i] = c | newAlpha;
		}
		image.setRGB(0, 0, w, h, imagePixels, 0, w);
	}
	
	@Override
	public void render(Graphics2D g, List<Layer> selectedLayers, double selectionStrength) {
    	// Used only while a child (at any depth) is selected and the strength is positive. The
    	// group is then recomposed here so that every child receives the selection list and
    	// strength. Otherwise the AbstractLayer rendering is used.
    	if (!isSublayerSelected(selectedLayers) || selectionStrength <= 0) {
    		super.render(g, selectedLayers, selectionStrength);
    		return;
    	}
    	copyDataForRendering();
    	
    	// The working canvas is twice the watch width and height, and each child is drawn at the
    	// watch middle.
    	BufferedImage image = new BufferedImage((int) Math.round(WatchProperties.standard.width * 2), 
    		    (int) Math.round(WatchProperties.standard.height * 2), BufferedImage.TYPE_INT_ARGB);
    	
    	// Disabled children are skipped entirely, so the base for every operation is the first
    	// enabled child, not index 0.
    	List<Layer> enabledLayers = layers.stream().filter(l -> l.isEnabled()).collect(Collectors.toList());
    	
    	if (enabledLayers.size() > 0) {
	    	Layer l = enabledLayers.get(0);
			((AbstractLayer)l).copyDataForRendering();
			l.render(image, WatchProperties.standard.middleX(), WatchProperties.standard.middleY(), selectedLayers, selectionStrength);
    	}
    	
		// UNION, and any group with fewer than two enabled children, falls through to the plain
		// over-drawing loop in the else branch.
		if (operation != GroupOperation.UNION && enabledLayers.size() >= 2) {
			if (operation == GroupOperation.OVER_FIRST_ONLY) {
				// The first layer is copied into result, and the others are drawn onto that copy.
				// The untouched image then serves as the mask, so nothing stays visible where the
				// first layer is transparent.
				BufferedImage result = new BufferedImage((int) Math.round(WatchProperties.standard.width * 2), 
				    	    (int) Math.round(WatchProperties.standard.height * 2), BufferedImage.TYPE_INT_ARGB);
				result.setData(image.getData());
				
				for (int i = 1; i < enabledLayers.size(); ++i) {
					Layer l = enabledLayers.get(i);
					((AbstractLayer)l).copyDataForRendering();
					l.render(result, WatchProperties.standard.middleX(), WatchProperties.standard.middleY(), selectedLayers, selectionStrength);
				}
				
				applyMaskToAlpha(result, image);
				image = result;
			} else {
				// Op 0 is used for REMOVE_ELEMENTS and op 2 for INTERSECT_ELEMENTS. Mask layers
				// are drawn with the three-argument render, so they get no selection arguments.
				int filterOp = 2;
				if (operation == GroupOperation.REMOVE_ELEMENTS)
					filterOp = 0;

				for (int i = 1; i < enabledLayers.size(); ++i) {
					Layer toRemove = enabledLayers.get(i);
					BufferedImage tmp = new BufferedImage((int) Math.round(WatchProperties.standard.width * 2), 
							(int) Math.round(WatchProperties.standard.height * 2), BufferedImage.TYPE_INT_ARGB);
					
					toRemove.render(tmp, WatchProperties.standard.middleX(), WatchProperties.standard.middleY());
					
					AlphaOperationFilter filter = new AlphaOperationFilter(tmp, filterOp);
					// Each pass filters the result of the previous one, so the masks of the later
					// layers apply one after another.
					image = filter.filter(image, null);
				}
			}
			
		} else {
			for (int i = 1; i < enabledLayers.size(); ++i) {
				Layer l = enabledLayers.get(i);
				((AbstractLayer)l).copyDataForRendering();
				l.render(image, WatchProperties.standard.middleX(), WatchProperties.standard.middleY(), selectedLayers, selectionStrength);
			}
		}
		
    	// now auto-crop (centered) the image to the smallest possible size...
		image = autoCropCentered(image);
        
		for(LayerEffect le : getEffects())
        	if (le.isEnabled())
        		image = le.applyTo(image);
        
        
		AffineTransform trsf = new AffineTransform();
		// Places the centre of the cropped image on _center. Rotation, when present, turns about
		// that same point.
		trsf.translate(_center.getX() - (image.getWidth() / 2.0), _center.getY() - (image.getHeight() / 2.0));
		if (Math.abs(angle) > 0.00001)
			trsf.rotate(Math.toRadians(angle), _center.getX(), _center.getY());
		
		BufferedImage result = image;
		// The caller's composite is saved and restored at the end, so the Graphics2D is returned
		// as it was received.
		Composite old = g.getComposite();
		g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, (float) getOpacity()));
        g.drawImage(result, trsf, null);
        
        // selection rectangle
        if (selectedLayers.contains(this)) {

            // The overlay is cut from selectionOverlay at an offset of strength*10 pixels, limited
            // to both the result size and the overlay space left, and filtered against result with
            // op 1. For strength 0.5, the offset is 5 pixels and the transform shifts by half a
            // pixel.
            selectionStrength = Math.max(0, selectionStrength);
            trsf.translate(selectionStrength, selectionStrength);
            
            AlphaOperationFilter filter = new AlphaOperationFilter(result, 1);
            int translate = (int) (selectionStrength*10);
            BufferedImage overlay = selectionOverlay.getSubimage(translate, translate, 
                    Math.min(result.getWidth(), selectionOverlay.getWidth() - translate), Math.min(result.getHeight(), selectionOverlay.getHeight() - translate));            	            
        	overlay = filter.filter(overlay, null);
        	
            g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, (float)selectionStrength));
            g.drawImage(overlay,  trsf, null);
        }
        
        g.setComposite(old);
    }
	
	@Override
    public void render(Graphics2D g, WatchData data, List<Layer> selectedLayers, double selectionStrength) {
		// Same pipeline as the render above, used when WatchData is supplied. The data is not
		// passed down to the children here.
		if (!isSublayerSelected(selectedLayers) || selectionStrength <= 0) {
    		super.render(g, data, selectedLayers, selectionStrength);
    		return;
    	}
		
    	// With auto-rotation, super.render receives a list holding only this group in place of
    	// selectedLayers, and the recomposition below is skipped.
    	if (getAutoRotation() != AutoRotation.NONE) {
    		// this group layer has to be rotated! So let's use the rendering function of AbstractLayer
    		List<Layer> group = new ArrayList<>();
    		group.add(this);
        	super.render(g, data, group, selectionStrength);
    		return;
    	}
    	copyDataForRendering();
    	
    	BufferedImage image = new BufferedImage((int) Math.round(WatchProperties.standard.width * 2), 
    		    (int) Math.round(WatchProperties.standard.height * 2), BufferedImage.TYPE_INT_ARGB);
    	
    	List<Layer> enabledLayers = layers.stream().filter(l -> l.isEnabled()).collect(Collectors.toList());
    	
    	if (enabledLayers.size() > 0) {
	    	Layer l = enabledLayers.get(0);
			((AbstractLayer)l).copyDataForRendering();
			l.render(image, WatchProperties.standard.middleX(), WatchProperties.standard.middleY(), selectedLayers, selectionStrength);
    	}
    	
		if (operation != GroupOperation.UNION && enabledLayers.size() >= 2) {
			if (operation == GroupOperation.OVER_FIRST_ONLY) {
				BufferedImage result = new BufferedImage((int) Math.round(WatchProperties.standard.width * 2), 
				    	    (int) Math.round(WatchProperties.standard.height * 2), BufferedImage.TYPE_INT_ARGB);
				result.setData(image.getData());
				
				for (int i = 1; i < enabledLayers.size(); ++i) {
					Layer l = enabledLayers.get(i);
					((AbstractLayer)l).copyDataForRendering();
					l.render(result, WatchProperties.standard.middleX(), WatchProperties.standard.middleY(), selectedLayers, selectionStrength);
				}
				
				applyMaskToAlpha(result, image);
				image = result;
			} else {
				int filterOp = 2;
				if (operation == GroupOperation.REMOVE_ELEMENTS)
					filterOp = 0;

				for (int i = 1; i < enabledLayers.size(); ++i) {
					Layer toRemove = enabledLayers.get(i);
					BufferedImage tmp = new BufferedImage((int) Math.round(WatchProperties.standard.width * 2), 
							(int) Math.round(WatchProperties.standard.height * 2), BufferedImage.TYPE_INT_ARGB);
					
					toRemove.render(tmp, WatchProperties.standard.middleX(), WatchProperties.standard.middleY());
					
					AlphaOperationFilter filter = new AlphaOperationFilter(tmp, filterOp);
					image = filter.filter(image, null);
				}
			}
			
		} else {
			for (int i = 1; i < enabledLayers.size(); ++i) {
				Layer l = enabledLayers.get(i);
				((AbstractLayer)l).copyDataForRendering();
				l.render(image, WatchProperties.standard.middleX(), WatchProperties.standard.middleY(), selectedLayers, selectionStrength);
			}
		}
		
    	// now auto-crop (centered) the image to the smallest possible size...
		image = autoCropCentered(image);
    	
		for(LayerEffect le : getEffects())
        	if (le.isEnabled())
        		image = le.applyTo(image);
        
		BufferedImage result = image;
		
		AffineTransform trsf = new AffineTransform();
		trsf.translate(_center.getX() - (image.getWidth() / 2.0), _center.getY() - (image.getHeight() / 2.0));
		
		Composite old = g.getComposite();
		if (Math.abs(angle) > 0.00001) {
			trsf.rotate(Math.toRadians(angle), _center.getX(), _center.getY());
		}
        g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, (float) getOpacity()));
	    g.drawImage(result, trsf, null);
	    	// selection rectangle
	        if (selectedLayers.contains(this)) {

	            selectionStrength = Math.max(0, selectionStrength);
	            trsf.translate(selectionStrength, selectionStrength);
	            
	            AlphaOperationFilter filter = new AlphaOperationFilter(result, 1);
	            int translate = (int) (selectionStrength*10);
	            BufferedImage overlay = selectionOverlay.getSubimage(translate, translate, 
	                    Math.min(result.getWidth(), selectionOverlay.getWidth() - translate), Math.min(result.getHeight(), selectionOverlay.getHeight() - translate));            	            
	        	overlay = filter.filter(overlay, null);
	        	
	            g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, (float)selectionStrength));
	            g.drawImage(overlay,  trsf, null);
	        }
        g.setComposite(old);
	}
	
	@Override
	public void renderImage(Graphics2D g) {
		AffineTransform trsf = new AffineTransform();
		// Simplifies to _center - watch middle - middle/2 on each axis. For example, with middle.x
		// = 200 and _center.x equal to the watch middle X, the image is drawn 100 pixels to the
		// left of the origin.
		trsf.translate(-middle.getX() + ((middle.getX()/2) + _center.getX() - WatchProperties.standard.middleX()), 
				-middle.getY() + ((middle.getY() / 2) + _center.getY() - WatchProperties.standard.middleY()));

		BufferedImage image = getImageToShow();
		BufferedImage result = image;

		g.drawImage(result, trsf, null);
	}
	
	@Override
	protected synchronized BufferedImage recreateImage() {
    	copyDataForRendering();
    	
    	BufferedImage image = new BufferedImage((int) Math.round(WatchProperties.standard.width * 2), 
    		    (int) Math.round(WatchProperties.standard.height * 2), BufferedImage.TYPE_INT_ARGB);
    	
    	List<Layer> enabledLayers = layers.stream().filter(l -> l.isEnabled()).collect(Collectors.toList());
    	
    	if (enabledLayers.size() > 0) {
	    	Layer l = enabledLayers.get(0);
	    	long time = System.currentTimeMillis();
	    	((AbstractLayer)l).copyDataForRendering();
			l.render(image, WatchProperties.standard.middleX(), WatchProperties.standard.middleY());
			System.out.println("Rendering " + l + " on " + this + " took " + (System.currentTimeMillis() - time) + "ms");
    	}
    	
		if (operation != GroupOperation.UNION && enabledLayers.size() >= 2) {
			if (operation == GroupOperation.OVER_FIRST_ONLY) {
				BufferedImage result = new BufferedImage((int) Math.round(WatchProperties.standard.width * 2), 
				    	    (int) Math.round(WatchProperties.standard.height * 2), BufferedImage.TYPE_INT_ARGB);
				result.setData(image.getData());
				
				for (int i = 1; i < enabledLayers.size(); ++i) {
					Layer l = enabledLayers.get(i);
					long time = System.currentTimeMillis();
					((AbstractLayer)l).copyDataForRendering();
					l.render(result, WatchProperties.standard.middleX(), WatchProperties.standard.middleY());
					System.out.println("Rendering " + l + " on " + this + " took " + (System.currentTimeMillis() - time) + "ms");
				}
				
				applyMaskToAlpha(result, image);
				image = result;
			} else {
				int filterOp = 2;
				if (operation == GroupOperation.REMOVE_ELEMENTS)
					filterOp = 0;

				for (int i = 1; i < enabledLayers.size(); ++i) {
					Layer toRemove = enabledLayers.get(i);
					long time = System.currentTimeMillis();
					BufferedImage tmp = new BufferedImage((int) Math.round(WatchProperties.standard.width * 2), 
							(int) Math.round(WatchProperties.standard.height * 2), BufferedImage.TYPE_INT_ARGB);
					
					toRemove.render(tmp, WatchProperties.standard.middleX(), WatchProperties.standard.middleY());
					
					AlphaOperationFilter filter = new AlphaOperationFilter(tmp, filterOp);
					image = filter.filter(image, null);
					System.out.println("Rendering " + toRemove + " on " + this + " took " + (System.currentTimeMillis() - time) + "ms");
				}
			}
			
		} else {
			for (int i = 1; i < enabledLayers.size(); ++i) {
				Layer l = enabledLayers.get(i);
				long time = System.currentTimeMillis();
				((AbstractLayer)l).copyDataForRendering();
				l.render(image, WatchProperties.standard.middleX(), WatchProperties.standard.middleY());
				System.out.println("Rendering " + l + " on " + this + " took " + (System.currentTimeMillis() - time) + "ms");
			}
		}
		
		// now auto-crop (centered) the image to the smallest possible size...
		image = autoCropCentered(image);
    	
		for(LayerEffect le : getEffects())
        	if (le.isEnabled()) {
        		long time = System.currentTimeMillis();
        		image = le.applyTo(image);
        		System.out.println("Effect " + le.getClass().getSimpleName() + " on " + this + " took " + (System.currentTimeMillis() - time) + "ms to render");
        	}
        
		if (Math.abs(angle) > 0.0001) {
			// make a square image that will be able to hold the image when rotated
			double hypot = Math.hypot(image.getWidth(), image.getHeight());
			// A square with side ceil(hypot) holds the image at any angle. For example, 300x400
			// gives a hypot of 500, a 500x500 canvas, and an image offset of (100, 50) before
			// rotating about its own centre.
			BufferedImage finalImage = new BufferedImage((int) Math.ceil(hypot), 
					(int) Math.ceil(hypot),
					BufferedImage.TYPE_INT_ARGB);
			Graphics2D g = finalImage.createGraphics();
			setRenderingHints(g);
			
			AffineTransform trsf = new AffineTransform();
			
			// put the image in the center of the finalImage first
			trsf.translate((finalImage.getWidth() - image.getWidth()) / 2.0, (finalImage.getHeight() - image.getHeight()) / 2.0);
			
			trsf.rotate(Math.toRadians(angle), image.getWidth() / 2.0, image.getHeight() / 2.0);
			
			g.getComposite();
			g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1f)); // the opacity is applied where the image is drawn
			g.drawImage(image, trsf, null);
			
			g.dispose();
			// The rotated square is cropped again, so empty corners are removed from the returned
			// image.
			image = autoCropCentered(finalImage);
		}

		// After merging, the enabled children free their resources, since their output now lives
		// in the group image. Disabled children are not touched.
		for (Layer l : layers) {
			if (l.isEnabled()) {
				l.freeResources();
			}
		}
		
		return image;
	}
	
	private void writeObject(ObjectOutputStream oos) throws IOException {
        oos.defaultWriteObject();
    }
	
	private void readObject(ObjectInputStream ois) throws ClassNotFoundException, IOException {
        // After default deserialization, the group is added again as change listener of each
        // child. Container links are not reset here.
        ois.defaultReadObject();
        for(Layer l : layers)
			l.addChangeListener(this);
    }

	/**
	 * Returns true if any of the sub-layers is selected.
	 */
	@Override
	public boolean isSublayerSelected(List<Layer> selectedLayers) {
		// Depth-first: each child is checked directly and then through any nested container, and
		// the method returns at the first hit. An empty group gives false.
		for (Layer l : layers) {
			if (selectedLayers.contains(l))
				return true;
			if (l instanceof LayerContainer && ((LayerContainer) l).isSublayerSelected(selectedLayers))
				return true;
		}
		return false;
	}

	@Override
	public void metadataChanged(Layer layer) {
		// Both metadata and data changes invalidate this group and broadcast upward, so parent
		// containers rebuild as well.
		invalidate();
		broadcastDataChanged();
	}

	@Override
	public void dataChanged(Layer layer) {
		invalidate();
		broadcastDataChanged();
	}

	@Override
	public void nameChanged(Layer layer) {
		// Name changes are only forwarded upward; the image is not invalidated.
		broadcastNameChanged();
	}
	
	@Override
	protected void writeXMLProperties(XMLWriterHelper helper) {
		super.writeXMLProperties(helper);
		// Written after the base properties; the sublayers follow under the "layers" element.
		helper.write("operation", operation);
		helper.write("angle", angle);
		helper.write("layers", layers);
	}
	
	@Override
	public void readXMLProperties(XMLReaderHelper helper) {
		super.readXMLProperties(helper);

		XMLReaderHelper layersHelper = helper.getElementAsXML("layers");
        // A missing operation defaults to UNION, and a missing angle defaults to 0.
        operation = helper.getElementAsEnum("operation", GroupOperation.class, GroupOperation.UNION);
        angle = helper.getElementAsDouble("angle", 0);

        List<Layer> sublayers = layersHelper.createLayers();
        
        // first remove all layers
        while(layers.size() > 0) {
        	removeLayer(layers.get(0));
        }
        
        // then add our new layers
        for(Layer l : sublayers) {
        	// addLayer registers the group on each new child and fires the added event for it.
        	addLayer(l);
        }
        
		broadcastDataChanged();
	}
	
	@Override
	protected Object clone() throws CloneNotSupportedException {
		// super.clone gives a shallow copy, so the helper and the list are replaced to keep the
		// copy from sharing them with the original. Children are duplicated and attached through
		// addLayer, so the copy becomes their listener and container.
		GroupLayer copy = (GroupLayer) super.clone();
		copy.helper = new LayerContainerListenerHelper(copy);
		copy.layers = new ArrayList<>();
		for(Layer l : layers)
			copy.addLayer((Layer)l.duplicate());
		return copy;
	}

	@Override
	public void addContainerListener(LayerContainerListener listener) {
		helper.add(listener);
	}

	@Override
	public void removeContainerListener(LayerContainerListener listener) {
		helper.remove(listener);
	}
	
	@Override
	public void notifyEffectAdded(Layer layer, LayerEffect effect) {
		// Effect events are passed to the parent container. A group with no container drops them.
		if (getContainer() != null)
			getContainer().notifyEffectAdded(layer, effect);
	}

	@Override
	public void notifyEffectRemoved(Layer layer, LayerEffect effect) {
		if (getContainer() != null)
			getContainer().notifyEffectRemoved(layer, effect);
	}

	@Override
	public void notifyEffectMoved(Layer layer, LayerEffect effect) {
		if (getContainer() != null)
			getContainer().notifyEffectMoved(layer, effect);
	}
	
	@Override
	public Style getStyleCopy() {
		// The group reports a fresh Style built from null, and setStyle below ignores its
		// argument, so style changes do not reach the children.
		return new Style(null);
	}
	
	@Override
	public void setStyle(Style style) {
	}

}
