/*
 * Defines only integer constants, one per layer or effect property, grouped into numeric bands:
 * base properties at 0 to 7, per-layer bands from 10 up to 2405, and effect bands from 10000 up to
 * 10703. Several bands are written as a base constant plus fixed offsets, so changing that base
 * moves every member of the band together. Every field is a static final int set by a constant
 * expression, so each is a compile-time constant that Java copies into any class reading it. A
 * changed value only reaches those classes after they are recompiled. Some names share one value.
 */
package org.dramerix.watchfacedesigner.layers.utils;

/**
 * Holds only static fields and declares no constructor, so the implicit public one allows
 * instances that carry no state.
 */
public class Priorities {
    /*
    Layer Priorities
     */

    public static final int ABSTRACT_LAYER = 0;
    /**
     * NAME shares the value 0 with ABSTRACT_LAYER; the base properties after it run 1 to 7 in
     * steps of one, below the dial band that starts at 10.
     */
    public static final int NAME = 0;
    public static final int X = 1;
    public static final int Y = 2;
    public static final int OPACITY = 3;
    public static final int AUTO_ROTATION = 4;
    public static final int AUTO_ROTATION_DIRECTION = 5;
    public static final int AUTO_ROTATION_MULTIPLIER = 6;
    public static final int AUTO_ROTATION_MOVEMENT = 7;

    /*
    Abstract Dial Based Layer
     */

    public static final int ABSTRACT_DIAL_RADIUS_LAYER = 10;
    /**
     * OUTTER_RADIUS and ABSTRACT_DIAL_RADIUS_LAYER are both the literal 10, and INNER_RADIUS is
     * 11; the two literals are separate, so editing one leaves the other unchanged.
     */
    public static final int OUTTER_RADIUS = 10;
    public static final int INNER_RADIUS = 11;

    /*
    Abstract Pixel Based Layer
     */

    public static final int ABSTRACT_PIXEL_BASED_LAYER = 20;
    /**
     * Derived from ABSTRACT_PIXEL_BASED_LAYER, so both are 20 and move together if the base
     * changes.
     */
    public static final int COARSIVENESS = ABSTRACT_PIXEL_BASED_LAYER;

    /*
    Noise Layer
     */

    public static final int NOISE_COLOR = 130;
    /**
     * Noise values run without gaps from NOISE_COLOR at 130 up to NOISE_SPREAD at 137.
     */
    public static final int NOISE_TYPE = 131;
    public static final int NOISE_DISPERSION_TYPE = 132;
    public static final int NOISE_PROBABILITY = 133;
    public static final int NOISE_MINIMUM_STRENGTH = 134;
    public static final int NOISE_MAXIMUM_STRENGTH = 135;
    public static final int NOISE_ANGLE = 136;
    public static final int NOISE_SPREAD = 137;

    /*
    Bezel Layer
     */

    public static final int BEZEL_COLOR = 240;
    /**
     * Bezel values run without gaps from 240 to 245.
     */
    public static final int BEZEL_START_ANGLE = 241;
    public static final int BEZEL_END_ANGLE = 242;
    public static final int BEZEL_ROUNDED_START = 243;
    public static final int BEZEL_ROUNDED_END = 244;
    public static final int BEZEL_BLUR_SIZE = 245;

    /*
    Abstract Circular Layer
     */

    public static final int CIRCULAR_FILL_STYLE = 350;
    /**
     * Stroke style is 355, five above fill style at 350, so 351 to 354 are unassigned in this
     * band.
     */
    public static final int CIRCULAR_STROKE_STYLE = 355;

    /*
    Circular Stroke
     */
    public static final int CIRCULAR_STROKE_THICKNESS = 460;
    /**
     * Stroke thickness, start angle and span take 460, 461 and 462.
     */
    public static final int CIRCULAR_ANGLE_START = 461;
    public static final int CIRCULAR_ANGLE_SPAN = 462;

    /*
    Concentric Rings Layer
     */

    public static final int CONCENTRIC_RINGS = 500;
    /**
     * Equals CONCENTRIC_RINGS, 500; thickness is 500 + 10 = 510 and separation 511, so 501 to 509
     * are unassigned.
     */
    public static final int CONCENTRIC_STROKE_STYLE = CONCENTRIC_RINGS;
    public static final int CONCENTRIC_THICKNESS = CONCENTRIC_RINGS + 10;
    public static final int CONCENTRIC_SEPARATION = CONCENTRIC_RINGS + 11;

    /*
    Ticks Layer
     */

