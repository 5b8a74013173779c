/*
 * Renders an embossed, lit version of a layer image by building a height source and passing it,
 * with one or two lights, to a NormalLightFilter. In STANDARD mode the height comes from the
 * image's brightness or alpha, or from an external bump map tiled over the image. In EXPERIMENTAL
 * mode createBumpMap splits the image into filled and empty regions, stamps a radial gradient
 * along region outlines, optionally remaps the heights and blurs them. Setters store a value and
 * broadcast a data change, and the ones that change which controls getProperties lists also
 * broadcast a metadata change. Most settings round-trip through writeXMLProperties and
 * readXMLProperties.
 */
package org.dramerix.watchfacedesigner.layers.effects;

import com.jhlabs.image.BoxBlurFilter;
import com.jhlabs.image.LightFilter;
import com.jhlabs.math.ImageFunction2D;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.RadialGradientPaint;
import java.awt.RenderingHints;
import java.awt.TexturePaint;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

import org.dramerix.watchfacedesigner.ApplicationInfo;
import org.dramerix.watchfacedesigner.layers.utils.AngleUtils;
import org.dramerix.watchfacedesigner.layers.utils.ImageRegionalizer;
import org.dramerix.watchfacedesigner.layers.utils.Region;
import org.dramerix.watchfacedesigner.layers.utils.XMLReaderHelper;
import org.dramerix.watchfacedesigner.layers.utils.XMLWriterHelper;
import org.dramerix.watchfacedesigner.properties.AngleProperty;
import org.dramerix.watchfacedesigner.properties.BooleanProperty;
import org.dramerix.watchfacedesigner.properties.ColorProperty;
import org.dramerix.watchfacedesigner.properties.DoubleRangeProperty;
import org.dramerix.watchfacedesigner.properties.FileProperty;
import org.dramerix.watchfacedesigner.properties.FloatRangeProperty;
import org.dramerix.watchfacedesigner.properties.IntRangeProperty;
import org.dramerix.watchfacedesigner.properties.MappingFunctionProperty;
import org.dramerix.watchfacedesigner.properties.Property;
import org.dramerix.watchfacedesigner.properties.SelectionProperty;

public class EmbossEffect extends AbstractLayerEffect {

    /**
     * Each enum's toString returns a translated label looked up under a fixed prefix plus the
     * constant's name, e.g. "BUMPSOURCE_" + "TRANSPARENCY", so UI lists show localized text rather
     * than the raw constant.
     */
    public enum BumpSource {
        TRANSPARENCY, BRIGHTNESS, BUMP_MAP;

        @Override
        public String toString() {
            return org.dramerix.watchfacedesigner.ApplicationInfo._translate("BUMPSOURCE_" + super.toString());
        }
    }

    public enum BumpMethod {
        STANDARD, EXPERIMENTAL;

        @Override
        public String toString() {
            return org.dramerix.watchfacedesigner.ApplicationInfo._translate("BUMPMETHOD_" + super.toString());
        }
    }

    public enum BumpSide {
        INSIDE, OUTSIDE, INSIDE_AND_OUTSIDE;

        @Override
        public String toString() {
            return org.dramerix.watchfacedesigner.ApplicationInfo._translate("BUMPSIDE_" + super.toString());
        }
    }

    public enum LightType {
        AMBIENT, DISTANT, SPOT;

        @Override
        public String toString() {
            return org.dramerix.watchfacedesigner.ApplicationInfo._translate("LIGHTTYPE_" + super.toString());
        }
    }

    public enum NormalCalculationMethod {
        ORIGINAL, SOBEL, CUSTOMIZED_SOBEL;

        @Override
        public String toString() {
            return org.dramerix.watchfacedesigner.ApplicationInfo._translate("NORMALMETHOD_" + super.toString());
        }
    }

    /**
     * Softness, height and elevation go straight to the light filter; both light angles are kept
     * in degrees and are converted to radians only in applyTo.
     */
    protected float embossSoftness, embossHeight;
    protected float embossElevation, embossLightAngle;
    protected BumpSource bumpSource;
    protected BumpMethod bumpMethod;
    protected BumpSide bumpSide;
    protected String mapSource;
    protected BufferedImage bumpMap;
    /**
     * Offsets are fractions of the scaled map size (the controls allow -1 to 1), and mapScale
     * multiplies the map's pixel size; all three are used only for the STANDARD bump-map source.
     */
    protected double mapOffsetX, mapOffsetY, mapScale;
    /**
     * Radius in pixels of the gradient stamp used by createBumpMap, and also the basis of the
     * margin added for INSIDE bevels.
     */
    private int maxDistance = 10;
    /**
     * Radius handed to both blur passes in EXPERIMENTAL mode; any value not above zero skips the
     * box blur in decideAndBlurFinalResult.
     */
    private double blurLevel = 2.0D;
    private MappingFunction mappingFunction;
    private float lightIntensity = 1.0f;

