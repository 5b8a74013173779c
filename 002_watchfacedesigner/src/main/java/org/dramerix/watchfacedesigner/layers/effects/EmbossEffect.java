/*
 * Lights a layer's image with a JH Labs LightFilter so its contents look raised. The bump heights
 * come from the source chosen by bumpSource. For BUMP_MAP, the image decoded from mapSource is
 * tiled into a texture, placed by mapOffsetX, mapOffsetY and mapScale. The same fields drive
 * applyTo, the property list, XML saving and loading, and rescale. Every setter broadcasts a data
 * change so listeners can redraw.
 */
package org.dramerix.watchfacedesigner.layers.effects;

import com.jhlabs.image.LightFilter;
import com.jhlabs.math.ImageFunction2D;

import java.awt.Graphics2D;
import java.awt.TexturePaint;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Vector;

import javax.imageio.ImageIO;

import org.dramerix.watchfacedesigner.ApplicationInfo;
import org.dramerix.watchfacedesigner.layers.utils.XMLReaderHelper;
import org.dramerix.watchfacedesigner.layers.utils.XMLWriterHelper;
import org.dramerix.watchfacedesigner.properties.AngleProperty;
import org.dramerix.watchfacedesigner.properties.DoubleRangeProperty;
import org.dramerix.watchfacedesigner.properties.FileProperty;
import org.dramerix.watchfacedesigner.properties.FloatRangeProperty;
import org.dramerix.watchfacedesigner.properties.Property;
import org.dramerix.watchfacedesigner.properties.SelectionProperty;

/**
 * Creates an emboss / highlight effect for the layer contents
 */
public class EmbossEffect extends AbstractLayerEffect { 
    
    private enum BumpSource {
        TRANSPARENCY, BRIGHTNESS, BUMP_MAP;
    }
    
    protected float      embossSoftness   = 5;    
    protected float      embossHeight     = 3; 
    protected float      embossElevation  = 3;
    protected float      embossLightAngle = 45;
    protected BumpSource bumpSource       = BumpSource.TRANSPARENCY;
    /**
     * Path chosen for the bump map. bumpMap holds the image decoded from it by loadBumpMap, or the
     * copy read from the XML document, and stays null when neither is available.
     */
    protected String     mapSource        = null;
    protected BufferedImage bumpMap       = null;
    /**
     * Offsets are measured in multiples of the scaled tile size. At 0 a tile is centred on the
     * image, and the property range of -1 to 1 moves it by up to one tile width or height.
     */
    protected double     mapOffsetX       = 0;
    protected double     mapOffsetY       = 0;
    protected double     mapScale         = 1.0d;
    
    @Override
    public void rescale(double rescaleFactor) {
        // Only the pixel-sized values are scaled. Elevation and light angle are in degrees, and
        // the map offsets are relative to the scaled tile, so they keep their meaning unchanged.
        embossHeight   *= rescaleFactor;
        embossSoftness *= rescaleFactor;
        mapScale       *= rescaleFactor;
        super.rescale(rescaleFactor);
    }

    public EmbossEffect() {

    }
    
    public EmbossEffect(XMLReaderHelper reader) {
        this();
        this.readXMLProperties(reader);
    }

    public float getEmbossSoftness() {
        return embossSoftness;
    }

    public void setEmbossSoftness(float embossSoftness) {
        this.embossSoftness = embossSoftness;
        this.broadcastDataChanged();
        this.broadcastDataChanged();
    }

    public float getEmbossHeight() {
        return embossHeight;
    }

    public void setEmbossHeight(float embossHeight) {
        this.embossHeight = embossHeight;
        this.broadcastDataChanged();
    }

    public float getEmbossElevation() {
        return embossElevation;
    }


    public float getEmbossLightAngle() {
        return embossLightAngle;
    }

    public void setEmbossLightAngle(double embossLightAngle) {
        this.embossLightAngle = (float) embossLightAngle;
        this.broadcastDataChanged();
    }


    public void setEmbossElevation(float embossElevation) {
        this.embossElevation = embossElevation;
        this.broadcastDataChanged();
    }

    public BumpSource getBumpSource() {
        return bumpSource;
    }

