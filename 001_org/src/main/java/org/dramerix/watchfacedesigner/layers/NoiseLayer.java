/*
 * Fills a layer image with per-pixel random noise. Each pixel either gets the base colour with
 * zero alpha, or that colour with a random alpha between a minimum and a maximum strength.
 * getColorFor picks the noise shape from the noise type. It scales both strengths by a 0..1 factor
 * taken from the pixel's distance to the centre, its angle, or its distance from a line, and
 * passes that factor through the chosen decay curve. copyDataForRendering mirrors the editable
 * fields into rendering_ copies. The random generator is reseeded with 0 in
 * prepareForImageGeneration and initializeImage so the same sequence repeats.
 */
package org.dramerix.watchfacedesigner.layers;

import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.geom.Line2D;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.Random;

import org.dramerix.watchfacedesigner.ApplicationInfo;
import org.dramerix.watchfacedesigner.layers.utils.PaintStyleHelper;
import org.dramerix.watchfacedesigner.layers.utils.PointUtils;
import org.dramerix.watchfacedesigner.layers.utils.ProgressFunction;
import org.dramerix.watchfacedesigner.layers.utils.Style;
import org.dramerix.watchfacedesigner.layers.utils.WatchProperties;
import org.dramerix.watchfacedesigner.layers.utils.XMLReaderHelper;
import org.dramerix.watchfacedesigner.layers.utils.XMLWriterHelper;
import org.dramerix.watchfacedesigner.properties.AngleProperty;
import org.dramerix.watchfacedesigner.properties.ColorProperty;
import org.dramerix.watchfacedesigner.properties.FloatRangeProperty;
import org.dramerix.watchfacedesigner.properties.IntRangeProperty;
import org.dramerix.watchfacedesigner.properties.Property;
import org.dramerix.watchfacedesigner.properties.SelectionProperty;

public class NoiseLayer extends AbstractPixelBasedLayer {

	private static final long serialVersionUID = 1L;
	
	/**
	 * Shapes the noise can take; toString gives the translated label shown in the type selector
	 * and falls back to the constant name.
	 */
	public static enum NoiseType {
		UNIFORM, RADIAL, INVERTED_RADIAL, ANGULAR, ANGULAR_RADIAL, HALF_ANGULAR_RADIAL;
		
		@Override
		public String toString() {
			switch(this) {
			case UNIFORM:
				return ApplicationInfo._translate("NOISETYPE_UNIFORM");
			case RADIAL:
				return ApplicationInfo._translate("NOISETYPE_RADIAL");
			case INVERTED_RADIAL:
				return ApplicationInfo._translate("NOISETYPE_INVERTED_RADIAL");
			case ANGULAR:
				return ApplicationInfo._translate("NOISETYPE_ANGULAR");
			case ANGULAR_RADIAL:
				return ApplicationInfo._translate("NOISETYPE_ANGULAR_RADIAL");
			case HALF_ANGULAR_RADIAL:
				return ApplicationInfo._translate("NOISETYPE_HALF_ANGULAR_RADIAL");
			}
			return super.toString();
		}
	}
	
	/**
	 * Decay curves: getProgress hands a 0..1 factor to the wrapped ProgressFunction before
	 * getColorFor uses it to scale the strengths.
	 */
	public static enum DispersionType {
		SLOW(new ProgressFunction.Slow()), LINEAR(new ProgressFunction.Linear()), FAST(new ProgressFunction.Fast());
		
		private ProgressFunction function;

		private DispersionType(ProgressFunction function) {
			this.function = function;
		}
		
		public double getProgress(double value) {
			return function.getProgress(value);
		}
	}
	
	private NoiseType noiseType;
	private Color color;
	private int probability;
	private int strength;
	private float angle;
	private float angleSpread;
	private int minStrength;
	/**
	 * Colour RGB with the alpha bits cleared by & 0xFFFFFF, so a random alpha can be ORed in;
	 * setColor and readXMLProperties recompute it whenever color changes.
	 */
	private int baseColor;
	
