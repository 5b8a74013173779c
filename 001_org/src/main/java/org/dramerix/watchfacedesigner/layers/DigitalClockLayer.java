/*
 * Builds a watch-face layer that shows a time, date or sensor reading as a row of symbol images,
 * one image per character of a formatted string. Each DigitalClockType supplies the labels and
 * default texts of its symbols and groups symbol indices into ranges that share one size.
 * createSymbols turns every value (text drawn with the font, fill and stroke, or a user bitmap)
 * into a symbol image, makes the sizes equal within each range, and applies effects and the scale
 * method. At draw time the WatchData is formatted into a string whose characters getImageFor maps
 * to symbol positions; the symbols are joined left to right and rotated about the layer centre.
 * The symbol list is cached in images and cleared by invalidate, which runs through the
 * invalidateAndBroadcast calls made by the setters; settings round-trip through readXMLProperties
 * and writeXMLProperties.
 */
package org.dramerix.watchfacedesigner.layers;

import static org.dramerix.watchfacedesigner.ApplicationInfo._translate;

import java.awt.AlphaComposite;
import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.Paint;
import java.awt.Shape;
import java.awt.Stroke;
import java.awt.font.GlyphVector;
import java.awt.font.TextAttribute;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.geom.Rectangle2D;
import java.awt.image.BufferedImage;
import java.awt.image.BufferedImageOp;
import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.imageio.ImageIO;

import org.dramerix.watchfacedesigner.ApplicationInfo;
import org.dramerix.watchfacedesigner.WatchData;
import org.dramerix.watchfacedesigner.layers.effects.AlphaOperationFilter;
import org.dramerix.watchfacedesigner.layers.effects.LayerEffect;
import org.dramerix.watchfacedesigner.layers.utils.PaintStyleHelper;
import org.dramerix.watchfacedesigner.layers.utils.PointUtils;
import org.dramerix.watchfacedesigner.layers.utils.Style;
import org.dramerix.watchfacedesigner.layers.utils.WatchProperties;
import org.dramerix.watchfacedesigner.layers.utils.XMLReaderHelper;
import org.dramerix.watchfacedesigner.layers.utils.XMLWriterHelper;
import org.dramerix.watchfacedesigner.properties.AngleProperty;
import org.dramerix.watchfacedesigner.properties.BooleanProperty;
import org.dramerix.watchfacedesigner.properties.DoubleRangeProperty;
import org.dramerix.watchfacedesigner.properties.FloatRangeProperty;
import org.dramerix.watchfacedesigner.properties.FontProperty;
import org.dramerix.watchfacedesigner.properties.Property;
import org.dramerix.watchfacedesigner.properties.PropertyListener;
import org.dramerix.watchfacedesigner.properties.SelectionProperty;
import org.dramerix.watchfacedesigner.properties.TextOrImageProperty;

/**
 * Digital clock layer
 */
public class DigitalClockLayer extends AbstractLayer {

    /**
     * Font used to draw text values into symbols; rescale derives a new size from it.
     */
    private Font font;
    /**
     * Outline width in pixels; values at or below 0.001 skip stroking in createSymbols.
     */
    private double strokeWidth;
    /**
     * Fraction added to each text symbol box, applied as a factor of (1 + characterSpacing): 0.5
     * makes boxes 1.5 times as large, and -1 collapses them to the 1-pixel minimum.
     */
    private double characterSpacing;
    /**
     * Shared 1x1 transparent image: it marks "no symbol for this character" by identity in
     * getImageFor, and it supplies the Graphics whose font render context measures glyphs.
     */
    private static BufferedImage empty;
    /**
     * Selected data kind; it fixes the component list, default values, size ranges and the string
     * format.
     */
    private DigitalClockType type;
    /**
     * Cache of built symbols, indexed like the positions returned by getImageFor; null or empty
     * means createSymbols must run again.
     */
    private List<BufferedImage> images;
    /** Each position correspond to one component of type. Use Strings or BufferedImages on each position. */
    private List<Object> values;
    /**
     * How each finished symbol is resized to imageScaleWidth x imageScaleHeight; NO_RESCALE
     * ignores those two fields.
     */
    private ImageScale imageScaleMethod;
    private float imageScaleWidth;
    private float imageScaleHeight;
    /**
     * Rotation in degrees, applied around the centre of the joined symbol row.
     */
    private double angle;
    /**
     * Paint for glyph interiors; its callbacks invalidate this layer when the style is edited.
     */
    private PaintStyleHelper fillStyle;
    private PaintStyleHelper strokeStyle;
    /**
     * Horizontal placement of glyphs inside each symbol box, shifted by textOffset.
     */
    private TextAlignment textAlignment;
    /**
     * Offset in pixels: it moves text right for LEFT and CENTER, and left for RIGHT.
     */
    private double textOffset;

    /**
     * Types of alignment for the bitmaps
     */
    public static enum TextAlignment {

        LEFT,
        CENTER,
        RIGHT;

        @Override
        public String toString() {
            // Localized labels shown in the property editor.
            switch (this) {
                case LEFT:
                    return _translate("DIGITALTEXTALIGN_LEFT");
                case CENTER:
                    return _translate("DIGITALTEXTALIGN_CENTER");
                case RIGHT:
                    return _translate("DIGITALTEXTALIGN_RIGHT");
                default:
                    return super.toString();
            }
        }
    }

    /**
     * Span of symbol indices that are drawn at one shared size; width and height stay -1 until
     * createSymbols measures the members.
     */
    private static class Range {

        public int from;
        public int to;
        public int width;
        public int height;

        public Range(int from, int to) {
            this.from = from;
            this.to = to;
            width = -1;
            height = -1;
        }

        /**
         * Both ends are inclusive: Range(0, 9) contains 0 and 9 but not the separator at 10.
         */
        public boolean isPart(int num) {
            return num >= from && num <= to;
        }

        /**
         * Copies only the bounds and resets the sizes to -1, so measurement works on a private
         * copy and never writes into the Range objects held by the shared enum constants.
         */
        public Range duplicate() {
            return new Range(from, to);
        }
    }

    /**
     * Enum with the possible types for a digital clock layer
     */
    public static enum DigitalClockType {