    private boolean secondLightEnabled;
    private float secondLightElevation;
    protected float secondLightAngle;
    protected float secondLightIntensity;
    protected LightType secondLightType;

    private Color lightColor, secondLightColor;

    private boolean showRegions = false;
    /**
     * Passed through unchanged to the light filter's setBumpShape; not written to XML, so it
     * returns to 0 after a reload.
     */
    private int bumpShape = 0;
    /**
     * Pixels whose alpha is at or below this value count as empty space for region detection; with
     * 0 only fully transparent pixels are empty. Not persisted.
     */
    private int alphaToIgnore = 0;
    private NormalCalculationMethod normalMethod = NormalCalculationMethod.ORIGINAL;
    /**
     * Only handed to the filter when normalMethod is CUSTOMIZED_SOBEL.
     */
    private int sobelArea = 3;

    /**
     * The defaults here also act as fallbacks for the fields that readXMLProperties does not
     * restore (showRegions, bumpShape, alphaToIgnore).
     */
    public EmbossEffect() {
        embossSoftness = 5;
        embossHeight = 3;
        embossElevation = 3;
        embossLightAngle = 45;
        bumpSource = BumpSource.TRANSPARENCY;
        bumpSide = BumpSide.INSIDE_AND_OUTSIDE;
        mapSource = null;
        bumpMap = null;
        mapOffsetX = 0;
        mapOffsetY = 0;
        mapScale = 1;
        bumpMethod = BumpMethod.STANDARD;
        mappingFunction = new MappingFunction();
        secondLightEnabled = false;
        secondLightAngle = 45;
        secondLightElevation = 90;
        secondLightIntensity = 0.5f;
        secondLightType = LightType.AMBIENT;
        lightColor = Color.white;
        secondLightColor = Color.white;
        lightIntensity = 1f;
        normalMethod = NormalCalculationMethod.ORIGINAL;
        sobelArea = 3;
    }

    /**
     * Calls this() first so every field has a default before the stored values overwrite them.
     */
    public EmbossEffect(XMLReaderHelper xmlReader) {
        this();
        readXMLProperties(xmlReader);
    }

    @Override
    public LayerEffect duplicate() {
        // The mapping function gets its own copy so editing the duplicate's curve cannot change
        // this effect.
        EmbossEffect copy = (EmbossEffect) super.duplicate();
        copy.mappingFunction = mappingFunction.duplicate();
        if (bumpMap == null) {
            copy.bumpMap = null;
        } else {
            // The BufferedImage constructor rejects TYPE_CUSTOM, so such maps are copied as
            // TYPE_INT_ARGB; the pixels are then copied row-major through an int array, giving the
            // copy its own raster.
            copy.bumpMap = new BufferedImage(bumpMap.getWidth(), bumpMap.getHeight(), bumpMap.getType() == BufferedImage.TYPE_CUSTOM ? BufferedImage.TYPE_INT_ARGB : bumpMap.getType());
            copy.bumpMap.setRGB(0, 0, bumpMap.getWidth(), bumpMap.getHeight(), bumpMap.getRGB(0, 0, bumpMap.getWidth(), bumpMap.getHeight(), null, 0, bumpMap.getWidth()), 0, bumpMap.getWidth());
        }
        return copy;
    }

    @Override
    public void rescale(double rescaleFactor) {
        // Only pixel-sized values are scaled here; maxDistance, blurLevel and the map offsets
        // (which are fractions) stay as they are.
        embossHeight *= rescaleFactor;
        embossSoftness *= rescaleFactor;
        mapScale *= rescaleFactor;
        super.rescale(rescaleFactor);
    }

    public float getEmbossSoftness() {
        return embossSoftness;
    }

    public void setEmbossSoftness(float embossSoftness) {
        this.embossSoftness = embossSoftness;
        broadcastDataChanged();
        broadcastDataChanged();
    }

    public float getEmbossHeight() {
        return embossHeight;
    }

    public void setEmbossHeight(float embossHeight) {
        this.embossHeight = embossHeight;
        broadcastDataChanged();
    }

    public float getEmbossElevation() {
        return embossElevation;
    }

    public float getEmbossLightAngle() {
        return embossLightAngle;
    }

    public void setEmbossLightAngle(double embossLightAngle) {
        this.embossLightAngle = (float) embossLightAngle;
        broadcastDataChanged();
    }

    public void setEmbossElevation(float embossElevation) {
        this.embossElevation = embossElevation;
        broadcastDataChanged();
    }

    public BumpSource getBumpSource() {
        return bumpSource;
    }

