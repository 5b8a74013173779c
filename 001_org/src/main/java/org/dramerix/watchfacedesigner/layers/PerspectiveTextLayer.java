package org.dramerix.watchfacedesigner.layers;

import static org.dramerix.watchfacedesigner.ApplicationInfo._translate;
import static org.dramerix.watchfacedesigner.layers.utils.PointUtils.polar;
import static org.dramerix.watchfacedesigner.layers.utils.PointUtils.toWatchAngle;
import static org.dramerix.watchfacedesigner.layers.utils.PointUtils.vector;

import com.jhlabs.image.RotateFilter;

import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics2D;
import java.awt.geom.AffineTransform;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;

import org.dramerix.watchfacedesigner.Pair;
import org.dramerix.watchfacedesigner.layers.effects.SimplePerspectiveEffect;
import org.dramerix.watchfacedesigner.layers.utils.GraphicsUtils;
import org.dramerix.watchfacedesigner.layers.utils.WatchProperties;
import org.dramerix.watchfacedesigner.layers.utils.XMLReaderHelper;
import org.dramerix.watchfacedesigner.layers.utils.XMLWriterHelper;
import org.dramerix.watchfacedesigner.properties.DoubleRangeProperty;
import org.dramerix.watchfacedesigner.properties.Property;
import org.dramerix.watchfacedesigner.properties.SelectionProperty;

/**
 * Lays each part of the text out around a circle. Every part is rendered into its own offscreen
 * ARGB canvas, cropped, and run through a perspective effect. The result is then placed with an
 * AffineTransform that rotates it to the part's angle around middle.
 */
public class PerspectiveTextLayer extends TextLayer {
	private static final long serialVersionUID = 1L;
	/**
	 * In the curved rotation styles, INSIDE pulls the radius in by the measured digit height and
	 * CENTERED by half of it. In the WHOLE_TEXT styles the value picks the horizontal offset from
	 * the circle point instead.
	 */
	private static enum LocationRelativeToRadius {
		DEFAULT,
		INSIDE,
		CENTERED,
		OUTSIDE
	}

	/**
	 * Angle passed to SimplePerspectiveEffect; the property panel limits it to -80..80 with two
	 * decimals.
	 */
	private double perspectiveAngle = 0;
	private LocationRelativeToRadius location = LocationRelativeToRadius.DEFAULT;

	public PerspectiveTextLayer() {
		// Default radius is 80% of the standard watch radius, truncated to int; a radius of 200
		// gives 160.
		this(0, 360, (int) (WatchProperties.standard.getRadius() * 0.8));
	}

	public PerspectiveTextLayer(int startAngle, int endAngle, int radius) {
		super(startAngle, endAngle, radius);
	}

	/**
	 * Starts from a full 0..360 span and radius 180, then lets the stored XML values overwrite
	 * them. invalidate runs last so nothing rendered before the read is reused.
	 */
	public PerspectiveTextLayer(XMLReaderHelper reader) {
		this(0, 360, 180);
		readXMLProperties(reader);
		invalidate();
	}

	public double getPerspectiveAngle() {
		return perspectiveAngle;
	}

	public void setPerspectiveAngle(double perspectiveAngle) {
		this.perspectiveAngle = perspectiveAngle;
		invalidateAndBroadcast();
	}

	public LocationRelativeToRadius getLocation() {
		return location;
	}

	public void setLocation(LocationRelativeToRadius location) {
		this.location = location;
		invalidateAndBroadcast();
	}

	@Override
	public void setRotationStyle(RotationStyle rotationStyle) {
		super.setRotationStyle(rotationStyle);
		// The property list depends on rotationStyle, since LOCATION_TO_RADIUS is only offered
		// when it isn't NONE, so a style change also broadcasts a metadata change.
		broadcastMetadataChanged();
	}

	@Override
	public ArrayList<Property> getProperties() {
		ArrayList<Property> list = super.getProperties();
		list.add(new DoubleRangeProperty(_translate("PERSPECTIVE_ANGLE"), 2300, -80, 80, perspectiveAngle, 2, this::setPerspectiveAngle));
		// The location selector is hidden for NONE because that branch of renderImage never reads
		// location.
		if (rotationStyle != RotationStyle.NONE) {
			list.add(new SelectionProperty<LocationRelativeToRadius>(_translate("LOCATION_TO_RADIUS"), 1617, LocationRelativeToRadius.values(), location, this::setLocation));
		}
		return list;
	}

