/*
 * Gives a layer a brushed-metal look by blending two grey textures over its image: a brush texture
 * of directional noise and a shine texture of light. Both textures are built at the standard watch
 * size and cached in transient fields. Each setter marks only the texture its value affects for
 * rebuilding and broadcasts a change. applyTo rebuilds flagged textures lazily, then draws both
 * centred through a brightness composite. The brush style decides how each texture is built. It
 * also decides whether a brush-angle property is offered.
 */
package org.dramerix.watchfacedesigner.layers.effects;

import com.jhlabs.image.BrushedMetalFilter;
import com.jhlabs.image.ContrastFilter;
import com.jhlabs.image.GradientFilter;
import com.jhlabs.image.MotionBlurFilter;
import com.jhlabs.image.RotateFilter;

import java.awt.Color;
import java.awt.Composite;
import java.awt.Graphics2D;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

import org.dramerix.watchfacedesigner.ApplicationInfo;
import org.dramerix.watchfacedesigner.layers.NoiseLayer;
import org.dramerix.watchfacedesigner.layers.utils.AngleUtils;
import org.dramerix.watchfacedesigner.layers.utils.BWNoiseFilter;
import org.dramerix.watchfacedesigner.layers.utils.BrightnessComposite;
import org.dramerix.watchfacedesigner.layers.utils.PointUtils;
import org.dramerix.watchfacedesigner.layers.utils.WatchProperties;
import org.dramerix.watchfacedesigner.layers.utils.XMLReaderHelper;
import org.dramerix.watchfacedesigner.layers.utils.XMLWriterHelper;
import org.dramerix.watchfacedesigner.properties.AngleProperty;
import org.dramerix.watchfacedesigner.properties.DoubleRangeProperty;
import org.dramerix.watchfacedesigner.properties.FloatRangeProperty;
import org.dramerix.watchfacedesigner.properties.IntRangeProperty;
import org.dramerix.watchfacedesigner.properties.Property;
import org.dramerix.watchfacedesigner.properties.SelectionProperty;

public class BrushedEffect extends AbstractLayerEffect {
    
    public enum BrushType {
    	RADIAL, LINEAR, STAR
    }

    /**
     * Cached render results that are rebuilt from the fields below. Being transient, they are not
     * part of the object's serialized state.
     */
    private transient BufferedImage brushTexture;
    private transient BufferedImage shineTexture;
    private BrushType brushType;
    private double shininess;
    private double shininessAngle;
    private double spreadFactor;
    private int brushStrength;
    private double brushDepth;
    private double linearAngle;
    private float contrast = 1.0f;
    private float brightness = 1.0f;
    
    /**
     * Dirty flags read by applyTo. They start true, so the first render builds both textures.
     */
    private boolean regenerateShineTexture = true;
    private boolean regenerateBrushTexture = true;
    
    @Override
    public void rescale(double rescaleFactor) {
    	// The rescale factor does not feed texture generation here, but both caches are still
    	// invalidated so the next render rebuilds them.
    	regenerateBrushTexture = true;
    	regenerateShineTexture = true;
    	super.rescale(rescaleFactor);
    }
    
    public BrushedEffect() {
    	brushType = BrushType.RADIAL;
    	brushStrength = 60;
    	shininess = 0.25;
    	shininessAngle = 225;
    	spreadFactor = 1;
    	linearAngle = 0;
    	brushDepth = 0.5;
    	contrast = 1.0f;
    	brightness = 1.0f;
	}
    
	public BrushedEffect(XMLReaderHelper reader) {
		// Runs the default constructor first, so fields absent from the XML keep their defaults.
		this();
		readXMLProperties(reader);
	}

	public BrushType getBrushType() {
		return brushType;
	}


	public void setBrushType(BrushType brushType) {
		this.brushType = brushType;
		// Both textures depend on the style. The metadata broadcast matters because getProperties
		// offers the brush-angle entry only for LINEAR.
		regenerateBrushTexture = true;
		regenerateShineTexture = true;
		broadcastDataChanged();
		broadcastMetadataChanged();
	}


	public double getShininess() {
		return shininess;
	}


	public void setShininess(double shininess) {
		this.shininess = shininess;
		// Shininess, light angle and spread only feed generateShineTexture, so only the shine
		// cache is invalidated.
		regenerateShineTexture = true;
		broadcastDataChanged();
	}


	public double getShininessAngle() {
		return shininessAngle;
	}


