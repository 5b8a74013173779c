/*
 * Draws a ring of tick segments that light up to show a watch value such as seconds, hour, battery
 * level or steps. createDigitImages pre-renders one transparent image for each kept decimal digit
 * position and each digit 0-9, and caches them in images until invalidate clears the cache.
 * getImageToShow splits the live value into decimal digits and stacks the matching images, units
 * first. A higher position's image overrides the lower ones except where it is transparent, which
 * lights every tick whose value is below the current value. Settings round-trip through the XML
 * helpers and the property list, and createDigitalClockLayers reuses the same images as one
 * DigitalClockLayer per digit.
 */
package org.dramerix.watchfacedesigner.layers;

import java.awt.BasicStroke;
import java.awt.Color;
import java.awt.Graphics2D;
import java.awt.Paint;
import java.awt.RenderingHints;
import java.awt.geom.AffineTransform;
import java.awt.geom.Arc2D;
import java.awt.geom.Area;
import java.awt.geom.Ellipse2D;
import java.awt.geom.Point2D;
import java.awt.image.BufferedImage;
import java.util.ArrayList;
import java.util.List;

import org.dramerix.watchfacedesigner.ApplicationInfo;
import org.dramerix.watchfacedesigner.WatchData;
import org.dramerix.watchfacedesigner.layers.effects.LayerEffect;
import org.dramerix.watchfacedesigner.layers.utils.GraphicsUtils;
import org.dramerix.watchfacedesigner.layers.utils.PaintStyleHelper;
import org.dramerix.watchfacedesigner.layers.utils.SingleImage;
import org.dramerix.watchfacedesigner.layers.utils.Style;
import org.dramerix.watchfacedesigner.layers.utils.WatchProperties;
import org.dramerix.watchfacedesigner.layers.utils.XMLReaderHelper;
import org.dramerix.watchfacedesigner.layers.utils.XMLWriterHelper;
import org.dramerix.watchfacedesigner.properties.AngleProperty;
import org.dramerix.watchfacedesigner.properties.AngleSpanProperty;
import org.dramerix.watchfacedesigner.properties.BooleanProperty;
import org.dramerix.watchfacedesigner.properties.DoubleRangeProperty;
import org.dramerix.watchfacedesigner.properties.IntRangeProperty;
import org.dramerix.watchfacedesigner.properties.Property;
import org.dramerix.watchfacedesigner.properties.SelectionProperty;

public class DigitalIndicatorLayer extends AbstractDualRadiusLayer{
	/**
	 * Fraction of the per-tick angle that each segment fills; the property editor allows 0 to 1.
	 * It is passed to createDigitImage as that method's angleSpan parameter.
	 */
	private double tickSpan = 0.8;
	private PaintStyleHelper onFillStyle;
	private PaintStyleHelper offFillStyle;
	private IndicatorType indicatorType;	
	private boolean useAntiAliasing= true;	
	private boolean globalStyle= true;	
	/**
	 * Fraction of the ring width, 0 to 1, used as an off-coloured outline around lit segments.
	 * Values at or below 0.00001 disable the outline.
	 */
	private double strokeWidth = 0.0;
	/**
	 * Angle of the first tick in degrees, measured clockwise from three o'clock because
	 * createDigitImage negates it for Arc2D. The default of 270 puts the first tick at twelve
	 * o'clock.
	 */
	private double startAngle = 270;
	/**
	 * Total sweep in degrees over which the ticks are spread. It is divided by the tick count to
	 * get the step between ticks.
	 */
	private double angleSpan= 360;
	/**
	 * Index of the tick that carries value 0; ticks before it wrap round to the highest values.
	 */
	private int firstMarkPosition = 0;
	/**
	 * Cache indexed by [digit position minus ignored positions][digit 0-9]. Null means the cache
	 * must be rebuilt.
	 */
	private BufferedImage[][] images;
	/**
	 * Returned by getImageToShow while a background render has not yet refilled images.
	 */
	private BufferedImage lastRenderedImage= ApplicationInfo.getEmptyImage();
		