    /**
     * This is the only setter here that also broadcasts a metadata change, because getProperties
     * returns a different list depending on bumpSource.
     */
    public void setBumpSource(BumpSource bumpSource) {
        this.bumpSource = bumpSource;
        this.broadcastDataChanged();
        this.broadcastMetadataChanged();
    }

    public String getMapSource() {
        return mapSource;
    }

    public void setMapSource(String mapSource) {
        this.mapSource = mapSource;
        loadBumpMap();
        this.broadcastDataChanged();
    }

    public double getMapOffsetX() {
        return mapOffsetX;
    }

    public void setMapOffsetX(double mapOffsetX) {
        this.mapOffsetX = mapOffsetX;
        this.broadcastDataChanged();
    }

    public double getMapOffsetY() {
        return mapOffsetY;
    }

    public void setMapOffsetY(double mapOffsetY) {
        this.mapOffsetY = mapOffsetY;
        this.broadcastDataChanged();
    }

    public double getMapScale() {
        return mapScale;
    }

    public void setMapScale(double mapScale) {
        this.mapScale = mapScale;
        this.broadcastDataChanged();
    }

    @Override
    public BufferedImage applyTo(BufferedImage image) {
        
        // The filter runs on the image returned by growCentered with a margin of 4. The lit result
        // goes through autoCropCentered before it is returned.
        image = growCentered(image, 4);
        
        LightFilter light = new LightFilter();
        
        // Maps the enum onto LightFilter's numeric bump-source selectors. BRIGHTNESS uses 0 and
        // BUMP_MAP with a loaded image uses 2. Everything else uses 1, including BUMP_MAP while
        // bumpMap is null, so a missing or unreadable map falls back instead of failing.
        if (bumpSource==BumpSource.BRIGHTNESS) {
            light.setBumpSource(0);
        } else if (bumpSource==BumpSource.BUMP_MAP && bumpMap!=null) {
            // The texture has the padded image's size and is filled completely, since TexturePaint
            // repeats the bump map across the whole rectangle.
            BufferedImage texture = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_ARGB);

            double w = bumpMap.getWidth()  * mapScale;
            double h = bumpMap.getHeight() * mapScale;
            
            // The tile origin centres one copy of the map, then shifts it by whole tiles. For a
            // 100x80 image, a 50x40 map, mapScale 1 and mapOffsetX 0.5, w is 50 and x is 0.5*50 +
            // 50 - 25 = 50.
            TexturePaint fill = new TexturePaint(bumpMap, new Rectangle2D.Double(
                mapOffsetX * w + (image.getWidth()  / 2d) - w/2, 
                mapOffsetY * h + (image.getHeight() / 2d) - h/2, 
                w, h));
            
            Graphics2D g = texture.createGraphics();
            g.setPaint(fill);
            g.fillRect(0, 0, image.getWidth(), image.getHeight());
            g.dispose();
            
            light.setBumpSource(2);
            light.setBumpFunction(new ImageFunction2D(texture, 0, false));
        } else {
            light.setBumpSource(1);
        }
        
        light.setBumpSoftness(embossSoftness);        
        light.setBumpHeight(embossHeight);
        
        // Adjusts the filter's first light in place. The angle and elevation are kept in degrees
        // and converted to radians here.
        Vector<LightFilter.Light> lights = light.getLights();
        lights.get(0).setAzimuth((float)Math.toRadians(embossLightAngle));
        lights.get(0).setElevation((float)Math.toRadians(embossElevation));
               
