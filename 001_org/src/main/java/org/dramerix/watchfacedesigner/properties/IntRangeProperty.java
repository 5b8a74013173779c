/*
 * Integer version of the numeric range property. Its constructor overloads all chain to the full
 * constructor and fill in defaults: tick value 10, empty help, Basic mode, and broadcasting while
 * changing. Values pass through double using rounding.
 */
package org.dramerix.watchfacedesigner.properties;

public class IntRangeProperty extends GenericNumberRangeProperty<Integer>{

    public IntRangeProperty(String name, int priority, int minimum, int maximum,  int curValue, int tickValue, PropertyListener<Integer> list, String help, ApplicationMode mode, boolean shouldBroadastWhileChanging) {
        // Passes 0 for the base class's argument between curValue and tickValue.
        super(name, priority, minimum, maximum, curValue, 0, tickValue, list, help, mode, shouldBroadastWhileChanging);
    }
    
    public IntRangeProperty(String name, int priority, int minimum, int maximum,  int curValue, int tickValue, PropertyListener<Integer> list, String help, boolean shouldBroadastWhileChanging) {
        this(name, priority,  minimum,  maximum,   curValue,  tickValue, list, help, ApplicationMode.Basic, shouldBroadastWhileChanging);
    }
    
    public IntRangeProperty(String name, int priority, int minimum, int maximum,  int curValue, int tickValue, PropertyListener<Integer> list, boolean shouldBroadastWhileChanging) {
        this(name, priority,  minimum,  maximum,   curValue,  tickValue, list, "", ApplicationMode.Basic, shouldBroadastWhileChanging);
    }

    public IntRangeProperty(String name, int priority, int minimum, int maximum,  int curValue, PropertyListener<Integer> list, String help, ApplicationMode mode, boolean shouldBroadastWhileChanging) {
        this(name, priority,  minimum,  maximum,   curValue,  10, list, help, mode, shouldBroadastWhileChanging);
    }
    
    public IntRangeProperty(String name, int priority, int minimum, int maximum,  int curValue, PropertyListener<Integer> list, String help, boolean shouldBroadastWhileChanging) {
        this(name, priority,  minimum,  maximum,   curValue,  10, list, help, ApplicationMode.Basic, shouldBroadastWhileChanging);
    }
    
    public IntRangeProperty(String name, int priority, int minimum, int maximum,  int curValue, PropertyListener<Integer> list, boolean shouldBroadastWhileChanging) {
        this(name, priority,  minimum,  maximum,   curValue,  10, list, shouldBroadastWhileChanging);
    }
    
    public IntRangeProperty(String name, int priority, int minimum, int maximum,  int curValue, PropertyListener<Integer> list) {
        this(name, priority, minimum, maximum, curValue, list, true);
    }

    /**
     * No bounds: the range spans the whole int range.
     */
    public IntRangeProperty(String name, int priority, int curValue, PropertyListener<Integer> list) {
        this(name, priority, Integer.MIN_VALUE, Integer.MAX_VALUE, curValue, list, true);
    }
    
    @Override
    protected Integer convertFromDouble(double d) {
        // Math.round rounds halves upward, so 2.5 gives 3 and -2.5 gives -2.
        return (int)Math.round(d);
    }

    @Override
    protected double convertToDouble(Integer d) {
        return d.doubleValue();
    }
}