	private enum IndicatorType {
		HOUR24, HOUR12, MINUTE,SECOND,POWER,STEPS100,STEPS1000,STEPS10000; 

	    public String toString() {
	        // Maps each constant to a localised label through a key such as INDICATORTYPE_SECOND.
	        return ApplicationInfo._translate("INDICATORTYPE_" + super.toString());
	    }
	};
	
	protected void writeXMLProperties(XMLWriterHelper appender) {
		super.writeXMLProperties(appender);
		appender.write("indicatorType", indicatorType);
		appender.write("span", tickSpan);
		appender.write("stroke", strokeWidth);
		appender.write("antiAliasing", useAntiAliasing);
		
		appender.writeStartSection("onFillStyle");
		onFillStyle.writeToXML(appender);
		appender.writeEndSection("onFillStyle");
		appender.writeStartSection("offFillStyle");
		offFillStyle.writeToXML(appender);
		appender.writeEndSection("offFillStyle");		
		
		appender.write("globalStyle", globalStyle);
		
		appender.write("startAngle", startAngle);
		appender.write("angleSpan", angleSpan);
		appender.write("firstMarkPosition", firstMarkPosition);
		
			
	}

	/**
	 * Missing elements fall back to the same defaults the fields start with, such as SECOND and a
	 * span of 0.8. Both fill helpers must already exist, which the constructors ensure.
	 */
	public void readXMLProperties(XMLReaderHelper reader) {
		super.readXMLProperties(reader);
		indicatorType=(IndicatorType) reader.getElementAsEnum("indicatorType", IndicatorType.SECOND);
		tickSpan =  reader.getElementAsDouble("span", 0.8);
		strokeWidth =  reader.getElementAsDouble("stroke", 0.0);
		useAntiAliasing =  (boolean)reader.getElementAsBoolean("antiAliasing",true);
		
		XMLReaderHelper paintReaderHelper=reader.getElementAsXML("onFillStyle");		
		onFillStyle.readFromXML(paintReaderHelper);
		
		paintReaderHelper=reader.getElementAsXML("offFillStyle");		
		offFillStyle.readFromXML(paintReaderHelper);
		
		globalStyle=(boolean)reader.getElementAsBoolean("globalStyle", true);
		
		
		startAngle= reader.getElementAsDouble("startAngle", 270);
		angleSpan= reader.getElementAsDouble("angleSpan", 360);
		firstMarkPosition= reader.getElementAsInt("firstMarkPosition", 0);				
	}
	
	/**
	 * Starts with a ring 10 pixels wide at the standard watch radius, a white on fill and a dark
	 * grey off fill. The paint helpers call back into this layer, so editing a style drops the
	 * cached images.
	 */
	public DigitalIndicatorLayer() {
		super("DigitalIndicatorLayer", WatchProperties.standard.middle(),
				WatchProperties.standard.getRadius(), WatchProperties.standard.getRadius() - 10);
		onFillStyle= new PaintStyleHelper(Color.white, this::invalidateAndBroadcast,this::broadcastMetadataChanged);
		offFillStyle= new PaintStyleHelper(Color.darkGray, this::invalidateAndBroadcast,this::broadcastMetadataChanged);
		indicatorType = IndicatorType.SECOND;
		images=null;
		effectsAppliedDuringRender=true;
	}
	/**
	 * Runs the default constructor first so the paint helpers exist before readXMLProperties fills
	 * them.
	 */
	public DigitalIndicatorLayer(XMLReaderHelper appender) {
		this();
		readXMLProperties(appender);
	}
	
	@Override
	protected void invalidate() {
		// Clearing the cache forces the next getImageToShow or createDigitalClockLayers call to
		// rebuild every digit image.
		images=null;
		super.invalidate();
	}