        /** Describes the typical YYYY-MM-DD digital clock. Bitmaps used for each piece of data: 0 1 2 3 4 5 6 7 8 9 SEPARATOR */
        YEAR_MONTH_DAY(1, 10, 100, new String[]{ // ArrayID = 1. The position of each component is the index used when looking up symbols.
            _translate("DIGIT 0"), _translate("DIGIT 1"), _translate("DIGIT 2"), _translate("DIGIT 3"), _translate("DIGIT 4"), _translate("DIGIT 5"), _translate("DIGIT 6"), _translate("DIGIT 7"), _translate("DIGIT 8"), _translate("DIGIT 9"), _translate("SEPARATOR"), // Images
            "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "/" // Default values
        }),
        /** Describes the typical MM-DD digital clock. Bitmaps used for each piece of data: 0 1 2 3 4 5 6 7 8 9 SEPARATOR */
        MONTH_DAY(2, 10, 100, new String[]{ // ArrayID = 2.
            _translate("DIGIT 0"), _translate("DIGIT 1"), _translate("DIGIT 2"), _translate("DIGIT 3"), _translate("DIGIT 4"), _translate("DIGIT 5"), _translate("DIGIT 6"), _translate("DIGIT 7"), _translate("DIGIT 8"), _translate("DIGIT 9"), _translate("SEPARATOR"), // Images
            "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "/" // Default values
        }),
        /** Day of the month. Bitmaps used for each piece of data: 0 1 2 3 4 5 6 7 8 9 */
        DAY(4, 10, 100, new String[]{ // ArrayID = 4.
            _translate("DIGIT 0"), _translate("DIGIT 1"), _translate("DIGIT 2"), _translate("DIGIT 3"), _translate("DIGIT 4"), _translate("DIGIT 5"), _translate("DIGIT 6"), _translate("DIGIT 7"), _translate("DIGIT 8"), _translate("DIGIT 9"), // Images
            "0", "1", "2", "3", "4", "5", "6", "7", "8", "9"// Default values
        }),
        /** Describes a 12h or 24h digital clock. Bitmaps used for each piece of data: 0 1 2 3 4 5 6 7 8 9 SEPARATOR AM PM */
        HOUR_MINUTE(6,
                new Range[]{new Range(0, 9), new Range(11, 12)}, 11, 11, new String[]{
            _translate("DIGIT 0"), _translate("DIGIT 1"), _translate("DIGIT 2"), _translate("DIGIT 3"), _translate("DIGIT 4"), _translate("DIGIT 5"), _translate("DIGIT 6"), _translate("DIGIT 7"), _translate("DIGIT 8"), _translate("DIGIT 9"), _translate("SEPARATOR"), _translate("AM"), _translate("PM"), // Images
            "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", ":", "", ""
        }),
        /** Only the hours in 24h format. */
        HOUR(7, 10, 100, new String[]{ // ArrayID = 7.
            _translate("DIGIT 0"), _translate("DIGIT 1"), _translate("DIGIT 2"), _translate("DIGIT 3"), _translate("DIGIT 4"), _translate("DIGIT 5"), _translate("DIGIT 6"), _translate("DIGIT 7"), _translate("DIGIT 8"), _translate("DIGIT 9"), // Images
            "0", "1", "2", "3", "4", "5", "6", "7", "8", "9"// Default values
        }),
        /** Only the minutes. Bitmaps used for each piece of data: 0 1 2 3 4 5 6 7 8 9 */
        MINUTE(8, 10, 100, new String[]{ // ArrayID = 8.
            _translate("DIGIT 0"), _translate("DIGIT 1"), _translate("DIGIT 2"), _translate("DIGIT 3"), _translate("DIGIT 4"), _translate("DIGIT 5"), _translate("DIGIT 6"), _translate("DIGIT 7"), _translate("DIGIT 8"), _translate("DIGIT 9"), // Images
            "0", "1", "2", "3", "4", "5", "6", "7", "8", "9"// Default values
        }),
        /** Only the seconds. Bitmaps used for each piece of data: 0 1 2 3 4 5 6 7 8 9 */
        SECOND(9, 10, 100, new String[]{ // ArrayID = 9.
            _translate("DIGIT 0"), _translate("DIGIT 1"), _translate("DIGIT 2"), _translate("DIGIT 3"), _translate("DIGIT 4"), _translate("DIGIT 5"), _translate("DIGIT 6"), _translate("DIGIT 7"), _translate("DIGIT 8"), _translate("DIGIT 9"), // Images
            "0", "1", "2", "3", "4", "5", "6", "7", "8", "9"// Default values
        }),
        /** Temperature. Bitmaps used for each piece of data: 0 1 2 3 4 5 6 7 8 9 NEGATIVE SIGN TEMPERATURE SYMBOL */
        TEMPERATURE(11, 10, 100, new String[]{ // ArrayID = 11.
            _translate("DIGIT 0"), _translate("DIGIT 1"), _translate("DIGIT 2"), _translate("DIGIT 3"), _translate("DIGIT 4"), _translate("DIGIT 5"), _translate("DIGIT 6"), _translate("DIGIT 7"), _translate("DIGIT 8"), _translate("DIGIT 9"), _translate("NEGATIVE SIGN"), _translate("TEMPERATURE SYMBOL"), // Images
            "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "-", "\u00baC" //Default values
        }),
        /** Number of steps. Bitmaps used for each piece of data: 0 1 2 3 4 5 6 7 8 9 SPECIAL */
        STEPS(12, 11, 100, new String[]{ // ArrayID = 12.
            _translate("DIGIT 0"), _translate("DIGIT 1"), _translate("DIGIT 2"), _translate("DIGIT 3"), _translate("DIGIT 4"), _translate("DIGIT 5"), _translate("DIGIT 6"), _translate("DIGIT 7"), _translate("DIGIT 8"), _translate("DIGIT 9"), _translate("SPECIAL"), // Images
            "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", " " //Default values
        }),
        /** Heart rate. Bitmaps used for each piece of data: 0 1 2 3 4 5 6 7 8 9 */
        HEARTRATE(13, 10, 100, new String[]{ // ArrayID = 13.
            _translate("DIGIT 0"), _translate("DIGIT 1"), _translate("DIGIT 2"), _translate("DIGIT 3"), _translate("DIGIT 4"), _translate("DIGIT 5"), _translate("DIGIT 6"), _translate("DIGIT 7"), _translate("DIGIT 8"), _translate("DIGIT 9"), // Images
            "0", "1", "2", "3", "4", "5", "6", "7", "8", "9"// Default values
        }),
        /** Battery level. Bitmaps used for each piece of data: 0 1 2 3 4 5 6 7 8 9 SPECIAL PERCENTAGE */
        BATTERYLEVEL(14,
                11, 11, 11, new String[]{ // ArrayID = 14.
            _translate("DIGIT 0"), _translate("DIGIT 1"), _translate("DIGIT 2"), _translate("DIGIT 3"), _translate("DIGIT 4"), _translate("DIGIT 5"), _translate("DIGIT 6"), _translate("DIGIT 7"), _translate("DIGIT 8"), _translate("DIGIT 9"), _translate("SPECIAL"), _translate("PERCENTAGE"), // Images
            "0", "1", "2", "3", "4", "5", "6", "7", "8", "9", " ", ""// Default values
        }),
        /** The year. Bitmaps used for each piece of data: 0 1 2 3 4 5 6 7 8 9 */
        YEAR(16, 10, 100, new String[]{ // ArrayID = 16.
            _translate("DIGIT 0"), _translate("DIGIT 1"), _translate("DIGIT 2"), _translate("DIGIT 3"), _translate("DIGIT 4"), _translate("DIGIT 5"), _translate("DIGIT 6"), _translate("DIGIT 7"), _translate("DIGIT 8"), _translate("DIGIT 9"), // Images
            "0", "1", "2", "3", "4", "5", "6", "7", "8", "9" // Default values
        }),
        /** Name of the month. One bitmap per month. */
        MONTH(3, 12, 100, new String[]{ // ArrayID = 3.
            _translate("JANUARY"), _translate("FEBRUARY"), _translate("MARCH"), _translate("APRIL"), _translate("MAY"), _translate("JUNE"), _translate("JULY"), _translate("AUGUST"), _translate("SEPTEMBER"), _translate("OCTOBER"), _translate("NOVEMBER"), _translate("DECEMBER"), // Images
            _translate("JAN"), _translate("FEB"), _translate("MAR"), _translate("APR"), _translate("MAY"), _translate("JUN"), _translate("JUL"), _translate("AUG"), _translate("SEP"), _translate("OCT"), _translate("NOV"), _translate("DEC")// Default values
        }),
        /** Name of the weekday. One bitmap per weekday, starting on Sunday. */
        WEEKDAY(5, 7, 100, new String[]{ // ArrayID = 5.
            _translate("SUNDAY"), _translate("MONDAY"), _translate("TUESDAY"),
            _translate("WEDNESDAY"), _translate("THURSDAY"), _translate("FRIDAY"), _translate("SATURDAY"), // Images
            _translate("SUN"), _translate("MON"), _translate("TUE"), _translate("WED"), _translate("THU"), _translate("FRI"), _translate("SAT")// Default values
        }),
        /** Weather. One bitmap per weather condition. */
        WEATHER(10, 15, 100,
                new String[]{
                    _translate("SUNNY DAY"), _translate("DAYTIME CLOUDY"), _translate("OVERCAST"), _translate("FOG"), _translate("DRIZZLE"), _translate("SHOWERS"), _translate("THUNDERSHOWERS"), _translate("HEAVY RAIN"),
                    _translate("SNOW"), _translate("SLEET"), _translate("HIGH TEMPERATURE"), _translate("LOW TEMPERATURE"), _translate("WIND"), _translate("SUNNY IN THE NIGHT"),
                    _translate("CLOUDY IN THE NIGHT"),
                    _translate("SUNNY"), _translate("CLOUDY"), _translate("OVERCAST"), _translate("FOGGY"), _translate("DRIZZLE"), _translate("SHOWERS"),
                    _translate("THUNDER"), _translate("HEAVY RAIN"), _translate("SNOWY"), _translate("SLEET"), _translate("HIGH TEMP"), _translate("LOW TEMP"),
                    _translate("WINDY"), _translate("SUNNY"), _translate("CLOUDY")
                }), //ArrayID = 10.
        /** Moon Phase. One bitmap per phase. */
        MOONPHASE(19, 8, 100, new String[]{
            _translate("NEW MOON"), _translate("WAXING CRESCENT"), _translate("FIRST QUARTER MOON"), _translate("WAXING GIBBOUS MOON"),
            _translate("FULL MOON"), _translate("WANING GIBBOUS MOON"), _translate("LAST QUARTER MOON"), _translate("WANING CRESCENT"),
            "New", "WaxC", "FQM", "WaxGM", "Full", "WanGM", "LQM", "WanC"
        }); //ArrayID = 19.

        /**
         * Integer from the first constructor argument; in this class only getArrayType reads it.
         */
        private int arrayType;
        /**
         * First half of the constructor strings: the labels of the symbols, one per editable
         * value.
         */
        private String[] components;
        /**
         * Second half of the constructor strings, in the same order as components; updateValues
         * copies them into values.
         */
        private String[] defaultValues;
        /**
         * Index from which an empty text value produces no symbol at all; 100 exceeds every
         * component count here, so those types never skip.
         */
        private int optionalFrom;
        /**
         * Symbol positions at or above this are left out of the width and height used for centring
         * and rotation, such as the AM/PM or percentage suffix.
         */
        private int ignoreSizeFrom;
        /**
         * Index groups whose symbols are padded to the largest member; indices outside every range
         * keep their own size.
         */
        private Range[] ranges;

        /**
         * Builds one range 0..numEqualSize-1 and sets ignoreSizeFrom to the full string count,
         * which no symbol position reaches. Example: YEAR_MONTH_DAY passes 22 strings, giving
         * Range(0, 9) and ignoreSizeFrom 22.
         */
        DigitalClockType(int arrayType, int numEqualSize, int optionalFrom, String... components) {
            this(arrayType, numEqualSize, optionalFrom, components.length, components);
        }

        /**
         * Like the first constructor but with explicit ranges; ignoreSizeFrom again becomes the
         * full string count.
         */
        DigitalClockType(int arrayType, Range[] ranges, int optionalFrom, String... components) {
            this(arrayType, ranges, optionalFrom, components.length, components);
        }

        /**
         * BATTERYLEVEL uses this form: numEqualSize 11 gives Range(0, 10), so digits and the
         * SPECIAL padding share a size, while the PERCENTAGE symbol at 11 is optional and left out
         * of the width.
         */
        DigitalClockType(int arrayType, int numEqualSize, int optionalFrom, int ignoreSizeFrom, String... components) {
            this(arrayType, new Range[]{new Range(0, numEqualSize - 1)}, optionalFrom, ignoreSizeFrom, components);
        }

        /**
         * The strings must come in label/default pairs of even count, split at the middle: 22
         * strings yield 11 labels at 0..10 and 11 defaults at 11..21.
         */
        DigitalClockType(int arrayType, Range[] ranges, int optionalFrom, int ignoreSizeFrom, String... components) {
            this.arrayType = arrayType;
            this.ranges = ranges;
            this.components = Arrays.copyOfRange(components, 0, components.length / 2);
            this.defaultValues = Arrays.copyOfRange(components, components.length / 2, components.length);
            this.optionalFrom = optionalFrom;
            this.ignoreSizeFrom = ignoreSizeFrom;
        }

