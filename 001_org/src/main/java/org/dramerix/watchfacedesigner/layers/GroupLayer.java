/*
 * Combines an ordered list of child layers into one image, using a GroupOperation to decide how
 * later children interact with the first one, and then applies the group's effects, extra rotation
 * and opacity. Each child is given this group as its change listener and container, so any child
 * edit clears the cached composite, invalidates the group and passes the notification upward.
 * recreateImage builds the normal image from that cache. While a child is selected, both render
 * overloads skip the cache and recompose every child on each call, so the child's selection
 * highlight is visible inside the composite. Reading XML swaps out all children through
 * removeLayer and addLayer, so events and listener links stay consistent.
 */
package org.dramerix.watchfacedesigner.layers;

import java.awt.AlphaComposite;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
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
import org.dramerix.watchfacedesigner.layers.utils.GraphicsUtils;
import org.dramerix.watchfacedesigner.layers.utils.Style;
import org.dramerix.watchfacedesigner.layers.utils.WatchProperties;
import org.dramerix.watchfacedesigner.layers.utils.XMLReaderHelper;
import org.dramerix.watchfacedesigner.layers.utils.XMLWriterHelper;
import org.dramerix.watchfacedesigner.properties.AngleProperty;
import org.dramerix.watchfacedesigner.properties.Property;
import org.dramerix.watchfacedesigner.properties.SelectionProperty;

/**
 * Acts both as the container its children point back to and as the ChangeListener they report to,
 * so edits made inside the group reach the group's own listeners and container.
 */
public class GroupLayer extends AbstractLayer implements LayerContainer, ChangeListener<Layer>
{
    /**
     * Cached composite of the enabled children after the group operation and auto-crop, but before
     * effects and rotation. Null means stale: structural changes, operation changes and child
     * notifications reset it, and recreateImage rebuilds it through createSubLayersImage. setAngle
     * does not reset it, because the angle is applied after this cache.
     */
    private BufferedImage subLayersImage;

    /**
     * Layers
     */
    private List<Layer> layers = new ArrayList<>();

    /**
     * How overlapping layers interact
     */
    private GroupOperation operation;

    /**
     * Extra rotation in degrees. It is applied after effects, and in the WatchData render it is
     * added to calculateRotation(data).
     */
    private double angle;

    /**
     * Fires layer-added and layer-removed events to container listeners. clone gives each copy its
     * own helper, so the two groups never share listeners.
     */
    private LayerContainerListenerHelper helper;



    /**
     * The declaration order of the constants is the order that getProperties hands to the
     * selection property.
     */
    public static enum GroupOperation
    {
        UNION, REMOVE_ELEMENTS, INTERSECT_ELEMENTS, OVER_FIRST_ONLY, CLIP_TO_FIRST;

        @Override
        public String toString()
        {
            // Each constant maps to its own translation key. The default branch falls back to
            // Enum's constant name.
            switch (this) {
                case UNION:
                    return ApplicationInfo._translate("GROUPOPERATION_UNION");

                case REMOVE_ELEMENTS:
                    return ApplicationInfo._translate("GROUPOPERATION_REMOVE_ELEMENTS");

                case INTERSECT_ELEMENTS:
                    return ApplicationInfo._translate("GROUPOPERATION_INTERSECT_ELEMENTS");

                case OVER_FIRST_ONLY:
                    return ApplicationInfo._translate("GROUPOPERATION_OVER_FIRST_ONLY");

                case CLIP_TO_FIRST:
                    return ApplicationInfo._translate("GROUPOPERATION_CLIP_TO_FIRST");


                default:
                    return super.toString();

            }

        }

    }

    @Override
    public void rescale(double rescaleFactor)
    {
        // Children are rescaled first, then the group's own inherited state.
        for (Layer l : layers) {
            l.rescale(rescaleFactor);

        }

        super.rescale(rescaleFactor);
    }

    public GroupLayer(List<Layer> layers)
    {
        // Places the group at the standard watch middle.
        this(WatchProperties.standard.middle(), layers);

    }

    public GroupLayer(Point2D center, List<Layer> layers)
    {
        super(ApplicationInfo._translate("GROUP"), center);
        // The caller's list is copied, so later changes to it do not affect the group, and each
        // child is linked back to this group.
        this.layers.addAll(layers);
        for (Layer l : this.layers) {
            l.addChangeListener(this);
            l.setContainer(this);

        }

        operation = GroupOperation.UNION;

        angle = 0;

        helper = new LayerContainerListenerHelper(this);

        // Called last, so any rendering it starts already sees the children, the operation, the
        // angle and the helper.
        startRenderingImage();

    }

    public GroupLayer(XMLReaderHelper reader)
    {
        super(ApplicationInfo._translate("GROUP"), WatchProperties.standard.middle());
        // helper and operation must be set before readXMLProperties, because that method runs
        // removeLayer and addLayer, which fire through helper. angle stays 0 until the XML value
        // is read.
        helper = new LayerContainerListenerHelper(this);

        operation = GroupOperation.UNION;

        // Read information

        readXMLProperties(reader);

    }