	@Override
	public Dimension getNeededImageSize() {
		// The canvas must fit the circle plus the biggest part on any side. The longest trimmed
		// part by character count stands in for the biggest, rather than the widest measured one.
		String[] parts = split(numbers);

		String largest = "";
		for (int i = 0; i < parts.length; i++) {
			String p = parts[i].trim();
			if (p.length() > largest.length()) {
				largest = p;
			}
		}

		Dimension d = calculateTextSize(largest, font);
		// Twice the larger text dimension is added. With radius 160 and a 40x30 measured part,
		// extra is 80 and the canvas is 400x400.
		int extra = Math.max(d.width, d.height) * 2;
		Dimension dim = new Dimension(radius * 2 + extra, radius * 2 + extra);
		return dim;
	}

	@Override
	public void renderImage(Graphics2D g) {
		// Each part is drawn at its own angle, spread evenly across the available angle span.
		String[] parts = split(numbers);

		// Dividing by parts.length rather than length-1 keeps a full circle from putting the last
		// part on top of the first. Twelve parts over 360 sit 30 apart, from startAngle to
		// startAngle+330. A single part stays at startAngle.
		double inc = parts.length > 1 ? angleSpan / parts.length : 0;		// inc is the increment we use to "move" across the available scope.

		// One effect object is shared by every part. The INVERT branches flip its angle for one
		// image and restore it. The WHOLE_TEXT branches set axis and angle without restoring,
		// which stays consistent because rotationStyle is the same for every part.
		SimplePerspectiveEffect perspectiveEffect = new SimplePerspectiveEffect();
		perspectiveEffect.setAngle(perspectiveAngle);
		perspectiveEffect.setEffect(0.5);

		// Ink height of "123" as actually rendered, used as the digit height for the
		// INSIDE/CENTERED radius offsets and for vertical centring.
		double middleHeight = calculateFontHeight("123", font);
		// Computed once, since every part gets a fresh canvas of this same size.
		Dimension needed = getNeededImageSize();
		for (int i = 0; i < parts.length; i++) {
			double angle = toWatchAngle(startAngle + inc * i);
			Point2D pos = polar(middle, this.radius, angle);
			String str = parts[i].trim();

			BufferedImage large = new BufferedImage(needed.width, needed.height, BufferedImage.TYPE_INT_ARGB);
			Graphics2D g2d = large.createGraphics();
			GraphicsUtils.setRenderingHints(g2d);
			g2d.setFont(font);

			Pair<BufferedImage, Point2D> pair = null;
			Point2D translation = null;
			// A local copy, so the location adjustments below apply to this part only and never
			// change the field or pile up across iterations.
			int radius = this.radius;
			Point2D position = polar(middle, radius, angle);
			switch (rotationStyle) {
			case NONE:
				// Offset between the plain circle point and the point polar returns with squarify;
				// the finished image is shifted by it.
				translation = vector(polar(middle, radius, angle), polar(middle, radius, angle, squarify));
				drawRegularString(g2d, 270, str, middle, radius);
				g2d.dispose();

				pair = autoCropWithNewCenter(large, 0, 0);
				BufferedImage small = pair.getFirst();
				pos = pair.getSecond();
				// Turns the crop by angle minus 270 degrees, so a part at watch angle 270 is not
				// rotated and one at 0 turns by -270 degrees. Crops of 1x1 are not filtered.
				RotateFilter rot = new RotateFilter((float) (Math.toRadians(angle) - 3 * Math.PI / 2));
				if (small.getWidth() > 1 || small.getHeight() > 1) {
					small = rot.filter(small, null);
				}
				// Unlike the other branches, NONE skips the effect when the perspective angle is
				// effectively zero.
				if (Math.abs(perspectiveAngle) > 0.001) {
					small = perspectiveEffect.applyTo(small);
				}
				AffineTransform trsf = AffineTransform.getTranslateInstance(translation.getX(), translation.getY());
				// Rotates about middle by the same amount, so the cropped image's centre, stored
				// in pos relative to middle, lands on the part's spot.
				trsf.rotate(Math.toRadians(angle) - 3 * Math.PI / 2, middle.getX(), middle.getY());
				trsf.translate(middle.getX() + pos.getX() - small.getWidth() / 2.0, middle.getY() + pos.getY() - small.getHeight() / 2.0);
				g.drawImage(small, trsf, null);
				break;
			case ALWAYS:
				switch (location) {
				case INSIDE:
					// With radius 160 and middleHeight 30, INSIDE gives 130 and CENTERED gives
					// 145; the int cast truncates.
					radius = (int) (radius - middleHeight);
					break;
				case CENTERED:
					radius = (int) (radius - middleHeight / 2.0);
					break;
				default:
					break;
				}
				drawRoundString(g2d, 270, str, middle, radius);
				g2d.dispose();
				pair = autoCropWithNewCenter(large, 0, 0);
				small = pair.getFirst();
				pos = pair.getSecond();
				small = perspectiveEffect.applyTo(small);
				translation = vector(polar(middle, radius, angle), polar(middle, radius, angle, squarify));
				
				trsf = AffineTransform.getTranslateInstance(translation.getX(), translation.getY());
				trsf.rotate(Math.toRadians(angle) - 3 * Math.PI / 2, middle.getX(), middle.getY());
				trsf.translate(middle.getX() + pos.getX() - small.getWidth() / 2.0, middle.getY() + pos.getY() - small.getHeight() / 2.0);
				g.drawImage(small, trsf, null);
				break;
			case ALWAYS_ALL:
				switch (location) {
				case INSIDE:
					radius = (int) (radius - middleHeight);
					break;
				case CENTERED:
					radius = (int) (radius - middleHeight / 2.0);
					break;
				default:
					break;
				}
				drawRoundWholeString(g2d, 270, str, middle, radius);
				g2d.dispose();
				pair = autoCropWithNewCenter(large, 0, 0);
				small = pair.getFirst();
				pos = pair.getSecond();
				small = perspectiveEffect.applyTo(small);
				translation = vector(polar(middle, radius, angle), polar(middle, radius, angle, squarify));
				trsf = AffineTransform.getTranslateInstance(translation.getX(), translation.getY());
				// angle + π/2 differs from angle - 3π/2 by exactly 2π, so this is the same
				// rotation as the ALWAYS branch.
				trsf.rotate(Math.toRadians(angle) +  Math.PI / 2, middle.getX(), middle.getY());
				trsf.translate(middle.getX() + pos.getX() - small.getWidth() / 2.0, middle.getY() + pos.getY() - small.getHeight() / 2.0);
				g.drawImage(small, trsf, null);
				break;
			case INVERT_BOTTOM:
				switch (location) {
				case INSIDE:
					radius = (int) (radius - middleHeight);
					break;
				case CENTERED:
					radius = (int) (radius - middleHeight / 2.0);
					break;
				default:
					break;
				}
				// Parts whose watch angle is above 179.9 or below 0.1 keep the 270 base. The rest
				// are drawn from the 90 base with the perspective mirrored and a rotation of
				// angle-90 degrees, so text on that side reads upright.
				if (angle > 179.9 || angle < 0.1) {
					drawRoundStringAlwaysUp(g2d, 270, str, middle, radius);
					g2d.dispose();
					pair = autoCropWithNewCenter(large, 0, 0);
					small = pair.getFirst();
					pos = pair.getSecond();
					small = perspectiveEffect.applyTo(small);
					translation = vector(polar(middle, radius, angle), polar(middle, radius, angle, squarify));
					trsf = AffineTransform.getTranslateInstance(translation.getX(), translation.getY());
					trsf.rotate(Math.toRadians(angle) - 3 * Math.PI / 2, middle.getX(), middle.getY());
					trsf.translate(middle.getX() + pos.getX() - small.getWidth() / 2.0, middle.getY() + pos.getY() - small.getHeight() / 2.0);
					g.drawImage(small, trsf, null);
				} else {
					drawRoundStringAlwaysUp(g2d, 90, str, middle, radius);
					g2d.dispose();
					pair = autoCropWithNewCenter(large, 0, 0);
					small = pair.getFirst();
					pos = pair.getSecond();
					// Negated for this one image and restored right after, so the next part starts
					// from the configured angle again.
					perspectiveEffect.setAngle(-perspectiveAngle);
					small = perspectiveEffect.applyTo(small);
					perspectiveEffect.setAngle(perspectiveAngle);
					translation = vector(polar(middle, radius, angle), polar(middle, radius, angle, squarify));
					trsf = AffineTransform.getTranslateInstance(translation.getX(), translation.getY());
					trsf.rotate(Math.toRadians(angle - 90), middle.getX(), middle.getY());
					trsf.translate(middle.getX() + pos.getX() - small.getWidth() / 2.0, middle.getY() + pos.getY() - small.getHeight() / 2.0);
					g.drawImage(small, trsf, null);
				}
				break;
			case INVERT_BOTTOM_ALL:
				switch (location) {
				case INSIDE:
					radius = (int) (radius - middleHeight);
					break;
				case CENTERED:
					radius = (int) (radius - middleHeight / 2.0);
					break;
				default:
					break;
				}
				if (angle > 179.9 || angle < 0.1) {
					drawRoundWholeStringAlwaysUp(g2d, 270, str, middle, radius);
					g2d.dispose();
					pair = autoCropWithNewCenter(large, 0, 0);
					small = pair.getFirst();
					pos = pair.getSecond();
					trsf = AffineTransform.getTranslateInstance(pos.getX() - small.getWidth() / 2, pos.getY() - middleHeight);
					trsf.rotate(Math.toRadians(angle), small.getWidth() / 2.0,  middleHeight);
					trsf.translate(-small.getWidth() / 2, 0);
					small = perspectiveEffect.applyTo(small);
					
					translation = vector(polar(middle, radius, angle), polar(middle, radius, angle, squarify));
					trsf = AffineTransform.getTranslateInstance(translation.getX(), translation.getY());
					trsf.rotate(Math.toRadians(angle) - 3 * Math.PI / 2, middle.getX(), middle.getY());
					trsf.translate(middle.getX() + pos.getX() - small.getWidth() / 2.0, middle.getY() + pos.getY() - small.getHeight() / 2.0);
					g.drawImage(small, trsf, null);
				} else {
					drawRoundWholeStringAlwaysUp(g2d, 90, str, middle, radius);
					g2d.dispose();
					pair = autoCropWithNewCenter(large, 0, 0);
					small = pair.getFirst();
					pos = pair.getSecond();
					perspectiveEffect.setAngle(-perspectiveAngle);
					small = perspectiveEffect.applyTo(small);
					perspectiveEffect.setAngle(perspectiveAngle);
					translation = vector(polar(middle, radius, angle), polar(middle, radius, angle, squarify));
					trsf = AffineTransform.getTranslateInstance(translation.getX(), translation.getY());
					trsf.rotate(Math.toRadians(angle - 90), middle.getX(), middle.getY());
					trsf.translate(middle.getX() + pos.getX() - small.getWidth() / 2.0, middle.getY() + pos.getY() - small.getHeight() / 2.0);
					g.drawImage(small, trsf, null);
				}
				break;
			case WHOLE_TEXT:
				// The whole-text styles tilt about the Y axis with the angle negated. These
				// settings persist for the remaining parts of this call.
				perspectiveEffect.setAxis(SimplePerspectiveEffect.AXIS.Y_AXIS);
				perspectiveEffect.setAngle(-perspectiveAngle);
				// Parts from 269.9 round through 0 to below 89.9 use the 270 base; the others use
				// 90.
				if (angle >= 269.9 || angle < 89.9) {
					drawRoundWholeString(g2d, 270, str, middle, radius);
				} else {
					drawRoundWholeString(g2d, 90, str, middle, radius);
				}
				g2d.dispose();
				// Plain autoCrop, so pos still holds the circle point computed at the top of the
				// loop, and that point is what the image is pinned to.
				small = autoCrop(large);
				small = perspectiveEffect.applyTo(small);
				switch (location) {
				case CENTERED:
					// The offset is applied after rotation. CENTERED centres the image on the
					// circle point. INSIDE and DEFAULT end the text at the point, OUTSIDE starts
					// it there. The y offset centres the digit height. For a 60-wide image with
					// middleHeight 30, CENTERED gives (-30, -15). The integer division truncates
					// odd widths: 61 also gives -30.
					position.setLocation(-small.getWidth() / 2, -middleHeight / 2.0);
					break;
				case INSIDE:
				case DEFAULT:
					position.setLocation(-small.getWidth(), -middleHeight / 2.0);
					break;
				case OUTSIDE:
					position.setLocation(0, -middleHeight / 2.0);
					break;
				default:
					break;
				}
				translation = vector(polar(middle, radius, angle), polar(middle, radius, angle, squarify));
				trsf = AffineTransform.getTranslateInstance(translation.getX(), translation.getY());
				// Moving to the circle point first makes the following rotate turn the image about
				// that point, not about the canvas origin.
				trsf.translate(pos.getX(), pos.getY());
				// slant is added in degrees on top of the part's own angle.
				trsf.rotate(Math.toRadians(angle + this.slant));
				trsf.translate(position.getX(), position.getY());
				g.drawImage(small, trsf, null);
				break;
			case WHOLE_TEXT_9_OCLOCK_INVERTED:
				perspectiveEffect.setAxis(SimplePerspectiveEffect.AXIS.Y_AXIS);
				perspectiveEffect.setAngle(-perspectiveAngle);
				// Every part is drawn straight with the 270 base whatever its angle; only the
				// transform below turns it.
				drawRegularString(g2d, 270, str, middle, radius);
				g2d.dispose();
				small = autoCrop(large);
				small = perspectiveEffect.applyTo(small);
				switch (location) {
				case CENTERED:
					position.setLocation(-small.getWidth() / 2, -middleHeight / 2.0);
					break;
				case INSIDE:
				case DEFAULT:
					position.setLocation(-small.getWidth(), -middleHeight / 2.0);
					break;
				case OUTSIDE:
					position.setLocation(0, -middleHeight / 2.0);
					break;
				default:
					break;
				}
				translation = vector(polar(middle, radius, angle), polar(middle, radius, angle, squarify));
				trsf = AffineTransform.getTranslateInstance(translation.getX(), translation.getY());
				trsf.translate(pos.getX(), pos.getY());
				trsf.rotate(Math.toRadians(angle + this.slant));
				trsf.translate(position.getX(), position.getY());
				g.drawImage(small, trsf, null);
				break;
			case WHOLE_TEXT_9_OCLOCK_NORMAL:
				perspectiveEffect.setAxis(SimplePerspectiveEffect.AXIS.Y_AXIS);
				perspectiveEffect.setAngle(-perspectiveAngle);
				// Every part uses the round whole-string drawing from the 90 base, with no
				// per-angle choice as in WHOLE_TEXT.
				drawRoundWholeString(g2d, 90, str, middle, radius);
				g2d.dispose();
				small = autoCrop(large);
				small = perspectiveEffect.applyTo(small);
				switch (location) {
				case CENTERED:
					position.setLocation(-small.getWidth() / 2, -middleHeight / 2.0);
					break;
				case INSIDE:
				case DEFAULT:
					position.setLocation(-small.getWidth(), -middleHeight / 2.0);
					break;
				case OUTSIDE:
					position.setLocation(0, -middleHeight / 2.0);
					break;
				default:
					break;
				}
				translation = vector(polar(middle, radius, angle), polar(middle, radius, angle, squarify));
				trsf = AffineTransform.getTranslateInstance(translation.getX(), translation.getY());
				trsf.translate(pos.getX(), pos.getY());
				trsf.rotate(Math.toRadians(angle + this.slant));
				trsf.translate(position.getX(), position.getY());
				g.drawImage(small, trsf, null);
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Measures ink rather than font metrics. The string is drawn at radius 0 around the standard
	 * middle on a watch-sized canvas, and the cropped size is returned. Any ink falling outside
	 * that canvas is lost, so the result cannot exceed the watch dimensions.
	 */
	private Dimension calculateTextSize(String str, Font font) {
		BufferedImage largeTestFont = new BufferedImage(WatchProperties.standard.getWidth(), WatchProperties.standard.getHeight(), BufferedImage.TYPE_INT_ARGB);
		Graphics2D g2dTestFont = largeTestFont.createGraphics();
		GraphicsUtils.setRenderingHints(g2dTestFont);
		g2dTestFont.setFont(font);
		drawRegularString(g2dTestFont, 270, str, WatchProperties.standard.middle(), 0);
		g2dTestFont.dispose();
		BufferedImage smallTestFont = autoCrop(largeTestFont);
		return new Dimension(smallTestFont.getWidth(), smallTestFont.getHeight());
	}
	
	private double calculateFontHeight(String str, Font font) {
		return calculateTextSize(str, font).height;
	}
	
	@Override
	public String toString() {
		return _translate("TEXT");
	}

	@Override
	protected void writeXMLProperties(XMLWriterHelper helper) {
		super.writeXMLProperties(helper);
		// These element names must match the ones readXMLProperties looks up.
		helper.write("perspectiveAngle", perspectiveAngle);
		helper.write("locationRelativeToRadius", location);
	}

	@Override
	public void readXMLProperties(XMLReaderHelper helper) {
		super.readXMLProperties(helper);
		// Missing elements fall back to 0 and DEFAULT, so files lacking these entries still load.
		perspectiveAngle = helper.getElementAsDouble("perspectiveAngle", 0);
		location = helper.getElementAsEnum("locationRelativeToRadius", LocationRelativeToRadius.DEFAULT);
		// Listeners are told after both fields are set, so they never see a half-read layer.
		broadcastDataChanged();
	}
}
