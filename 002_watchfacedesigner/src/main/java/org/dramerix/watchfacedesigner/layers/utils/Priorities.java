/*
 * Holds only int constants, with no methods or state, laid out as numeric bands: a shared block
 * for every composable layer from 0, a dial-radius block from 10, then one band per layer kind,
 * and from 10000 one ten-wide band per effect. Inside a band most values are written as base plus
 * offset, so moving such a band means changing one number. Several names share a value, such as a
 * band's base and its first entry, so a value alone does not identify a name. Steps of 10 or 20
 * between fill, stroke and thickness entries leave unnamed values inside a band.
 */
package org.dramerix.watchfacedesigner.layers.utils;

/**
 * Every field is public static final int with a constant initializer, so no value can change at
 * runtime.
 */
public class Priorities {
	// Normal composable layers
	public static final int ABSTRACT_LAYER = 0;
	/**
	 * NAME adds 0 to ABSTRACT_LAYER, so both are 0; the seven entries run 0 to 6 and stay below
	 * the dial-radius base of 10.
	 */
	public static final int NAME = ABSTRACT_LAYER + 0;
	public static final int X = ABSTRACT_LAYER + 1;
	public static final int Y = ABSTRACT_LAYER + 2;
	public static final int OPACITY = ABSTRACT_LAYER + 3;
	public static final int AUTO_ROTATION = ABSTRACT_LAYER + 4;
	public static final int AUTO_ROTATION_DIRECTION = ABSTRACT_LAYER + 5;
	public static final int AUTO_ROTATION_MULTIPLIER = ABSTRACT_LAYER + 6;

	public static final int ABSTRACT_DIAL_RADIUS_LAYER = 10;
	/**
	 * OUTTER_RADIUS equals its base, 10, and INNER_RADIUS is 11, so 12 to 19 are unused before the
	 * pixel band starts at 20.
	 */
	public static final int OUTTER_RADIUS = ABSTRACT_DIAL_RADIUS_LAYER + 0;
	public static final int INNER_RADIUS = ABSTRACT_DIAL_RADIUS_LAYER + 1;

	// Pixel bitmap: 20 - 29
	public static final int ABSTRACT_PIXEL_BASED_LAYER = 20;
	/**
	 * COARSIVENESS shares 20 with its base; the band comment reserves up to 29.
	 */
	public static final int COARSIVENESS = ABSTRACT_PIXEL_BASED_LAYER + 0;

	// Noise layers: 130 - 140
	public static final int NOISE_COLOR = 130;
	/**
	 * Each noise entry is NOISE_COLOR plus an offset, so the eight names take 130 to 137 and leave
	 * 138 to 140 free in the stated band.
	 */
	public static final int NOISE_TYPE = NOISE_COLOR + 1;
	public static final int NOISE_DISPERSION_TYPE = NOISE_COLOR + 2;
	public static final int NOISE_PROBABILITY = NOISE_COLOR + 3;
	public static final int NOISE_MINIMUM_STRENGTH = NOISE_COLOR + 4;
	public static final int NOISE_MAXIMUM_STRENGTH = NOISE_COLOR + 5;
	public static final int NOISE_ANGLE = NOISE_COLOR + 6;
	public static final int NOISE_SPREAD = NOISE_COLOR + 7;

	// Decorative Bezel: 240 - 255
	public static final int BEZEL_COLOR = 240;
	/**
	 * Bezel entries run 240 to 245 as offsets from BEZEL_COLOR, inside the 240 to 255 band.
	 */
	public static final int BEZEL_START_ANGLE = BEZEL_COLOR + 1;
	public static final int BEZEL_END_ANGLE = BEZEL_COLOR + 2;
	public static final int BEZEL_ROUNDED_START = BEZEL_COLOR + 3;
	public static final int BEZEL_ROUNDED_END = BEZEL_COLOR + 4;
	public static final int BEZEL_BLUR_SIZE = BEZEL_COLOR + 5;

	// Round layers
	public static final int CIRCULAR_FILL_STYLE = 350;
	/**
	 * Stroke style sits five above fill style (350 and 355), while thickness and both angle
	 * entries are absolute 460 to 462, so changing CIRCULAR_FILL_STYLE moves only the first two.
	 */
	public static final int CIRCULAR_STROKE_STYLE = CIRCULAR_FILL_STYLE + 5;
	public static final int CIRCULAR_STROKE_THICKNESS = 460;
	public static final int CIRCULAR_ANGLE_START = 461;
	public static final int CIRCULAR_ANGLE_SPAN = 462;