    public void setBumpSource(BumpSource bumpSource) {
        this.bumpSource = bumpSource;
        broadcastDataChanged();
        broadcastMetadataChanged();
    }

    public String getMapSource() {
        return mapSource;
    }

    /**
     * Reads the file immediately through loadBumpMap; a blank path or an unreadable file leaves
     * bumpMap null, which applyTo then treats like the transparency source.
     */
    public void setMapSource(String mapSource) {
        this.mapSource = mapSource;
        loadBumpMap();
        broadcastDataChanged();
    }

    /**
     * Stores the given image directly and records a placeholder label instead of a path, so
     * nothing is read from disk.
     */
    public void setMapSource(BufferedImage img) {
        mapSource = "(loaded image)";
        bumpMap = img;
        broadcastDataChanged();
    }

    public double getMapOffsetX() {
        return mapOffsetX;
    }

    public void setMapOffsetX(double mapOffsetX) {
        this.mapOffsetX = mapOffsetX;
        broadcastDataChanged();
    }

    public double getMapOffsetY() {
        return mapOffsetY;
    }

    public void setMapOffsetY(double mapOffsetY) {
        this.mapOffsetY = mapOffsetY;
        broadcastDataChanged();
    }

    public double getMapScale() {
        return mapScale;
    }

    public void setMapScale(double mapScale) {
        this.mapScale = mapScale;
        broadcastDataChanged();
    }

    public BumpMethod getBumpMethod() {
        return bumpMethod;
    }

    public void setBumpMethod(BumpMethod bumpMethod) {
        this.bumpMethod = bumpMethod;
        broadcastDataChanged();
        broadcastMetadataChanged();
    }

    public BumpSide getBumpSide() {
        return bumpSide;
    }

    public void setBumpSide(BumpSide bumpSide) {
        this.bumpSide = bumpSide;
        broadcastDataChanged();
    }

    public int getBumpShape() {
        return bumpShape;
    }

    public void setBumpShape(int bumpShape) {
        this.bumpShape = bumpShape;
        broadcastDataChanged();
    }

    public int getMaxDistance() {
        return maxDistance;
    }

    /**
     * Broadcasts only when the value actually changes, so setting the same distance again does not
     * trigger a re-render.
     */
    public void setMaxDistance(int maxDistance) {
        if (maxDistance != this.maxDistance) {
            this.maxDistance = maxDistance;
            broadcastDataChanged();
        }
    }

    public double getBlurLevel() {
        return blurLevel;
    }

    public void setBlurLevel(double blurLevel) {
        this.blurLevel = blurLevel;
        broadcastDataChanged();
    }

    public MappingFunction getMappingFunction() {
        return mappingFunction;
    }

    /**
     * A null argument is replaced with a fresh default MappingFunction, so mappingFunction is
     * never null after this call.
     */
    public void setMappingFunction(MappingFunction mappingFunction) {
        if (mappingFunction == null) {
            mappingFunction = new MappingFunction();
        }
        this.mappingFunction = mappingFunction;
        broadcastDataChanged();
    }

    public boolean isSecondLightEnabled() {
        return secondLightEnabled;
    }

    public void setSecondLightEnabled(boolean secondLightEnabled) {
        this.secondLightEnabled = secondLightEnabled;
        broadcastDataChanged();
        broadcastMetadataChanged();
    }

    public float getSecondLightElevation() {
        return secondLightElevation;
    }

    public void setSecondLightElevation(float secondLightElevation) {
        this.secondLightElevation = secondLightElevation;
        broadcastDataChanged();
    }

    public float getSecondLightAngle() {
        return secondLightAngle;
    }

    public void setSecondLightAngle(double secondLightAngle) {
        this.secondLightAngle = (float) secondLightAngle;
        broadcastDataChanged();
    }
    
    public float getLightIntensity() {
        return lightIntensity;
    }

    public void setLightIntensity(float lightIntensity) {
        this.lightIntensity = lightIntensity;
        broadcastDataChanged();
    }

    public float getSecondLightIntensity() {
        return secondLightIntensity;
    }

    public void setSecondLightIntensity(float secondLightIntensity) {
        this.secondLightIntensity = secondLightIntensity;
        broadcastDataChanged();
    }

    public LightType getSecondLightType() {
        return secondLightType;
    }

    public void setSecondLightType(LightType secondLightType) {
        this.secondLightType = secondLightType;
        broadcastDataChanged();
    }

    public Color getLightColor() {
        return lightColor;
    }

    public void setLightColor(Color lightColor) {
        this.lightColor = lightColor;
        broadcastDataChanged();
    }

    public Color getSecondLightColor() {
        return secondLightColor;
    }

    public void setSecondLightColor(Color secondLightColor) {
        this.secondLightColor = secondLightColor;
        broadcastDataChanged();
    }