    public static final int TICKS_NUMBER_OF_TICKS = 670;
    /**
     * Tick values run 670 to 676, then 681 and 682, then 687 to 690; 677 to 680 and 683 to 686 are
     * unassigned.
     */
    public static final int TICKS_SKIP = 671;
    public static final int TICKS_STYLE = 672;
    public static final int TICKS_TOP_THICKNESS = 673;
    public static final int TICKS_BOTTOM_THICKNESS = 674;
    public static final int TICKS_FILL_PER_TICK = 675;
    public static final int TICKS_FILL_COLOR = 676;
    public static final int TICKS_STROKE_PER_TICK = 681;
    public static final int TICKS_STROKE_COLOR = 682;
    public static final int TICKS_STROKE_THICKNESS = 687;
    public static final int TICKS_IMAGE_FILE = 688;
    public static final int TICKS_START_ANGLE = 689;
    public static final int TICKS_ANGLE_SPAN = 690;

    /*
    Digital Clock
     */

    public static final int DIGITAL_CLOCK = 700;
    /**
     * DIGITAL_TYPE is the literal 700, the same as DIGITAL_CLOCK but not derived from it, so
     * editing one does not change the other.
     */
    public static final int DIGITAL_TYPE = 700;
    public static final int DIGITAL_FONT = 701;
    public static final int DIGITAL_ALIGNMENT = 702;
    public static final int DIGITAL_OFFSET = 703;
    public static final int DIGITAL_FILL_COLOR = 704;
    /**
     * Fill color 704, stroke color 714 and filled 724 are ten apart, leaving 705 to 713 and 715 to
     * 723 unassigned; from 724 the values run without gaps to 732.
     */
    public static final int DIGITAL_STROKE_COLOR = 714;
    public static final int DIGITAL_FILLED = 724;
    public static final int DIGITAL_STROKE_THICKNESS = 725;
    public static final int DIGITAL_CHAR_SPACING = 726;
    public static final int DIGITAL_ANGLE = 727;
    public static final int DIGITAL_IMAGE_SCALE = 728;
    public static final int DIGITAL_IMAGE_WIDTH = 729;
    public static final int DIGITAL_IMAGE_HEIGHT = 730;
    public static final int DIGITAL_EFFECTS_RESIZE = 731;
    public static final int DIGITAL_ARRAY_START = 732;

    /*
    Group Layer
     */

    public static final int GROUP_ALPHA_OP = 950;
    /**
     * Group values are 950 and 951.
     */
    public static final int GROUP_ANGLE = 951;

    /*
    Hatched Circle
     */

    public static final int HATCHED_LAYER = 1000;
    /**
     * Derived from HATCHED_LAYER: color 1000, thickness 1010, separation 1011, angle 1012.
     */
    public static final int HATCHED_COLOR = HATCHED_LAYER;
    public static final int HATCHED_THICKNESS = HATCHED_LAYER + 10;
    public static final int HATCHED_SEPARATION = HATCHED_LAYER + 11;
    public static final int HATCHED_ANGLE = HATCHED_LAYER + 12;

    /*
    Abstract Image
     */

    public static final int IMAGE_FILE = 1170;
    /**
     * Image values run without gaps from 1170 to 1174.
     */
    public static final int IMAGE_SCALE = 1171;
    public static final int IMAGE_ASPECT_RATIO = 1172;
    public static final int IMAGE_ROTATION = 1173;
    public static final int IMAGE_INVERT_COLORS = 1174;

    /*
    Parallel Lines
     */

    public static final int PARALLEL_LINES = 1200;
    /**
     * Uses the same offsets as the hatched band: 1200, 1210, 1211 and 1212.
     */
    public static final int PARALLEL_STROKE_STYLE = PARALLEL_LINES;
    public static final int PARALLEL_THICKNESS = PARALLEL_LINES + 10;
    public static final int PARALLEL_SEPARATION = PARALLEL_LINES + 11;
    public static final int PARALLEL_ANGLE = PARALLEL_LINES + 12;

    /*
    Abstract Rectangular Layer
     */

    public static final int RECTANGULAR_WIDTH = 1390;
    /**
     * Width to corner radius are 1390 to 1393, 1394 is skipped, then fill 1395, stroke 1405 and
     * thickness 1415 step by ten.
     */
    public static final int RECTANGULAR_HEIGHT = 1391;
    public static final int RECTANGULAR_ROTATION = 1392;
    public static final int RECTANGULAR_CORNER_RADIUS = 1393;
    public static final int RECTANGULAR_FILL_STYLE = 1395;
    public static final int RECTANGULAR_STROKE_STYLE = 1405;
    public static final int RECTANGULAR_STROKE_THICKNESS = 1415;