	/**
	 * Snapshots filled by copyDataForRendering; initializeImage and getColorFor read these rather
	 * than the editable fields.
	 */
	private NoiseType rendering_noiseType;
	private Color rendering_color;
	private int rendering_probability;
	private int rendering_strength;
	private float rendering_angle;
	private float rendering_angleSpread;
	private int rendering_minStrength;
	private int rendering_baseColor;
	
	/**
	 * Source of every random choice in getColorFor; reseeding it with 0 before rendering repeats
	 * the same sequence and so the same pattern.
	 */
	private Random rnd;
	
	private DispersionType dispersionType;

	public NoiseLayer(NoiseType noiseType, Color color, int probability, int strength, int minStrength, double coursiveness, Point2D center, float angle, float angleSpread, int radius) {
		super(ApplicationInfo._translate("NOISE"), center, radius, 0, coursiveness);
		this.noiseType = noiseType;
		this.color = color;
		this.probability = probability;
		this.strength = strength;
		this.minStrength = minStrength;
		this.angle = angle;
		this.angleSpread = angleSpread;
		this.coarsiveness = coursiveness;
		this.rnd = new Random(0);
		this.dispersionType = DispersionType.SLOW;
		this.baseColor = this.color.getRGB() & 0xFFFFFF;
	}
	
	/**
	 * Defaults to white UNIFORM noise where every pixel gets an alpha from 0 to 59, with
	 * coarsiveness 1.
	 */
	public NoiseLayer() {
		this(Color.white, 100, 60, 0, 1);
	}
	
	/**
	 * Passes zeros to the super constructor; readXMLProperties then fills in the inherited and
	 * noise settings.
	 */
	public NoiseLayer(XMLReaderHelper helper) {
		super(ApplicationInfo._translate("NOISE"), WatchProperties.standard.middle(), 0, 0, 0);
		this.rnd = new Random();
		this.dispersionType = DispersionType.SLOW;
		this.readXMLProperties(helper);
	}
	
	public NoiseLayer(Color color, int probability, int strength, int minStrength, double coursiveness) {
		this(NoiseType.UNIFORM, color, probability, strength, minStrength, coursiveness, WatchProperties.standard.middle(), 180, 30, WatchProperties.standard.getRadius());
	}
	
	public NoiseLayer(Color color, int probability, int strength, int minStrength, double coursiveness, Point2D center) {
		this(NoiseType.RADIAL, color, probability, strength, minStrength, coursiveness, center, 180, (float) WatchProperties.standard.getRadius(), WatchProperties.standard.getRadius());
	}
	
	public NoiseLayer(Color color, int probability, int strength, int minStrength, double coursiveness, float angle, float angleSpread) {
		this(NoiseType.ANGULAR, color, probability, strength, minStrength, coursiveness, WatchProperties.standard.middle(), angle, angleSpread, WatchProperties.standard.getRadius());
	}
	
	public NoiseLayer(Color color, int probability, int strength, int minStrength, double coursiveness, Point2D center, float angle, float angleSpread) {
		this(NoiseType.ANGULAR_RADIAL, color, probability, strength, minStrength, coursiveness, center, angle, angleSpread, WatchProperties.standard.getRadius());
	}
	
	public NoiseLayer(Color color, int probability, int strength, int minStrength, double coursiveness, Point2D center, float angle, float angleSpread, boolean half) {
		// half false gives ANGULAR_RADIAL and true gives HALF_ANGULAR_RADIAL.
		this(!half ? NoiseType.ANGULAR_RADIAL : NoiseType.HALF_ANGULAR_RADIAL, color, probability, strength, minStrength, coursiveness, center, angle, angleSpread, WatchProperties.standard.getRadius());
	}
	
	@Override
	public Style getStyleCopy() {
		// Exposes the colour as a fill-only style.
		return new Style(new PaintStyleHelper(color));
	}
	