    public boolean isShowRegions() {
        return showRegions;
    }

    public void setShowRegions(boolean showRegions) {
        this.showRegions = showRegions;
        broadcastDataChanged();
    }

    public int getAlphaToIgnore() {
        return alphaToIgnore;
    }

    public void setAlphaToIgnore(int alphaToIgnore) {
        this.alphaToIgnore = alphaToIgnore;
        broadcastDataChanged();
    }

    public int getSobelArea() {
        return sobelArea;
    }

    /**
     * Sets the size of the area that will be considered for the Sobel Filter.
     *
     * @param sobelArea size of the area
     */
    public void setSobelArea(int sobelArea) {
        this.sobelArea = sobelArea;
        broadcastDataChanged();
    }

    public NormalCalculationMethod getNormalMethod() {
        return normalMethod;
    }

    public void setNormalMethod(NormalCalculationMethod normalMethod) {
        this.normalMethod = normalMethod;
        broadcastMetadataChanged();
        broadcastDataChanged();
    }

    /**
     * Builds a NormalLightFilter from the current settings and returns the lit image after
     * autoCropCentered. In EXPERIMENTAL mode with showRegions on, it returns the generated height
     * map instead of the lit image, which skips the blur, crop and lighting steps below.
     */
    @Override
    public BufferedImage applyTo(BufferedImage image) {
        NormalLightFilter light = new NormalLightFilter();
        // Bump source codes given to the filter: BRIGHTNESS maps to 0, a loaded bump map to 2, and
        // everything else to 1, including BUMP_MAP when no map could be loaded.
        if (bumpMethod == BumpMethod.STANDARD) {
            if (bumpSource == BumpSource.BRIGHTNESS) {
                light.setBumpSource(0);
            } else if (bumpSource == BumpSource.BUMP_MAP && bumpMap != null) {
                BufferedImage texture = new BufferedImage(image.getWidth(), image.getHeight(), BufferedImage.TYPE_INT_ARGB);

                // The map is drawn at its scaled size and centred on the image, then moved by the
                // offsets. Example: a 200-wide image, a 100-wide map at scale 1 and offset 0.5
                // gives x = 0.5*100 + 100 - 50 = 100; TexturePaint tiles from that anchor to cover
                // the whole image.
                double w = bumpMap.getWidth() * mapScale;
                double h = bumpMap.getHeight() * mapScale;
                TexturePaint paint = new TexturePaint(bumpMap, new Rectangle2D.Double((mapOffsetX * w) + image.getWidth() / 2D - w / 2D, (mapOffsetY * h) + image.getHeight() / 2D - h / 2D, w, h));
                Graphics2D g = texture.createGraphics();
                g.setPaint(paint);
                g.fillRect(0, 0, image.getWidth(), image.getHeight());
                g.dispose();

                light.setBumpSource(2);
                light.setBumpFunction(new ImageFunction2D(texture, 0, false));
            } else {
                light.setBumpSource(1);
            }
        } else {
            // The height map is generated at the image's size, with INSIDE bevels grown and then
            // cropped back inside createBumpMap.
            BufferedImage bump = createBumpMap(image);
            if (showRegions) {
                return bump;
            }

            // This second blur runs on top of the box blur already applied in createBumpMap
            // whenever blurLevel is positive; the tiny threshold treats near-zero values as no
            // blur.
            if (blurLevel > 0.0001d) {
                BlurEffect blurEffect = new BlurEffect();
                blurEffect.setRadius((float) blurLevel);

                bump = blurEffect.applyTo(bump);
            }

            // Forces the bump map to the exact input size, so the filter's height lookups line up
            // pixel for pixel with the image.
            bump = cropToSize(bump, image.getWidth(), image.getHeight());

            light.setBumpSource(2);
            light.setBumpFunction(new ImageFunction2D(bump));

            // setting normal calculating to use the bump map image
            if (normalMethod == NormalCalculationMethod.ORIGINAL) {
                light.setNormalCalculationMethod(0);
            } else if (normalMethod == NormalCalculationMethod.SOBEL) {
                light.setNormalCalculationMethod(1);
            } else { // CUSTOMIZED_SOBEL
                light.setNormalCalculationMethod(2);
                light.setFilterArea(sobelArea);
            }
        }

        // These apply to every bump source and method.
        light.setBumpSoftness(embossSoftness);
        light.setBumpHeight(embossHeight);
        light.setBumpShape(bumpShape);

        // building the second light
        if (secondLightEnabled) {
            // The type chooses which light class is created; any value besides AMBIENT and DISTANT
            // becomes a SpotLight. The light is created as an inner instance of this filter and
            // appended, so it comes after the default light.
            LightFilter.Light secondLight = null;
            switch (secondLightType) {
                case AMBIENT:
                    secondLight = light.new AmbientLight();
                    break;
                case DISTANT:
                    secondLight = light.new DistantLight();
                    break;
                default:
                    secondLight = light.new SpotLight();
                    break;
            }

            // Angles are stored in degrees but the light classes take radians; e.g. 45 degrees
            // becomes about 0.785.
            secondLight.setAzimuth((float) Math.toRadians(secondLightAngle));
            secondLight.setElevation((float) Math.toRadians(secondLightElevation));
            secondLight.setIntensity(secondLightIntensity);
            secondLight.setColor(secondLightColor.getRGB());

            light.addLight(secondLight);
        }

        // updating the default light that was originally created when new LightFilter was instantiated
        List<LightFilter.Light> lights = light.getLights();
        // Index 0 is still the default light, because the second light is appended after it.
        lights.get(0).setAzimuth((float) Math.toRadians(embossLightAngle));
        lights.get(0).setElevation((float) Math.toRadians(embossElevation));
        lights.get(0).setColor(lightColor.getRGB());
        lights.get(0).setIntensity(lightIntensity);

        image = light.filter(image, null);
        return autoCropCentered(image);
    }

