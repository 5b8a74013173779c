/*
 * Base for watch face layers: each layer keeps a rendered, centered and auto-cropped image of
 * itself, draws it at its center with opacity and optional time-driven rotation, and tells
 * listeners about changes. Setters that change the look call invalidate, which drops the cached
 * image, sets requiresRerender and queues the layer with Renderer; until the new image arrives,
 * getImageToShow returns previouslyRenderedImage. recreateImage calls the subclass's renderImage
 * on an oversized canvas, crops it around its middle and runs the enabled effects in list order.
 * Effects are attached through add, insert and remove calls that register a shared listener, so an
 * effect change invalidates this layer and is passed on to its listeners and container. State is
 * saved by Java serialization, with the image written as PNG, or by the XML helpers.
 */
package org.dramerix.watchfacedesigner.layers;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Composite;
import java.awt.Dimension;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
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
import org.dramerix.watchfacedesigner.Pair;
import org.dramerix.watchfacedesigner.Renderer;
import org.dramerix.watchfacedesigner.WatchData;
import org.dramerix.watchfacedesigner.WatchPanel;
import org.dramerix.watchfacedesigner.layers.effects.AlphaOperationFilter;
import org.dramerix.watchfacedesigner.layers.effects.LayerEffect;
import org.dramerix.watchfacedesigner.layers.utils.AngleUtils;
import org.dramerix.watchfacedesigner.layers.utils.GraphicsUtils;
import org.dramerix.watchfacedesigner.layers.utils.WatchProperties;
import org.dramerix.watchfacedesigner.layers.utils.XMLReaderHelper;
import org.dramerix.watchfacedesigner.layers.utils.XMLWriterHelper;
import org.dramerix.watchfacedesigner.properties.DoubleRangeProperty;
import org.dramerix.watchfacedesigner.properties.FloatRangeProperty;
import org.dramerix.watchfacedesigner.properties.IntRangeProperty;
import org.dramerix.watchfacedesigner.properties.PointProperty;
import org.dramerix.watchfacedesigner.properties.Property;
import org.dramerix.watchfacedesigner.properties.SelectionProperty;
import org.dramerix.watchfacedesigner.properties.StringProperty;

public abstract class AbstractLayer implements Cloneable, Layer, Serializable {

    /**
     * Constant true, so readXMLProperties always ends with a dataChanged broadcast.
     */
    protected final static boolean BROADCAST_AFTER_READ = true;
    
    private static final long serialVersionUID = 1L;

    /**
     * Display label shown by toString and written to and read from XML under "type"; the
     * no-argument constructor sets it to the translated "UNKNOWN".
     */
    protected String type;
    protected String name;
    /**
     * Cached result of the last finished render. It is null after invalidate or freeResources;
     * transient, so writeObject stores it separately as PNG.
     */
    protected transient BufferedImage image;
    /**
     * Point on the watch face where the middle of the image is drawn; every render overload
     * subtracts half the image size from it to find the top-left corner.
     */
    protected Point2D _center;
    //Position of the rendered image inside this image (useful only during background rendering)
    protected Point2D middle; 
    /**
     * Copy-on-write list, so effects can be added or removed while recreateImage or clearEffects
     * is looping over them.
     */
    private List<LayerEffect> effects;    
    private AutoRotation autoRotation;
    private AutoRotationDirection autoRotationDirection;
    private AutoRotationMovement autoRotationMovement;
    /**
     * Values above 1 multiply the rotation, values below -1 divide it, and -1, 0 and 1 leave it
     * unchanged (see calculateRotation).
     */
    private int autoRotationMultiplier;
    /**
     * Alpha for the SRC_OVER composite in every render; the property editor limits it to 0..1,
     * which is the range AlphaComposite accepts.
     */
    private float opacity;    
    /**
     * Owner of this layer. A GroupLayer owner forces autoRotation to NONE and hides the rotation
     * property.
     */
    private LayerContainer container;
    
    /**
     * Last non-null image given to setImages. It stays in place when the image is invalidated, so
     * drawing keeps showing the old picture while a background render is running.
     */
    protected transient BufferedImage previouslyRenderedImage;    
    /**
     * Set by invalidate and freeResources, cleared by forceRerender and by the foreground path of
     * getImageToShow; while true, getImageToShow will not return the cached image.
     */
    private boolean requiresRerender;
    /**
     * Transient, so it is null after deserialization; addChangeListener, removeChangeListener and
     * every broadcast method check for null first.
     */
    protected transient List<ChangeListener<Layer>> listeners;
    /**
     * One listener object registered on every attached effect, so that removeEffect and
     * clearEffects can unregister that same instance.
     */
    private ChangeListener<LayerEffect> effectsListener;
    /**
     * Static, so one striped image is shared by all layers; the selection-aware render overloads
     * cut a piece out of it to mark selected layers.
     */
    protected static BufferedImage selectionOverlay;
    /**
     * Holds one PointProperty for the center. It is rebuilt whenever the center object may change
     * identity (rescale, duplicate), because the property keeps its own clone of the point.
     */
    private ArrayList<PointProperty> positionProps;
    private boolean enabled;
    private boolean backgroundRenderingAllowed;
    /**
     * When true, the subclass applies the effects inside renderImage itself and recreateImage
     * skips its own effect loop.
     */
    protected boolean effectsAppliedDuringRender;

    @Override
    public void rescale(double rescaleFactor) {
        _center = new Point2D.Double(_center.getX()*rescaleFactor, _center.getY()*rescaleFactor);
        middle = new Point2D.Double(middle.getX()*rescaleFactor, middle.getY()*rescaleFactor);
        for (LayerEffect effect: effects) {
            effect.rescale(rescaleFactor);
        }
        //Create new selection overlay
        createSelectionOverlay();
        // The old position property holds a clone of the unscaled center, so it is recreated to
        // show the new value.
        positionProps = createPositionProperties();
        invalidateAndBroadcast();
        broadcastMetadataChanged();
        //Transform the current image
        if (previouslyRenderedImage != null && getContainer()  instanceof WatchPanel) previouslyRenderedImage = scaleImage((float)rescaleFactor, previouslyRenderedImage, true);
    }
    
    