    /*
    Tachymeter
     */

    public static final int TACHYMETER_SPEEDS = 1500;
    /**
     * Tachymeter values are 1500 and 1501, skip 1502, run 1503 to 1508, skip 1509, then step by
     * ten: 1510, 1520, 1530.
     */
    public static final int TACHYMETER_RADIUS = 1501;
    public static final int TACHYMETER_REPRESENTATION_STYLE = 1503;
    public static final int TACHYMETER_FONT = 1504;
    public static final int TACHYMETER_ROTATION_STYLE = 1505;
    public static final int TACHYMETER_CHAR_SPACING = 1506;
    public static final int TACHYMETER_DOT_SIZE = 1507;
    public static final int TACHYMETER_PERSPECTIVE_ANGLE = 1508;
    public static final int TACHYMETER_FILL_STYLE = 1510;
    public static final int TACHYMETER_STROKE_STYLE = 1520;
    public static final int TACHYMETER_STROKE_THICKNESS = 1530;

    /*
    Text
     */

    public static final int TEXT_TEXT = 1610;
    /**
     * Text values run 1610 to 1619 without gaps, then step by ten: fill color 1620, stroke color
     * 1630, filled 1640, stroke thickness 1650.
     */
    public static final int TEXT_RADIUS = 1611;
    public static final int TEXT_SQUARIFY = 1612;
    public static final int TEXT_SLANT = 1613;
    public static final int TEXT_START_ANGLE = 1614;
    public static final int TEXT_ANGLE_SPAN = 1615;
    public static final int TEXT_ROTATION_STYLE = 1616;
    public static final int TEXT_ROTATION_LOCATION = 1617;
    public static final int TEXT_FONT = 1618;
    public static final int TEXT_CHAR_SPACING = 1619;
    public static final int TEXT_FILL_COLOR = 1620;
    public static final int TEXT_STROKE_COLOR = 1630;
    public static final int TEXT_FILLED = 1640;
    public static final int TEXT_STROKE_THICKNESS = 1650;

    /*
    Bezel3D
     */

    public static final int BEZEL3D_RADIUS = 1700;
    /**
     * Bezel3D values run without gaps from 1700 to 1705.
     */
    public static final int BEZEL3D_EFFECT = 1701;
    public static final int BEZEL3D_LARGE_WIDTH = 1702;
    public static final int BEZEL3D_SMALL_WIDTH = 1703;
    public static final int BEZEL3D_COLOR = 1704;
    public static final int BEZEL3D_LIGHT_ANGLE = 1705;

    /*
    Hand Layer
     */
    public static final int HAND = 2000;
    /**
     * From HAND at 2000: fill 2000, stroke 2010, thickness 2020, start angle 2030, then sections
     * 2031 through next points 2034.
     */
    public static final int HAND_FILL = HAND;
    public static final int HAND_STROKE = HAND + 10;
    public static final int HAND_THICKNESS = HAND + 20;
    public static final int HAND_START_ANGLE = HAND + 30;
    public static final int HAND_NUMBER_OF_SECTIONS = HAND + 31;
    public static final int HAND_FIRST_X = HAND + 32;
    public static final int HAND_FIRST_Y = HAND + 33;
    public static final int HAND_NEXT_POINTS = HAND + 34;

    /*
    Pattern Layer
     */

    public static final int PATTERN = 2100;
    /**
     * From PATTERN at 2100: width 2100, height 2101, style 2102, style properties 2103, size 2113,
     * angle 2114, stroke 2115, paint per element 2125, stroke width 2126.
     */
    public static final int PATTERN_WIDTH = PATTERN;
    public static final int PATTERN_HEIGHT = PATTERN + 1;
    public static final int PATTERN_STYLE = PATTERN + 2;
    public static final int PATTERN_STYLE_PROPERTIES = PATTERN + 3;
    public static final int PATTERN_SIZE = PATTERN + 13;
    public static final int PATTERN_ANGLE = PATTERN + 14;
    public static final int PATTERN_STROKE = PATTERN + 15;
    public static final int PATTERN_PAINT_PER_ELEMENT = PATTERN + 25;
    public static final int PATTERN_STROKE_WIDTH = PATTERN + 26;

    /*
    Polygon Layer
     */