    /**
     * Which controls are listed depends on bumpMethod, bumpSource, normalMethod and
     * secondLightEnabled; their setters are the ones that also broadcast a metadata change, so the
     * list can be rebuilt when one of them changes. The min, max and precision arguments set the
     * ranges the user can enter, e.g. main light elevation 0 to 90 but second light elevation 0 to
     * 180.
     */
    @Override
    public ArrayList<Property> getProperties() {
        ArrayList<Property> list = super.getProperties();
        list.add(new SelectionProperty<>(ApplicationInfo._translate("EMBOSS_METHOD"), 10200, BumpMethod.values(), bumpMethod, this::setBumpMethod));
        list.add(new FloatRangeProperty(ApplicationInfo._translate("EMBOSS SOFTNESS"), 10211, 0, 100, embossSoftness, 1, this::setEmbossSoftness));
        list.add(new FloatRangeProperty(ApplicationInfo._translate("EMBOSS HEIGHT"), 10210, -50, 50, embossHeight, 2, this::setEmbossHeight));
        list.add(new FloatRangeProperty(ApplicationInfo._translate("LIGHT ELEVATION"), 10213, 0, 90, embossElevation, 2, this::setEmbossElevation));
        list.add(new AngleProperty(ApplicationInfo._translate("LIGHT ANGLE"), 10212, embossLightAngle, this::setEmbossLightAngle));
        list.add(new ColorProperty(ApplicationInfo._translate("Light Color"), 10214, lightColor, this::setLightColor));
        list.add(new FloatRangeProperty(ApplicationInfo._translate("Light Intensity"), 10215, 0, 1, lightIntensity, 2, this::setLightIntensity));
        list.add(new BooleanProperty(ApplicationInfo._translate("Use Second Light"), 10216, secondLightEnabled, this::setSecondLightEnabled));

        // Map file, offset and scale controls appear only for STANDARD with the BUMP_MAP source,
        // matching the only path in applyTo that reads them.
        if (bumpMethod == BumpMethod.STANDARD) {
            list.add(new SelectionProperty<>(ApplicationInfo._translate("BUMP SOURCE"), 10201, BumpSource.values(), bumpSource, this::setBumpSource));
            if (bumpSource == BumpSource.BUMP_MAP) {
                // The chooser opens at the current mapSource when one is set, and the chosen path
                // goes to setMapSource, which loads the file.
                list.add(new FileProperty(ApplicationInfo._translate("BUMP MAP FILE"), 10202, true, () -> {
                    File file = null;
                    if (mapSource != null && mapSource.length() > 0) {
                        file = new File(mapSource);
                    }
                    return ApplicationInfo.chooseFileToOpen(null, 1, file);
                }, mapSource, this::setMapSource));
                list.add(new DoubleRangeProperty(ApplicationInfo._translate("BUMP MAP OFFSET X"), 10203, -1, 1, mapOffsetX, 2, this::setMapOffsetX));
                list.add(new DoubleRangeProperty(ApplicationInfo._translate("BUMP MAP OFFSET Y"), 10204, -1, 1, mapOffsetY, 2, this::setMapOffsetY));
                list.add(new DoubleRangeProperty(ApplicationInfo._translate("BUMP MAP SCALE"), 10205, 0.01D, 2, mapScale, 2, this::setMapScale));
            }
        } else { // EXPERIMENTAL
            list.add(new SelectionProperty<>(ApplicationInfo._translate("BumpSide"), 10206, BumpSide.values(), bumpSide, this::setBumpSide));
            list.add(new IntRangeProperty(ApplicationInfo._translate("Distance"), 10207, 1, 200, maxDistance, this::setMaxDistance));
            list.add(new DoubleRangeProperty(ApplicationInfo._translate("BlurLevel"), 10208, 0.0D, Double.MAX_VALUE, blurLevel, 2, this::setBlurLevel));
            list.add(new MappingFunctionProperty(ApplicationInfo._translate("MappingFunction"), 10209, mappingFunction, this::setMappingFunction));
            list.add(new SelectionProperty<>(ApplicationInfo._translate("NormalCalculationMethod"), 10222, NormalCalculationMethod.values(), normalMethod, this::setNormalMethod));
            if (normalMethod == NormalCalculationMethod.CUSTOMIZED_SOBEL) {
                list.add(new IntRangeProperty(ApplicationInfo._translate("SobelDistance"), 10223, 1, 50, sobelArea, this::setSobelArea));
            }
        }

        // The second light's controls are hidden while it is disabled, but its values are still
        // kept and saved.
        if (secondLightEnabled) {
            list.add(new FloatRangeProperty(ApplicationInfo._translate("Second Light Elevation"), 10218, 0, 180, secondLightElevation, 2, this::setSecondLightElevation));
            list.add(new AngleProperty(ApplicationInfo._translate("Second Light Angle"), 10217, secondLightAngle, this::setSecondLightAngle));
            list.add(new FloatRangeProperty(ApplicationInfo._translate("Second Light Intensity"), 10219, 0, 1, secondLightIntensity, 2, this::setSecondLightIntensity));
            list.add(new SelectionProperty<>(ApplicationInfo._translate("Second Light Type"), 10220, LightType.values(), secondLightType, this::setSecondLightType));
            list.add(new ColorProperty(ApplicationInfo._translate("Second Light Color"), 10221, secondLightColor, this::setSecondLightColor));
        }

        return list;
    }