        public int getArrayType() {
            return arrayType;
        }

        public String[] getComponents() {
            return components;
        }

        public int numberOfComponents() {
            return components.length;
        }

        public String[] getDefaultValues() {
            return defaultValues;
        }

        public Range[] getRanges() {
            return ranges;
        }

        public int getOptionalFrom() {
            return optionalFrom;
        }

        public int getIgnoreSizeFrom() {
            return ignoreSizeFrom;
        }

        /**
         * Returns the first range containing i, or null when i lies outside every range, as the
         * HOUR_MINUTE separator at 10 does.
         */
        public Range getRangeFor(int i) {
            for (Range r : ranges) {
                if (r.isPart(i)) {
                    return r;
                }

            }
            return null;
        }

        /**
         * Index into getRanges, or -1; createSymbols uses it to reach the matching entry in its
         * duplicated range list.
         */
        public int getRangeIndexFor(int i) {
            int index = 0;
            for (Range r : ranges) {
                if (r.isPart(i)) {
                    return index;
                }
                index++;
            }
            return -1;
        }

        @Override
        public String toString() {
            // Localized names for the clock-type selector.
            switch (this) {
                case YEAR_MONTH_DAY:
                    return _translate("DIGITALTYPE_YEAR_MONTH_DAY");
                case BATTERYLEVEL:
                    return _translate("DIGITALTYPE_BATTERYLEVEL");
                case DAY:
                    return _translate("DIGITALTYPE_DAY");
                case HEARTRATE:
                    return _translate("DIGITALTYPE_HEARTRATE");
                case HOUR:
                    return _translate("DIGITALTYPE_HOUR");
                case HOUR_MINUTE:
                    return _translate("DIGITALTYPE_HOUR_MINUTE");
                case MINUTE:
                    return _translate("DIGITALTYPE_MINUTE");
                case MONTH:
                    return _translate("DIGITALTYPE_MONTH");
                case MONTH_DAY:
                    return _translate("DIGITALTYPE_MONTH_DAY");
                case MOONPHASE:
                    return _translate("DIGITALTYPE_MOONPHASE");
                case SECOND:
                    return _translate("DIGITALTYPE_SECOND");
                case STEPS:
                    return _translate("DIGITALTYPE_STEPS");
                case TEMPERATURE:
                    return _translate("DIGITALTYPE_TEMPERATURE");
                case WEATHER:
                    return _translate("DIGITALTYPE_WEATHER");
                case WEEKDAY:
                    return _translate("DIGITALTYPE_WEEKDAY");
                case YEAR:
                    return _translate("DIGITALTYPE_YEAR");
                default:
                    return super.toString();
            }
        }
    }

    /**
     * Possible methods used when resizing images.
     */
    public static enum ImageScale {

        /**
         * NO_RESCALE keeps each symbol as built; the other three methods target imageScaleWidth x
         * imageScaleHeight.
         */
        NO_RESCALE,
        SPECIFY_SIZE,
        FIT_INSIDE,
        CROP_TO_SIZE;

        @Override
        public String toString() {
            // Localized labels for the image-scale selector.
            switch (this) {
                case NO_RESCALE:
                    return _translate("DIGITALSCALE_NO_RESCALE");
                case SPECIFY_SIZE:
                    return _translate("DIGITALSCALE_SPECIFY_SIZE");
                case FIT_INSIDE:
                    return _translate("DIGITALSCALE_FIT_INSIDE");
                case CROP_TO_SIZE:
                    return _translate("DIGITALSCALE_CROP_TO_SIZE");
                default:
                    return super.toString();
            }
        }
    }
    /**
     * When true, effects may change symbol sizes, and createSymbols evens the sizes out again
     * within each range afterwards.
     */
    private boolean allowEffectsToResizeDigits = false;

    /**
     * Text values are not scaled directly because they are redrawn from the enlarged font; only
     * bitmap values and pixel measures are multiplied.
     */
    @Override
    public void rescale(double rescaleFactor) {
        strokeWidth *= rescaleFactor;
        // Multiplies the float point size: a 14pt font with factor 1.5 becomes 21pt.
        font = font.deriveFont((float) (font.getSize2D() * rescaleFactor));
        imageScaleWidth = (float) (imageScaleWidth * rescaleFactor);
        imageScaleHeight = (float) (imageScaleHeight * rescaleFactor);
        fillStyle.rescale(rescaleFactor);
        strokeStyle.rescale(rescaleFactor);

        // Runs before super.rescale, which comes last.
        rescaleValues(rescaleFactor);

        super.rescale(rescaleFactor);

    }

    /**
     * Builds a new list instead of editing in place; each BufferedImage is replaced by its
     * scaleImage result with the same factor, and strings pass through unchanged.
     */
    private void rescaleValues(double rescaleFactor) {
        List<Object> newValues = new ArrayList<>();
        for (Object value : values) {
            if (value instanceof BufferedImage) {
                newValues.add(scaleImage((float) rescaleFactor, (BufferedImage) value));
            } else {
                newValues.add(value);
            }
        }
        this.values = newValues;
    }
    /**
     * Constant false; it gates nothing in this class.
     */
    private static final boolean SHOW_BACKGROUND = false;
    /**
     * 8x8 checkerboard built once in the static block below.
     */
    private static BufferedImage backgroundPreview = new BufferedImage(8, 8,
            BufferedImage.TYPE_INT_ARGB);

    static {

        // Both colours have alpha 50 out of 255, so the pattern stays faint.
        int light = new Color(255, 255, 255, 50)
                .getRGB();
        int dark = new Color(0, 0, 0, 50)
                .getRGB();

        for (int i = 0; i < 8; i++) {
            for (int j = 0; j < 8; j++) {

                // Splits the tile into four 4x4 quadrants. Example: (1, 5) is in the left half and
                // the lower half, so it gets dark; (5, 5) gets light.
                if (i / 4 == 0) {
                    backgroundPreview.setRGB(i, j, j / 4 == 0 ? light : dark);
                } else {
                    backgroundPreview.setRGB(i, j, j / 4 == 0 ? dark : light);
                }
            }
        }
    }

    /**
     * Creates a new instance of DigitalClockLayer.
     */
    public DigitalClockLayer() {
        // Starts the layer at the standard watch centre.
        super(_translate("DIGITAL CLOCK"), WatchProperties.standard.middle());
        // Default text font: family Arial, bold, size 14.
        this.font = Font.decode(
                "Arial-bold-14");
        this.characterSpacing = 0;
        this.strokeWidth = 0;
        // The shared placeholder is created by the first instance and reused by every later one.
        if (empty == null) {
            empty = new BufferedImage(1, 1, BufferedImage.TYPE_INT_ARGB);
        }
        this.values = new ArrayList<>();
        // Defaults to hours and minutes; the empty AM/PM defaults make this a 24-hour display.
        this.type = DigitalClockType.HOUR_MINUTE;
        this.angle = 0;
        this.imageScaleMethod = ImageScale.NO_RESCALE;
        this.imageScaleWidth = 70;
        this.imageScaleHeight = 100;

        // Edits made through the style helpers call back into this layer so its cached symbols are
        // rebuilt.
        fillStyle = new PaintStyleHelper(Color.lightGray, this::invalidateAndBroadcast, this::broadcastMetadataChanged);
        strokeStyle = new PaintStyleHelper(Color.black, this::invalidateAndBroadcast, this::broadcastMetadataChanged);
        this.textAlignment = TextAlignment.CENTER;
        this.textOffset = 0.0;

        // Must run after type is set because it copies that type's default values.
        updateValues();
    }

    /** Create a digital clock layer from the parameters in an XML document. */
    public DigitalClockLayer(XMLReaderHelper reader) {
        // Runs the default constructor first so every field has a fallback before XML values
        // override it.
        this();
        readXMLProperties(reader);
    }

    /**
     * Replaces all values, user bitmaps included, with the type's default texts; the number of
     * values then equals the component count.
     */
    private void updateValues() {
        values.clear();

        for (String value : type.getDefaultValues()) {
            values.add(value);
        }
    }

    // Filling pattern

    @Override
    public Style getStyleCopy() {
        // Duplicates with null callbacks so the returned copy is not wired to this layer.
        return new Style(fillStyle.duplicate(null, null),
                strokeStyle.duplicate(null, null),
                (float) strokeWidth);
    }

    /**
     * Null fill or stroke, or a thickness of -1 or below, leaves that part unchanged; copied
     * helpers get this layer's callbacks.
     */
    @Override
    public void setStyle(Style style) {
        if (style.getFill() != null) {
            fillStyle = style.getFill()
                    .duplicate(this::invalidateAndBroadcast, this::broadcastMetadataChanged);
        }
        if (style.getStroke() != null) {
            strokeStyle = style.getStroke()
                    .duplicate(this::invalidateAndBroadcast, this::broadcastMetadataChanged);
        }
        if (style.getThickness() > -1) {
            strokeWidth = style.getThickness();
        }
        // Both broadcasts are needed because the property list shows the style settings.
        invalidateAndBroadcast();
        broadcastMetadataChanged();
    }

    // Properties
    /**
     * @return the font
     */
    public Font getFont() {
        return font;
    }

    /**
     * Text symbols depend on the font, so the cache is cleared.
     */
    public void setFont(Font font) {
        this.font = font;
        invalidateAndBroadcast();
    }

    /**
     * @return the strokeWidth
     */
    public double getStrokeWidth() {
        return strokeWidth;
    }

    /**
     * Affects both the stroke and the height of text symbol boxes.
     */
    public void setStrokeWidth(double strokeWidth) {
        this.strokeWidth = strokeWidth;
        invalidateAndBroadcast();
    }

    /**
     * @return the character Spacing
     */
    public double getCharacterSpacing() {
        return characterSpacing;
    }