	@Override
	public void setStyle(Style style) {
		// Only a fill colour is taken from the style; a style without a fill leaves the layer
		// unchanged.
		if(style.getFill() != null)
			setColor(style.getFill().getColor());
	}
	
	@Override
	protected void copyDataForRendering() {
		super.copyDataForRendering();
		
		this.rendering_noiseType = this.noiseType;
		this.rendering_color = this.color;
		this.rendering_probability = this.probability;
		this.rendering_strength = this.strength;
		this.rendering_angle = this.angle;
		this.rendering_angleSpread = this.angleSpread;
		this.rendering_minStrength = this.minStrength;
		this.rendering_baseColor = this.baseColor;
	}

	public NoiseType getNoiseType() {
		return noiseType;
	}

	public void setNoiseType(NoiseType noiseType) {
		this.noiseType = noiseType;
		this.invalidateAndBroadcast();
	}

	public Color getColor() {
		return color;
	}

	public void setColor(Color color) {
		this.color = color;
		this.baseColor = this.color.getRGB() & 0xFFFFFF;
		this.invalidateAndBroadcast();
	}

	public int getProbability() {
		return probability;
	}

	public void setProbability(int probability) {
		this.probability = probability;
		this.invalidateAndBroadcast();
	}

	public int getStrength() {
		return strength;
	}

	public void setStrength(int strength) {
		this.strength = strength;
		this.invalidateAndBroadcast();
	}
	
	public float getAngle() {
		return angle;
	}

	public void setAngle(double angle) {
		this.angle = (float) angle;
		this.invalidateAndBroadcast();
	}

	public float getAngleSpread() {
		return angleSpread;
	}

	public void setAngleSpread(float angleSpread) {
		this.angleSpread = angleSpread;
		this.invalidateAndBroadcast();
	}

	public double getCoarsiveness() {
		return coarsiveness;
	}

	@Override
	public void setCoarsiveness(double coarsiveness) {
		this.coarsiveness = coarsiveness;
		this.invalidateAndBroadcast();
	}
	
	public int getMinStrength() {
		return minStrength;
	}

	public void setMinStrength(int minStrength) {
		this.minStrength = minStrength;
		this.invalidateAndBroadcast();
	}

	public DispersionType getDispersionType() {
		return dispersionType;
	}

	public void setDispersionType(DispersionType dispersionType) {
		this.dispersionType = dispersionType;
		this.invalidateAndBroadcast();
	}
	
	@Override
	protected void initializeImage(BufferedImage image) {
		// Starts the image as a solid fill of rendering_color, then reseeds so pixel generation
		// begins from the same random sequence.
		Graphics2D g = image.createGraphics();
		g.setColor(this.rendering_color);
		g.fillRect(0, 0, image.getWidth(), image.getHeight());
		g.dispose();
		
		this.rnd = new Random(0);
	}

	/**
	 * Returns baseColor with an alpha drawn from [min, max). min is capped at strength so max -
	 * min is never negative. For example, strength 60 and minStrength 20 give alpha 20..59, while
	 * minStrength 80 gives min 60 and the fixed alpha 60. The equal case is handled apart because
	 * Random.nextInt throws for a bound of 0.
	 */
	private int generateRandomAlpha(int baseColor, int strength, int minStrength) {
		int max = strength;
		int min = Math.min(strength, minStrength);
		
		int alpha = 0;
		if(max - min == 0) 
			alpha = max << 24;
		else
			alpha = (rnd.nextInt(max - min) + min) << 24;
		return baseColor | alpha;
	}
	
	@Override
	protected void prepareForImageGeneration() {
		super.prepareForImageGeneration();
		this.rnd = new Random(0);
	}