    /**
     * The center is copied, so later changes to the caller's point do not move the layer. The
     * placeholder empty image gives getImageToShow something to return before the first render is
     * done.
     */
    public AbstractLayer(String type, Point2D center) {
        requiresRerender = true;
        enabled = true;
        backgroundRenderingAllowed = true;
        effectsAppliedDuringRender = false;
        this.type = type;
        _center = new Point2D.Double(center.getX(), center.getY());
        middle = new Point2D.Double(center.getX(), center.getY());
        name = "";
        autoRotation = AutoRotation.NONE;
        autoRotationDirection = AutoRotationDirection.CLOCKWISE;
        autoRotationMultiplier = 1;
        autoRotationMovement = AutoRotationMovement.SMOOTH;
        // Both lists are created before createEffectsListener and createPositionProperties run,
        // because later calls depend on them being non-null.
        effects = new CopyOnWriteArrayList<>();
        listeners = new CopyOnWriteArrayList<>();        
        createEffectsListener();
        image = null;
        previouslyRenderedImage=ApplicationInfo.getEmptyImage();
        opacity=1f;
        createSelectionOverlay();
        positionProps=createPositionProperties();
    }

    public AbstractLayer() {
        this(ApplicationInfo._translate("UNKNOWN"), new Point2D.Double());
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
    public boolean isBackgroundRenderingAllowed() {
        return backgroundRenderingAllowed;
    }

    @Override
    public void setBackgroundRenderingAllowed(boolean backgroundRenderingAllowed) {
        // Only stores the flag; invalidate and getImageToShow read it to choose between queuing a
        // Renderer job and rendering on the calling thread.
        this.backgroundRenderingAllowed = backgroundRenderingAllowed;        
    }
      
    /**
     * Hook that recreateImage calls before drawing. A subclass overrides it to freeze any outside
     * data it reads, so a background render draws one consistent snapshot. Doing nothing is right
     * for layers that read only their own fields.
     */
    protected void copyDataForRendering() {
        //A way to provide a snapshot of the layer to be rendered in the background
        //(sometimes the layers are watching other layers and those layers can change while this one is rendering)
        //In Most cases there is no need to implement this method
    }
    
    @Override
    public void addChangeListener(ChangeListener list) {
        // Recreates the list after deserialization, where the transient field comes back null.
        if (listeners==null) listeners = new CopyOnWriteArrayList<>();
        listeners.add(list);
    }

    @Override
    public void removeChangeListener(ChangeListener list) {
        if (listeners==null) listeners = new CopyOnWriteArrayList<>();
        listeners.remove(list);
    }

    protected void broadcastDataChanged() {
        if (listeners==null) return;
        listeners.forEach((list)->list.dataChanged(this));
    }

    protected void broadcastMetadataChanged() {
        if (listeners==null) return;
        listeners.forEach((list)->list.metadataChanged(this));
    }

    protected void broadcastNameChanged() {
        if (listeners==null) return;
        listeners.forEach((list)->list.nameChanged(this));
    }
        
    /**
     * Copies the coordinates into the existing point instead of keeping the caller's object.
     * Unlike translate, it does not refresh positionProps; it is the setter the center property
     * calls, so that property already holds the new value.
     */
    public void setCenter(Point2D center) {
        _center.setLocation(center.getX(), center.getY());
        broadcastDataChanged();
    }
    
    /**
     * Copies _center into the center property with its broadcasting and undo recording turned off,
     * then turns both back on, so a refresh of the shown value is not treated as a user edit.
     */
    private void updatePositionProperties() {
        positionProps.get(0).setShouldBroadcast(false);
        positionProps.get(0).setShouldCreateUndoableAction(false);
        positionProps.get(0).setValue(_center);
        positionProps.get(0).setShouldBroadcast(true);
        positionProps.get(0).setShouldCreateUndoableAction(true);
    }

    @Override
    public Point2D getCenter() {
        return _center;
    }

    @Override
    public void translate(double dx, double dy) {
        translate(dx, dy, true);
    }
    
    /**
     * Moves the center by a delta. Passing announce=false skips the property refresh and the
     * broadcast, for callers that move many times and announce once at the end.
     */
    @Override
    public void translate(double dx, double dy, boolean announce) {
        _center.setLocation(_center.getX()+dx, _center.getY()+dy);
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
    public String getTypeName() {
        return ApplicationInfo._translate(getClass().getSimpleName());
    }
    
        
    @Override
    public AutoRotation getAutoRotation() {
        return autoRotation;
    }
            
    public void setAutoRotation(AutoRotation autoRotation) {
        // The metadata broadcast goes along with the data one because getProperties shows
        // different rows depending on whether autoRotation is NONE, so the property list has to be
        // rebuilt.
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

    @Override
    public AutoRotationMovement getAutoRotationMovement() {
        return autoRotationMovement;
    }

    public void setAutoRotationMovement(AutoRotationMovement autoRotationMovement) {
        this.autoRotationMovement = autoRotationMovement;
        invalidateAndBroadcast();
    }

    /**
     * A null image only clears the cache and leaves previouslyRenderedImage alone, which is how
     * invalidate keeps the old picture on screen.
     */
    protected void setImages(BufferedImage img) {
        image = img;
        if (img!=null) previouslyRenderedImage = img;
        broadcastDataChanged();
    }
    
    protected void setImagesWithoutBroadcast(BufferedImage img) {
        image = img;
        if (img!=null) previouslyRenderedImage = img;
    }
    
    public float getOpacity() {
        return opacity;
    }

    public void setOpacity(float opacity) {        
        this.opacity = opacity;
        invalidateAndBroadcast();
    }
    
    /**
     * Clears the cache (setImages(null) also broadcasts), marks the layer dirty and, when
     * background rendering is allowed, queues it with Renderer. Without background rendering, the
     * new image is built lazily by the next getImageToShow.
     */
    protected void invalidate() {
        setImages(null);
        requiresRerender=true;
        if (backgroundRenderingAllowed) startRenderingImage();
    }
    
    protected void invalidateAndBroadcast() {
        invalidate();
        broadcastDataChanged();
    }

    /**
     * Adds separate X and Y range properties, stepping by 1, that share one Point2D. Each property
     * changes only its own axis and then passes the whole shared point to the setter. For example,
     * with a start of (10, 20), setting X to 15 calls setter with (15, 20). The setter gets the
     * same mutable point every time.
     */
    protected void addPointProperties(ArrayList list,
            String xName, String yName,
            int xPriority, int yPriority,
            double xMin, double xMax,
            double yMin, double yMax, Point2D initialValue, Consumer<Point2D> setter,
            String help) {
        Point2D value = new Point2D.Double(initialValue.getX(), initialValue.getY());
        DoubleRangeProperty xProp = new DoubleRangeProperty(xName, xPriority, xMin, xMax, value.getX(), 1, it -> {
            value.setLocation(it.doubleValue(), value.getY());
            setter.accept(value);
        },help);
        DoubleRangeProperty yProp = new DoubleRangeProperty(yName, yPriority, yMin, yMax, value.getY(), 1, it -> {
            value.setLocation(value.getX(), it.doubleValue());
            setter.accept(value);
        },help);
        list.add(xProp);
        list.add(yProp);
    }

    @Override 
    public void render(BufferedImage img) {
        render(img, 0, 0);
    }

    /**
     * Creates a Graphics2D on the target image, shifts it by the offset, and disposes of it after
     * drawing.
     */
    @Override 
    public void render(BufferedImage img, double offsetX, double offsetY) {
        Graphics2D g = img.createGraphics();
        GraphicsUtils.setRenderingHints(g);
        g.translate(offsetX, offsetY);
        render(g);
        g.dispose();
    }
    
    @Override
    public void render(BufferedImage img, double offsetX, double offsetY, List<Layer> selectedLayers, double selectionStrength) {
        Graphics2D g = img.createGraphics();
        GraphicsUtils.setRenderingHints(g);
        g.translate(offsetX, offsetY);
        render(g, selectedLayers, selectionStrength);
        g.dispose();
    }

    /**
     * Draws whatever getImageToShow returns, or the empty image if that is null, with its middle
     * on _center. For example, a 200x100 image centered at (300, 300) gets its top-left corner at
     * (200, 250). The old composite is put back so later drawing is not affected by this layer's
     * opacity.
     */
    @Override
    public void render(Graphics2D g) {       
        BufferedImage image = getImageToShow();
        if (image==null) image = ApplicationInfo.getEmptyImage();                   
        AffineTransform trsf = new AffineTransform();
        trsf.translate(_center.getX() - ((double) image.getWidth()) / 2, _center.getY() - ((double) image.getHeight()) / 2);
        BufferedImage result = image;
        
        Composite old = g.getComposite();
        g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, opacity));
        
        g.drawImage(result, trsf, null);
        g.setComposite(old);
    }
        
    /**
     * Same as the plain render, and then, for an enabled layer found in selectedLayers, draws a
     * striped highlight over it.
     */
    @Override
    public void render(Graphics2D g, List<Layer> selectedLayers, double selectionStrength) {
        BufferedImage image = getImageToShow();                        
        AffineTransform trsf = new AffineTransform();
        trsf.translate(_center.getX() - ((double) image.getWidth()) / 2, _center.getY() - ((double) image.getHeight()) / 2);
        BufferedImage result = image;
        
        Composite old = g.getComposite();
        g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, opacity));
        