    /**
     * Enlarges or shrinks every text box by the factor (1 + characterSpacing).
     */
    public void setCharacterSpacing(double characterSpacing) {
        this.characterSpacing = characterSpacing;
        invalidateAndBroadcast();
    }

    /**
     * @return the type
     */
    public DigitalClockType getClockType() {
        return type;
    }

    /**
     * Resets values to the new type's defaults and broadcasts metadata because the per-component
     * properties change.
     */
    public void setClockType(DigitalClockType type) {
        this.type = type;
        updateValues();
        invalidateAndBroadcast();
        broadcastMetadataChanged();
    }

    public boolean isAllowEffectsToResizeDigits() {
        return allowEffectsToResizeDigits;
    }

    /**
     * Clears the cache because createSymbols branches on this flag.
     */
    public void setAllowEffectsToResizeDigits(boolean allowEffectsToResizeDigits) {
        this.allowEffectsToResizeDigits = allowEffectsToResizeDigits;
        invalidateAndBroadcast();
    }

    /**
     * Returns the BufferedImage for each component using the default size.
     */
    public List<BufferedImage> getImages() {
        // Builds a fresh list on each call at the layer's own scale; it does not touch the images
        // cache.
        return createSymbols();
    }

    /**
     * Returns the BufferedImage for each component using the specified diameter.
     */
    public List<BufferedImage> getImages(int desiredDiameter) {
        // Scale = desiredDiameter / standard diameter, so a diameter twice the standard doubles
        // every symbol.
        List<BufferedImage> original = createSymbols();

        List<BufferedImage> result = new ArrayList<>();
        float scale = (float) desiredDiameter / WatchProperties.standard.getDiameter();
        for (BufferedImage img : original) {
            // Calculate scale and apply to the image
            result.add(scaleImage(scale, img));
        }

        return result;
    }

    /**
     * Same result as getImages(int), kept private for getImageCenters(int).
     */
    private List<BufferedImage> getScaledImages(int desiredDiameter) {
        List<BufferedImage> original = createSymbols();

        List<BufferedImage> scaled = new ArrayList<>();
        float scale = (float) desiredDiameter / WatchProperties.standard.getDiameter();
        for (BufferedImage img : original) {
            // Calculate scale and apply to the image
            scaled.add(scaleImage(scale, img));
        }

        return scaled;
    }

    /**
     * Returns the BufferedImage for each component scaled to the specified diameter and rotated by the layer angle.
     */
    public List<BufferedImage> getRotatedImages(int desiredDiameter) {
        // Each symbol is scaled to the target diameter and then drawn centred on its own canvas,
        // rotated by the layer angle.
        List<BufferedImage> original = createSymbols();
        List<BufferedImage> scaled = new ArrayList<>();
        List<BufferedImage> result = new ArrayList<>();
        float scale = (float) desiredDiameter / WatchProperties.standard.getDiameter();
        int height = 0;
        for (BufferedImage img : original) {
            // Calculate scale and apply to the image
            img = scaleImage(scale, img);
            scaled.add(img);
            // After the loop, height holds the larger side of the last scaled symbol.
            height = Math.max(0, Math.max(img.getWidth(), img.getHeight()));
        }
        for (BufferedImage img : scaled) {
            // The canvas is desiredDiameter wide and at least as tall as the symbol's width, which
            // leaves room for rotation.
            BufferedImage large = new BufferedImage(desiredDiameter, Math.max(img.getWidth(), height), BufferedImage.TYPE_INT_ARGB);
            Graphics2D g = large.createGraphics();
            setRenderingHints(g);

            AffineTransform trsf = new AffineTransform();
            // Centres the symbol on the canvas; the rotation below pivots about the symbol's own
            // middle.
            trsf.translate(desiredDiameter / 2.0 - img.getWidth() / 2.0, large.getHeight() / 2.0 - img.getHeight() / 2.0);
            trsf.rotate(Math.toRadians(angle), img.getWidth() / 2.0, img.getHeight() / 2.0);
            g.drawImage(img, trsf, null);
            g.dispose();
            result.add(large);
        }
        return result;
    }

    /**
     * Angle in degrees to rotate the image.
     *
     * @return Angle in degrees.
     */
    public double getAngle() {
        // Read by every render path and by the centre calculations.
        return angle;
    }

    /**
     * Sets the angle in degrees to rotate the image.
     *
     * @param angle Angle in degrees.
     */
    public void setAngle(double angle) {
        // Only the final transform uses the angle, yet the cache is cleared too.
        this.angle = angle;
        invalidateAndBroadcast();
    }

    /**
     * @return the imageScaleMethod
     */
    public ImageScale getImageScaleMethod() {
        // Decides whether the width and height properties appear in getProperties.
        return imageScaleMethod;
    }

    /**
     * @param imageScaleMethod the imageScaleMethod to set
     */
    public void setImageScaleMethod(ImageScale imageScaleMethod) {
        // The metadata broadcast lets the editor add or remove the width and height properties.
        this.imageScaleMethod = imageScaleMethod;
        invalidateAndBroadcast();
        broadcastMetadataChanged();
    }

    /**
     * @return the imageScaleWidth
     */
    public float getImageScaleWidth() {
        // Target width for the three rescaling methods, rounded to whole pixels.
        return imageScaleWidth;
    }

    /**
     * @param imageScaleWidth the imageScaleWidth to set
     */
    public void setImageScaleWidth(float imageScaleWidth) {
        // Applies on the next build of the cached symbols.
        this.imageScaleWidth = imageScaleWidth;
        invalidateAndBroadcast();
    }

    /**
     * @return the imageScaleHeight
     */
    public float getImageScaleHeight() {
        // Target height for the three rescaling methods, rounded to whole pixels.
        return imageScaleHeight;
    }

    /**
     * @param imageScaleHeight the imageScaleHeight to set
     */
    public void setImageScaleHeight(float imageScaleHeight) {
        // Applies on the next build of the cached symbols.
        this.imageScaleHeight = imageScaleHeight;
        invalidateAndBroadcast();
    }

    // Rendering
    @Override
    protected void invalidate() {
        // Emptying the cache instead of discarding it still makes the size-0 checks rebuild it.
        if (images != null) {
            images.clear();
        }
        super.invalidate();
    }

    /**
     * Builds the symbol cache on demand, formats the live data and joins the symbols into one
     * unrotated image.
     */
    @Override
    protected BufferedImage getImageToShow(WatchData data) {
        if (images == null || images.size() == 0) {
            images = createSymbols();
        }

        // Copy data for rendering
        if (isRendering()) {
            // Must run before the string is built, as in every path that formats data.
            startRenderingImage();
        }

        // Uses 24-hour format when HOUR_MINUTE lacks AM/PM symbols: with empty AM and PM values,
        // createSymbols builds only 11 symbols instead of 13.
        String s = getDigitalClockString(data, type == DigitalClockType.HOUR_MINUTE && images.size() != 13);

        // Blinks the colon: on odd seconds ':' is left undrawn but keeps its width, so "10:07"
        // does not shift.
        BufferedImage image = createDigitalClockImage(images, s, data.getSecond() % 2 == 0);
        return image;
    }

    /**
     * Same steps as getImageToShow, but returns per-symbol centres for the live data.
     */
    private List<Point2D> getImageCenters(WatchData data) {
        if (images == null || images.size() == 0) {
            images = createSymbols();
        }

        // Copy data for rendering
        if (isRendering()) {
            startRenderingImage();
        }

        String s = getDigitalClockString(data, type == DigitalClockType.HOUR_MINUTE && images.size() != 13);

        return getImageCenters(images, s);
    }

    /**
     * Centers of each digital "digit" in the normal layout.
     */
    public List<Point2D> getImageCenters() {
        // Uses the placeholder string instead of live data, so the result describes a typical
        // layout.
        if (images == null || images.size() == 0) {
            images = createSymbols();
        }
        if (isRendering()) {
            startRenderingImage();
        }
        // In 12-hour mode the sample "12:00B" includes the AM symbol.
        String s = getDigitalClockString(type == DigitalClockType.HOUR_MINUTE && images.size() != 13);

        return getImageCenters(images, s);
    }

    /**
     * Centers of each digital "digit" in the target diameter.
     */
    public List<Point2D> getImageCenters(int diameter) {
        // Scales every symbol to the target diameter before laying them out; the images cache is
        // not used.
        List<BufferedImage> scaled = getScaledImages(diameter);

        String s = getDigitalClockString(type == DigitalClockType.HOUR_MINUTE && scaled.size() != 13);

        return getImageCenters(scaled, s);
    }

    /**
     * The result is the rotation pivot width and leaves out suffix symbols at or above
     * ignoreSizeFrom.
     */
    private int calculateImageWidth(WatchData data) {
        if (images == null || images.size() == 0) {
            images = createSymbols();
        }
        String s = getDigitalClockString(data, type == DigitalClockType.HOUR_MINUTE && images.size() != 13);

        return calculateImageWidth(images, s);
    }

    /**
     * Pivot height, measured over the same symbols as the width.
     */
    private int calculateImageHeight(WatchData data) {
        if (images == null || images.size() == 0) {
            images = createSymbols();
        }
        String s = getDigitalClockString(data, type == DigitalClockType.HOUR_MINUTE && images.size() != 13);

        return calculateImageHeight(images, s);
    }

    /**
     * Sample strings with the widest typical layout of each type, used for previews and centres
     * when no WatchData is given.
     */
    private String getDigitalClockString(boolean use24Hours) {
        switch (type) {
            case YEAR_MONTH_DAY:
                return "0000-00-00";
            case BATTERYLEVEL:
                return "100%";
            case DAY:
                return "00";
            case HEARTRATE:
                return "00";
            case HOUR:
                return "00";
            case HOUR_MINUTE:
                // "B" selects symbol 11 (AM) through getImageFor, since 'A' maps to 10.
                return (use24Hours ? "00:00"
                        : "12:00B");
            case MINUTE:
                return "00";
            case MONTH:
                return "0";
            case MONTH_DAY:
                return "00-00";
            case MOONPHASE:
                return "0";
            case SECOND:
                return "00";
            case STEPS:
                return "00000";
            case TEMPERATURE:
                return "-00\u00ba";
            case WEATHER:
                return "0";
            case WEEKDAY:
                return "0";
            case YEAR:
                return "0000";
            default:
                return "";
        }
    }