	public boolean canBeGrouped() {
		return false;
	}
		
	
	/**
	 * Synchronized, so two rebuilds do not run at once. Settings are copied into locals, and the
	 * effects are duplicated once per call and applied in order to every digit image. images is
	 * assigned only after the whole array is finished, so readers see either the old cache or a
	 * complete new one. Example: STEPS1000 has 3 digits with 1 ignored, which gives a 2 by 10
	 * array.
	 */
	synchronized private BufferedImage[][] createDigitImages(){
		int numDigits= getNumDigits(indicatorType);
		int numValues= getNumValues(indicatorType);
		int numIgnored= getNumDigitsToIgnore(indicatorType);
		BufferedImage[][] tmpImages = new BufferedImage[numDigits-numIgnored][10];
		int outer=outterRadius;
		int inner= innerRadius;
		double strokeSize= strokeWidth;
		double span= tickSpan;
		List<LayerEffect> effects = new ArrayList<LayerEffect>();
		for (LayerEffect effect: getEffects()) {
			effects.add(effect.duplicate());
		}
		for (int i=numIgnored;i< numDigits;i++) {
			for (int j=0;j<10;j++) {
				System.out.println("Rendering Digit "+j*(int)Math.pow(10, i));				
				// The ignored low digits are divided out of the value count, so in STEPS1000 and
				// STEPS10000 each tick stands for 10 steps. The position index is shifted down by
				// the same amount.
				tmpImages[i-numIgnored][j]=createDigitImage(numValues/(int)Math.pow(10,numIgnored),i-numIgnored,j,outer, inner,span,strokeSize);
				for ( LayerEffect effect : effects) {
					if (effect.isEnabled()) {
						long time= System.currentTimeMillis();
						tmpImages[i-numIgnored][j] = effect.applyToWithoutResize(tmpImages[i-numIgnored][j]);
						System.out.println("Effect "+effect.getClass().getSimpleName()+" "+ 
								"took "+(System.currentTimeMillis()-time)+"ms to render");
					}
				}
			}
		}
		images= tmpImages;
		return tmpImages;
		
	}
	
	
	/**
	 * Draws one image for digit position unit and digit value digit, with the ring centred in a
	 * square whose side is twice the outer radius plus 20. Each tick is painted off, painted on,
	 * or left transparent, depending on how the tick's own digit at that position compares with
	 * digit.
	 */
	private BufferedImage createDigitImage(int totalValues, int unit, int digit, int outterRadius, int innerRadius, double angleSpan, double strokeWidth) {
		BufferedImage image= new BufferedImage(outterRadius*2+20,outterRadius*2+20,BufferedImage.TYPE_INT_ARGB);
		Point2D middle = new Point2D.Double(outterRadius + 10,outterRadius+10);
		Graphics2D g= image.createGraphics();
		// One tick fewer is drawn than the value count. SECOND gives 59 ticks for values 0 to 58,
		// and HOUR12 gives 11.
		totalValues--;
		double totalAngle = (double)this.angleSpan/(totalValues); 
		// Example with a span of 360 and 59 ticks: the step totalAngle is about 6.10 degrees. With
		// a tick span of 0.8, each segment covers (6.10 + 0.4) * 0.8, about 5.2 degrees.
		double usingAngle = (totalAngle+0.4)*(double)angleSpan;
		// Example: radii of 100 and 90 with strokeWidth 0.4 give a 2 pixel outline and an inner
		// segment of 5.2 * 0.6, about 3.1 degrees.
		float stroke= (float)Math.max(0,((double)(outterRadius-innerRadius)*strokeWidth)/2);
		float insideAngle= (float)Math.max(0,usingAngle*(1-strokeWidth));
		
		if (strokeWidth>0.00001) {
			g.setStroke(new BasicStroke((float)stroke,BasicStroke.CAP_SQUARE, BasicStroke.JOIN_MITER,1));	
		}
		if (!useAntiAliasing) {
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,  RenderingHints.VALUE_ANTIALIAS_OFF);
		}else {
			g.setRenderingHint(RenderingHints.KEY_ANTIALIASING,  RenderingHints.VALUE_ANTIALIAS_ON);
		}
		