	// Concentric Rings
	public static final int CONCENTRIC_RINGS = 500;
	/**
	 * Stroke style aliases the band base, so both are 500; thickness and separation follow at 510
	 * and 511.
	 */
	public static final int CONCENTRIC_STROKE_STYLE = CONCENTRIC_RINGS;
	public static final int CONCENTRIC_THICKNESS = CONCENTRIC_RINGS + 10;
	public static final int CONCENTRIC_SEPARATION = CONCENTRIC_RINGS + 11;

	// Ticks Layer: 670 - 699
	public static final int TICKS_NUMBER_OF_TICKS = 670;
	public static final int TICKS_SKIP = 671;
	public static final int TICKS_STYLE = 672;
	public static final int TICKS_TOP_THICKNESS = 673;
	public static final int TICKS_BOTTOM_THICKNESS = 674;
	public static final int TICKS_FILL_COLOR = 675;
	/**
	 * Fill colour, stroke colour and stroke thickness are five apart (675, 680, 685), leaving 676
	 * to 679 and 681 to 684 unnamed; every ticks value is absolute, with no base constant.
	 */
	public static final int TICKS_STROKE_COLOR = 680;
	public static final int TICKS_STROKE_THICKNESS = 685;
	public static final int TICKS_IMAGE_FILE = 686;
	public static final int TICKS_START_ANGLE = 687;
	/**
	 * 688 is the highest ticks value, inside the 670 to 699 band.
	 */
	public static final int TICKS_ANGLE_SPAN = 688;

	// Digital Clock: 700 - 749
	public static final int DIGITAL_CLOCK = 700;
	/**
	 * DIGITAL_TYPE and DIGITAL_CLOCK are both 700.
	 */
	public static final int DIGITAL_TYPE = DIGITAL_CLOCK + 0;
	public static final int DIGITAL_FONT = DIGITAL_CLOCK + 1;
	public static final int DIGITAL_ALIGNMENT = DIGITAL_CLOCK + 2;
	public static final int DIGITAL_OFFSET = DIGITAL_CLOCK + 3;
	public static final int DIGITAL_FILL_COLOR = DIGITAL_CLOCK + 4;
	/**
	 * Fill colour is 704 and stroke colour 714, and DIGITAL_FILLED follows at 724, so 705 to 713
	 * and 715 to 723 carry no name.
	 */
	public static final int DIGITAL_STROKE_COLOR = DIGITAL_CLOCK + 14;
	public static final int DIGITAL_FILLED = DIGITAL_CLOCK + 24;
	public static final int DIGITAL_STROKE_THICKNESS = DIGITAL_CLOCK + 25;
	public static final int DIGITAL_CHAR_SPACING = DIGITAL_CLOCK + 26;
	public static final int DIGITAL_ANGLE = DIGITAL_CLOCK + 27;
	public static final int DIGITAL_IMAGE_SCALE = DIGITAL_CLOCK + 28;
	public static final int DIGITAL_IMAGE_WIDTH = DIGITAL_CLOCK + 29;
	public static final int DIGITAL_IMAGE_HEIGHT = DIGITAL_CLOCK + 30;
	public static final int DIGITAL_EFFECTS_RESIZE = DIGITAL_CLOCK + 31;
	/**
	 * DIGITAL_ARRAY_START is 732, the last named digital value, leaving 733 to 749 unnamed in the
	 * band.
	 */
	public static final int DIGITAL_ARRAY_START = DIGITAL_CLOCK + 32;

	// Group: 950 - 959
	public static final int GROUP_ALPHA_OP = 950;
	/**
	 * Group entries are the plain numbers 950 and 951.
	 */
	public static final int GROUP_ANGLE = 951;

	// Hatched Layer: 1000 - 1039
	public static final int HATCHED_LAYER = 1000;
	/**
	 * Colour aliases the base at 1000; thickness, separation and angle are 1010 to 1012, the same
	 * offsets the parallel-lines band uses.
	 */
	public static final int HATCHED_COLOR = HATCHED_LAYER;
	public static final int HATCHED_THICKNESS = HATCHED_LAYER + 10;
	public static final int HATCHED_SEPARATION = HATCHED_LAYER + 11;
	public static final int HATCHED_ANGLE = HATCHED_LAYER + 12;