    public static final int POLYGON = 2200;
    /**
     * From POLYGON at 2200: width to starify run 2200 to 2204, fill 2205, stroke 2215, and
     * thickness 2230, fifteen above stroke.
     */
    public static final int POLYGON_WIDTH = POLYGON;
    public static final int POLYGON_HEIGHT = POLYGON + 1;
    public static final int POLYGON_ROTATION = POLYGON + 2;
    public static final int POLYGON_NUMBER_OF_SIDES = POLYGON + 3;
    public static final int POLYGON_STARIFY = POLYGON + 4;
    public static final int POLYGON_FILL_STYLE = POLYGON + 5;
    public static final int POLYGON_STROKE_STYLE = POLYGON + 15;
    public static final int POLYGON_STROKE_THICKNESS = POLYGON + 30;

    /*
    Perspective Text Layer
     */

    public static final int PERSPECTIVETEXT = 2300;
    /**
     * Equals PERSPECTIVETEXT, 2300, the only value in its band.
     */
    public static final int PERSPECTIVETEXT_PERSPECTIVE_ANGLE = PERSPECTIVETEXT;

    /*
    Animated Image
     */

    public static final int ANIMATEDIMAGE = 2400;
    /**
     * Animated image values run without gaps from 2400 to 2405.
     */
    public static final int ANIMATEDIMAGE_FILE = ANIMATEDIMAGE;
    public static final int ANIMATEDIMAGE_FRAMERATE = ANIMATEDIMAGE + 1;
    public static final int ANIMATEDIMAGE_SCALE = ANIMATEDIMAGE + 2;
    public static final int ANIMATEDIMAGE_ASPECT_RATIO = ANIMATEDIMAGE + 3;
    public static final int ANIMATEDIMAGE_ROTATION = ANIMATEDIMAGE + 4;
    public static final int ANIMATEDIMAGE_INVERT_COLORS = ANIMATEDIMAGE + 5;


    /*
    Layer FX
     */

    public static final int FX_BLUR = 10000;
    /**
     * FX_BLUR_RADIUS is the literal 10000 like FX_BLUR, not derived from it.
     */
    public static final int FX_BLUR_RADIUS = 10000;

    public static final int FX_BRUSHED = 10100;
    /**
     * Brushed values run without gaps from 10100 to 10107.
     */
    public static final int FX_BRUSHED_STYLE = FX_BRUSHED;
    public static final int FX_BRUSHED_ANGLE = FX_BRUSHED + 1;
    public static final int FX_BRUSHED_STRENGTH = FX_BRUSHED + 2;
    public static final int FX_BRUSHED_DEPTH = FX_BRUSHED + 3;
    public static final int FX_BRUSHED_CONTRAST = FX_BRUSHED + 4;
    public static final int FX_BRUSHED_SHININESS = FX_BRUSHED + 5;
    public static final int FX_BRUSHED_LIGHT_ANGLE = FX_BRUSHED + 6;
    public static final int FX_BRUSHED_LIGHT_SPREAD = FX_BRUSHED + 7;

    public static final int FX_EMBOSS = 10200;
    /**
     * Emboss uses each offset from 0 to 23 exactly once, giving 10200 to 10223; MAX_DISTANCE (+7,
     * 10207) is declared before SIDE (+6, 10206), so declaration order and value order differ
     * there.
     */
    public static final int FX_EMBOSS_BUMP_METHOD = FX_EMBOSS;
    public static final int FX_EMBOSS_BUMP_SOURCE = FX_EMBOSS + 1;
    public static final int FX_EMBOSS_BUMP_MAP_FILE = FX_EMBOSS + 2;
    public static final int FX_EMBOSS_BUMP_MAP_OFFSET_X = FX_EMBOSS + 3;
    public static final int FX_EMBOSS_BUMP_MAP_OFFSET_Y = FX_EMBOSS + 4;
    public static final int FX_EMBOSS_BUMP_MAP_SCALE = FX_EMBOSS + 5;
    public static final int FX_EMBOSS_BUMP_MAX_DISTANCE = FX_EMBOSS + 7;
    public static final int FX_EMBOSS_BUMP_SIDE = FX_EMBOSS + 6;
    public static final int FX_EMBOSS_BUMP_SOFTNESS = FX_EMBOSS + 8;
    public static final int FX_EMBOSS_BUMP_MAPPING = FX_EMBOSS + 9;
    public static final int FX_EMBOSS_HEIGHT = FX_EMBOSS + 10;
    public static final int FX_EMBOSS_SOFTNESS = FX_EMBOSS + 11;
    public static final int FX_EMBOSS_LIGHT_ANGLE = FX_EMBOSS + 12;
    public static final int FX_EMBOSS_LIGHT_ELEVATION = FX_EMBOSS + 13;
    public static final int FX_EMBOSS_LIGHT_COLOR = FX_EMBOSS + 14;
    public static final int FX_EMBOSS_LIGHT_INTENSITY = FX_EMBOSS + 15;
    public static final int FX_EMBOSS_USE_SECOND_LIGHT = FX_EMBOSS + 16;
    public static final int FX_EMBOSS_SECOND_LIGHT_ANGLE = FX_EMBOSS + 17;
    public static final int FX_EMBOSS_SECOND_LIGHT_ELEVATION = FX_EMBOSS + 18;
    public static final int FX_EMBOSS_SECOND_LIGHT_INTENSITY = FX_EMBOSS + 19;
    public static final int FX_EMBOSS_SECOND_LIGHT_TYPE = FX_EMBOSS + 20;
    public static final int FX_EMBOSS_SECOND_LIGHT_COLOR = FX_EMBOSS + 21;
    public static final int FX_EMBOSS_NORMAL_CALCULATION_METHOD = FX_EMBOSS + 22;
    public static final int FX_EMBOSS_NORMAL_SOBEL_DISTANCE = FX_EMBOSS + 23;