    /**
     * Zero-pads value to d characters.
     */
    private String digits(int value, int d) {
        return digits(value, d, '0');
    }

    /**
     * Left-pads without truncating: digits(5, 2) = "05", digits(123, 2) = "123", digits(75, 3, '
     * ') = " 75".
     */
    private String digits(int value, int d, char prefix) {
        String res = String.valueOf(value);
        while (res.length() < d) {
            res = prefix + res;
        }
        return res;
    }

    /**
     * Encodes one symbol index as a character: 0..9 become '0'..'9' and 10 becomes 'A'.
     * getImageFor reverses this, which is how month, weekday, weather and moon phase pick one
     * symbol each.
     */
    private char toChar(int value) {
        if (value < 10) {
            return (char) ('0' + value);
        }
        return (char) ('A' + value - 10);
    }

    /**
     * Formats live data into characters that getImageFor maps to symbol positions; characters
     * without a symbol are dropped from the layout.
     */
    private String getDigitalClockString(WatchData data, boolean use24Hours) {
        switch (type) {
            case YEAR_MONTH_DAY:
                return digits(data.getYear(), 4) + '-' + digits(data.getMonth(), 2) + '-' + digits(data.getDay(), 2);
            case BATTERYLEVEL:
                // Pads with spaces that map to the SPECIAL symbol at 10; 75 gives " 75%", and '%'
                // maps to PERCENTAGE at 11.
                return digits(data.getPower(), 3, ' ') + '%';
            case DAY:
                return digits(data.getDay(), 2);
            case HEARTRATE:
                // "%2d" pads with a space, position 10, which HEARTRATE has no symbol for, so 7
                // shows as a single digit.
                return String.format("%2d", data.getHeartRate());
            case HOUR:
                return digits(data.getHour24(), 2);
            case HOUR_MINUTE:
                if (use24Hours) {
                    return digits(data.getHour24(), 2) + ':' + digits(data.getMinute(), 2);
                } else {
                    // Hour 0 becomes 12; "B" or "C" picks symbol 11 (AM) or 12 (PM). Example:
                    // 13:05 with getHour 1 gives "01:05C".
                    return digits((data.getHour() == 0 ? 12 : data.getHour()), 2) + ":" + digits(data.getMinute(), 2) + (data.getHour24() < 12 ? "B" : "C");
                }
            case MINUTE:
                return digits(data.getMinute(), 2);
            case MONTH:
                // Month 12 gives toChar(11) = 'B', which maps to position 11, the DECEMBER symbol.
                return "" + toChar(data.getMonth() - 1);
            case MONTH_DAY:
                return digits(data.getMonth(), 2) + "-" + digits(data.getDay(), 2);
            case MOONPHASE:
                return toChar(data.getMoonPhase()
                        .ordinal()) + "";
            case SECOND:
                return digits(data.getSecond(), 2);
            case STEPS:
                return String.format("%5d", data.getSteps());
            case TEMPERATURE:
                // "%02d" counts a minus sign in its width: -5 gives "-5º", where '-' maps to
                // NEGATIVE SIGN at 10 and 'º' to the symbol at 11.
                return String.format("%02d\u00ba", data.getTemperature());
            case WEATHER:
                return toChar(data.getWeather()
                        .ordinal()) + "";
            case WEEKDAY:
                // Rotates the index by one: getWeekday 6 gives (6 + 1) % 7 = 0, the first symbol,
                // SUNDAY.
                return digits((data.getWeekday() + 1) % 7, 1);
            case YEAR:
                return digits(data.getYear(), 4);
            default:
                return "";
        }
    }

    /**
     * @param symbols The images of each symbol.
     * @param str The string to be converted; each character selects one symbol.
     * @return A new BufferedImage with the converted string.
     */
    private BufferedImage createDigitalClockImage(List<BufferedImage> symbols, String str) {
        // Always draws the separators.
        return createDigitalClockImage(symbols, str, true);
    }

    /**
     * Joins the symbols left to right, with each one centred vertically on a canvas as tall as the
     * tallest.
     */
    private BufferedImage createDigitalClockImage(List<BufferedImage> symbols, String str, boolean showSeparator) {
        // Width starts at 1, so the canvas is one pixel wider than the sum of the symbols.
        int width = 1;
        int height = 1;

        // Selected images
        List<BufferedImage> selected = new ArrayList<>();

        // Create list of images and calculate height and width...
        for (int i = 0; i < str.length(); i++) {
            // Choose image
            BufferedImage img = getImageFor(symbols, str.charAt(i));
            // Skips characters that have no symbol, so they take no space.
            if (img != empty) {
                width += img.getWidth();
                height = Math.max(height, img.getHeight());
                selected.add(img);
            }
        }
        // Create image
        BufferedImage result = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
        // Rendering hints come from the superclass helper and match every other canvas in this
        // class.
        Graphics2D g = result.createGraphics();
        setRenderingHints(g);

        // Draw images
        int posX = 0;
        // Counts the drawn symbols; it is also the index for the separator test on str.
        int i = 0;
        for (BufferedImage img : selected) {
            // Centered vertically
            int posY = (height - img.getHeight()) / 2;

            // The colon is left undrawn only when showSeparator is false; posX still advances past
            // its width.
            if (str.charAt(i) != ':' || showSeparator) {
                g.drawImage(img, posX, posY, null);
            }

            posX += img.getWidth();
            i++;
        }

        g.dispose();
        return result;
    }

    /**
     * Returns each symbol's centre as a polar offset from the origin, rotated by the layer angle.
     */
    private List<Point2D> getImageCenters(List<BufferedImage> symbols, String str) {
        int width = 1;
        int height = 1;

        // Selected images
        ArrayList<BufferedImage> selected = new ArrayList<>();

        // Create list of images and calculate height and width...
        for (int i = 0; i < str.length(); i++) {
            // Choose image
            BufferedImage img = getImageFor(symbols, str.charAt(i));
            if (img != empty) {

                // Suffix symbols at or above ignoreSizeFrom do not add to the width, so the row's
                // middle ignores an AM/PM or percentage tail.
                if (getPositionFor(symbols, str.charAt(i)) < type.getIgnoreSizeFrom()) {
                    width += img.getWidth();
                }
                height = Math.max(height, img.getHeight());
                selected.add(img);
            }
        }

        // Centers
        List<Point2D> result = new ArrayList<>();
        // Example: two 20px digits give width 41; their distances from the middle are -10.5 and
        // 9.5.
        Point2D center = new Point2D.Double(0, 0);

        int posX = 0;
        for (BufferedImage img : selected) {
            // Each signed distance from the middle of the counted width is passed to
            // PointUtils.polar with the layer angle, so the centres follow the rotation.
            result.add(PointUtils.polar(center, (posX + img.getWidth() / 2.0 - width / 2.0), angle));
            posX += img.getWidth();
        }

        return result;
    }

    /**
     * Sum of the counted symbol widths plus the initial 1; height is tracked but not returned.
     */
    private int calculateImageWidth(List<BufferedImage> symbols, String str) {
        int width = 1;
        int height = 1;

        // Selected images
        List<BufferedImage> selected = new ArrayList<>();

        // Create list of images and calculate height and width...
        for (int i = 0; i < str.length(); i++) {
            // Choose image
            BufferedImage img = getImageFor(symbols, str.charAt(i));
            int position = getPositionFor(symbols, str.charAt(i));
            // getPositionFor yields -1 for an unknown character, but getImageFor has already
            // returned empty for it, so the empty test excludes it.
            if (img != empty && position < type.getIgnoreSizeFrom()) {
                width += img.getWidth();
                height = Math.max(height, img.getHeight());
                selected.add(img);
            }
        }
        return width;
    }

    /**
     * Tallest counted symbol, at least 1; it serves as the rotation pivot height.
     */
    private int calculateImageHeight(List<BufferedImage> symbols, String str) {
        int width = 1;
        int height = 1;

        // Selected images
        List<BufferedImage> selected = new ArrayList<>();

        // Create list of images and calculate height and width...
        for (int i = 0; i < str.length(); i++) {
            // Choose image

            BufferedImage img = getImageFor(symbols, str.charAt(i));
            int position = getPositionFor(symbols, str.charAt(i));

            if (img != empty && position < type.getIgnoreSizeFrom()) {
                width += img.getWidth();
                height = Math.max(height, img.getHeight());
                selected.add(img);
            }
        }
        return height;
    }

    /**
     * Maps a character to a symbol: digits to 0..9, letters from 10, the separators ':' '-' '/' '
     * ' to 10, and '%' or 'º' to 11.
     */
    private BufferedImage getImageFor(List<BufferedImage> symbols, char c) {
        // 100 stands for an unknown character; it exceeds every list size, so it yields empty.
        int pos = 100;
        if (c >= '0' && c <= '9') {
            pos = c - '0';
        } else if (c >= 'A' && c <= 'Z') {
            pos = (c - 'A') + 10;
        } else if (c == ':' || c == '-' || c == '/' || c == ' ') {
            pos = 10;
        } else if (c == '%' || c == '\u00ba') {
            pos = 11;
        }
        // A mapped position past the list end, such as a skipped AM/PM symbol, also yields the
        // empty sentinel.
        if (pos < symbols.size()) {
            return symbols.get(pos);
        } else {
            return empty;
        }
    }