    @Override
    public List<Layer> getLayers()
    {
        // Read-only view, so every change goes through insertLayer, addLayer, removeLayer or the
        // move methods, which keep listeners, container links and the cache in step.
        return Collections.unmodifiableList(layers);

    }

    @Override
    public void moveLayerUp(Layer selected)
    {
        // Moves the layer one step toward the base at index 0. For [A,B,C], moving C gives index
        // 2, then remove and re-insert at 1, giving [A,C,B]. Index 0 or -1 (not found) changes
        // nothing. The listener is not re-registered because the child stays the same.
        int index = layers.indexOf(selected);
        if (index > 0) {
            layers.remove(index);
            layers.add(index - 1, selected);
            subLayersImage = null;
            invalidate();
            broadcastDataChanged();

        }

    }

    @Override
    public void moveLayerDown(Layer selected)
    {
        // The guard skips a layer that is absent (-1) or already last. For [A,B,C], moving A gives
        // [B,A,C].
        int index = layers.indexOf(selected);
        if (index >= 0 && index < layers.size() - 1) {
            layers.remove(index);
            layers.add(index + 1, selected);
            subLayersImage = null;
            invalidate();
            broadcastDataChanged();

        }

    }

    @Override
    public int indexOf(Layer layer)
    {
        return layers.indexOf(layer);

    }

    @Override
    public void insertLayer(Layer layer, int index)
    {
        // Clamps out-of-range positions instead of throwing. With three children, 7 becomes 3
        // (append) and -2 becomes 0.
        index = Math.max(0, Math.min(layers.size(), index));
        layers.add(index, layer);
        subLayersImage = null;
        layer.addChangeListener(this);
        layer.setContainer(this);
        helper.fireLayerAdded(layer);
        invalidate();
        broadcastDataChanged();
    }

    @Override
    public boolean addLayer(Layer layer)
    {
        // No duplicate check is made: adding a layer that is already present lists it twice and
        // registers the listener again. The method always returns true.
        layers.add(layer);
        subLayersImage = null;
        layer.addChangeListener(this);
        layer.setContainer(this);
        helper.fireLayerAdded(layer);
        invalidate();
        broadcastDataChanged();
        return true;

    }

    @Override
    public void removeLayer(Layer layer)
    {
        // The removal event and broadcasts fire even if the layer was not in the list.
        layers.remove(layer);
        layer.removeChangeListener(this);
        // The container is cleared only if it still points here, so a layer already moved into
        // another container keeps its new link.
        if (layer.getContainer() == this) {
            layer.setContainer(null);
        }
        helper.fireLayersRemoved(layer);
        subLayersImage = null;
        invalidate();
        broadcastDataChanged();

    }

    public GroupOperation getOperation()
    {
        return operation;

    }

    public void setOperation(GroupOperation operation)
    {
        // The cache is cleared because the operation changes how the children are combined.
        this.operation = operation;
        invalidateAndBroadcast();
        subLayersImage = null;
    }

    public double getAngle()
    {
        return angle;
    }

    public void setAngle(double angle)
    {
        // The cache is kept because recreateImage applies the angle after copying it.
        this.angle = angle;
        invalidateAndBroadcast();
    }

    @Override
    public void setBackgroundRenderingAllowed(boolean backgroundRenderingAllowed)
    {
        super.setBackgroundRenderingAllowed(backgroundRenderingAllowed);

        // Propagated only to AbstractLayer children, because the flag's setter is defined there.
        for (Layer l : layers) {
            if (l instanceof AbstractLayer) {
                ((AbstractLayer) l).setBackgroundRenderingAllowed(backgroundRenderingAllowed);

            }

        }

    }

    @Override
    public ArrayList<Property> getProperties()
    {
        ArrayList<Property> props = super.getProperties();

        // The setters are passed as callbacks, so edits made in the property UI go through
        // setOperation and setAngle and trigger the same invalidation.
        props.add(new SelectionProperty<>(ApplicationInfo._translate("ALPHA OPERATION"), 950, GroupOperation.values(), operation, this::setOperation));
        props.add(new AngleProperty(ApplicationInfo._translate("ANGLE"), 951, angle, this::setAngle));

        return props;

    }