	public void setShininessAngle(double shininessAngle) {
		this.shininessAngle = shininessAngle;
		regenerateShineTexture = true;
		broadcastDataChanged();
	}


	public double getSpreadFactor() {
		return spreadFactor;
	}


	public void setSpreadFactor(double spreadFactor) {
		this.spreadFactor = spreadFactor;
		regenerateShineTexture = true;
		broadcastDataChanged();
	}


	public int getBrushStrength() {
		return brushStrength;
	}


	public void setBrushStrength(int brushStrength) {
		this.brushStrength = brushStrength;
		// Strength, angle, depth, contrast and brightness only feed generateBrushTexture, so only
		// the brush cache is invalidated.
		regenerateBrushTexture = true;
		broadcastDataChanged();
	}
    
	public double getLinearAngle() {
		return linearAngle;
	}

	public void setLinearAngle(double linearAngle) {
		this.linearAngle = linearAngle;
		regenerateBrushTexture = true;
		broadcastDataChanged();
	}

	public double getBrushDepth() {
		return brushDepth;
	}

	public void setBrushDepth(double brushDepth) {
		this.brushDepth = brushDepth;
		regenerateBrushTexture = true;
		broadcastDataChanged();
	}
    
	public float getContrast() {
		return contrast;
	}

	public void setContrast(float contrast) {
		this.contrast = contrast;
		regenerateBrushTexture = true;
		broadcastDataChanged();
	}

	public float getBrightness() {
		return brightness;
	}

	public void setBrightness(float brightness) {
		this.brightness = brightness;
		regenerateBrushTexture = true;
		broadcastDataChanged();
	}

	@Override
	public BufferedImage applyTo(BufferedImage image) {
		Graphics2D g = image.createGraphics();
		setRenderingHints(g);
		if(brushTexture == null || regenerateBrushTexture) {
			// The flag is cleared before generating, so a setter call made during generation still
			// forces another rebuild later.
			regenerateBrushTexture = false;
			generateBrushTexture();
		}
		if(shineTexture == null || regenerateShineTexture) {
			regenerateShineTexture = false;
			generateShineTexture();
		}
		Composite old = g.getComposite();
		g.setComposite(new BrightnessComposite());
		// The textures are sized to the standard watch dimensions, not to the image, and are
		// centred by offset. For example, a 500x500 image with a 400x400 texture draws at (50,
		// 50). A larger texture gets negative offsets and is clipped.
		g.drawImage(brushTexture, (image.getWidth() - brushTexture.getWidth()) / 2, (image.getHeight() - brushTexture.getHeight()) / 2, null);
		g.drawImage(shineTexture, (image.getWidth() - shineTexture.getWidth()) / 2, (image.getHeight() - shineTexture.getHeight()) / 2, null);
		// Restores the caller's composite before disposing, so the graphics state is left as
		// found.
		g.setComposite(old);
		g.dispose();
		return image;
	}

	@Override
	public ArrayList<Property> getProperties() {
		ArrayList<Property> props = new ArrayList<>();
		// The "roughness" entry edits the contrast field.
		props.add(new FloatRangeProperty(ApplicationInfo._translate("BRUSH_ROUGHNESS"), 10104, -5f, 5f, contrast, 2, this::setContrast));
		props.add(new SelectionProperty<>(ApplicationInfo._translate("BRUSH STYLE"), 10100, BrushType.values(), brushType, this::setBrushType));
		props.add(new DoubleRangeProperty(ApplicationInfo._translate("SHININESS"), 10105, 0.0, 1.0, shininess, 2, this::setShininess));
		props.add(new DoubleRangeProperty(ApplicationInfo._translate("LIGHT SPREAD FACTOR"), 10107, 0., 4., spreadFactor, 2, this::setSpreadFactor));
		props.add(new AngleProperty(ApplicationInfo._translate("LIGHT ANGLE"), 10106, shininessAngle, this::setShininessAngle));
		props.add(new IntRangeProperty(ApplicationInfo._translate("BRUSH STRENGTH"), 10102, 0, 255, brushStrength, this::setBrushStrength));
		props.add(new DoubleRangeProperty(ApplicationInfo._translate("BRUSH DEPTH"), 10103, 0.0, 1.0, brushDepth, 2, this::setBrushDepth));
		// The linear angle only affects LINEAR brushes, so it is shown only then.
		if(brushType == BrushType.LINEAR)
			props.add(new AngleProperty(ApplicationInfo._translate("BRUSH ANGLE"), 10101, linearAngle, this::setLinearAngle));
		return props;
	}