    /**
     * Uses the same mapping as getImageFor, but returns the index, or -1 where getImageFor returns
     * empty.
     */
    private int getPositionFor(List<BufferedImage> symbols, char c) {
        int pos = 100;
        if (c >= '0' && c <= '9') {
            pos = c - '0';
        } else if (c >= 'A' && c <= 'Z') {
            pos = (c - 'A') + 10;
        } else if (c == ':' || c == '-' || c == '/' || c == ' ') {
            pos = 10;
        } else if (c == '%' || c == '\u00ba') {
            pos = 11;
        }
        if (pos < symbols.size()) {
            return pos;
        } else {
            return -1;
        }
    }

    /**
     * The two calculations below format the data again and may rebuild the cache, then reuse it.
     */
    @Override
    public void render(Graphics2D g, WatchData data) {
        AffineTransform trsf = new AffineTransform();
        BufferedImage result = getImageToShow(data);
        int width = calculateImageWidth(data);
        int height = calculateImageHeight(data);
        // Places the pivot width centred on the layer centre, horizontally and vertically.
        trsf.translate(_center.getX() - width / 2.0, _center.getY() - result.getHeight() / 2.0);
        // Rotates about the middle of the counted symbols, so a suffix does not move the pivot.
        trsf.rotate(Math.toRadians(angle), width / 2.0, height / 2.0);

        g.drawImage(result, trsf, null);
    }

    /**
     * Same placement as the plain render; the operation only filters pixels and creates its own
     * destination.
     */
    @Override
    public void render(Graphics2D g, WatchData data, BufferedImageOp operation) {
        AffineTransform trsf = new AffineTransform();

        BufferedImage result = getImageToShow(data);
        int width = calculateImageWidth(data);
        int height = calculateImageHeight(data);
        trsf.translate(_center.getX() - width / 2.0, _center.getY() - result.getHeight() / 2.0);
        trsf.rotate(Math.toRadians(angle), width / 2.0, height / 2.0);

        // A null operation draws the image unchanged.
        if (operation != null) {
            result = operation.filter(result, null);
        }
        g.drawImage(result, trsf, null);
    }

    /**
     * Each call builds a fresh image, so drawing the highlight into it leaves the cache untouched.
     */
    @Override
    public void render(Graphics2D g, WatchData data, List<Layer> selectedLayers, double selectionStrength) {
        BufferedImage result = getImageToShow(data);

        // Highlight layers
        if (selectedLayers.contains(this)) {
            // Draws the selection highlight into the layer image itself, limited to its opaque
            // pixels.
            Graphics2D g2d = result.createGraphics();
            // Negative strengths become 0. The value must not exceed 1, because
            // AlphaComposite.getInstance rejects an alpha above 1.
            double strength = Math.max(0, selectionStrength);

            AffineTransform trsf2 = AffineTransform.getTranslateInstance(strength, strength);
            // Built from result with factor 1; the filter is then applied to the overlay so the
            // highlight follows the digit shapes.
            AlphaOperationFilter filter = new AlphaOperationFilter(result, 1);

            // The overlay is cut starting at strength*10 pixels: 0.5 starts the subimage at (5,
            // 5).
            int translate = (int) (strength * 10);

            // getSubimage needs the offset to stay within selectionOverlay's bounds.
            BufferedImage overlay = selectionOverlay.getSubimage(translate, translate, selectionOverlay.getWidth() - translate, selectionOverlay.getHeight()
                    - translate);
            overlay = filter.filter(overlay, null);
            // The highlight opacity equals the clamped strength.
            g2d.setComposite(AlphaComposite.getInstance(AlphaComposite.SRC_OVER,
                    (float) strength));

            g2d.drawImage(overlay, trsf2, null);

            g2d.dispose();
        }

        // Placement is computed after highlighting, the same way as in the other render methods.
        AffineTransform trsf = new AffineTransform();
        int width = calculateImageWidth(data);
        int height = calculateImageHeight(data);
        trsf.translate(_center.getX() - width / 2.0, _center.getY() - result.getHeight() / 2.0);
        trsf.rotate(Math.toRadians(angle), width / 2.0, height / 2.0);

        g.drawImage(result, trsf, null);
    }

    /**
     * Draws the placeholder layout centred on a canvas twice the standard size and caches the
     * symbols it builds.
     */
    @Override
    public void renderImage(Graphics2D g) {
        setRenderingHints(g);
        // Always rebuilds, so a preview reflects the current settings.
        List<BufferedImage> tmpImages = createSymbols();
        this.images = tmpImages;
        // The placeholder string is formatted three times, each with the same 24-hour test based
        // on the symbol count.
        BufferedImage tmp = createDigitalClockImage(tmpImages, getDigitalClockString(type == DigitalClockType.HOUR_MINUTE && tmpImages.size() != 13));

        int width = calculateImageWidth(tmpImages, getDigitalClockString(type == DigitalClockType.HOUR_MINUTE && tmpImages.size() != 13));
        int height = calculateImageHeight(tmpImages, getDigitalClockString(type == DigitalClockType.HOUR_MINUTE && tmpImages.size() != 13));

        AffineTransform trsf = new AffineTransform();
        // With recreateImage's canvas of 2 x width by 2 x height, this point is the canvas centre.
        trsf.translate(WatchProperties.standard.width - width / 2.0, WatchProperties.standard.height - tmp.getHeight() / 2.0);
        trsf.rotate(Math.toRadians(angle), width / 2.0, height / 2.0);
        g.drawImage(tmp, trsf, null);
    }