    public static final int FX_GLOW = 10300;
    /**
     * Glow values run 10300 to 10303.
     */
    public static final int FX_GLOW_AMMOUNT = FX_GLOW;
    public static final int FX_GLOW_THRESHOLD = FX_GLOW + 1;
    public static final int FX_GLOW_STRENGTH = FX_GLOW + 2;
    public static final int FX_GLOW_TOLERANCE = FX_GLOW + 3;

    public static final int FX_SHADOW = 10400;
    /**
     * Shadow values run 10400 to 10406.
     */
    public static final int FX_SHADOW_OUTSIDE = FX_SHADOW;
    public static final int FX_SHADOW_INSIDE = FX_SHADOW + 1;
    public static final int FX_SHADOW_DISTANCE = FX_SHADOW + 2;
    public static final int FX_SHADOW_RADIUS = FX_SHADOW + 3;
    public static final int FX_SHADOW_LIGHT_ANGLE = FX_SHADOW + 4;
    public static final int FX_SHADOW_OPACITY = FX_SHADOW + 5;
    public static final int FX_SHADOW_COLOR = FX_SHADOW + 6;

    public static final int FX_SIMPLE_EMBOSS = 10500;
    /**
     * Simple emboss values run 10500 to 10503.
     */
    public static final int FX_SIMPLE_EMBOSS_ANGLE = FX_SIMPLE_EMBOSS;
    public static final int FX_SIMPLE_EMBOSS_DISTANCE = FX_SIMPLE_EMBOSS + 1;
    public static final int FX_SIMPLE_EMBOSS_STRENGTH = FX_SIMPLE_EMBOSS + 2;
    public static final int FX_SIMPLE_EMBOSS_BLUR_RADIUS = FX_SIMPLE_EMBOSS + 3;

    public static final int FX_SINGLECOLOR = 10600;
    /**
     * Color is 10600, then brightness 10611 and brightness adjust 10612; 10601 to 10610 are
     * unassigned.
     */
    public static final int FX_SINGLECOLOR_COLOR = FX_SINGLECOLOR;
    public static final int FX_SINGLECOLOR_BRIGHTNESS = FX_SINGLECOLOR + 11;
    public static final int FX_SINGLECOLOR_BRIGHTNESS_ADJUST = FX_SINGLECOLOR + 12;

    public static final int FX_SIMPLE_PERSPECTIVE = 10700;
    /**
     * Simple perspective values run 10700 to 10703.
     */
    public static final int FX_SIMPLE_PERSPECTIVE_ANGLE = FX_SIMPLE_PERSPECTIVE;
    public static final int FX_SIMPLE_PERSPECTIVE_DEPTH = FX_SIMPLE_PERSPECTIVE + 1;
    public static final int FX_SIMPLE_PERSPECTIVE_DARKEN = FX_SIMPLE_PERSPECTIVE + 2;
    public static final int FX_SIMPLE_PERSPECTIVE_AXIS = FX_SIMPLE_PERSPECTIVE + 3;

    /**
     * Although declared last, 10080 lies between FX_BLUR at 10000 and FX_BRUSHED at 10100, so by
     * value this band sits between those two.
     */
    public static final int FX_LENS = 10080;
    public static final int FX_LENS_STRENGTH = FX_LENS;
}