    /**
     * Improvised method to apply a mask to a previously rendered image
     *
     * @param image Image to apply the mask to
     * @param mask Mask
     *
     */
    private void applyMaskToAlpha(BufferedImage image, BufferedImage mask)
    {
        // Both images are read with the dimensions of image, so mask must be at least that large.
        // Only the alpha channel changes: the RGB bits of image are kept, and the new alpha is the
        // product of the two alphas.
        int width = image.getWidth();
        int height = image.getHeight();

        int[] imagePixels = image.getRGB(0, 0, width, height, null, 0, width);
        int[] maskPixels = mask.getRGB(0, 0, width, height, null, 0, width);

        for (int i = 0; i < imagePixels.length; i++) {
            int color = imagePixels[i] & 0x00ffffff;   // Mask preexisting alpha
            int imageAlpha = (imagePixels[i] & 0xFF000000) >>> 24;   // Extract alpha as 0-255
            int maskAlpha = (maskPixels[i] & 0xFF000000) >>> 24;   // Extract alpha as 0-255

            // Example: imageAlpha 200 and maskAlpha 128 give 200/255 × 128/255 × 255 ≈ 100.4,
            // rounded to 100. A fully transparent mask pixel always gives alpha 0.
            float value = imageAlpha / 255f * (maskAlpha / 255f) * 255f;
            maskAlpha = Math.round(value) << 24;

            imagePixels[i] = color | maskAlpha;

        }

        image.setRGB(0, 0, width, height, imagePixels, 0, width);

    }

    @Override
    public Dimension getNeededImageSize()
    {
        // Calculate size for the sublayers
        Rectangle2D rect = new Rectangle2D.Double(this.getCenter().getX(), this.getCenter().getY(), 1, 1);

        // Loops over a snapshot of the list rather than the field itself.
        ArrayList<Layer> layers = new ArrayList<>(this.layers);
        for (Layer l : layers) {

            Dimension d = l.getNeededImageSize();
            Rectangle2D layerRect = new Rectangle2D.Double(l.getCenter().getX() - d.width / 2.0,
                    l.getCenter().getY() - d.height / 2.0,
                    d.width,
                    d.height
            );

            rect.add(layerRect);

        }

        // The size is made symmetric about the coordinate origin: twice the largest absolute
        // extent on each axis. Example: children spanning x from -10 to 50 give max(10, 50) × 2 =
        // 100. Each side is at least 1.
        return new Dimension(
                (int) Math.max(1, Math.ceil(Math.max(Math.abs(rect.getMinX()), Math.abs(rect.getMaxX())) * 2)),
                (int) Math.max(1, Math.ceil(Math.max(Math.abs(rect.getMinY()), Math.abs(rect.getMaxY())) * 2))
        );

    }