    /**
     * Runs in two passes: first it measures every value so each range knows its largest member,
     * then it renders each value at its range size, applies effects and the scale method, and
     * collects the results in value order.
     */
    protected List<BufferedImage> createSymbols() {

        // The tracking map is filled but never applied to the font; spacing works only through the
        // box factor below.
        Map<TextAttribute, Object> attributes = new HashMap<>();
        attributes.put(TextAttribute.TRACKING, characterSpacing);
        Font changedFont = font;

        // A Graphics from the 1x1 sentinel supplies the font render context for measuring glyphs.
        Graphics2D g = empty.createGraphics();
        setRenderingHints(g);
        g.setFont(changedFont);

        List<BufferedImage> tmpImages = new ArrayList<>();
        Stroke stroke = new BasicStroke((float) strokeWidth, BasicStroke.CAP_BUTT,
                BasicStroke.JOIN_ROUND);
        Paint paint = null;

        int equalWidth = 0;
        int equalHeight = 0;

        // Private copies, so measured sizes do not leak into the shared enum ranges.
        List<Range> ranges = new ArrayList<>();
        for (Range range : type.getRanges()) {
            ranges.add(range.duplicate());
        }

        // Pass one only grows range sizes; values outside every range are measured later, on their
        // own.
        for (int i = 0; i < values.size(); i++) {

            //check the size of this image, and update the size of its range
            int index = type.getRangeIndexFor(i);

            // The duplicated list matches getRanges index by index, so getRangeIndexFor addresses
            // it.
            Range range = index >= 0 ? ranges.get(index) : null;

            if (range != null) {

                Object value = values.get(i);
                if (value instanceof String) {

                    String s = (String) value;

                    GlyphVector gv = changedFont.createGlyphVector(g.getFontRenderContext(), s);
                    Rectangle2D rect = gv.getLogicalBounds();
                    Rectangle2D visible = gv.getVisualBounds();
                    // Example: a logical width of 8.3 with spacing 0.5 gives ceil(9.3) = 10, times
                    // 1.5 = 15 pixels.
                    int width = Math.max(1, (int) (Math.ceil(rect.getWidth() + 1) * (1 + characterSpacing)));
                    // Height covers the larger of the logical height and the ascent (|y|), plus
                    // the stroke and 1 pixel, scaled by the spacing factor.
                    int height = Math.max(1, (int) ((Math.ceil(Math.max(rect.getHeight(), Math.abs(rect.getY())) + strokeWidth) + 1) * (1 + characterSpacing)));
                    // Never shorter than the visible glyph bounds.
                    height = (int) Math.max(height, Math.ceil(visible.getHeight()));
                    // Calculates heights and centers
                    range.width = Math.max(width, range.width);
                    range.height = Math.max(height, range.height);
                } else if (value instanceof BufferedImage) {
                    BufferedImage img = (BufferedImage) value;
                    range.width = Math.max(img.getWidth(), range.width);
                    range.height = Math.max(img.getHeight(), range.height);
                }
            }
        }
        // Pass two: numSymbol counts values and is the index of the current value until it is
        // incremented.
        int numSymbol = 0;
        for (Object value : values) {

            int index = type.getRangeIndexFor(numSymbol);

            Range r = index >= 0 ? ranges.get(index)
                    : null;

            BufferedImage img;

            // The text is measured again because values outside every range use their own size.
            if (value instanceof String) {
                String s = (String) value;

                GlyphVector gv = changedFont.createGlyphVector(g.getFontRenderContext(), s);
                Rectangle2D rect = gv.getLogicalBounds();
                Rectangle2D visible = gv.getVisualBounds();

                // Same formulas as in pass one, so a value that is alone in its range gets the
                // same size.
                int width = Math.max(1, (int) (Math.ceil(rect.getWidth() + 1) * (1 + characterSpacing)));
                int height = Math.max(1, (int) ((Math.ceil(Math.max(rect.getHeight(), Math.abs(rect.getY())) + strokeWidth) + 1) * (1 + characterSpacing)));
                height = (int) Math.max(height, Math.ceil(visible.getHeight()));

                // Height without the spacing factor; diff is the extra room that the factor adds.
                int prev = Math.max(1, (int) ((Math.ceil(Math.max(rect.getHeight(), Math.abs(rect.getY())) + strokeWidth) + 1)));
                int diff = height - prev;

                // Inside a range, the shared size replaces the value's own size.
                if (r != null) {
                    width = r.width;
                    height = r.height;
                }

                // After the increment, numSymbol > optionalFrom means the index is at least
                // optionalFrom. For HOUR_MINUTE, empty AM and PM are skipped, which shrinks the
                // list to 11 and switches to 24-hour formatting.
                numSymbol++;
                if (numSymbol > type.getOptionalFrom() && s.length() == 0) {
                    continue;
                }

                img = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
                Graphics2D g2 = img.createGraphics();
                setRenderingHints(g2);

                // Create glyph
                float x = 0;

                // Baseline at the ascent plus half the spacing room: prev 20 and height 30 give
                // diff 10, lowering the text by 5.
                float y = -(float) rect.getY() + diff / 2.0f;

                // With box 20, text 10 and offset 2: CENTER gives x = 7, LEFT gives 2 and RIGHT
                // gives 8.
                if (textAlignment == TextAlignment.CENTER) {
                    // Center x
                    x = (float) (img.getWidth() / 2.0 - rect.getWidth() / 2.0 + textOffset);
                } else if (textAlignment == TextAlignment.LEFT) {
                    x = (float) (textOffset);
                } else /* (textAlignment == TextAlignment.RIGHT) */ {
                    x = (float) (img.getWidth() - rect.getWidth() - textOffset);
                }

                Shape shape = gv.getOutline(x, y);
                // NONE skips the fill, so a text value can be drawn as outline only.
                if (fillStyle.getPaintStyle() != PaintStyle.NONE) {
                    g2.setPaint(fillStyle.createPaint(shape));

                    g2.fill(shape);
                }
                // The stroke is drawn over the fill with butt caps and round joins, and only when
                // it is wider than 0.001.
                if (strokeWidth > 0.001 && strokeStyle.getPaintStyle() != PaintStyle.NONE) {
                    g2.setPaint(strokeStyle.createPaint(shape));
                    g2.setStroke(stroke);
                    g2.draw(shape);
                }

                g2.dispose();

            } else {
                // Any non-String value is cast to BufferedImage.
                img = (BufferedImage) value;
                // Pads a bitmap to its range size, centred; the range holds the largest member, so
                // the canvas is never smaller.
                if (r != null && (img.getWidth() != r.width || img.getHeight() != r.height)) {
                    BufferedImage tmp = new BufferedImage(r.width, r.height, BufferedImage.TYPE_INT_ARGB);
                    Graphics2D gr = tmp.createGraphics();
                    setRenderingHints(gr);
                    // Integer halves: a 30x40 bitmap in a 35x40 range is offset by (2, 0).
                    AffineTransform trsf = AffineTransform.getTranslateInstance((r.width - img.getWidth()) / 2, (r.height - img.getHeight()) / 2);
                    gr.drawImage(img, trsf, null);
                    gr.dispose();
                    img = tmp;
                }
                // Bitmaps are never skipped as optional, so they always get a symbol.
                numSymbol++;

            }

            //Apply effects and scale method
            for (LayerEffect effect : getEffects()) {
                // Enabled effects run in list order; the flag chooses between applyTo and
                // applyToWithoutResize.
                if (effect.isEnabled()) {
                    img = allowEffectsToResizeDigits ? effect.applyTo(img)
                            : effect.applyToWithoutResize(img);
                }
            }

            // Scaling comes after the effects, so effect output is resized too.
            switch (imageScaleMethod) {

                // Stretches to the exact target size, whatever the aspect ratio.
                case SPECIFY_SIZE: {
                    Image scaled = img.getScaledInstance(Math.round(imageScaleWidth), Math.round(imageScaleHeight), Image.SCALE_SMOOTH);
                    img = new BufferedImage(Math.round(imageScaleWidth), Math.round(imageScaleHeight), BufferedImage.TYPE_INT_ARGB);
                    Graphics2D g2d = img.createGraphics();
                    setRenderingHints(g2d);
                    g2d.drawImage(scaled, 0, 0, null);
                    g2d.dispose();
                }
                break;
                // Keeps the aspect ratio and draws at the top-left of the target canvas. Example:
                // 50x100 into 70x100 gives scales 1.4 and 1.0, so it stays 50x100 with 20 columns
                // of transparency on the right.
                case FIT_INSIDE: {

                    double scaleX = (double) imageScaleWidth / (double) img.getWidth();
                    double scaleY = (double) imageScaleHeight / (double) img.getHeight();

                    double scale = Math.min(scaleX, scaleY);

                    // Each side is at least 1 pixel, since getScaledInstance needs positive sizes.
                    Image scaled = img.getScaledInstance((int) Math.max(1l, Math.round(img.getWidth() * scale)), (int) Math.max(1, Math.round(img.getHeight() * scale)), Image.SCALE_SMOOTH);
                    img = new BufferedImage(Math.round(imageScaleWidth), Math.round(imageScaleHeight), BufferedImage.TYPE_INT_ARGB);
                    Graphics2D g2d = img.createGraphics();
                    setRenderingHints(g2d);
                    g2d.drawImage(scaled, 0, 0, null);
                    g2d.dispose();
                }

                break;
                // Centres the unscaled symbol on the target canvas and cuts off what overflows:
                // 90x120 into 70x100 is drawn at (-10, -10).
                case CROP_TO_SIZE: {
                    BufferedImage cropped = new BufferedImage(Math.round(imageScaleWidth), Math.round(imageScaleHeight), BufferedImage.TYPE_INT_ARGB);
                    Graphics2D g2d = cropped.createGraphics();
                    setRenderingHints(g2d);
                    AffineTransform xform = AffineTransform.getTranslateInstance((imageScaleWidth - img.getWidth()) / 2.0, (imageScaleHeight - img.getHeight()) / 2.0);
                    g2d.drawImage(img, xform, null);
                    img = cropped;
                    g2d.dispose();
                }
                break;

                // NO_RESCALE keeps the symbol as it is.
                default:

            }

            // Positions in this list follow value order minus any skipped optional values, which
            // is what getImageFor indexes.
            tmpImages.add(img);
        }

        // Effects may have changed sizes, so the ranges are measured again from the finished
        // symbols.
        if (allowEffectsToResizeDigits) {
            equalWidth = 0;
            equalHeight = 0;

            ranges = new ArrayList<>();
            for (Range range : type.getRanges()) {
                ranges.add(range.duplicate());
            }

            // Here the index is the list position, which matches the value index when skipped
            // optional values lie at the end, as in HOUR_MINUTE.
            for (int i = 0; i < tmpImages.size(); i++) {

                int index = type.getRangeIndexFor(i);

                Range range = index >= 0 ? ranges.get(index) : null;

                if (range != null) {

                    BufferedImage img = tmpImages.get(i);
                    range.width = Math.max(img.getWidth(), range.width);
                    range.height = Math.max(img.getHeight(), range.height);
                }
            }

            // Pads each symbol smaller than its range maximum onto a centred transparent canvas.
            for (int i = 0; i < tmpImages.size(); i++) {

                int index = type.getRangeIndexFor(i);

                Range range = index >= 0 ? ranges.get(index) : null;

                if (range != null) {

                    BufferedImage img = tmpImages.get(i);
                    // Only symbols whose size differs from the range maximum get a new canvas.
                    if (img.getWidth() != range.width || img.getHeight() != range.height) {

                        BufferedImage cropped = new BufferedImage(range.width, range.height, BufferedImage.TYPE_INT_ARGB);
                        AffineTransform trsf = AffineTransform.getTranslateInstance(range.width / 2 - img.getWidth() / 2, range.height / 2 - img.getHeight() / 2);

                        Graphics2D g2d = cropped.createGraphics();

                        setRenderingHints(g2d);
                        g2d.drawImage(img, trsf, null);
                        g2d.dispose();

                        // Replaces the symbol in place, keeping list positions stable.
                        tmpImages.remove(i);
                        tmpImages.add(i, cropped);

                    }
                }
            }
        }

        // Releases the Graphics taken from the shared sentinel.
        g.dispose();
        return tmpImages;
    }

    /**
     * Produces the cached preview image for the editor.
     */
    @Override
    protected BufferedImage recreateImage() {
        // Must run before renderImage draws.
        copyDataForRendering();

        // Twice the standard size, so the centred layout has room on every side, including
        // rotation.
        BufferedImage temporaryImage = new BufferedImage((int) Math.round(WatchProperties.standard.width * 2), (int) Math.round(
                WatchProperties.standard.height * 2), BufferedImage.TYPE_INT_ARGB);
        Graphics2D g2d = temporaryImage.createGraphics();
        setRenderingHints(g2d);
        // Draws the placeholder layout at the canvas centre.
        renderImage(g2d);

        g2d.dispose();

        return temporaryImage;
    }

    /**
     * @return the textAlignment
     */
    public TextAlignment getTextAlignment() {
        // Read only by the text branch of createSymbols; bitmaps are always centred.
        return textAlignment;
    }

    /**
     * @param textAlignment the textAlignment to set
     */
    public void setTextAlignment(TextAlignment textAlignment) {
        // Clears the cache so the text is placed again.
        this.textAlignment = textAlignment;
        invalidateAndBroadcast();
    }

    /**
     * @return the textAlignment Offset
     */
    public double getTextOffset() {
        // In pixels; getProperties lets it range over plus or minus the standard radius.
        return textOffset;
    }

    /**
     * @param textOffset the textOffset to set
     */
    public void setTextOffset(double textOffset) {
        // Clears the cache so the text is placed again.
        this.textOffset = textOffset;
        invalidateAndBroadcast();
    }