	/**
	 * Builds into a local image and assigns the field once at the end. The cache is therefore
	 * never seen half-built.
	 */
	private void generateBrushTexture() {
		int width = (int) Math.round(WatchProperties.standard.width);
		int height = (int) Math.round(WatchProperties.standard.height);
		BufferedImage tempbrushTexture = null;
		
		if(brushType == BrushType.RADIAL) {
			tempbrushTexture = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
			Graphics2D g2d = tempbrushTexture.createGraphics();
			g2d.setColor(new Color(127, 127, 127, 255));
			g2d.fillRect(0, 0, width, height);
			g2d.dispose();

			BWNoiseFilter nf = new BWNoiseFilter();
			nf.setMonochrome(true);
			nf.setSoftningRadius(50.0f);
			// Noise amount scales depth 0..1 to 0..255, e.g. a depth of 0.5 gives 127.
			nf.setAmount((int)(brushDepth * 255.0));
			tempbrushTexture = nf.filter(tempbrushTexture, null);

			if(brushStrength > 0) { 
				MotionBlurFilter mbf = new MotionBlurFilter();
				// Strength 0..255 becomes a blur rotation of strength/256, e.g. 60 gives about
				// 0.234. A strength of 0 skips the blur entirely.
				mbf.setRotation((float)brushStrength / 256f);
				tempbrushTexture = mbf.filter(tempbrushTexture, null);
			}
			// A contrast within 0.001 of 1 counts as neutral and the filter pass is skipped. That
			// also means brightness is only applied when contrast differs from 1.
			if(Math.abs(contrast - 1.0f) > 0.001) {
				ContrastFilter cf = new ContrastFilter();
				cf.setContrast(contrast);
				cf.setBrightness(brightness);
				tempbrushTexture = cf.filter(tempbrushTexture, null);
			}
		} else if(brushType == BrushType.STAR) {
			tempbrushTexture = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
			Graphics2D g2d = tempbrushTexture.createGraphics();
			g2d.setColor(new Color(127, 127, 127, 255));
			g2d.fillRect(0, 0, width, height);
			g2d.dispose();

			BWNoiseFilter nf = new BWNoiseFilter();
			nf.setMonochrome(true);
			nf.setAmount((int)(brushDepth * 255.0));
			nf.setSoftningRadius(50.0f);
			tempbrushTexture = nf.filter(tempbrushTexture, null);
			
			if(brushStrength > 0) { 
				MotionBlurFilter mbf = new MotionBlurFilter();
				mbf.setZoom((float)brushStrength / 256f);
				tempbrushTexture = mbf.filter(tempbrushTexture, null);
			}
			if(Math.abs(contrast - 1.0f) > 0.001) {
				ContrastFilter cf = new ContrastFilter();
				cf.setContrast(contrast);
				cf.setBrightness(brightness);
				tempbrushTexture = cf.filter(tempbrushTexture, null);
			}
		} else {
			tempbrushTexture = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
			// Mid-grey brushed metal with brushStrength as the blur radius, brushDepth as the
			// noise amount, monochrome on and no built-in shine. Lighting comes from the separate
			// shine texture.
			BrushedMetalFilter bmf = new BrushedMetalFilter(0xFF7F7F7F, brushStrength, (float)brushDepth, true, 0);
			tempbrushTexture = bmf.filter(tempbrushTexture, null);
			
			// The stored angle is in degrees, while the rotate filter takes radians.
			RotateFilter rf = new RotateFilter((float) Math.toRadians(linearAngle));
			tempbrushTexture = rf.filter(tempbrushTexture, null);
			if(Math.abs(contrast - 1.0f) > 0.001) {
				ContrastFilter cf = new ContrastFilter();
				cf.setContrast(contrast);
				cf.setBrightness(brightness);
				tempbrushTexture = cf.filter(tempbrushTexture, null);
			}
		}

		brushTexture = tempbrushTexture;
	}