    /**
     * Writes every persisted field under a fixed element name that readXMLProperties reads back;
     * the mapping function writes its own elements.
     */
    @Override
    public void writeXMLProperties(XMLWriterHelper xmlWriter) {
        super.writeXMLProperties(xmlWriter);

        xmlWriter.write("embossSoftness", embossSoftness);
        xmlWriter.write("embossHeight", embossHeight);
        xmlWriter.write("embossElevation", embossElevation);
        xmlWriter.write("embossLightAngle", embossLightAngle);
        xmlWriter.write("embossBumpSource", bumpSource);
        xmlWriter.write("mapOffsetX", mapOffsetX);
        xmlWriter.write("mapOffsetY", mapOffsetY);
        xmlWriter.write("mapScale", mapScale);
        // Writing the bump map image itself lets a saved face restore the map without the original
        // file; mapSource is only the label or path shown to the user.
        if (mapSource != null) {
            xmlWriter.write("mapSource", mapSource);
        }
        if (bumpMap != null) {
            xmlWriter.write("bumpMap", bumpMap);
        }
        xmlWriter.write("bumpMethod", bumpMethod);

        xmlWriter.write("maxDistance", maxDistance);
        xmlWriter.write("blurLevel", blurLevel);
        xmlWriter.write("bumpSide", bumpSide);

        mappingFunction.write(xmlWriter);

        xmlWriter.write("lightColor", lightColor);
        xmlWriter.write("lightIntensity", lightIntensity);

        xmlWriter.write("secondLightEnabled", secondLightEnabled);
        xmlWriter.write("secondLightElevation", secondLightElevation);
        xmlWriter.write("secondLightAngle", secondLightAngle);
        xmlWriter.write("secondLightIntensity", secondLightIntensity);
        xmlWriter.write("secondLightType", secondLightType);
        xmlWriter.write("secondLightColor", secondLightColor);

        xmlWriter.write("normalCalculationMethod", normalMethod);
        xmlWriter.write("sobelArea", sobelArea);
    }