		int units=digit;
		for (int i=0;i<totalValues;i++) {
			// Shifts the numbering by firstMarkPosition. With 59 ticks and a first mark of 5, tick
			// 5 gets value 0 and tick 4 gets value 58.
			int realValue= Math.floorMod(i-firstMarkPosition, totalValues);
			if (realValue<0) {
				realValue = realValue+totalValues;
			}
			Ellipse2D outside = new Ellipse2D.Double(middle.getX()-outterRadius,middle.getY()-outterRadius,outterRadius*2,outterRadius*2);
			Area area = new Area(outside);
			if (innerRadius>0) {
				area.subtract(new Area(new Ellipse2D.Double(middle.getX()-innerRadius,middle.getY()-innerRadius,innerRadius*2,innerRadius*2)));
			}
			double startAngle= this.startAngle + totalAngle*i-usingAngle/2;
			double endAngle= startAngle+usingAngle;
			Arc2D path= new Arc2D.Double(Arc2D.PIE);
			// Removing a pie that covers everything except usingAngle degrees leaves one wedge of
			// the ring. The doubled radius makes the pie reach past the outer edge, and the angle
			// is negated because Arc2D measures counterclockwise.
			path.setArcByCenter(middle.getX(), middle.getY(), Math.max(innerRadius, outterRadius)*2, -startAngle, 360-usingAngle, Arc2D.PIE );
			area.subtract(new Area(path));			
			Area insideArea = area;
			// With an outline, the lit shape is a narrower ring, inset by stroke at both edges and
			// cut to the smaller insideAngle wedge.
			if (strokeWidth>0.00001) {				 
				Ellipse2D inside = new Ellipse2D.Double(middle.getX()-outterRadius + stroke,
						middle.getY()-outterRadius+ stroke,	
						(outterRadius-stroke)*2,
						(outterRadius-stroke)*2);
				insideArea= new Area(inside);
				if (innerRadius>0) {
					insideArea.subtract(new Area(new Ellipse2D.Double(middle.getX()-innerRadius-stroke,middle.getY()-innerRadius-stroke,(innerRadius+stroke)*2,(innerRadius+stroke)*2)));
				}				
				double auxStartAngle = this.startAngle + totalAngle * i - insideAngle / 2;
				double auxEndAngle = startAngle + insideAngle;
				path = new Arc2D.Double(Arc2D.PIE);
				path.setArcByCenter(middle.getX(), middle.getY(), Math.max(innerRadius, outterRadius) * 1.25, -auxStartAngle,
						360 - insideAngle, Arc2D.PIE);
				insideArea.subtract(new Area(path));				
			}
		
			
			int j=unit;
			// l is the tick value's digit at this position; for example, tick 47 has l = 4 at
			// position 1.
			int l=realValue/(int)Math.pow(10, j);
			l=l % 10;
			// globalStyle spreads the paint over the whole circle instead of fitting it to this
			// segment alone.
			Paint onPaint= onFillStyle.createPaint(globalStyle?outside:area);
			Paint offPaint= offFillStyle.createPaint(globalStyle?outside:area);			
			// At the units position, ticks whose digit is at or above the image's digit are off.
			// At higher positions only greater digits are off and smaller ones are on, while equal
			// digits stay transparent so the lower positions drawn beneath decide. For value 25,
			// tick 17 is lit by the tens image, tick 24 by the units image, and tick 25 stays off.
			if ((j==0 && l>=units) || (j!=0 && l>units) ) {
				g.setPaint(offPaint);
				g.fill(area);				
			}else if (l<units) {
				// The off fill under the inner lit shape is what shows as the outline.
				if (strokeWidth>0.00001) {
					g.setPaint(offPaint);
					g.fill(area);
				}
				g.setPaint(onPaint);
				g.fill(insideArea);												
			}
		}
		
		
		g.dispose();
		return image;				
	}
	
	
		
	

	public IndicatorType getIndicatorType() {
		return indicatorType;
	}

	public void setIndicatorType(IndicatorType indicatorType) {
		this.indicatorType = indicatorType;		
		// Clamps firstMarkPosition to numValues minus 2 for the new type, the same upper bound the
		// property editor offers. Metadata is broadcast as well because that range in
		// getProperties depends on the type.
		firstMarkPosition= Math.min(getNumValues(indicatorType)-2,firstMarkPosition);		
		invalidateAndBroadcast();
		broadcastMetadataChanged();
	}

	
	public boolean isUseAntiAliasing() {
		return useAntiAliasing;
	}

	public void setUseAntiAliasing(boolean useAntiAliasing) {
		this.useAntiAliasing = useAntiAliasing;
		invalidateAndBroadcast();
	}

	
	public boolean isGlobalStyle() {
		return globalStyle;
	}

	public void setGlobalStyle(boolean globalStyle) {
		this.globalStyle = globalStyle;
		invalidateAndBroadcast();
	}

	public double getStartAngle() {
		return startAngle;
	}

	public void setStartAngle(double startAngle) {
		this.startAngle = startAngle;
		invalidateAndBroadcast();
	}
	
	public double getAngleSpan() {
		return angleSpan;
	}

	public void setAngleSpan(double angleSpan) {
		this.angleSpan = angleSpan;
		invalidateAndBroadcast();
	}

	public int getFirstMarkPosition() {
		return firstMarkPosition;
	}

	public void setFirstMarkPosition(int firstMarkPosition) {
		// Caps the value at getNumValues for the current type.
		this.firstMarkPosition = Math.min(getNumValues(indicatorType), firstMarkPosition);
		invalidateAndBroadcast();
	}
	
	
	@Override
	public void renderImage(Graphics2D g) {	
		// Rebuilds every digit image on each call. It then draws the state for half the value
		// range, for example 30 for SECOND or 500 for STEPS1000, with each image centred on
		// middle.
		BufferedImage[][] images= createDigitImages();
	
		int numValues= getNumValues(indicatorType);
		int numDigits= getNumDigits(indicatorType);
		int numIgnored= getNumDigitsToIgnore(indicatorType);

		int value= numValues/2;
		//Mid point
		for (int i=0;i<numDigits;i++) {
			int digit = value % 10;
			value=value/10;
			if (i>=numIgnored) {
				BufferedImage img= images[i-numIgnored][digit];
				g.drawImage(img,
						AffineTransform.getTranslateInstance(middle.getX()-img.getWidth()/2.0, 
								middle.getY()-img.getHeight()/2.0),
						null);
			}			
		}
		
	}

	/**
	 * Number of low decimal digits that are not drawn. The two step types in thousands drop the
	 * units digit, and every other type keeps all digits.
	 */
	private int getNumDigitsToIgnore(IndicatorType indicatorType) {
		int numValues=0;
		switch (indicatorType) {
		case STEPS1000:
			numValues= 1;
			break;
		case STEPS10000:
			numValues= 1;
			break;		
		default:
		}
		return numValues;
	}

	private int getNumValues(IndicatorType indicatorType) {
		// Number of distinct values: 60 for minutes and seconds, and 101 for POWER to cover 0 to
		// 100.
		int numValues=60;
		switch (indicatorType) {
		
		case STEPS1000:
			numValues= 1000;
			break;
		case STEPS10000:
			numValues= 10000;
			break;		
		case HOUR12:
			numValues= 12;
			break;
		case HOUR24:
			numValues= 24;
			break;		
		case POWER:
			numValues=101;
			break;
		case STEPS100:
			numValues=100;
			break;
		default:
		}
		return numValues;
	}
	
	private int getNumDigits(IndicatorType indicatorType) {
		// Counts the digits of the largest value: 60 gives 2 (from 59), 101 gives 3 (from 100) and
		// 10000 gives 4 (from 9999).
		return String.valueOf(getNumValues(indicatorType)-1).length();
	}
	
	private int getValue(IndicatorType indicatorType, WatchData data) {
		int value=0;
		switch (indicatorType) {
		
		case STEPS1000:
		case STEPS10000:
		case STEPS100:
			value=data.getSteps();
			break;		
		case HOUR12:
			value=data.getHour();			
			break;
		case HOUR24:
			value=data.getHour24();			
			break;		
		case POWER:
			value=data.getPower();
			break;
		case MINUTE:
			value= data.getMinute();
			break;
		case SECOND:
			value=data.getSecond();
			break;
		default:
		}
		return value;
	}
	
	@Override
	protected BufferedImage getImageToShow(WatchData data) {
		// If the cache is empty, this either starts a background render and returns the previous
		// frame, which at first is an empty image, or builds the images on this thread.
		if (this.images== null) {
			  if (isBackgroundRenderingAllowed()) {
	                startRenderingImage();
	                return lastRenderedImage;
	            }
			  createDigitImages();
		}
		
		BufferedImage img= new BufferedImage(outterRadius*2+20,outterRadius*2+20,BufferedImage.TYPE_INT_ARGB);
		Graphics2D g =img.createGraphics();		
		GraphicsUtils.setRenderingHints(g);
		// Only the lowest numDigits decimal digits are used, so STEPS10000 draws a value of 12345
		// as 2345.
		int value= getValue(indicatorType,data);
		int numDigits= getNumDigits(indicatorType);
		int numIgnored= getNumDigitsToIgnore(indicatorType);
		for (int i=0;i<numDigits;i++) {
			int digit = value % 10;
			value=value/10;
			if (i>=numIgnored) {
				// Higher positions are drawn later, so they override lower positions wherever they
				// are not transparent.
				g.drawImage(this.images[i-numIgnored][digit],0,0,null);
			}			
		}		
		g.dispose();
		lastRenderedImage= img;
		return img;
	}
	public double getTickSpan() {
		return tickSpan;
	}
	public void setTickSpan(double tickSpan) {
		this.tickSpan = tickSpan;
		invalidateAndBroadcast();
	}
	
	public double getStrokeWidth() {
		return strokeWidth;
	}
	public void setStrokeWidth(double strokeWidth) {
		this.strokeWidth = strokeWidth;
		invalidateAndBroadcast();
	}
	public ArrayList<Property> getProperties() {
		ArrayList<Property> list= super.getProperties();				
		// Removes inherited entries 4 and then 3, the higher index first so that the second
		// removal is not shifted.
		removeProperty(list, 4);
		removeProperty(list, 3);
		
		list.add(new DoubleRangeProperty(ApplicationInfo._translate("INDICATOR_SPAN"),
				2504, 0.0, 1.0, tickSpan,2,this::setTickSpan));
		
		list.add(new SelectionProperty<>(ApplicationInfo._translate("INDICATOR_TYPE"), 
				2503, IndicatorType.values(), indicatorType,this::setIndicatorType));
				
		onFillStyle.addProperties(list, "INDICATOR_ON_FILL", 2506);
		offFillStyle.addProperties(list, "INDICATOR_OFF_FILL", 2516);
		
		list.add(new BooleanProperty(ApplicationInfo._translate("INDICATOR_APPLY_GLOBALLY"), 
				2526, globalStyle,this::setGlobalStyle ));
		
		list.add(new BooleanProperty(ApplicationInfo._translate("INDICATOR_ANTIALIAS"), 
				2527, useAntiAliasing,this::setUseAntiAliasing ));
		
		list.add(new DoubleRangeProperty(ApplicationInfo._translate("INDICATOR_STROKE"),
				2505, 0.0, 1.0,strokeWidth ,2,this::setStrokeWidth));
		
		list.add(new AngleProperty(ApplicationInfo._translate("INDICATOR_START_ANGLE"),
				2501, startAngle,this::setStartAngle));
		
		list.add(new AngleSpanProperty(ApplicationInfo._translate("INDICATOR_ANGLE_SPAN"),
				2502, angleSpan,this::setAngleSpan));
		
		// The first-mark range tops out at numValues minus 2, matching the clamp in
		// setIndicatorType.
		list.add(new IntRangeProperty(ApplicationInfo._translate("INDICATOR_FIRST_MARK_POSITION"),
				2528, 0,getNumValues(indicatorType)-2, firstMarkPosition, this::setFirstMarkPosition));
		return list;
	}

	public Style getStyleCopy() {
		return null;
	}

	public void setStyle(Style style) {	
	}
	
	public DigitalIndicatorLayer duplicate() {
		DigitalIndicatorLayer dup= (DigitalIndicatorLayer)super.duplicate();
		// The paint helpers are replaced with copies bound to the duplicate's callbacks, so
		// editing the copy invalidates the copy and not this layer.
		dup.onFillStyle = onFillStyle.duplicate(dup::invalidateAndBroadcast,dup::broadcastMetadataChanged);
		dup.offFillStyle =offFillStyle.duplicate(dup::invalidateAndBroadcast,dup::broadcastMetadataChanged);
		return dup;
	}

	public List<DigitalClockLayer> createDigitalClockLayers() {		
		BufferedImage[][] images = this.images;
		// The cached images are reused unless a render is in progress or a rerender is required,
		// in which case they are rebuilt first.
		if (this.isRendering() || this.requiresRerender()) {
			images=createDigitImages();
		}
		List<DigitalClockLayer> result = new ArrayList<DigitalClockLayer>();
		int numberOfDigits= getNumDigits(indicatorType);		
		int numberOfSkips= getNumDigitsToIgnore(indicatorType);
		// Number of digits the clock layers are laid out for. POWER uses 3 and the step types use
		// 5, however many positions are actually drawn.
		int dcDigits= numberOfDigits;
		DigitalClockLayer.DigitalClockType type= DigitalClockLayer.DigitalClockType.SECOND;
		switch(indicatorType) {
			case POWER:
				type= DigitalClockLayer.DigitalClockType.BATTERYLEVEL;
				dcDigits=3;
				break;
			case STEPS100:
			case STEPS1000:
			case STEPS10000:
				type=DigitalClockLayer.DigitalClockType.STEPS;
				dcDigits=5;
				break;
			case HOUR12:
			case HOUR24:
				type = DigitalClockLayer.DigitalClockType.HOUR;
				break;
			case MINUTE:
				type= DigitalClockLayer.DigitalClockType.MINUTE;
				break;
			default:
				break;
		}
				
		for (int i=0;i<numberOfDigits;i++) {
			if (i>=numberOfSkips) {
				DigitalClockLayer layer= new DigitalClockLayer();
				layer.setClockType(type);
				for (int j=0;j<10;j++) {
					layer.setValueForIndex(images[i-numberOfSkips][j], j);
				}
				// POWER and the step types also get the digit 0 image at index 10.
				if (indicatorType==IndicatorType.POWER  || indicatorType== IndicatorType.STEPS100 
						|| indicatorType== IndicatorType.STEPS1000 || indicatorType== IndicatorType.STEPS10000) {
					layer.setValueForIndex(images[i-numberOfSkips][0], 10);
				}				
				layer.setImageScaleMethod(DigitalClockLayer.ImageScale.CROP_TO_SIZE);
				layer.setImageScaleWidth((float)WatchProperties.standard.width);
				layer.setImageScaleHeight((float)WatchProperties.standard.height);
				// offset of each digit relative to the center of the digit row
				double magic = (dcDigits-1)/2.0;
				// Example: POWER has 3 digits, so positions 0, 1 and 2 sit one watch width left of
				// the centre, on it, and one width right of it.
				layer.setCenter(new Point2D.Double(_center.getX()+WatchProperties.standard.width*(i-magic),
						_center.getY()));
				
				result.add(layer);
			}
		}		
		return result;
	}
}