    @Override
    public void render(Graphics2D g, List<Layer> selectedLayers, double selectionStrength)
    {
        // Without a selected child, or with no selection strength, the inherited path draws the
        // image. Otherwise everything below recomposes all children on each call, passing the
        // selection arguments on to them.
        if (!isSublayerSelected(selectedLayers) || selectionStrength <= 0) {
            super.render(g, selectedLayers, selectionStrength);
        }
        else {

            copyDataForRendering();

            // Calculate size for the sublayers
            Dimension needed = getNeededImageSize();

            // The center is determined to be in the middle of the image
            middle = new Point2D.Double(
                    needed.width / 2.0,
                    needed.height / 2.0
            );

            BufferedImage clip = null;

            BufferedImage image = new BufferedImage(needed.width, needed.height, BufferedImage.TYPE_INT_ARGB);

            // Render with a defined operation
            List<Layer> enabledLayers = layers.stream().filter((l) -> l.isEnabled()).collect(Collectors.toList());

            if (enabledLayers.size() > 0) {
                Layer l = enabledLayers.get(0);
                ((AbstractLayer) l).copyDataForRendering();

                // If the operation is clip, render first to the clip layer
                if (operation == GroupOperation.CLIP_TO_FIRST) {
                    clip = new BufferedImage(needed.width, needed.height, BufferedImage.TYPE_INT_ARGB);

                    l.render(
                            clip,
                            middle.getX() - WatchProperties.standard.middleX(),
                            middle.getY() - WatchProperties.standard.middleY(),
                            selectedLayers,
                            selectionStrength
                    );
                }
                else {
                    l.render(
                            image,
                            middle.getX() - WatchProperties.standard.middleX(),
                            middle.getY() - WatchProperties.standard.middleY(),
                            selectedLayers,
                            selectionStrength
                    );
                }

            }

            // Plain union, or not enough layers for an operation
            if (operation == GroupOperation.UNION || enabledLayers.size() < 2) {
                for (int i = 1; i < enabledLayers.size(); ++i) {
                    Layer l = enabledLayers.get(i);
                    ((AbstractLayer) l).copyDataForRendering();
                    l.render(
                            image,
                            middle.getX() - WatchProperties.standard.middleX(),
                            middle.getY() - WatchProperties.standard.middleY(),
                            selectedLayers,
                            selectionStrength
                    );

                }

            }
            else {

                // result starts as a copy of the first child and the others are drawn on top.
                // Multiplying by the first child's alpha then keeps later children only where the
                // first is opaque, and fades them where it is partly transparent.
                if (operation == GroupOperation.OVER_FIRST_ONLY) {
                    // Render onto cached image
                    BufferedImage result = new BufferedImage(needed.width, needed.height, BufferedImage.TYPE_INT_ARGB);
                    result.setData(image.getData());

                    for (int i = 1; i < enabledLayers.size(); ++i) {
                        Layer l = enabledLayers.get(i);
                        ((AbstractLayer) l).copyDataForRendering();
                        l.render(
                                result,
                                middle.getX() - WatchProperties.standard.middleX(),
                                middle.getY() - WatchProperties.standard.middleY(),
                                selectedLayers,
                                selectionStrength
                        );

                    }

                    applyMaskToAlpha(result, image);

                    image = result;
                }
                else if (operation == GroupOperation.CLIP_TO_FIRST) {
                    // Render onto cached image
                    BufferedImage result = new BufferedImage(needed.width, needed.height, BufferedImage.TYPE_INT_ARGB);
                    result.setData(image.getData());

                    for (int i = 1; i < enabledLayers.size(); ++i) {
                        Layer l = enabledLayers.get(i);
                        ((AbstractLayer) l).copyDataForRendering();
                        l.render(
                                result,
                                middle.getX() - WatchProperties.standard.middleX(),
                                middle.getY() - WatchProperties.standard.middleY(),
                                selectedLayers,
                                selectionStrength
                        );

                    }

                    applyMaskToAlpha(result, clip);

                    image = result;
                }
                else {

                    // REMOVE_ELEMENTS and INTERSECT_ELEMENTS: each later child is rendered alone
                    // into tmp and used as the second input of AlphaOperationFilter, whose mode
                    // number is 0 for REMOVE_ELEMENTS and 2 otherwise. The filter is applied to
                    // the accumulated image in child order.
                    int filterOp = 2;

                    if (operation == GroupOperation.REMOVE_ELEMENTS) {
                        filterOp = 0;
                    }

                    for (int i = 1; i < enabledLayers.size(); ++i) {

                        Layer toRemove = enabledLayers.get(i);

                        BufferedImage tmp = new BufferedImage(needed.width, needed.height, BufferedImage.TYPE_INT_ARGB);
                        // These children are rendered with the overload that takes no selection
                        // arguments.
                        toRemove.render(
                                tmp,
                                middle.getX() - WatchProperties.standard.middleX(),
                                middle.getY() - WatchProperties.standard.middleY()
                        );

                        AlphaOperationFilter filter = new AlphaOperationFilter(tmp, filterOp);
                        image = filter.filter(image, null);

                    }

                }

            }

            // Cropping happens before effects, so effects see the cropped size. The placement
            // below centers whatever size results on _center.
            image = autoCropCentered(image);

            // Apply effects
            for (LayerEffect le : getEffects()) {
                if (le.isEnabled()) {
                    image = le.applyTo(image);
                }

            }

            // Place the image at the layer center
            AffineTransform trsf = new AffineTransform();
            // Puts the image's center on _center. The rotation is added only when the angle is
            // more than 0.00001 degrees from zero, and it turns about the image's own center.
            trsf.translate(
                    _center.getX() - image.getWidth() / 2.0,
                    _center.getY() - image.getHeight() / 2.0
            );

            if (Math.abs(angle) > 0.00001) {
                trsf.rotate(Math.toRadians(angle), image.getWidth() / 2.0, image.getHeight() / 2.0);

            }

            BufferedImage result = image;

            Composite old = g.getComposite();
            // Group opacity is applied as the composite alpha. The previous composite is saved and
            // restored at the end.
            g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, getOpacity()));
            g.drawImage(result, trsf, null);