    /**
     * Replaces fields directly without broadcasting. Elements missing from older documents fall
     * back to the defaults given here, which are not all the constructor's: maxDistance 4,
     * blurLevel 10.0 and second light intensity 0.2, against 10, 2.0 and 0.5.
     */
    @Override
    public void readXMLProperties(XMLReaderHelper xmlReader) {
        super.readXMLProperties(xmlReader);

        embossSoftness = xmlReader.getElementAsFloat("embossSoftness");
        embossHeight = xmlReader.getElementAsFloat("embossHeight");
        embossElevation = xmlReader.getElementAsFloat("embossElevation");
        embossLightAngle = xmlReader.getElementAsFloat("embossLightAngle");
        bumpSource = xmlReader.getElementAsEnum("embossBumpSource", BumpSource.class, BumpSource.TRANSPARENCY);
        mapOffsetX = xmlReader.getElementAsDouble("mapOffsetX", 0.0);
        mapOffsetY = xmlReader.getElementAsDouble("mapOffsetY", 0.0);
        mapScale = xmlReader.getElementAsDouble("mapScale", 1.0);
        mapSource = xmlReader.getElementAsString("mapSource", null);
        bumpMap = xmlReader.getElementAsImage("bumpMap", null);
        bumpMethod = xmlReader.getElementAsEnum("bumpMethod", BumpMethod.STANDARD);

        maxDistance = xmlReader.getElementAsInt("maxDistance", 4);
        blurLevel = xmlReader.getElementAsDouble("blurLevel", 10.0);
        bumpSide = xmlReader.getElementAsEnum("bumpSide", BumpSide.INSIDE_AND_OUTSIDE);
        mappingFunction = MappingFunction.from(xmlReader);

        lightColor = xmlReader.getElementAsColor("lightColor", Color.white);
        lightIntensity = xmlReader.getElementAsFloat("lightIntensity", 1f);

        secondLightEnabled = xmlReader.getElementAsBoolean("secondLightEnabled", false);
        secondLightElevation = xmlReader.getElementAsFloat("secondLightElevation", 90f);
        secondLightAngle = xmlReader.getElementAsFloat("secondLightAngle", 45f);
        secondLightIntensity = xmlReader.getElementAsFloat("secondLightIntensity", 0.2f);
        secondLightType = xmlReader.getElementAsEnum("secondLightType", LightType.AMBIENT);
        secondLightColor = xmlReader.getElementAsColor("secondLightColor", Color.white);

        normalMethod = xmlReader.getElementAsEnum("normalCalculationMethod", NormalCalculationMethod.ORIGINAL);
        sobelArea = xmlReader.getElementAsInt("sobelArea", 3);
    }

    /**
     * Any IOException is absorbed and leaves bumpMap null, so a bad path quietly falls back to the
     * transparency source in applyTo.
     */
    private void loadBumpMap() {
        if (mapSource != null && mapSource.trim().length() > 0) {
            try {
                bumpMap = ImageIO.read(new File(mapSource));
            } catch (IOException ex) {
                bumpMap = null;
            }
        } else {
            bumpMap = null;
        }
    }