        image = light.filter(image, null);
        return autoCropCentered(image);
    }

    @Override
    public ArrayList<Property> getProperties() {
        // Base class entries come first, then the emboss settings. The bounds here (softness 0 to
        // 100, height -3.5 to 3.5, elevation 0 to 90) belong to the property editors; the setters
        // accept any value.
        ArrayList<Property> list = super.getProperties();

        list.add(new FloatRangeProperty(ApplicationInfo._translate("EMBOSS SOFTNESS"), 10026, 
            0, 100, embossSoftness, 1, this::setEmbossSoftness));

        list.add(new FloatRangeProperty(ApplicationInfo._translate("EMBOSS HEIGHT"), 10025, 
            -3.5f, 3.5f, embossHeight, 2, this::setEmbossHeight));

        list.add(new FloatRangeProperty(ApplicationInfo._translate("LIGHT ELEVATION"), 10028, 
            0, 90, embossElevation, 2, this::setEmbossElevation));

        list.add(new AngleProperty(ApplicationInfo._translate("LIGHT ANGLE"), 10027,
            Double.valueOf(embossLightAngle), this::setEmbossLightAngle));

        list.add(new SelectionProperty(ApplicationInfo._translate("BUMP SOURCE"), 10020, 
            BumpSource.values(), bumpSource, this::setBumpSource));

        if (bumpSource==BumpSource.BUMP_MAP) {
            // The chooser opens at the current mapSource when it is set and non-empty, otherwise
            // with no starting file.
            list.add(new FileProperty(ApplicationInfo._translate("BUMP MAP FILE"), 10021, true, () -> {
                File file = null;
                if (mapSource!=null && mapSource.length()>0) {
                    file = new File(mapSource);
                }
                return ApplicationInfo.chooseFileToOpen(null, 1, file);                     
            }, mapSource, this::setMapSource));

            list.add(new DoubleRangeProperty(ApplicationInfo._translate("BUMP MAP OFFSET X"), 10022, 
                -1d, 1d, mapOffsetX, 2, this::setMapOffsetX));

            list.add(new DoubleRangeProperty(ApplicationInfo._translate("BUMP MAP OFFSET Y"), 10023, 
                -1d, 1d, mapOffsetY, 2, this::setMapOffsetY));

            list.add(new DoubleRangeProperty(ApplicationInfo._translate("BUMP MAP SCALE"), 10024, 
                0.01d, 2d, mapScale, 2, this::setMapScale));
        }

        return list;
    }

    @Override
    public void writeXMLProperties(XMLWriterHelper helper) {
        super.writeXMLProperties(helper);

        helper.write("embossSoftness", embossSoftness);
        helper.write("embossHeight", embossHeight);
        helper.write("embossElevation", embossElevation);
        helper.write("embossLightAngle", embossLightAngle);
        helper.write("embossBumpSource", bumpSource);
        helper.write("mapOffsetX", mapOffsetX);
        helper.write("mapOffsetY", mapOffsetY);
        helper.write("mapScale", mapScale);
        
        // The path and the decoded image are each written only when non-null, so a saved document
        // can carry the bump map pixels alongside the path.
        if (mapSource!=null) {
            helper.write("mapSource", mapSource);
        }
        if (bumpMap!=null) {
            helper.write("bumpMap", bumpMap);
        }
    }

    @Override
    public void readXMLProperties(XMLReaderHelper helper) {
        super.readXMLProperties(helper);

        embossSoftness = helper.getElementAsFloat("embossSoftness");
        embossHeight = helper.getElementAsFloat("embossHeight");
        embossElevation = helper.getElementAsFloat("embossElevation");
        embossLightAngle = helper.getElementAsFloat("embossLightAngle");
        // Documents without these elements get values equal to the field defaults: TRANSPARENCY,
        // zero offsets, scale 1 and no map. The stored image is used as read, without reloading it
        // from mapSource.
        bumpSource = helper.getElementAsEnum("embossBumpSource", BumpSource.class, BumpSource.TRANSPARENCY);
        mapOffsetX = helper.getElementAsDouble("mapOffsetX", 0.0);
        mapOffsetY = helper.getElementAsDouble("mapOffsetY", 0.0);
        mapScale = helper.getElementAsDouble("mapScale", 1.0);
        mapSource = helper.getElementAsString("mapSource", null);
        bumpMap = helper.getElementAsImage("bumpMap", null);
    }

    /**
     * Leaves bumpMap null for a null or blank path and for any read error. ImageIO.read also
     * returns null when no reader handles the file's format, and applyTo then uses its fallback
     * source.
     */
    private void loadBumpMap() {
        if (mapSource!=null && mapSource.trim().length()>0) {
            try {
                bumpMap = ImageIO.read(new File(mapSource));
            } catch (IOException ex) {
                bumpMap = null;
            }
        } else {
            bumpMap = null;
        }
    }
}