            // If the layer is selected, draw a selection pattern over it
            if (selectedLayers.contains(this)) {

                // Negative strength is treated as 0. The overlay pattern is offset by strength ×
                // 10 pixels, for example 5 pixels at 0.5, and the transform is nudged by the
                // strength itself, so the pattern shifts as strength changes.
                double strength = Math.max(0, selectionStrength);

                trsf.translate(strength, strength);

                // Mode 1 is run with the composed image as the second input, so the pattern is
                // filtered against the group's drawn pixels before being drawn at the strength's
                // opacity.
                AlphaOperationFilter filter = new AlphaOperationFilter(result, 1);

                int translate = (int) (strength * 10);

                // The sub-image is no larger than the composed image or the pattern that remains
                // after the offset.
                BufferedImage overlay = this.selectionOverlay.getSubimage(
                        translate,
                        translate,
                        Math.min(result.getWidth(), this.selectionOverlay.getWidth() - translate),
                        Math.min(result.getHeight(), this.selectionOverlay.getHeight() - translate)
                );

                overlay = filter.filter(overlay, null);

                g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, (float) strength));
                g.drawImage(overlay, trsf, null);
            }

            g.setComposite(old);

        }

    }

    @Override
    public void render(Graphics2D g, WatchData data, List<Layer> selectedLayers, double selectionStrength)
    {
        // Same pipeline as the overload without WatchData. The differences are that the WatchData
        // is not passed on to the children and that the rotation is always applied.
        if (!isSublayerSelected(selectedLayers) || selectionStrength <= 0) {
            super.render(g, data, selectedLayers, selectionStrength);
        }
        else {

            // Copies rendering data and sets middle, the shared field that renderImage also reads.
            copyDataForRendering();

            // Calculate size for the sublayers
            Dimension needed = getNeededImageSize();

            // The center is determined to be in the middle of the image
            middle = new Point2D.Double(
                    needed.width / 2.0,
                    needed.height / 2.0
            );

            BufferedImage clip = null;

            BufferedImage image = new BufferedImage(needed.width, needed.height, BufferedImage.TYPE_INT_ARGB);

            // Render with a defined operation
            List<Layer> enabledLayers = layers.stream().filter((l) -> l.isEnabled()).collect(Collectors.toList());

            if (enabledLayers.size() > 0) {
                Layer l = enabledLayers.get(0);
                ((AbstractLayer) l).copyDataForRendering();

                // If the operation is clip, render first to the clip layer
                if (operation == GroupOperation.CLIP_TO_FIRST) {
                    clip = new BufferedImage(needed.width, needed.height, BufferedImage.TYPE_INT_ARGB);

                    l.render(
                            clip,
                            middle.getX() - WatchProperties.standard.middleX(),
                            middle.getY() - WatchProperties.standard.middleY(),
                            selectedLayers,
                            selectionStrength
                    );
                }
                else {
                    l.render(
                            image,
                            middle.getX() - WatchProperties.standard.middleX(),
                            middle.getY() - WatchProperties.standard.middleY(),
                            selectedLayers,
                            selectionStrength
                    );
                }

            }

            // Plain union, or not enough layers for an operation
            if (operation == GroupOperation.UNION || enabledLayers.size() < 2) {
                for (int i = 1; i < enabledLayers.size(); ++i) {
                    Layer l = enabledLayers.get(i);
                    ((AbstractLayer) l).copyDataForRendering();
                    l.render(
                            image,
                            middle.getX() - WatchProperties.standard.middleX(),
                            middle.getY() - WatchProperties.standard.middleY(),
                            selectedLayers,
                            selectionStrength
                    );

                }

            }
            else {

                // Later children are masked by the alpha of the first child.
                if (operation == GroupOperation.OVER_FIRST_ONLY) {
                    // Render onto cached image
                    BufferedImage result = new BufferedImage(needed.width, needed.height, BufferedImage.TYPE_INT_ARGB);
                    result.setData(image.getData());

                    for (int i = 1; i < enabledLayers.size(); ++i) {
                        Layer l = enabledLayers.get(i);
                        ((AbstractLayer) l).copyDataForRendering();
                        l.render(
                                result,
                                middle.getX() - WatchProperties.standard.middleX(),
                                middle.getY() - WatchProperties.standard.middleY(),
                                selectedLayers,
                                selectionStrength
                        );

                    }

                    applyMaskToAlpha(result, image);

                    image = result;
                }
                else if (operation == GroupOperation.CLIP_TO_FIRST) {
                    // Render onto cached image
                    BufferedImage result = new BufferedImage(needed.width, needed.height, BufferedImage.TYPE_INT_ARGB);
                    result.setData(image.getData());

                    for (int i = 1; i < enabledLayers.size(); ++i) {
                        Layer l = enabledLayers.get(i);
                        ((AbstractLayer) l).copyDataForRendering();
                        l.render(
                                result,
                                middle.getX() - WatchProperties.standard.middleX(),
                                middle.getY() - WatchProperties.standard.middleY(),
                                selectedLayers,
                                selectionStrength
                        );

                    }

                    applyMaskToAlpha(result, clip);

                    image = result;
                }
                else {

                    // Mode number passed to AlphaOperationFilter: 0 for REMOVE_ELEMENTS, 2 for
                    // INTERSECT_ELEMENTS.
                    int filterOp = 2;

                    if (operation == GroupOperation.REMOVE_ELEMENTS) {
                        filterOp = 0;
                    }

                    for (int i = 1; i < enabledLayers.size(); ++i) {

                        Layer toRemove = enabledLayers.get(i);

                        BufferedImage tmp = new BufferedImage(needed.width, needed.height, BufferedImage.TYPE_INT_ARGB);
                        toRemove.render(
                                tmp,
                                middle.getX() - WatchProperties.standard.middleX(),
                                middle.getY() - WatchProperties.standard.middleY()
                        );

                        AlphaOperationFilter filter = new AlphaOperationFilter(tmp, filterOp);
                        image = filter.filter(image, null);

                    }

                }

            }

            // Crop, then effects in list order, as in the overload without WatchData.
            image = autoCropCentered(image);

            // Apply effects
            for (LayerEffect le : getEffects()) {
                if (le.isEnabled()) {
                    image = le.applyTo(image);
                }

            }

            // Place the image at the layer center
            AffineTransform trsf = new AffineTransform();
            trsf.translate(
                    _center.getX() - image.getWidth() / 2.0,
                    _center.getY() - image.getHeight() / 2.0
            );

            // calculateRotation(data) is used as radians directly, and the group's degree angle is
            // converted and added. There is no near-zero check here.
            trsf.rotate(calculateRotation(data) + Math.toRadians(angle), image.getWidth() / 2.0, image.getHeight() / 2.0);

            BufferedImage result = image;

            Composite old = g.getComposite();
            g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, getOpacity()));
            g.drawImage(result, trsf, null);

            // If the layer is selected, draw a selection pattern over it
            if (selectedLayers.contains(this)) {

                double strength = Math.max(0, selectionStrength);

                trsf.translate(strength, strength);

                AlphaOperationFilter filter = new AlphaOperationFilter(result, 1);

                int translate = (int) (strength * 10);

                BufferedImage overlay = this.selectionOverlay.getSubimage(
                        translate,
                        translate,
                        Math.min(result.getWidth(), this.selectionOverlay.getWidth() - translate),
                        Math.min(result.getHeight(), this.selectionOverlay.getHeight() - translate)
                );

                overlay = filter.filter(overlay, null);

                g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, (float) strength));
                g.drawImage(overlay, trsf, null);
            }

            g.setComposite(old);

        }

    }

    @Override
    public void renderImage(Graphics2D g)
    {
        AffineTransform trsf = new AffineTransform();
        // Reduces to _center minus the standard middle minus half of middle. Example: with middle
        // (200,200) and _center at the standard middle, the image is shifted by (-100,-100).
        // middle is the value left by the latest composition.
        trsf.translate(
                -middle.getX() + (middle.getX() / 2 + _center.getX() - WatchProperties.standard.middleX()),
                -middle.getY() + (middle.getY() / 2 + _center.getY() - WatchProperties.standard.middleY())
        );

        BufferedImage image = getImageToShow();
        BufferedImage result = image;
        g.drawImage(result, trsf, null);

    }

    @Override
    protected synchronized BufferedImage recreateImage()
    {
        // Background rendering is switched off for the group and, through the override above, for
        // its AbstractLayer children while the image is rebuilt. The saved value is restored
        // before returning.
        boolean backgroundAllowed = isBackgroundRenderingAllowed();
        setBackgroundRenderingAllowed(false);

        BufferedImage image;

        // Rebuilds the composite only when it has been cleared. Otherwise the cached children
        // image is reused and only effects and rotation are redone.
        if (subLayersImage == null) {
            createSubLayersImage();

        }

        image = new BufferedImage(subLayersImage.getWidth(), subLayersImage.getHeight(), BufferedImage.TYPE_INT_ARGB);
        if (image == null) {
            System.out.println("????");
        }

        // Effects work on a copy, so the cached composite stays free of effects and can be reused
        // when only effects or the angle change.
        image.setData(subLayersImage.getData());

        // Apply effects
        for (LayerEffect le : getEffects()) {
            if (le.isEnabled()) {
                long tm = System.currentTimeMillis();
                image = le.applyTo(image);

            }

        }

        // A square canvas whose side is ceil(hypot) holds the image at any rotation. Example:
        // 300×400 gives a hypot of 500, a 500×500 canvas, and an offset of (100,50) that centers
        // the image before it is turned about its center and cropped again.
        if (Math.abs(angle) > 0.0001) {

            double hypot = Math.hypot(image.getWidth(), image.getHeight());

            BufferedImage finalImage = new BufferedImage((int) Math.ceil(hypot), (int) Math.ceil(hypot), BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = finalImage.createGraphics();
            GraphicsUtils.setRenderingHints(g);

            AffineTransform trsf = new AffineTransform();
            trsf.translate(
                    (finalImage.getWidth() - image.getWidth()) / 2.0,
                    (finalImage.getHeight() - image.getHeight()) / 2.0
            );
            trsf.rotate(Math.toRadians(angle), image.getWidth() / 2.0, image.getHeight() / 2.0);

            Composite old = g.getComposite();

            g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, 1f)); // the opacity is applied where the image is drawn
            g.drawImage(image, trsf, null);

            g.dispose();

            image = autoCropCentered(finalImage);

        }

        setBackgroundRenderingAllowed(backgroundAllowed);
        return image;

    }

    /**
     * Shares the synchronized lock with recreateImage. It composes the enabled children using the
     * same operation rules as the render overloads, but without selection arguments, then stores
     * the cropped result as the cache and returns it.
     */
    protected synchronized BufferedImage createSubLayersImage()
    {
        copyDataForRendering();

        // Calculate size for the sublayers
        Dimension needed = getNeededImageSize();

        // The center is determined to be in the middle of the image
        middle = new Point2D.Double(
                needed.width / 2.0,
                needed.height / 2.0
        );

        BufferedImage clip = null;

        BufferedImage image = new BufferedImage(needed.width, needed.height, BufferedImage.TYPE_INT_ARGB);

        // Render with a defined operation
        List<Layer> enabledLayers = layers.stream().filter((l) -> l.isEnabled()).collect(Collectors.toList());

        // Only the first enabled child is rendered here; under CLIP_TO_FIRST it goes into clip
        // only.
        if (enabledLayers.size() > 0) {
            Layer l = enabledLayers.get(0);

            long tm = System.currentTimeMillis();

            ((AbstractLayer) l).copyDataForRendering();

            // If the operation is clip, render first to the clip layer
            if (operation == GroupOperation.CLIP_TO_FIRST) {
                clip = new BufferedImage(needed.width, needed.height, BufferedImage.TYPE_INT_ARGB);

                l.render(
                        clip,
                        middle.getX() - WatchProperties.standard.middleX(),
                        middle.getY() - WatchProperties.standard.middleY()
                );
            }
            else {
                l.render(
                        image,
                        middle.getX() - WatchProperties.standard.middleX(),
                        middle.getY() - WatchProperties.standard.middleY()
                );
            }

        }

        // Plain union, or not enough layers for an operation
        if (operation == GroupOperation.UNION || enabledLayers.size() < 2) {
            for (int i = 1; i < enabledLayers.size(); ++i) {
                Layer l = enabledLayers.get(i);
                long tm = System.currentTimeMillis();
                ((AbstractLayer) l).copyDataForRendering();
                l.render(
                        image,
                        middle.getX() - WatchProperties.standard.middleX(),
                        middle.getY() - WatchProperties.standard.middleY()
                );

            }

        }
        else {

            // Later children are kept only where the first child is opaque, scaled by its alpha.
            if (operation == GroupOperation.OVER_FIRST_ONLY) {
                // Render onto cached image
                BufferedImage result = new BufferedImage(needed.width, needed.height, BufferedImage.TYPE_INT_ARGB);
                result.setData(image.getData());

                for (int i = 1; i < enabledLayers.size(); ++i) {
                    Layer l = enabledLayers.get(i);
                    long tm = System.currentTimeMillis();
                    ((AbstractLayer) l).copyDataForRendering();
                    l.render(
                            result,
                            middle.getX() - WatchProperties.standard.middleX(),
                            middle.getY() - WatchProperties.standard.middleY()
                    );

                }

                applyMaskToAlpha(result, image);

                image = result;
            }
            else if (operation == GroupOperation.CLIP_TO_FIRST) {
                // Render onto cached image
                BufferedImage result = new BufferedImage(needed.width, needed.height, BufferedImage.TYPE_INT_ARGB);
                result.setData(image.getData());

                for (int i = 1; i < enabledLayers.size(); ++i) {
                    Layer l = enabledLayers.get(i);
                    ((AbstractLayer) l).copyDataForRendering();
                    l.render(
                            result,
                            middle.getX() - WatchProperties.standard.middleX(),
                            middle.getY() - WatchProperties.standard.middleY()
                    );

                }

                applyMaskToAlpha(result, clip);

                image = result;
            }
            else {

                // Per-child alpha filtering with mode 0 for REMOVE_ELEMENTS and 2 for
                // INTERSECT_ELEMENTS, applied in child order.
                int filterOp = 2;

                if (operation == GroupOperation.REMOVE_ELEMENTS) {
                    filterOp = 0;
                }

                for (int i = 1; i < enabledLayers.size(); ++i) {

                    Layer toRemove = enabledLayers.get(i);
                    long tm = System.currentTimeMillis();
                    BufferedImage tmp = new BufferedImage(needed.width, needed.height, BufferedImage.TYPE_INT_ARGB);
                    toRemove.render(
                            tmp,
                            middle.getX() - WatchProperties.standard.middleX(),
                            middle.getY() - WatchProperties.standard.middleY()
                    );

                    AlphaOperationFilter filter = new AlphaOperationFilter(tmp, filterOp);
                    image = filter.filter(image, null);

                }

            }

        }

        image = autoCropCentered(image);

        // Stored cropped and without effects; recreateImage copies it before applying effects.
        subLayersImage = image;

        return image;

    }

    // Allow serialization
    private void writeObject(ObjectOutputStream oos) throws IOException
    {
        // Uses default field serialization.
        oos.defaultWriteObject();

    }

    private void readObject(ObjectInputStream ois) throws ClassNotFoundException, IOException
    {
        // After default deserialization the group registers itself again as change listener on
        // each child. Container links are not set here.
        ois.defaultReadObject();
        for (Layer l : layers) {
            l.addChangeListener(this);
        }

    }

    @Override
    public void metadataChanged(Layer layer)
    {
        // Metadata changes also clear the cache and invalidate, but they are forwarded as
        // metadata, not data, changes.
        subLayersImage = null;
        invalidate();
        broadcastMetadataChanged();

    }

    @Override
    public void dataChanged(Layer layer)
    {
        // A change in data should change the whole layer
        subLayersImage = null;
        invalidate();
        broadcastDataChanged();

    }

    @Override
    public void nameChanged(Layer layer)
    {
        // Only forwarded; the cached image is kept.
        broadcastNameChanged();

    }

    @Override
    protected void writeXMLProperties(XMLWriterHelper helper)
    {
        super.writeXMLProperties(helper);

        // Written after the inherited properties; readXMLProperties reads the same three element
        // names.
        helper.write("operation", operation);
        helper.write("angle", angle);
        helper.write("layers", layers);

    }

    @Override
    public void readXMLProperties(XMLReaderHelper helper)
    {
        super.readXMLProperties(helper);
        // The layers element is taken before operation and angle. Missing operation or angle
        // values fall back to UNION and 0.
        XMLReaderHelper layersHelper = helper.getElementAsXML("layers");

        operation = helper.getElementAsEnum("operation", GroupOperation.class, GroupOperation.UNION);
        angle = helper.getElementAsDouble("angle", 0);

        List<Layer> sublayers = layersHelper.createLayers();

        // A while loop is used because removeLayer shrinks the list; a for-each over layers would
        // throw ConcurrentModificationException. Each old child is detached and fires its removal
        // event.
        while (layers.size() > 0) {
            removeLayer(layers.get(0));
        }

        // addLayer gives each new child this group as listener and container and fires layer-added
        // events.
        for (Layer l : sublayers) {
            addLayer(l);
        }

        broadcastDataChanged();

    }

    @Override
    protected Object clone() throws CloneNotSupportedException
    {
        // The inherited clone would share the list and helper, so both are replaced. The children
        // are duplicated and added through addLayer, which makes the copy their listener and
        // container and clears the cache the copy inherited.
        GroupLayer copy = (GroupLayer) super.clone();
        copy.layers = new ArrayList<>();
        copy.helper = new LayerContainerListenerHelper(copy);

        for (Layer l : layers) {
            copy.addLayer(l.duplicate());

        }

        return copy;

    }

    @Override
    public boolean isSublayerSelected(List<Layer> selectedLayers)
    {
        // Searches nested containers recursively. Selecting the group itself does not count; only
        // a selected descendant does.
        for (Layer l : layers) {
            if (selectedLayers.contains(l)) {
                return true;

            }

            if (l instanceof LayerContainer) {
                if (((LayerContainer) l).isSublayerSelected(selectedLayers)) {
                    return true;

                }

            }

        }

        return false;

    }

    @Override
    public void addContainerListener(LayerContainerListener listener)
    {
        helper.add(listener);

    }

    @Override
    public void removeContainerListener(LayerContainerListener listener)
    {
        helper.remove(listener);

    }

    @Override
    public void notifyEffectAdded(Layer layer, LayerEffect effect)
    {
        // Effect events are passed up to the enclosing container. A group with no container drops
        // them.
        if (getContainer() != null) {
            getContainer().notifyEffectAdded(layer, effect);

        }

    }

    @Override
    public void notifyEffectRemoved(Layer layer, LayerEffect effect)
    {
        if (getContainer() != null) {
            getContainer().notifyEffectRemoved(layer, effect);

        }

    }

    @Override
    public void notifyEffectMoved(Layer layer, LayerEffect effect)
    {
        if (getContainer() != null) {
            getContainer().notifyEffectMoved(layer, effect);

        }

    }

    @Override
    public Style getStyleCopy()
    {
        // The group has no style of its own: it hands out a new Style built from null, and
        // setStyle below ignores its argument.
        return new Style(null);

    }

    @Override
    public void setStyle(Style style)
    {
    }

    @Override
    public void freeResources()
    {
        // Frees the group's own resources first, then each child's.
        super.freeResources();
        for (Layer l : layers) {
            l.freeResources();

        }

    }

    @Override
    public int convertToRealIndex(int treeIndex)
    {
        // Convert from gui index to real index, realizing that the layers appear first
        treeIndex -= layers.size();
        if (treeIndex < 0) {
            treeIndex = 0;
        }

        if (treeIndex > getEffects().size()) {
            treeIndex = getEffects().size();

        }

        return treeIndex;

    }

    @Override
    public boolean hasLightAngleProperty()
    {
        // True if the group itself or any direct child reports a light angle; nested groups report
        // through their own override.
        boolean result = super.hasLightAngleProperty();

        if (!result) {
            // If the base layer has no angle the sublayers have to be checked
            result = layers.stream().anyMatch(Layer::hasLightAngleProperty);

        }

        return result;
    }

    @Override
    public void changeLightAngleBy(double angleDif)
    {
        // Also update angle of layers in the group
        layers.stream().forEach((l) -> l.changeLightAngleBy(angleDif));
        super.changeLightAngleBy(angleDif);

    }

}