	@Override
	protected int getColorFor(double x, double y, Point2D center) {
		// Probability is a percentage: nextInt(100) is 0..99, so 100 never skips a pixel and 0
		// always returns the colour with zero alpha.
		if(this.rnd.nextInt(100) >= this.rendering_probability) return this.baseColor;
		
		double large = Math.max(this.rendering_outterRadius, this.rendering_innerRadius);
		double small = Math.min(this.rendering_outterRadius, this.rendering_innerRadius);
		
		// Normalises the distance into the ring between the two radii and clamps it to 0..1; for
		// example, radii 0 and 200 with a point 50 away give 0.25.
		double distance = Math.min(1, Math.max(0, center.distance(x,  y) - small) / (large - small));
		
		if(this.rendering_noiseType == NoiseType.RADIAL) {
			// RADIAL is strongest at the inner radius: 1 - distance turns 0.25 into 0.75 before
			// the decay curve.
			double dist = dispersionType.getProgress(1 - distance);
			return generateRandomAlpha(this.rendering_baseColor, (int) (this.rendering_strength * dist), (int) (this.rendering_minStrength * dist));
		} else if(this.rendering_noiseType == NoiseType.INVERTED_RADIAL) {
			// INVERTED_RADIAL grows toward the outer radius instead.
			double prob = dispersionType.getProgress(distance);
			return generateRandomAlpha(this.rendering_baseColor, (int) (this.rendering_strength * prob), (int) (this.rendering_minStrength * prob));
		} else if(this.rendering_noiseType == NoiseType.ANGULAR_RADIAL) {
			// Pixel angle in degrees from atan2, in the range -180..180.
			double angle =	Math.toDegrees(Math.atan2(y - center.getY(), x - center.getX()));
			// With inverseAlso the nearer of the angle and its opposite counts, giving a two-sided
			// band through the centre; diff is then 0..90.
			double diff = calculateDiffAngle(angle, this.rendering_angle, true);

			double prob = 0;
			// Falls linearly from 1 on the axis to 0 at the spread. For example, spread 30 and
			// diff 15 give 0.5, and anything past the spread stays 0.
			if(diff <= this.rendering_angleSpread) {
				prob = 1 - (diff / this.rendering_angleSpread);
			}

			prob = dispersionType.getProgress(prob);
			return generateRandomAlpha(this.rendering_baseColor, (int) (this.rendering_strength * prob), (int) (this.rendering_minStrength * prob));
		} else if(this.rendering_noiseType == NoiseType.HALF_ANGULAR_RADIAL) {
			double angle =	Math.toDegrees(Math.atan2(y - center.getY(), x - center.getX()));
			// Only the given direction counts, so the band extends to one side of the centre; diff
			// here is 0..180.
			double diff = calculateDiffAngle(angle, this.rendering_angle, false);

			double prob = 0;
			if(diff <= this.rendering_angleSpread) {
				prob = 1 - (diff / this.rendering_angleSpread);
			}

			prob = dispersionType.getProgress(prob);
			return generateRandomAlpha(this.rendering_baseColor, (int) (this.rendering_strength * prob), (int) (this.rendering_minStrength * prob));
		} else if(this.rendering_noiseType == NoiseType.ANGULAR) {

			// p1 and p2 only fix a direction: Line2D.ptLineDist measures to the infinite line
			// through them, which passes through center at rendering_angle.
			Point2D p1 = PointUtils.polar(center, this.rendering_outterRadius * this.rendering_coarsiveness, this.rendering_angle);
			Point2D p2 = PointUtils.polar(center, -this.rendering_outterRadius * this.rendering_coarsiveness, this.rendering_angle);

			double dist =  Line2D.ptLineDist(p2.getX(), p2.getY(), p1.getX(), p1.getY(), x, y);

			// Here the spread is a pixel half-width scaled by coarsiveness. For example, spread
			// 30, coarsiveness 1 and distance 15 give 0.5, and distances past 30 clamp to 0.
			double prob = Math.max(0, 1 - (dist/ (this.rendering_angleSpread * this.rendering_coarsiveness)));
			
			prob = dispersionType.getProgress(prob);
			return generateRandomAlpha(this.rendering_baseColor, (int) (this.rendering_strength * prob), (int) (this.rendering_minStrength * prob));
		} else { //UNIFORM
			// UNIFORM applies the full strengths everywhere.
			return generateRandomAlpha(this.rendering_baseColor, this.rendering_strength, this.rendering_minStrength);
		}
	}

