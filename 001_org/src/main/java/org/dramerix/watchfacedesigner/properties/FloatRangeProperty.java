/*
 * Provides a Float-valued range property on top of GenericNumberRangeProperty, whose bounds, ticks
 * and slider work in double. Every constructor forwards its arguments unchanged, and float bounds
 * widen to double on the way. Values coming from the slider or the text box are narrowed to float,
 * so the stored number is the nearest float to what was chosen. The base class shows that rounded
 * value when it rewrites clamped text.
 */
package org.dramerix.watchfacedesigner.properties;

public class FloatRangeProperty extends GenericNumberRangeProperty<Float> {
    
    /**
     * Unlike the other constructors, this one takes the bounds as double, so a bound need not be
     * representable as a float.
     */
    public FloatRangeProperty(final String name, final int priority, final double minimum, final double maximum, final float curValue, final int precision, final double tickValue, final PropertyListener<Float> list, final String help, final ApplicationMode mode, final boolean shouldBroadcastWhileChanging) {
        super(name, priority, minimum, maximum, curValue, precision, tickValue, list, help, mode, shouldBroadcastWhileChanging);
    }
    
    public FloatRangeProperty(final String name, final int priority, final float minimum, final float maximum, final float curValue, final int precision, final double tickValue, final PropertyListener<Float> list, final String help, final ApplicationMode mode) {
        super(name, priority, minimum, maximum, curValue, precision, tickValue, list, help, mode);
    }
    
    public FloatRangeProperty(final String name, final int priority, final float minimum, final float maximum, final float curValue, final int precision, final double tickValue, final PropertyListener<Float> list, final String help) {
        super(name, priority, minimum, maximum, curValue, precision, tickValue, list, help);
    }
    
    public FloatRangeProperty(final String name, final int priority, final float minimum, final float maximum, final float curValue, final int precision, final double tickValue, final PropertyListener<Float> list) {
        super(name, priority, minimum, maximum, curValue, precision, tickValue, list);
    }
    
    public FloatRangeProperty(final String name, final int priority, final float minimum, final float maximum, final float curValue, final int precision, final PropertyListener<Float> list, final String help, final ApplicationMode mode) {
        super(name, priority, minimum, maximum, curValue, precision, list, help, mode);
    }
    
    public FloatRangeProperty(final String name, final int priority, final float minimum, final float maximum, final float curValue, final int precision, final PropertyListener<Float> list, final String help) {
        super(name, priority, minimum, maximum, curValue, precision, list, help);
    }
    
    public FloatRangeProperty(final String name, final int priority, final float minimum, final float maximum, final float curValue, final int precision, final PropertyListener<Float> list) {
        super(name, priority, minimum, maximum, curValue, precision, list);
    }
    
    /**
     * Leaves the bounds open: the base class substitutes the full double range, which is wider
     * than any finite float.
     */
    public FloatRangeProperty(final String name, final int priority, final float curValue, final int precision, final PropertyListener<Float> list) {
        super(name, priority, curValue, precision, list);
    }
    
    /**
     * Narrowing cast. For example, 0.1 becomes 0.10000000149011612, and values far beyond
     * Float.MAX_VALUE, such as 1e39, become Float.POSITIVE_INFINITY.
     */
    @Override
    protected Float convertFromDouble(final double d) {
        return (float)d;
    }
    
    /**
     * Widening from float to double is exact, so converting a double to Float and back yields its
     * float-rounded value. A null value would throw NullPointerException.
     */
    @Override
    protected double convertToDouble(final Float d) {
        return d.doubleValue();
    }
}