	// Image: 1170 - 1179
	public static final int IMAGE_FILE = 1170;
	/**
	 * Image entries are absolute 1170 to 1174 with no base constant.
	 */
	public static final int IMAGE_SCALE = 1171;
	public static final int IMAGE_ASPECT_RATIO = 1172;
	public static final int IMAGE_ROTATION = 1173;
	public static final int IMAGE_INVERT_COLORS = 1174;

	// Parallel Lines: 1200-1219
	public static final int PARALLEL_LINES = 1200;
	/**
	 * Parallel entries mirror the hatched band: 1200, then 1210 to 1212.
	 */
	public static final int PARALLEL_STROKE_STYLE = PARALLEL_LINES;
	public static final int PARALLEL_THICKNESS = PARALLEL_LINES + 10;
	public static final int PARALLEL_SEPARATION = PARALLEL_LINES + 11;
	public static final int PARALLEL_ANGLE = PARALLEL_LINES + 12;

	// Rectangular layer: 1390 - 1419
	public static final int RECTANGULAR_WIDTH = 1390;
	public static final int RECTANGULAR_HEIGHT = 1391;
	public static final int RECTANGULAR_ROTATION = 1392;
	public static final int RECTANGULAR_CORNER_RADIUS = 1393;
	public static final int RECTANGULAR_FILL_STYLE = 1395;
	/**
	 * Stroke style and stroke thickness sit 10 and 20 above fill style, giving 1405 and 1415;
	 * geometry takes 1390 to 1393, and 1394 is unnamed.
	 */
	public static final int RECTANGULAR_STROKE_STYLE = RECTANGULAR_FILL_STYLE + 10;
	public static final int RECTANGULAR_STROKE_THICKNESS = RECTANGULAR_FILL_STYLE + 20;

	// Tachymeter
	public static final int TACHYMETER_SPEEDS = 1500;
	/**
	 * Radius is 1501 and 1502 has no name; the next five entries run 1503 to 1507.
	 */
	public static final int TACHYMETER_RADIUS = TACHYMETER_SPEEDS + 1;
	public static final int TACHYMETER_REPRESENTATION_STYLE = TACHYMETER_SPEEDS + 3;
	public static final int TACHYMETER_FONT = TACHYMETER_SPEEDS + 4;
	public static final int TACHYMETER_ROTATION_STYLE = TACHYMETER_SPEEDS + 5;
	public static final int TACHYMETER_CHAR_SPACING = TACHYMETER_SPEEDS + 6;
	public static final int TACHYMETER_DOT_SIZE = TACHYMETER_SPEEDS + 7;
	/**
	 * Fill, stroke and thickness jump to 1510, 1520 and 1530; this band's comment gives no upper
	 * bound.
	 */
	public static final int TACHYMETER_FILL_STYLE = TACHYMETER_SPEEDS + 10;
	public static final int TACHYMETER_STROKE_STYLE = TACHYMETER_SPEEDS + 20;
	public static final int TACHYMETER_STROKE_THICKNESS = TACHYMETER_SPEEDS + 30;

	// Text: 1610 - 1649
	public static final int TEXT_TEXT = 1610;
	public static final int TEXT_RADIUS = TEXT_TEXT + 1;
	public static final int TEXT_START_ANGLE = TEXT_TEXT + 2;
	public static final int TEXT_ANGLE_SPAN = TEXT_TEXT + 3;
	public static final int TEXT_ROTATION_STYLE = TEXT_TEXT + 4;
	public static final int TEXT_FONT = TEXT_TEXT + 5;
	public static final int TEXT_CHAR_SPACING = TEXT_TEXT + 6;
	/**
	 * Fill colour is 1620, and stroke colour and thickness chain from it in steps of ten to 1630
	 * and 1640, so changing TEXT_TEXT shifts all three.
	 */
	public static final int TEXT_FILL_COLOR = TEXT_TEXT + 10;
	public static final int TEXT_STROKE_COLOR = TEXT_FILL_COLOR + 10;
	/**
	 * TEXT_FILLED is 1619, numerically just below fill colour although it is declared after stroke
	 * colour.
	 */
	public static final int TEXT_FILLED = TEXT_TEXT + 9;
	public static final int TEXT_STROKE_THICKNESS = TEXT_STROKE_COLOR + 10;