	private void generateShineTexture() {
		int width = (int) Math.round(WatchProperties.standard.width);
		int height = (int) Math.round(WatchProperties.standard.height);
		// Uses the larger half-dimension, so the shine reaches the corners of non-square canvases.
		double halfSize = Math.max(width/2.0, height/2.0);
		if(brushType == BrushType.LINEAR) {
			BufferedImage tempshineTexture = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
			// Shininess widens a grey band symmetric around 127. For example, 0.25 gives 32, so
			// the gradient runs from grey 95 to grey 159. At 1.0 it runs from 0 to 254.
			int valueToAdd = (int) Math.round(shininess * 127d);
			int minColor = 0xFF000000 | (127 - valueToAdd) << 16 | (127 - valueToAdd) << 8 | (127 - valueToAdd);
			int maxColor = 0xFF000000 | (127 + valueToAdd) << 16 | (127 + valueToAdd) << 8 | (127 + valueToAdd);
			Point2D center = new Point2D.Double(width / 2, height / 2);
			// The gradient ends sit perpendicular to the light angle, each halfSize times
			// spreadFactor from the centre. A larger spread therefore stretches the ramp and
			// softens it.
			Point2D p1 = PointUtils.polar(center, (halfSize * spreadFactor), shininessAngle + 90);
			Point2D p2 = PointUtils.polar(center, (halfSize * spreadFactor), shininessAngle + 270);
			GradientFilter gf = new GradientFilter(PointUtils.toPoint(p1), PointUtils.toPoint(p2), minColor, maxColor, false, 1, 0);
			shineTexture = gf.filter(tempshineTexture, null);
		} else {
			BufferedImage tempshineTexture = new BufferedImage(width, height, BufferedImage.TYPE_INT_ARGB);
			Graphics2D g2d = tempshineTexture.createGraphics();
			g2d.setColor(new Color(127, 127, 127, 255));
			g2d.fillRect(0, 0, width, height);
			g2d.dispose();

			// Non-linear styles get an angular light pattern from a noise layer rendered onto a
			// mid-grey canvas.
			NoiseLayer l = new NoiseLayer();
			l.setColor(Color.white);
			l.setDispersionType(NoiseLayer.DispersionType.LINEAR);
			l.setNoiseType(NoiseLayer.NoiseType.ANGULAR_RADIAL);
			l.setAngle(shininessAngle);
			// A spread factor of 1 gives a 45 degree spread, and 2 gives 90.
			l.setAngleSpread((float) (45f * spreadFactor));
			l.setMinStrength(255);
			l.setStrength((int)(shininess * 255.0));
			l.setCenter(new Point2D.Double((double)width / 2.0, (double)height / 2.0));
			l.setProbability(100);
			// Rounding up keeps the outer radius at least halfSize.
			l.setOutterRadius((int)Math.ceil(halfSize));
			l.setBackgroundRenderingAllowed(false);
			l.render(tempshineTexture);
			
			shineTexture = tempshineTexture;
		}
	}

	@Override
	public void writeXMLProperties(XMLWriterHelper helper) {
		super.writeXMLProperties(helper);
		helper.write("brushType", brushType);
		helper.write("shininess", shininess);
		helper.write("shininessAngle", shininessAngle);
		helper.write("spreadFactor", spreadFactor);
		helper.write("brushStrength", brushStrength);
		helper.write("brushDepth", brushDepth);
		// linearAngle is stored under the element name "brushAngle", which readXMLProperties must
		// match.
		helper.write("brushAngle", linearAngle);
		helper.write("contrast", contrast);
	}


	@Override
	public void readXMLProperties(XMLReaderHelper helper) {
		super.readXMLProperties(helper);
		brushType = helper.getElementAsEnum("brushType", BrushType.class);
		shininess = helper.getElementAsDouble("shininess");
		shininessAngle = helper.getElementAsDouble("shininessAngle");
		spreadFactor = helper.getElementAsDouble("spreadFactor");
		brushStrength = helper.getElementAsInt("brushStrength");
		// Depth, angle and contrast have defaults, so documents without these elements still load.
		// The other elements are read without a fallback.
		brushDepth = helper.getElementAsDouble("brushDepth", 0.5);
		linearAngle = helper.getElementAsDouble("brushAngle", 0.0);
		contrast = helper.getElementAsFloat("contrast", 1.0f);
	}

	@Override
	public boolean hasLightAngleProperty() {
		return true;
	}

	@Override
	public void changeLightAngleBy(double angleDif) {
		// Goes through the setter, so the shine cache is invalidated and listeners are notified.
		setShininessAngle(AngleUtils.normalize(getShininessAngle() + angleDif));
	}
}