	/**
	 * atan2(sin, cos) wraps the difference to -pi..pi, so its absolute value is the shortest gap:
	 * real 350 and desired 10 give 20, not 340. With inverseAlso the opposite direction is tried
	 * too and the smaller gap wins, so desired 0 and real 170 give 10.
	 */
	private double calculateDiffAngle(double real, double desired, boolean inverseAlso) {
		double r = Math.toRadians(real);
		double d = Math.toRadians(desired);
		double a = Math.abs(Math.atan2(Math.sin(d-r), Math.cos(d-r)));
		
		if(inverseAlso) {
			double d2 = Math.toRadians((desired + 180) % 360);
			double b = Math.abs(Math.atan2(Math.sin(d2-r), Math.cos(d2-r)));
			
			double ret = Math.abs(Math.toDegrees(Math.min(a, b)));
			return ret;
		} else
			return Math.abs(Math.toDegrees(a));
	}
	
	@Override
	public ArrayList<Property> getProperties() {
		ArrayList<Property> props = super.getProperties();

		// Type and colour are inserted at the front, ahead of the inherited properties; the rest
		// are appended in order.
		props.add(0, new SelectionProperty<>("Type", 131, NoiseType.values(), (NoiseType) noiseType, this::setNoiseType));
		props.add(1, new ColorProperty("Color", 130, color, this::setColor));
		props.add(new IntRangeProperty("Probability", 133, 0, 100, probability, this::setProbability));
		
		props.add(new IntRangeProperty("Minimum Strength", 134, 0, 255, minStrength, this::setMinStrength));
		// Both strengths span 0..255 because generateRandomAlpha shifts them into the alpha byte.
		props.add(new IntRangeProperty("Maximum Strength", 135, 0, 255, strength, this::setStrength));

		props.add(new AngleProperty("Angle", 136, Double.valueOf(angle), this::setAngle));
		// The spread limit is twice the diameter because ANGULAR reads the spread as a pixel
		// distance, while the angular-radial types read it as degrees.
		props.add(new FloatRangeProperty("Spread", 137, 0f, (float) (WatchProperties.standard.getDiameter() * 2), angleSpread, 1, this::setAngleSpread));
		
		props.add(new SelectionProperty<>("Decay type", 132, DispersionType.values(), (DispersionType) dispersionType, this::setDispersionType));
		
		return props;
	}
	
	@Override
	protected void writeXMLProperties(XMLWriterHelper helper) {
		super.writeXMLProperties(helper);
		
		// Each tag written here is read back under the same name in readXMLProperties.
		helper.write("noiseType", this.noiseType);
		helper.write("color", this.color);
		helper.write("probability", this.probability);
		helper.write("strength", this.strength);
		helper.write("minStrength", this.minStrength);
		helper.write("angle", this.angle);
		helper.write("angleSpread", this.angleSpread);
		helper.write("dispersionType", this.dispersionType);
	}
	
	@Override
	public void readXMLProperties(XMLReaderHelper helper) {
		super.readXMLProperties(helper);
		this.noiseType = helper.getElementAsEnum("noiseType", NoiseType.class);
		this.color = helper.getElementAsColor("color");
		// The colour is assigned directly rather than through setColor, so baseColor has to be
		// recomputed here.
		this.baseColor = this.color.getRGB() & 0xFFFFFF;
		this.probability = helper.getElementAsInt("probability");
		this.strength = helper.getElementAsInt("strength");
		this.minStrength = helper.getElementAsInt("minStrength");
		this.angle = helper.getElementAsFloat("angle");
		this.angleSpread =  helper.getElementAsFloat("angleSpread");
		// dispersionType falls back to SLOW when the element is missing.
		this.dispersionType = helper.getElementAsEnum("dispersionType", DispersionType.class, DispersionType.SLOW);
		this.broadcastDataChanged();
	}
}