	// 3D Bezel: 1700 - 1715
	public static final int BEZEL3D_RADIUS = 1700;
	/**
	 * 3D bezel entries run 1700 to 1705 as offsets from the radius entry.
	 */
	public static final int BEZEL3D_EFFECT = BEZEL3D_RADIUS + 1;
	public static final int BEZEL3D_LARGE_WIDTH = BEZEL3D_RADIUS + 2;
	public static final int BEZEL3D_SMALL_WIDTH = BEZEL3D_RADIUS + 3;
	public static final int BEZEL3D_COLOR = BEZEL3D_RADIUS + 4;
	public static final int BEZEL3D_LIGHT_ANGLE = BEZEL3D_RADIUS + 5;

	// Hands layer: 2000 - 2099
	public static final int HAND = 2000;
	public static final int HAND_FILL = HAND;
	/**
	 * Stroke, thickness and start angle follow fill at steps of 10, 20 and 30, giving 2010, 2020
	 * and 2030.
	 */
	public static final int HAND_STROKE = HAND_FILL + 10;
	public static final int HAND_THICKNESS = HAND_FILL + 20;
	public static final int HAND_START_ANGLE = HAND_FILL + 30;
	public static final int HAND_NUMBER_OF_SECTIONS = HAND_FILL + 31;
	public static final int HAND_FIRST_X = HAND_FILL + 32;
	public static final int HAND_FIRST_Y = HAND_FILL + 33;
	/**
	 * HAND_NEXT_POINTS is 2034, the last named hand value, leaving 2035 to 2099 unnamed in the
	 * band.
	 */
	public static final int HAND_NEXT_POINTS = HAND_FILL + 34;

	// Pattern layer 2100 - 2199
	public static final int PATTERN = 2100;
	public static final int PATTERN_STYLE = PATTERN;
	/**
	 * Style aliases 2100 and its properties take 2101; size, angle and stroke are 2110 to 2112,
	 * and stroke width is 2123.
	 */
	public static final int PATTERN_STYLE_PROPERTIES = PATTERN + 1;
	public static final int PATTERN_SIZE = PATTERN + 10;
	public static final int PATTERN_ANGLE = PATTERN + 11;
	public static final int PATTERN_STROKE = PATTERN + 12;
	public static final int PATTERN_STROKE_WIDTH = PATTERN + 23;

	// Polygon: 2200 - 2299
	public static final int POLYGON = 2200;
	public static final int POLYGON_WIDTH = POLYGON;
	public static final int POLYGON_HEIGHT = POLYGON + 1;
	public static final int POLYGON_ROTATION = POLYGON + 2;
	public static final int POLYGON_NUMBER_OF_SIDES = POLYGON + 3;
	public static final int POLYGON_STARIFY = POLYGON + 4;
	public static final int POLYGON_FILL_STYLE = POLYGON + 5;
	/**
	 * Stroke style is 2215 and stroke thickness 2230, 10 and 25 above fill style at 2205.
	 */
	public static final int POLYGON_STROKE_STYLE = POLYGON + 15;
	public static final int POLYGON_STROKE_THICKNESS = POLYGON + 30;

	// PerspectiveText: 2300 - 2399
	public static final int PERSPECTIVETEXT = 2300;
	/**
	 * Perspective angle and the band base are both 2300.
	 */
	public static final int PERSPECTIVETEXT_PERSPECTIVE_ANGLE = PERSPECTIVETEXT;

	// AnimatedImage
	public static final int ANIMATEDIMAGE = 2400;
	/**
	 * Animated-image entries take 2400 to 2405, with the file entry aliasing the base.
	 */
	public static final int ANIMATEDIMAGE_FILE = ANIMATEDIMAGE;
	public static final int ANIMATEDIMAGE_FRAMERATE = ANIMATEDIMAGE + 1;
	public static final int ANIMATEDIMAGE_SCALE = ANIMATEDIMAGE + 2;
	public static final int ANIMATEDIMAGE_ASPECT_RATIO = ANIMATEDIMAGE + 3;
	public static final int ANIMATEDIMAGE_ROTATION = ANIMATEDIMAGE + 4;
	public static final int ANIMATEDIMAGE_INVERT_COLORS = ANIMATEDIMAGE + 5;

