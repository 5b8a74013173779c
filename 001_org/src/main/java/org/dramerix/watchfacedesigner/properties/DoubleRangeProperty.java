/*
 * Provides a Double-valued slider-and-text range property. Every constructor hands its arguments
 * unchanged to GenericNumberRangeProperty, which keeps its bounds, tick step and slider in double.
 * The constructors differ only in which optional arguments they pass, and the base class fills in
 * the rest. Both conversion methods only box or unbox, so values move between the base class's
 * double arithmetic and the stored Double without rounding.
 */
package org.dramerix.watchfacedesigner.properties;

public class DoubleRangeProperty extends GenericNumberRangeProperty<Double> {
    
    public DoubleRangeProperty(final String name, final int priority, final double minimum, final double maximum, final double curValue, final int precision, final double tickValue, final PropertyListener<Double> list, final String help, final ApplicationMode mode, final boolean shouldBroadcastWhileChanging) {
        super(name, priority, minimum, maximum, curValue, precision, tickValue, list, help, mode, shouldBroadcastWhileChanging);
    }
    
    public DoubleRangeProperty(final String name, final int priority, final double minimum, final double maximum, final double curValue, final int precision, final double tickValue, final PropertyListener<Double> list, final String help, final ApplicationMode mode) {
        super(name, priority, minimum, maximum, curValue, precision, tickValue, list, help, mode);
    }
    
    public DoubleRangeProperty(final String name, final int priority, final double minimum, final double maximum, final double curValue, final int precision, final double tickValue, final PropertyListener<Double> list, final String help) {
        super(name, priority, minimum, maximum, curValue, precision, tickValue, list, help);
    }
    
    public DoubleRangeProperty(final String name, final int priority, final double minimum, final double maximum, final double curValue, final int precision, final double tickValue, final PropertyListener<Double> list) {
        super(name, priority, minimum, maximum, curValue, precision, tickValue, list);
    }
    
    /**
     * With no tick step given, the base class picks one from maximum alone: 0.1 when maximum is at
     * most 1, 1.0 when it is at most 10, and 10.0 otherwise. For example, maximum 5 gives 1.0.
     */
    public DoubleRangeProperty(final String name, final int priority, final double minimum, final double maximum, final double curValue, final int precision, final PropertyListener<Double> list, final String help, final ApplicationMode mode) {
        super(name, priority, minimum, maximum, curValue, precision, list, help, mode);
    }
    
    public DoubleRangeProperty(final String name, final int priority, final double minimum, final double maximum, final double curValue, final int precision, final PropertyListener<Double> list, final String help) {
        super(name, priority, minimum, maximum, curValue, precision, list, help);
    }
    
    public DoubleRangeProperty(final String name, final int priority, final double minimum, final double maximum, final double curValue, final int precision, final PropertyListener<Double> list) {
        super(name, priority, minimum, maximum, curValue, precision, list);
    }
    
    /**
     * With no bounds given, the base class uses -Double.MAX_VALUE and Double.MAX_VALUE, so only
     * values beyond the finite double range get clamped, and the tick step becomes 10.0.
     */
    public DoubleRangeProperty(final String name, final int priority, final double curValue, final int precision, final PropertyListener<Double> list) {
        super(name, priority, curValue, precision, list);
    }
    
    /**
     * Autoboxing alone, so the value is stored exactly as the base class computed it.
     */
    @Override
    protected Double convertFromDouble(final double d) {
        return d;
    }
    
    /**
     * Unboxes the stored value. A null Double here would throw NullPointerException, so the
     * property needs a non-null current value whenever its UI is built or updated.
     */
    @Override
    protected double convertToDouble(final Double d) {
        return d;
    }
}