    /**
     * Editor properties with fixed ids 700 to 731, then one per component from 732.
     */
    @Override
    public ArrayList<Property> getProperties() {
        ArrayList<Property> list = super.getProperties();
        // Removes the inherited entry identified by 4.
        removeProperty(list, 4);

        // Now add some parameters...
        list.add(
                new SelectionProperty<>(_translate("CLOCK TYPE"), 700, DigitalClockType.values(), type, this::setClockType));
        list.add(
                new FontProperty(_translate("FONT"), 701, font, this::setFont));
        list.add(
                new SelectionProperty<>(_translate("TEXT ALIGNMENT"), 702, TextAlignment.values(), textAlignment, this::setTextAlignment));
        // The offset can range over plus or minus the standard watch radius, in steps of 1.
        list.add(
                new DoubleRangeProperty(_translate("ALIGNMENT OFFSET"), 703, -WatchProperties.standard.getRadius(), WatchProperties.standard.getRadius(), textOffset, 1, this::setTextOffset));

        // Each style helper adds its own group of properties, starting at 704 and 714.
        fillStyle.addProperties(list, _translate("FILL"), 704);
        strokeStyle.addProperties(list, _translate("STROKE"), 714);
        list.add(
                new DoubleRangeProperty(_translate("STROKE THICKNESS"), 725, 0, 50, strokeWidth, 1, this::setStrokeWidth));

        // Toggles whether effects may resize digits.
        list.add(new BooleanProperty(_translate("EFFECTS_RESIZE_DIGITS"), 731, allowEffectsToResizeDigits, this::setAllowEffectsToResizeDigits));

        list.add(
                new DoubleRangeProperty(_translate("DIGIT SPACING"), 726, -1, 3, characterSpacing, 2, this::setCharacterSpacing));
        list.add(
                new AngleProperty(_translate("ANGLE"), 727, angle, this::setAngle));

        list.add(
                new SelectionProperty<>(_translate("IMAGE SCALE"), 728, ImageScale.values(), imageScaleMethod, this::setImageScaleMethod));
        // The width and height entries appear only when a rescaling method is active;
        // setImageScaleMethod's metadata broadcast refreshes this list.
        if (imageScaleMethod != ImageScale.NO_RESCALE) {
            list.add(
                    new FloatRangeProperty(_translate("IMAGE WIDTH"), 729, 1, WatchProperties.standard.getWidth(), imageScaleWidth, 1, this::setImageScaleWidth));
            list.add(
                    new FloatRangeProperty(_translate("IMAGE HEIGHT"), 730, 1, WatchProperties.standard.getHeight(), imageScaleHeight, 1, this::setImageScaleHeight));

        }
        // One text or image property per component
        for (int i = 0; i < type.getComponents().length; i++) {
            // Components come from the type, so the number of entries changes with the clock type.
            String name = type.getComponents()[i];
            // A missing value, for example after loading fewer values, shows as empty text.
            Object value = i < values.size() ? values.get(i)
                    : "";
            list.add(
                    new TextOrImageProperty(name, 732 + i, value, new MyListener(i), this::selectImageFile));
        }

        return list;
    }

    /**
     * Asks for a file and reads it with ImageIO. It returns null on cancel or on an IOException,
     * and ImageIO.read itself returns null when no reader supports the format.
     */
    private BufferedImage selectImageFile() {
        File selected = ApplicationInfo.chooseFileToOpen(null, 1, null);
        if (selected != null) {
            try {
                final BufferedImage img = ImageIO.read(selected);
                return img;
            } catch (IOException e) {
                return null;
            }
        } else {
            return null;
        }
    }

    /**
     * Replaces the value at index, padding the list with empty strings first. Example: with 11
     * values and index 12, two "" are appended, then entry 12 is replaced.
     */
    public void setValueForIndex(Object value, int index) {
        // A null value becomes empty text, which removes an optional symbol.
        if (value == null) {
            value = "";
        }

        while (index >= values.size()) {
            values.add("");
        }

        // Remove then insert keeps all other indices unchanged.
        values.remove(index);
        values.add(index, value);
        invalidateAndBroadcast();
    }

    /**
     * Missing tags keep current values or fixed defaults, and older files that use color, fill or
     * strokeColor are still read.
     */
    @Override
    public void readXMLProperties(XMLReaderHelper helper) {
        super.readXMLProperties(helper);
        // The current font serves as the default when the tag is missing.
        this.font = helper.getElementAsFont("font", font);

        // The nested section is read into the existing helper, so its callbacks stay in place.
        if (helper.containsTag("fillStyle")) {
            XMLReaderHelper fillHelper = helper.getElementAsXML("fillStyle");
            fillStyle.readFromXML(fillHelper);
        } else {
            // The legacy format gives a solid or empty fill in one colour, red when the colour tag
            // is missing.
            this.fillStyle = new PaintStyleHelper(helper.getElementAsColor("color", Color.red), this::invalidateAndBroadcast, this::broadcastMetadataChanged);
            if (helper.getElementAsBoolean("fill", true)) {
                fillStyle.setPaintStyle(PaintStyle.SOLID);
            } else {
                fillStyle.setPaintStyle(PaintStyle.NONE);
            }
        }

        // The nested section is read into the existing helper, so its callbacks stay in place.
        if (helper.containsTag("strokeStyle")) {
            XMLReaderHelper strokeHelper = helper.getElementAsXML("strokeStyle");
            strokeStyle.readFromXML(strokeHelper);
        } else {
            // Legacy stroke colour; red is the default when the tag is missing.
            this.strokeStyle = new PaintStyleHelper(helper.getElementAsColor("strokeColor", Color.red), this::invalidateAndBroadcast, this::broadcastMetadataChanged);
        }

        this.strokeWidth = helper.getElementAsDouble("strokeWidth", strokeWidth);
        this.characterSpacing = helper.getElementAsDouble("characterSpacing", characterSpacing);

        // Sets the type without updateValues, so the defaults do not overwrite the values read
        // below.
        this.type = helper.getElementAsEnum("clockType", DigitalClockType.class, this.type);
        // Unlike the fields above, a missing angle resets to 0 instead of keeping the current
        // value.
        this.angle = helper.getElementAsDouble("angle", 0);
        this.imageScaleMethod = helper.getElementAsEnum("imageScaleMethod", ImageScale.class, ImageScale.NO_RESCALE);
        this.imageScaleWidth = helper.getElementAsFloat("imageScaleWidth", 70);
        this.imageScaleHeight = helper.getElementAsFloat("imageScaleHeight", 100);
        this.textAlignment = helper.getElementAsEnum("textAlignment", TextAlignment.class, TextAlignment.CENTER);
        this.textOffset = helper.getElementAsDouble("textOffset", 0);
        this.allowEffectsToResizeDigits = helper.getElementAsBoolean("allowEffectsToResizeDigits", false);

        // Read the values
        XMLReaderHelper valuesReader = helper.getElementAsXML("values", new XMLReaderHelper("<values></values>"));
        // A missing values section parses as an empty list, leaving no values and so no symbols.
        values.clear();
        for (int i = 0; i < valuesReader.getNumberOfElements(); i++) {
            if ("value".equalsIgnoreCase(valuesReader.getElementName(i))) {
                // This local shadows the type field inside the loop; the field has already been
                // set above.
                String type = valuesReader.getAttribute(i, "type");
                // Only "text", in any case, is read as a string; any other type is read as an
                // image.
                if (type.equalsIgnoreCase("text")) {
                    values.add(valuesReader.getElementAsString(i));
                } else {
                    values.add(valuesReader.getElementAsImage(i));
                }
            }
        }
        // Both broadcasts are needed because the type and scale method can change the property
        // list.
        invalidateAndBroadcast();
        broadcastMetadataChanged();
    }

    /**
     * Writes the same tags readXMLProperties reads, with the styles nested in their own sections.
     */
    @Override
    protected void writeXMLProperties(XMLWriterHelper helper) {
        super.writeXMLProperties(helper);
        helper.write("font", font);
        // Writes the nested style sections that readXMLProperties checks for before falling back
        // to legacy tags.
        helper.writeStartSection("fillStyle");
        fillStyle.writeToXML(helper);
        helper.writeEndSection("fillStyle");
        helper.writeStartSection("strokeStyle");
        strokeStyle.writeToXML(helper);
        helper.writeEndSection("strokeStyle");
        helper.write("strokeWidth", strokeWidth);
        helper.write("characterSpacing", characterSpacing);

        helper.write("clockType", type);
        helper.write("angle", angle);

        helper.write("imageScaleMethod", imageScaleMethod);
        helper.write("imageScaleWidth", imageScaleWidth);
        helper.write("imageScaleHeight", imageScaleHeight);
        helper.write("textAlignment", textAlignment);
        helper.write("textOffset", textOffset);
        helper.write("allowEffectsToResizeDigits", allowEffectsToResizeDigits);
        // Write the values
        helper.writeStartSection("values");
        // Values are written in order with a text or image marker, so each restores to the same
        // component index.
        for (Object value : values) {
            if (value instanceof String) {
                helper.write("value", "type=\"text\"", (String) value);
            } else {
                helper.write("value", "type=\"image\"", (BufferedImage) value);
            }

        }
        helper.writeEndSection("values");
    }

    /**
     * The copy gets its own cache, value list and style helpers bound to itself.
     */
    @Override
    public Layer duplicate() {
        DigitalClockLayer layer = (DigitalClockLayer) super.duplicate();
        // Forces the copy to build its own symbols.
        layer.images = null;
        // A new list, but the BufferedImage values inside are the same objects as in this layer.
        layer.values = new ArrayList<>();
        layer.values.addAll(values);
        // The copied helpers call the copy's methods, so edits to the copy do not invalidate this
        // layer.
        layer.fillStyle = fillStyle.duplicate(layer::invalidateAndBroadcast, layer::broadcastMetadataChanged);
        layer.strokeStyle = strokeStyle.duplicate(layer::invalidateAndBroadcast, layer::broadcastMetadataChanged);
        return layer;
    }

    /**
     * Ties one property editor entry to the component index it was created for.
     */
    private class MyListener implements PropertyListener<Object> {

        private int position;

        public MyListener(int position) {
            this.position = position;
        }

        @Override
        public void valueChanged(Object value) {
            // Every change goes through setValueForIndex, which pads the list and invalidates the
            // layer.
            setValueForIndex(value, position);
        }
    }
}