    /**
     * Builds an opaque gray height map for EXPERIMENTAL mode. Pixels are split into filled and
     * empty regions, the regions are whitened according to bumpSide, each filled region's outline
     * is stamped with a black-to-white radial gradient, heights are optionally remapped, and the
     * result is cropped and blurred. The result is larger than the input when the bevel is not
     * INSIDE, which is why applyTo crops it to size.
     */
    public BufferedImage createBumpMap(BufferedImage image) {
        int smallwidth = image.getWidth();
        int smallheight = image.getHeight();
        // Only INSIDE grows the canvas; decideAndBlurFinalResult removes the same margin by
        // cropping (width - smallwidth) / 2 from each side.
        if (bumpSide == BumpSide.INSIDE) { // add room at the edges if it is inner bevel, to avoid crop losing information
            image = growCentered(image, maxDistance * 3);
        }
        int width = image.getWidth();
        int height = image.getHeight();

        // The regionalizer and the fill and outline calls all work on this single ARGB array, so
        // its row-major layout and width must match the width passed to each of them.
        int[] pixels = image.getRGB(0, 0, width, height, null, 0, width);

        ImageRegionalizer regionalizer = new ImageRegionalizer(
                pixels,
                width,
                height,
                t -> {
                    // The unsigned shift keeps alpha in 0..255; e.g. with alphaToIgnore 20, a
                    // pixel of alpha 15 counts as empty space.
                    int alpha = (t & 0xff000000) >>> 24;
                    return alpha <= alphaToIgnore; // the spaces that are considered not filled
                });

        regionalizer.makeSingleObject();
        // Gradient stamp of side 2*maxDistance - 1, centred on the middle pixel, black in the
        // centre and white at radius maxDistance. Example: maxDistance 10 gives a 19x19 image
        // centred at (9, 9).
        BufferedImage fill = new BufferedImage(maxDistance * 2 - 1, maxDistance * 2 - 1, BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2d = fill.createGraphics();
        g2d.setRenderingHint(RenderingHints.KEY_ANTIALIASING, RenderingHints.VALUE_ANTIALIAS_ON);
        g2d.setPaint(new RadialGradientPaint(maxDistance - 1, maxDistance - 1, maxDistance, new float[]{0, 1}, new Color[]{Color.BLACK, Color.WHITE}));
        g2d.fill(new Rectangle2D.Double(0, 0, maxDistance * 2 - 1, maxDistance * 2 - 1));
        g2d.dispose();

        // OUTSIDE whitens both the filled regions and the enclosed holes and turns the holes into
        // solid regions, so only the true exterior stays empty; merging then joins regions that
        // are now adjacent and solid.
        if (bumpSide == BumpSide.OUTSIDE) {
            // fill all holes (regions that are not filled but are not in the outside)
            for (Region r : regionalizer.getRegions()) {
                if (regionalizer.isHole(r)) { // the current region is a hole that it is not outside the main region  
                    r.fill(pixels, width, height, 0xffffffff);
                    r.setEmptySpace(false);
                } else if (!r.isEmptySpace()) {
                    r.fill(pixels, width, height, 0xffffffff);
                }
            }
            regionalizer.mergeRegions(); // since the empty regions will be filled, empty lines may have to be merged
        } else if (bumpSide == BumpSide.INSIDE) {
            // fill the outer area 
            for (Region r : regionalizer.getRegions()) {
                // INSIDE does the reverse: the exterior empty space is whitened and made solid,
                // and only holes stay empty, so the outlines run around the holes and the inner
                // edges.
                if (r.isEmptySpace() && !regionalizer.isHole(r)) {
                    r.fill(pixels, width, height, 0xffffffff);
                    r.setEmptySpace(false);
                } else if (!r.isEmptySpace()) {
                    r.fill(pixels, width, height, 0xffffffff);
                }
            }
            regionalizer.mergeRegions();
        } else { // INSIDE AND OUTSIDE
            // INSIDE_AND_OUTSIDE leaves every empty region as it is and only fills the solid ones,
            // passing the extra flag to fill; no merge is needed because no region changes type.
            for (Region r : regionalizer.getRegions()) {
                if (!r.isEmptySpace()) {
                    r.fill(pixels, width, height, 0xffffffff, true);
                }
            }
        }

        // The stamp is read once as a pixel array and shared by every outline call; its size must
        // match the dimensions passed alongside it.
        int[] border = fill.getRGB(0, 0, maxDistance * 2 - 1, maxDistance * 2 - 1, null, 0, maxDistance * 2 - 1);
        for (Region r : regionalizer.getRegions()) {
            if (!r.isEmptySpace()) {
                r.outline(border, maxDistance * 2 - 1, maxDistance * 2 - 1, pixels, width, height);
            }
        }

        // A standard mapping function leaves the heights untouched and skips this loop.
        if (!mappingFunction.isStandard()) {
            for (int i = 0; i < pixels.length; i++) {
                int oldHeight = pixels[i] & 0xff;

                // The blue byte is taken as the height and written back as an opaque gray.
                // Example: 128 becomes 0.502; if the curve maps that to 0.25, round(63.75) gives
                // 64 and the pixel becomes 0xff404040.
                int r = (int) Math.round(mapBevel(oldHeight / 255D) * 255);
                pixels[i] = (0xff << 24) | (r << 16) | (r << 8) | r;
            }
        }

        return decideAndBlurFinalResult(pixels, smallwidth, smallheight, width, height);
    }

    /**
     * Copies the pixel array into a new ARGB image with the full working size before any cropping.
     */
    private BufferedImage decideAndBlurFinalResult(int[] pixels, int smallwidth, int smallheight, int width, int height) {
        BufferedImage result = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        result.setRGB(0, 0, width, height, pixels, 0, width);
        if (bumpSide == BumpSide.INSIDE) {
            // avoiding the extra boundaries that was given at the edges when bevel is inside, to avoid crop losing information
            result = result.getSubimage((width - smallwidth) / 2, (height - smallheight) / 2, smallwidth, smallheight);
        }

        // BoxBlurFilter blurs with the same radius horizontally and vertically over two
        // iterations; blurLevel 0 returns the sharp height map.
        if (blurLevel > 0D) {
            BoxBlurFilter effect = new BoxBlurFilter((float) blurLevel, (float) blurLevel, 2);
            result = effect.filter(result, null);
        }

        return result;
    }

    /**
     * Maps a height in 0..1 through the current curve; its output is multiplied by 255 and rounded
     * by the caller.
     */
    private double mapBevel(double d) {
        return mappingFunction.map(d);
    }

    @Override
    public boolean hasLightAngleProperty() {
        return true;
    }

    /**
     * Turns both lights by the same amount, normalizing each result with AngleUtils, so their
     * relative position is kept. The second light's angle changes even while that light is
     * disabled, and each setter broadcasts its own data change.
     */
    @Override
    public void changeLightAngleBy(double angleDif) {
        setEmbossLightAngle(AngleUtils.normalize(getEmbossLightAngle() + angleDif));
        setSecondLightAngle(AngleUtils.normalize(getSecondLightAngle() + angleDif));
    }
}