	// Effects -- Other: 10000 - 10009
	public static final int FX_BLUR_RADIUS = 10000;

	//Effects: brushed: 10010 - 10019
	public static final int FX_BRUSHED_STYLE = 10010;
	/**
	 * Brushed entries are absolute 10010 to 10016.
	 */
	public static final int FX_BRUSHED_ANGLE = 10011;
	public static final int FX_BRUSHED_STRENGTH = 10012;
	public static final int FX_BRUSHED_DEPTH = 10013;
	public static final int FX_BRUSHED_SHININESS = 10014;
	public static final int FX_BRUSHED_LIGHT_ANGLE = 10015;
	public static final int FX_BRUSHED_LIGHT_SPREAD = 10016;

	//Effects: Emboss: 10020 - 10029
	public static final int FX_EMBOSS_BUMP_SOURCE = 10020;
	/**
	 * Emboss uses nine of its ten values, 10020 to 10028.
	 */
	public static final int FX_EMBOSS_BUMP_MAP_FILE = 10021;
	public static final int FX_EMBOSS_BUMP_MAP_OFFSET_X = 10022;
	public static final int FX_EMBOSS_BUMP_MAP_OFFSET_Y = 10023;
	public static final int FX_EMBOSS_BUMP_MAP_SCALE = 10024;
	public static final int FX_EMBOSS_HEIGHT = 10025;
	public static final int FX_EMBOSS_SOFTNESS = 10026;
	public static final int FX_EMBOSS_LIGHT_ANGLE = 10027;
	public static final int FX_EMBOSS_LIGHT_ELEVATION = 10028;

	// Effects: glow: 10030 - 10039
	public static final int FX_GLOW_AMMOUNT = 10030;
	/**
	 * Glow takes 10030 to 10033.
	 */
	public static final int FX_GLOW_THRESHOLD = 10031;
	public static final int FX_GLOW_STRENGTH = 10032;
	public static final int FX_GLOW_TOLERANCE = 10033;

	// Effects: shadow: 10040 - 10049
	public static final int FX_SHADOW_OUTSIDE = 10040;
	/**
	 * Shadow entries are 10040 to 10046.
	 */
	public static final int FX_SHADOW_INSIDE = 10041;
	public static final int FX_SHADOW_DISTANCE = 10042;
	public static final int FX_SHADOW_RADIUS = 10043;
	public static final int FX_SHADOW_LIGHT_ANGLE = 10044;
	public static final int FX_SHADOW_OPACITY = 10045;
	public static final int FX_SHADOW_COLOR = 10046;

	// Effects: Simple Emboss: 10050 - 10059
	public static final int FX_SIMPLE_EMBOSS_ANGLE = 10050;
	public static final int FX_SIMPLE_EMBOSS_DISTANCE = 10051;
	public static final int FX_SIMPLE_EMBOSS_STRENGTH = 10052;

	// Effects: singleColor: 10060 - 10069
	public static final int FX_SINGLECOLOR_COLOR = 10060;
	/**
	 * Single-colour entries are 10060 to 10062.
	 */
	public static final int FX_SINGLECOLOR_BRIGHTNESS = 10061;
	public static final int FX_SINGLECOLOR_BRIGHTNESS_ADJUST = 10062;

	// Effects: Simple Perspective: 10070 - 10079
	public static final int FX_SIMPLE_PERSPECTIVE = 10070;
	/**
	 * Angle aliases the base at 10070, and depth, darken and axis are absolute 10071 to 10073
	 * rather than offsets, so moving the base would not move them.
	 */
	public static final int FX_SIMPLE_PERSPECTIVE_ANGLE = FX_SIMPLE_PERSPECTIVE;
	public static final int FX_SIMPLE_PERSPECTIVE_DEPTH = 10071;
	public static final int FX_SIMPLE_PERSPECTIVE_DARKEN = 10072;
	public static final int FX_SIMPLE_PERSPECTIVE_AXIS = 10073;

	// Effects: Realistic lens: 10080 - 10089
	public static final int FX_LENS = 10080;
	/**
	 * Lens strength and FX_LENS are both 10080, the highest value in the class.
	 */
	public static final int FX_LENS_STRENGTH = FX_LENS;
}