        g.drawImage(result, trsf, null);
        
        if (selectedLayers.contains(this) && isEnabled()) {
            // Negative strength is raised to 0. The value is also used as AlphaComposite alpha, so
            // callers must keep it at 1 or below.
            double strength = Math.max(0, selectionStrength);
            trsf.translate(strength, strength);
            AlphaOperationFilter filter = new AlphaOperationFilter(result, 1);            
            // The stripe piece is moved by strength*10 pixels, so changing the strength slides the
            // stripes. For example, strength 0.5 starts the piece at (5, 5). Its size is limited
            // to both the layer image and the room left in the overlay.
            int translate = (int) ((strength * 10));
            BufferedImage overlay = selectionOverlay.getSubimage(translate, 
                    translate, Math.min(result.getWidth(), selectionOverlay.getWidth() - translate),
                    Math.min(result.getHeight(), selectionOverlay.getHeight() - translate));
            // The stripe piece is run through AlphaOperationFilter, built from the layer image,
            // before being drawn at the strength alpha.
            overlay = filter.filter(overlay, null);            
            g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, (float) strength));            
            g.drawImage(overlay, trsf, null);
        }
        g.setComposite(old);
    }

    /**
     * Like render(Graphics2D), but takes the image from getImageToShow(data) and, when
     * autoRotation is not NONE, rotates it by calculateRotation(data). The rotation anchor is in
     * image coordinates after the translate, so the image turns around its own middle, which sits
     * on _center.
     */
    @Override
    public void render(Graphics2D g, WatchData data) {
        BufferedImage image = getImageToShow(data);
        
        AffineTransform trsf = new AffineTransform();
        trsf.translate(_center.getX() - ((double) image.getWidth()) / 2, _center.getY() - ((double) image.getHeight()) / 2);
        if (autoRotation != AutoRotation.NONE) {
            double rotation = calculateRotation(data);
            trsf.rotate(rotation, ((double) image.getWidth()) / 2, ((double) image.getHeight()) / 2);
        }
        BufferedImage result = image;
                
        Composite old = g.getComposite();
        g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, opacity));
        
        g.drawImage(result, trsf, null);
        g.setComposite(old);
    }

    /**
     * Same placement and rotation as render(g, data). A non-null operation is applied first to a
     * filtered copy, and the copy is what gets drawn.
     */
    @Override
    public void render(Graphics2D g, WatchData data, BufferedImageOp operation) {
        BufferedImage image = getImageToShow(data);

        AffineTransform trsf = new AffineTransform();
        trsf.translate(_center.getX() - ((double) image.getWidth()) / 2, _center.getY() - ((double) image.getHeight()) / 2);
        if (autoRotation != AutoRotation.NONE) {
            double rotation = calculateRotation(data);
            trsf.rotate(rotation, ((double) image.getWidth()) / 2, ((double) image.getHeight()) / 2);
        }
        BufferedImage result = image;
        if (operation != null) result = operation.filter(result, null);

        Composite old = g.getComposite();
        g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, opacity));

        g.drawImage(result, trsf, null);
        g.setComposite(old);
    }   
    
    /**
     * The time-aware form of the selection render: the same rotated placement, followed by the
     * same striped overlay when this enabled layer is selected. The overlay uses the rotated
     * transform too, so the stripes follow the turned image.
     */
    @Override
    public void render(Graphics2D g, WatchData data, List<Layer> selectedLayers, double selectionStrength) {
        BufferedImage image = getImageToShow(data);
        
        AffineTransform trsf = new AffineTransform();
        trsf.translate(_center.getX() - ((double) image.getWidth()) / 2, _center.getY() - ((double) image.getHeight()) / 2);
        if (autoRotation != AutoRotation.NONE) {
            double rotation = calculateRotation(data);
            trsf.rotate(rotation, ((double) image.getWidth()) / 2, ((double) image.getHeight()) / 2);
        }
        BufferedImage result = image;
                
        Composite old = g.getComposite();
        g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, opacity));
        
        g.drawImage(result, trsf, null);
        
        if (selectedLayers.contains(this) && isEnabled()) {
            double strength = Math.max(0, selectionStrength);
            trsf.translate(strength, strength);
            AlphaOperationFilter filter = new AlphaOperationFilter(result, 1);            
            int translate = (int) ((strength * 10));
            BufferedImage overlay = selectionOverlay.getSubimage(translate, 
                    translate, Math.min(result.getWidth(), selectionOverlay.getWidth() - translate),
                    Math.min(result.getHeight(), selectionOverlay.getHeight() - translate));
            overlay = filter.filter(overlay, null);            
            g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, (float) strength));            
            g.drawImage(overlay, trsf, null);
        }
        g.setComposite(old);
    }
    
    /**
     * Crops by the same amount on opposite sides, so the image middle stays the middle, which
     * recreateImage relies on to keep the layer centered on _center. Each step tests a pixel and
     * its three mirror images for any alpha. For example, in a 100x100 image whose only opaque
     * pixel is at (30, 40), the result is the 42x22 piece starting at (29, 39).
     */
    protected BufferedImage autoCropCentered(BufferedImage img) {
        int minX = img.getWidth() / 2;
        int minY = img.getHeight() / 2;
        int[] pixels = img.getRGB(0, 0, img.getWidth(), img.getHeight(), null, 0, img.getWidth());
        int w = img.getWidth();
        int h = img.getHeight();
        for (int x = 0; x < w / 2; x++) {
            // The row limit shrinks as opaque pixels are found. Columns are scanned left to right,
            // so the first column with a hit already gives the smallest minX, and later columns
            // only need the rows above the current minY.
            for (int y = 0; y < minY; y++) {
                int tl = x + (y * w);
                int tr = (w - x - 1) + (y * w);
                int bl = x + ((h - y - 1) * w);
                int br = (w - x - 1) + ((h - y - 1) * w);
                if ((pixels[tl] & 0xff000000) != 0 || (pixels[tr] & 0xff000000) != 0
                        || (pixels[bl] & 0xff000000) != 0 || (pixels[br] & 0xff000000) != 0) {
                    minX = Math.min(x, minX);
                    minY = Math.min(y, minY);
                }
            }
        }
        // Keeps a one-pixel margin. A fully transparent 100-pixel image ends up with minX 49 and
        // maxX 51, so a 2-pixel-wide center crop comes back rather than the empty image.
        minX = Math.max(0, minX - 1);
        minY = Math.max(0, minY - 1);
        int maxX = w - minX;
        int maxY = h - minY;
        if (minX < maxX && minY < maxY) {
            return img.getSubimage(minX, minY, maxX - minX, maxY - minY);
        } else {
            return ApplicationInfo.getEmptyImage();
        }
    }

    protected BufferedImage autoCrop(BufferedImage img) {
        return autoCrop(img, 0, 0);
    }

    protected BufferedImage autoCrop(BufferedImage img, int leaveExtraX, int leaveExtraY) {
        return (BufferedImage)autoCropWithNewCenter(img, leaveExtraX, leaveExtraY).getFirst();
    }
    
    /**
     * Crops to the box around all pixels with any alpha, plus a 2-pixel margin and the requested
     * extra, and returns the crop together with how far its middle moved from the old middle. For
     * example, in a 100-pixel-wide image with opaque columns 10 to 19, the crop runs from 8 and is
     * 14 wide, so its middle is at 15 and the X offset is -35.
     */
    protected Pair<BufferedImage, Point2D> autoCropWithNewCenter(BufferedImage img, int leaveExtraX, int leaveExtraY) {
        int minX = img.getWidth();
        int minY = img.getHeight();
        int maxX = 0;
        int maxY = 0;
        int[] pixels = img.getRGB(0, 0, img.getWidth(), img.getHeight(), null, 0, img.getWidth());
        int w = img.getWidth();
        for (int x = 0; x < img.getWidth(); x++) {
            // The row limit shrinks as hits are found, as in autoCropCentered: the first column
            // with any alpha sets minX, and later columns can only lower minY.
            for (int y = 0; y < minY; y++) {
                int pos = (y * w) + x;
                    if ((pixels[pos] & 0xff000000) != 0) {
                        minX = Math.min(minX, x);
                        minY = Math.min(minY, y);
                    } 
            }
        }
        // Scans from the bottom-right corner toward the minimum already found, to get the right
        // and bottom edges.
        for (int x = img.getWidth() - 1; x >= minX; x--) {
            for (int y = img.getHeight() - 1; y >= minY; y--) {
                int pos = (y * w) + x;
                    if ((pixels[pos] & 0xff000000) != 0) {
                        maxX = Math.max(maxX, x);
                        maxY = Math.max(maxY, y);
                    }
            }
        }

        minX = Math.max(0, minX - 2-leaveExtraX);
        minY = Math.max(0, minY - 2-leaveExtraY);
        maxX = Math.min(img.getWidth(), maxX + 2+leaveExtraX);
        maxY = Math.min(img.getHeight(), maxY + 2+leaveExtraY);
        // With no opaque pixel, minX stays at the width and maxX at 0, so after the margins this
        // test fails on any image wider than 4 pixels and the empty image comes back with a (0, 0)
        // offset.
        if (minX<maxX && minY<maxY) {
            Rectangle2D oldRect = new Rectangle2D.Double(0, 0, img.getWidth(), img.getHeight());
            // Width and height are limited so the subimage never goes past the right or bottom
            // edge.
            Rectangle2D newRect = new Rectangle2D.Double(minX, minY, Math.min(img.getWidth()-minX, maxX - minX + 1), Math.min(img.getHeight()-minY,maxY - minY + 1));
            Point2D newCenter = new Point2D.Double(newRect.getCenterX()-oldRect.getCenterX(), newRect.getCenterY()-oldRect.getCenterY());
            return new Pair<>(
                    img.getSubimage((int) newRect.getMinX(), (int) newRect.getMinY(),
                    (int) newRect.getWidth(), (int) newRect.getHeight()),
                    newCenter);
        } else {
            return new Pair(ApplicationInfo.getEmptyImage(), new Point2D.Double(0,0));
        }
        
    }
    
    
    long effectsTime = 0;

    @Override
    public Dimension getNeededImageSize() {
        return new Dimension(WatchProperties.standard.getWidth()*2, WatchProperties.standard.getHeight()*2);
    }
    
    /**
     * Renders on the calling thread: takes a snapshot, sets middle to the canvas center for
     * renderImage to draw around, crops around that middle and applies the enabled effects in list
     * order, each one taking the previous result. Each effect's run time is printed to standard
     * output.
     */
    protected BufferedImage recreateImage() {
        copyDataForRendering();
        Dimension needed = getNeededImageSize();
        middle = new Point2D.Double(needed.width / 2.0, needed.height / 2.0);
        BufferedImage temporaryImage = new BufferedImage(Math.round(needed.width), Math.round(needed.height), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2d = temporaryImage.createGraphics();
        GraphicsUtils.setRenderingHints(g2d);      
        renderImage(g2d);
        g2d.dispose();
        temporaryImage = autoCropCentered(temporaryImage);
        if (!effectsAppliedDuringRender) {
            for (LayerEffect le : this.effects) {
                if (le.isEnabled()) {
                    long time = System.currentTimeMillis();                
                    temporaryImage = le.applyTo(temporaryImage);
                    System.out.println("Effect "+le.getClass().getSimpleName()+" took "+(System.currentTimeMillis()-time)+"ms to render");
                }
            }
        }
        return temporaryImage;        
    }
    
    /**
     * Builds a full watch-sized image with the layer's image drawn at _center and rotated for the
     * given time. getImage fills the image field first, so reading its size for the transform is
     * valid.
     */
    protected BufferedImage recreateImage(WatchData data) {
        copyDataForRendering();
        BufferedImage img = getImage();
        BufferedImage temporaryImage;
        temporaryImage = new BufferedImage((int) Math.round(WatchProperties.standard.width), (int) Math.round(WatchProperties.standard.height), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2d = temporaryImage.createGraphics();
        GraphicsUtils.setRenderingHints(g2d);      
        
        AffineTransform trsf = new AffineTransform();
        trsf.translate(_center.getX() - ((double) image.getWidth()) / 2, _center.getY() - ((double) image.getHeight()) / 2);
        if (autoRotation != AutoRotation.NONE) {
            double rotation = calculateRotation(data);
            trsf.rotate(rotation, ((double) image.getWidth()) / 2, ((double) image.getHeight()) / 2);
        }        
        g2d.drawImage(img, trsf, null);
        g2d.dispose();
        return temporaryImage;
    }

    /**
     * Adds a small angle that tilts shadows: 0 at 0 and 180 degrees, +3.5 at 90 and -3.5 at 270,
     * and linear in between. For example, 45 gives 46.75 degrees, 120 gives about 122.33, and 300
     * gives about 297.67. The result is in radians.
     */
    protected double calculateShadowRotation(double original) {
        double delta = 0;
        original = AngleUtils.normalize(Math.toDegrees(original));
        if (original >= 0 && original < 90) { //First Quadrant
            delta = 3.5 * ((original / 90d));
        } else if (original >= 270) { //4th quadrant
            delta = 3.5 * (((original - 360) / 90d));
        } else { //2nd and 3rd        
            delta = 3.5 * (((180 - original) / 90d));
        }        
        return Math.toRadians(original + delta);
    }

    /**
     * Picks the WatchData angle for the chosen rotation kind. Only the hand-type kinds pass the
     * movement's ordinal; the shadow kinds add the tilt from calculateShadowRotation.
     * Counter-clockwise negates the angle, and then the multiplier applies: 3 triples it and -4
     * divides it by 4.
     */
    protected double calculateRotation(WatchData data) {
        double rotation = 0;
        if (autoRotation == AutoRotation.NONE) return rotation;
        switch (autoRotation) {            
            case HOUR:
                rotation = data.getHourRotation(autoRotationMovement.ordinal());                
                break;
            case MINUTE:
                rotation = data.getMinuteRotation(autoRotationMovement.ordinal());                
                break;
            case SECOND:
                rotation = data.getSecondRotation(autoRotationMovement.ordinal());                
                break;
            case HOUR_24:
                rotation = data.getHour24Rotation(autoRotationMovement.ordinal());                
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
                rotation = calculateShadowRotation(data.getHourRotation(autoRotationMovement.ordinal()));                
                break;
            case MINUTE_SHADOW:
                rotation = calculateShadowRotation(data.getMinuteRotation(autoRotationMovement.ordinal()));                
                break;
            case SECOND_SHADOW:
                rotation = calculateShadowRotation(data.getSecondRotation(autoRotationMovement.ordinal()));                
                break;
            case DAY:
                rotation = data.getDayRotation();                
                break;
        }
        if (autoRotationDirection == AutoRotationDirection.COUNTER_CLOCKWISE) rotation = -rotation;
        if (autoRotationMultiplier > 1) rotation *= autoRotationMultiplier;
        else if (autoRotationMultiplier < -1) rotation /= (-autoRotationMultiplier);
        return rotation;
    }

    
    @Override
    public ArrayList<Property> getExposedProperties() {
        ArrayList<Property> list=new ArrayList<>();
        return list;
    }
    
    @Override
    public ArrayList<Property> getProperties() {
        ArrayList<Property> list=new ArrayList<>();        
        list.add(new StringProperty(ApplicationInfo._translate("NAME"), 0, name, this::setName,
                "<b>Name of the layer</b><br/>This is only used for layer identification and has no effect on the watch face"));
        updatePositionProperties();
        list.addAll(positionProps);
        if (!(container instanceof GroupLayer)) {
            list.add(new SelectionProperty<>(ApplicationInfo._translate("AUTO ROTATION"), 4, AutoRotation.values(), autoRotation, this::setAutoRotation));
        }
        if (autoRotation!=AutoRotation.NONE) {
            list.add(new SelectionProperty<>(ApplicationInfo._translate("AUTO ROTATION DIRECTION"), 5, AutoRotationDirection.values(), autoRotationDirection, this::setAutoRotationDirection));
            list.add(new IntRangeProperty(ApplicationInfo._translate("AUTO ROTATION MULTIPLIER"), 6,-360,360, autoRotationMultiplier, this::setAutoRotationMultiplier));
            if (autoRotation == AutoRotation.HOUR ||autoRotation == AutoRotation.HOUR_24 || autoRotation == AutoRotation.HOUR_SHADOW
                     || autoRotation == AutoRotation.MINUTE || autoRotation == AutoRotation.MINUTE_SHADOW
                     || autoRotation == AutoRotation.SECOND || autoRotation == AutoRotation.SECOND_SHADOW ) 
                list.add(new SelectionProperty<>(ApplicationInfo._translate("AUTO_ROTATION_MOVEMENT"), 7, AutoRotationMovement.values(), autoRotationMovement, this::setAutoRotationMovement));
        }
        list.add(new FloatRangeProperty(ApplicationInfo._translate("OPACITY"), 3,0,1, opacity, 2, 0.1f,this::setOpacity));
        return list;
    }
                       
    /**
     * Removes only the first property with that priority; subclasses use it to drop a base
     * property they do not support.
     */
    protected void removeProperty(ArrayList<Property> result, int priority) {
        Optional<Property> prop = result.stream().filter( p -> p.getPriority()==priority).findFirst();
        if (prop.isPresent()) result.remove(prop.get());
    }
    
    @Override
    public Layer duplicate() {
        try {
            AbstractLayer layer = (AbstractLayer) this.clone();
            layer._center = new Point2D.Double(this._center.getX(), this._center.getY());
            layer.middle = new Point2D.Double(this.middle.getX(), this.middle.getY());
            layer.listeners = new CopyOnWriteArrayList<>();            
            layer.effects=new CopyOnWriteArrayList<>();
            layer.positionProps=layer.createPositionProperties();
            layer.createEffectsListener();
            this.effects.forEach((le)->layer.addEffect(le.duplicate()));
            return layer;
        } catch (CloneNotSupportedException ex) {
            return null;
        }
    }
        
    @Override
    public String toString() {
        if (name.length()>0) return name+" ("+type+")";
        return type;
    }
    
    private void writeObject(ObjectOutputStream oos)
            throws IOException {
        oos.defaultWriteObject();
        // The flag tells readObject whether PNG data follows, because the image field is transient
        // and skipped by defaultWriteObject.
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
        if (getContainer()!=null) {
            getContainer().notifyEffectAdded(this, effect);
        }
    }

    @Override
    public void insertEffect(LayerEffect effect, int index) {
        // Out-of-range positions are clamped: with 3 effects, -2 becomes 0 and 10 becomes 3, which
        // appends.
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
        if (getContainer()!=null) {
            getContainer().notifyEffectAdded(this, effect);
        }
      
    }
    
    @Override
    public void removeEffect(LayerEffect effect) {
        effects.remove(effect);
        effect.removeChangeListener(effectsListener);
        // Only clears the back-reference if the effect still points to this layer, so an effect
        // that has already been attached somewhere else keeps its new owner.
        if (effect.getLayer()==this) effect.setLayer(null);
        invalidate();
        broadcastDataChanged();
        if (getContainer()!=null) {
            getContainer().notifyEffectRemoved(this, effect);
        }
    }

    @Override
    public List<LayerEffect> getEffects() {
        // Read-only view; changes must go through the add, insert, remove and move methods so
        // listeners and the container get notified.
        return Collections.unmodifiableList(effects);
    }    

    @Override
    public int indexOf(LayerEffect effect) {
        return effects.indexOf(effect);
    }

    @Override
    public void clearEffects() {
        // Every effect is detached and reported to the container one by one before the list is
        // emptied; the copy-on-write list allows this iteration.
        for (LayerEffect le : effects) {
            le.removeChangeListener(effectsListener);            
            if (le.getLayer()==this) le.setLayer(null);
            if (getContainer()!=null) {
                getContainer().notifyEffectRemoved(this, le);
            }
        }
        effects.clear();
        invalidateAndBroadcast();        
    }

    
    @Override
    public void moveEffectUp(LayerEffect selected) {
        // Effects not in the list give index -1 and the first one gives 0; in both cases nothing
        // is done.
        int index = effects.indexOf(selected);
        if (index > 0) {
            effects.remove(index);
            effects.add(index - 1, selected);
            invalidate();            
            broadcastDataChanged();
            if (getContainer()!=null) {
                getContainer().notifyEffectMoved(this, selected);
            }
        }
    }

   
    @Override
    public void moveEffectDown(LayerEffect selected) {
        int index = effects.indexOf(selected);
        // Runs only for an effect that is present and not already last.
        if (index >= 0 && index < (effects.size() - 1)) {
            effects.remove(index);
            effects.add(index + 1, selected);
            invalidate();
            broadcastDataChanged();
            if (getContainer()!=null) {
                getContainer().notifyEffectMoved(this, selected);
            }
        }

    } 

    private void createEffectsListener() {
        // A data or metadata change on an effect means the cached image is stale, so it
        // invalidates and passes the event on; a name change does not affect pixels and is only
        // passed on.
        effectsListener = new ChangeListener<LayerEffect>() {
            @Override
            public void metadataChanged(LayerEffect object) {
                invalidate();
                broadcastMetadataChanged();
            }

            @Override
            public void dataChanged(LayerEffect object) {
                invalidate();
                broadcastDataChanged();
            }

            @Override
            public void nameChanged(LayerEffect object) {
                broadcastNameChanged();
            }
        };
    }
    
    //XML READING/WRITING
    protected String getLayerTag() {
        // The element name is the runtime class's simple name, so each subclass writes its own tag
        // without overriding this.
        return getClass().getSimpleName();
    }
    
    @Override
    public void writeXML(PrintWriter pw) {
        pw.println("<"+getLayerTag()+">");
        writeXMLProperties(new XMLWriterHelper(pw));        
        pw.println("</"+getLayerTag()+">");
    }
    
    /**
     * Subclasses override this to add fields and call super; the keys written here must match
     * those read in readXMLProperties.
     */
    protected void writeXMLProperties(XMLWriterHelper helper) {        
        helper.write("type", type);
        helper.write("name", name);
        helper.write("center", _center);
        helper.write("middle", middle);
        helper.write("effects", effects);
        helper.write("autoRotation", autoRotation);
        helper.write("autoRotationDirection", autoRotationDirection);
        helper.write("autoRotationMultiplier", autoRotationMultiplier);
        helper.write("autoRotationMovement", autoRotationMovement);
        helper.write("opacity", opacity);
        helper.write("enabled", enabled);
    }
    
    @Override
    public void readXMLProperties(XMLReaderHelper helper) {        
        type = helper.getElementAsString("type");
        name = helper.getElementAsString("name");
        _center = helper.getElementAsPoint2D("center");
        middle = helper.getElementAsPoint2D("middle");
        autoRotation = helper.getElementAsEnum("autoRotation", AutoRotation.class);
        autoRotationDirection = helper.getElementAsEnum("autoRotationDirection", AutoRotationDirection.class, AutoRotationDirection.CLOCKWISE);
        autoRotationMultiplier = helper.getElementAsInt("autoRotationMultiplier", 1);
        autoRotationMovement = helper.getElementAsEnum("autoRotationMovement", AutoRotationMovement.class, AutoRotationMovement.SMOOTH);
        opacity = helper.getElementAsFloat("opacity", 1);
        enabled = helper.getElementAsBoolean("enabled", true);
        if (helper.containsTag("image")) {
            image = helper.getElementAsImage("image");
        }
        XMLReaderHelper effectsReader = helper.getElementAsXML("effects");
        for (LayerEffect effect:effectsReader.createEffects()) {
            addEffect(effect);
        }
        if (BROADCAST_AFTER_READ) broadcastDataChanged();
    }

    @Override
    public BufferedImage getImage() {
        if (image == null) {
            image = recreateImage();            
        }
        return image;
    }
    
    public BufferedImage getImage(WatchData data) {
        return recreateImage(data);
    }

    /**
     * Bakes the opacity into a copy and scales it by desiredDiameter over the standard diameter;
     * asking for 200 on a 400 standard halves both sides.
     */
    public BufferedImage getImage(int desiredDiameter) {
        BufferedImage image = getImage();
        BufferedImage result = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g = result.createGraphics();
        Composite old = g.getComposite();
        g.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER, opacity));
        g.drawImage(image, 0, 0, null);
        g.dispose();
        
        float scale = desiredDiameter / (float) WatchProperties.standard.getDiameter();        
        return scaleImage(scale, result);        
    }
    
    public BufferedImage getImage(int desiredDiameter, WatchData data) {        
        BufferedImage image =  getImage(data);
        float scale = desiredDiameter / (float) WatchProperties.standard.getDiameter();        
        return scaleImage(scale, image);                
    }
    
    protected BufferedImage scaleImage(float scale1, BufferedImage image) {
        return scaleImage(scale1, image, false);
    }
    
    /**
     * Each side is rounded and kept at least 1 pixel, so a tiny scale never gives a zero-size
     * image; 301 pixels at 0.5 becomes 151. The scaled Image is drawn into a new ARGB image,
     * because getScaledInstance does not return a BufferedImage.
     */
    protected BufferedImage scaleImage(float scale1, BufferedImage image, boolean fast) {
        int type = fast ? Image.SCALE_FAST : Image.SCALE_SMOOTH;
        int newWidth=Math.max(1, Math.round(image.getWidth() * scale1));
        int newHeight=Math.max(1, Math.round(image.getHeight() * scale1));
        Image scaled;
        scaled = image.getScaledInstance(newWidth, newHeight, type);
        
        
        BufferedImage result = new BufferedImage(newWidth, newHeight,BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2d = result.createGraphics();
        if (!fast) GraphicsUtils.setRenderingHints(g2d);
        g2d.drawImage(scaled, 0, 0, null);
        g2d.dispose();
        return result;
    }
    
    /**
     * Returns the cache when it is up to date and no render is running. Otherwise a background
     * layer queues a render if still dirty and returns the old image, while a foreground layer
     * renders right away on this thread and returns the new image.
     */
    protected BufferedImage getImageToShow() {
        if (image != null && !isRendering() && !requiresRerender) {            
            return image;
        }                
        if (backgroundRenderingAllowed) {
            //Invalidated, but needs to return something
            if (requiresRerender) startRenderingImage();            
            return previouslyRenderedImage;
        } else {
            requiresRerender = false;
            setImages(recreateImage());
            return image;
        }        
    }
    
    /**
     * Subclasses that change with the time or sensors override this; by default the data is
     * ignored.
     */
    protected BufferedImage getImageToShow(WatchData data) {
        return getImageToShow();//by default does not respond to WatchData
    }
    
    /**
     * Queues the layer even when background rendering is off, printing a warning only.
     */
    protected void startRenderingImage() {
        if (!isBackgroundRenderingAllowed()) {
            System.out.println("Background Rendering a not allowed layer");            
        }
        Renderer.addLayerToRender(this);
    }
    
    @Override
    public boolean isRendering() {
        // Foreground layers never report rendering, so getImageToShow does not treat their cache
        // as busy.
        if (!backgroundRenderingAllowed) return false;
        return Renderer.isRendering(this);
    }

    public boolean requiresRerender() {
        return requiresRerender;
    }

    protected void setRenderingHints(Graphics2D g) {
        GraphicsUtils.setRenderingHints(g);
    }

    /**
     * Draws alternating red and white 4-pixel diagonal stripes 7 pixels apart on a canvas 2.5
     * times the standard size plus 20. The loop runs to twice the larger side so the anti-diagonal
     * lines cover the whole rectangle.
     */
    private void createSelectionOverlay() {
        double multplier=2.5;
        if (selectionOverlay==null || selectionOverlay.getWidth()!=WatchProperties.standard.getWidth()*multplier) {
            selectionOverlay = new BufferedImage(
                    (int)Math.round(WatchProperties.standard.getWidth()*multplier+20), 
                    (int)Math.round(WatchProperties.standard.getHeight()*multplier+20), BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = (Graphics2D) selectionOverlay.createGraphics();
            g.setColor(Color.RED);
            g.clearRect(0, 0, selectionOverlay.getWidth(), selectionOverlay.getHeight());
            g.setStroke(new BasicStroke(4f));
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
            autoRotation = AutoRotation.NONE;
            invalidateAndBroadcast();
            broadcastMetadataChanged();
        }
    }

    private ArrayList<PointProperty> createPositionProperties() {
        ArrayList<PointProperty> result = new ArrayList<>();        
        // The bounds are effectively unlimited, so a center can be set anywhere, including off the
        // visible face.
        result.add(new PointProperty(ApplicationInfo._translate("CENTER"), 1, -Double.MAX_VALUE, Double.MAX_VALUE, (Point2D) _center.clone(), this::setCenter));
        return result;
    }

    @Override
    public void forceRerender() {
        requiresRerender = false;
        long ms=System.currentTimeMillis();
        BufferedImage temp = recreateImage();
        System.out.println("Force Rendering "+this+" took "+(System.currentTimeMillis()-ms)+ " ms");
        setImages(temp);
        broadcastDataChanged();                
    }
    
    @Override
    public void stopRendering() {
        Renderer.stopRendering(this);
    }

    @Override
    public void freeResources() {
        // Frees the cached images but keeps a placeholder and the dirty flag, so the next
        // getImageToShow starts a fresh render instead of returning null.
        image = null;
        previouslyRenderedImage = ApplicationInfo.getEmptyImage();
        requiresRerender = true;
    }

    @Override
    public int convertToRealIndex(int treeIndex) {
        // Clamps a tree position into the range 0..effects.size(), so it is always a valid insert
        // position.
        return Math.max(0, Math.min(treeIndex,effects.size()));
    }

    @Override
    public boolean hasLightAngleProperty() {
        // True if at least one effect has a light angle; changeLightAngleBy then forwards the
        // change to every effect and leaves each one to decide what to do with it.
        return effects.stream().anyMatch(LayerEffect::hasLightAngleProperty);
    }

    @Override
    public void changeLightAngleBy(double angleDif) {
        effects.stream().forEach(le -> le.changeLightAngleBy(angleDif));
    }
    
    
}
