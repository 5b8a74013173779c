/*
 * Base for numeric properties edited two ways at once, through an InfiniteSlider and a text field.
 * Both widgets work in double, while the stored value has the subclass type T, and subclasses
 * supply only the two conversions. The constructors chain toward the first one, filling defaults:
 * empty help, ApplicationMode.Basic, broadcasting while changing, a tick step derived from
 * maximum, and the full double range when no bounds are given. Slider moves and valid typed text
 * both end in setValue. updateUI copies the value back to the slider, and to the text unless
 * inNotification marks the change as coming from the text field.
 */
package org.dramerix.watchfacedesigner.properties;

import java.util.Locale;

import javax.swing.JComponent;
import javax.swing.JTextField;
import javax.swing.SwingUtilities;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.dramerix.watchfacedesigner.InfiniteSlider;

public abstract class GenericNumberRangeProperty<T extends Number> extends AbstractProperty<T> {
    
    /**
     * Null until createComponent runs. updateUI checks both widgets, so it tolerates calls made
     * before the component exists.
     */
    private InfiniteSlider slider;
    private JTextField text;
    /**
     * Number of decimal places used whenever the value is written into the text field; it is also
     * passed to the slider.
     */
    private int precision;
    /**
     * True only while the text listener is pushing a typed value through setValue, so that
     * updateUI leaves the text being edited alone.
     */
    private boolean inNotification;
    /**
     * Inclusive bounds for typed input. A typed number outside them is replaced by the nearer
     * bound.
     */
    private double minimum;
    private double maximum;
    private double tickValue;
    private boolean shouldBroadcastWhileChanging;
    
    public GenericNumberRangeProperty(final String name, final int priority, final double minimum, final double maximum, final T curValue, final int precision, final double tickValue, final PropertyListener<T> list, final String help, final ApplicationMode mode, final boolean shouldBroadcastWhileChanging) {
        super(name, priority, curValue, list, help, mode);
        this.inNotification = false;
        this.precision = precision;
        this.minimum = minimum;
        this.maximum = maximum;
        this.tickValue = tickValue;
        this.shouldBroadcastWhileChanging = shouldBroadcastWhileChanging;
    }
    
    public GenericNumberRangeProperty(final String name, final int priority, final double minimum, final double maximum, final T curValue, final int precision, final double tickValue, final PropertyListener<T> list, final String help, final ApplicationMode mode) {
        this(name, priority, minimum, maximum, curValue, precision, tickValue, list, help, mode, true);
    }
    
    public GenericNumberRangeProperty(final String name, final int priority, final double minimum, final double maximum, final T curValue, final int precision, final double tickValue, final PropertyListener<T> list, final String help) {
        this(name, priority, minimum, maximum, curValue, precision, tickValue, list, help, ApplicationMode.Basic);
    }
    
    public GenericNumberRangeProperty(final String name, final int priority, final double minimum, final double maximum, final T curValue, final int precision, final double tickValue, final PropertyListener<T> list) {
        this(name, priority, minimum, maximum, curValue, precision, tickValue, list, "", ApplicationMode.Basic);
    }
    
    public GenericNumberRangeProperty(final String name, final int priority, final double minimum, final double maximum, final T curValue, final int precision, final PropertyListener<T> list, final String help, final ApplicationMode mode) {
        // The default tick step depends on maximum alone: at most 1 gives 0.1, at most 10 gives
        // 1.0, and anything larger gives 10.0. For example, a 0 to 360 range gets 10.0.
        this(name, priority, minimum, maximum, curValue, precision, (maximum <= 1.0) ? 0.1 : ((maximum <= 10.0) ? 1.0 : 10.0), list, help, mode);
    }
    
    public GenericNumberRangeProperty(final String name, final int priority, final double minimum, final double maximum, final T curValue, final int precision, final PropertyListener<T> list, final String help) {
        this(name, priority, minimum, maximum, curValue, precision, (maximum <= 1.0) ? 0.1 : ((maximum <= 10.0) ? 1.0 : 10.0), list, help, ApplicationMode.Basic);
    }
    
    public GenericNumberRangeProperty(final String name, final int priority, final double minimum, final double maximum, final T curValue, final int precision, final PropertyListener<T> list) {
        this(name, priority, minimum, maximum, curValue, precision, (maximum <= 1.0) ? 0.1 : ((maximum <= 10.0) ? 1.0 : 10.0), list);
    }
    
    public GenericNumberRangeProperty(final String name, final int priority, final T curValue, final int precision, final PropertyListener<T> list) {
        // -1.7976931348623157E308 is -Double.MAX_VALUE, so these bounds span every finite double.
        this(name, priority, -1.7976931348623157E308, Double.MAX_VALUE, curValue, precision, list);
    }
    
    protected abstract T convertFromDouble(final double p0);
    
    protected abstract double convertToDouble(final T p0);
    
    @Override
    protected void updateUI() {
        if (this.slider != null) {
            // The slider is refreshed even during a text-driven change, so the two widgets stay in
            // step.
            this.slider.setValue(convertToDouble((T)this.value), false);
        }
        // If this runs during a text-driven setValue, rewriting the field from inside its own
        // DocumentListener would make Swing throw IllegalStateException; the flag prevents that.
        if (this.text != null && !this.inNotification) {
            // Locale.US keeps '.' as the decimal separator, so Double.parseDouble can read the
            // text back. With precision 2, 3.14159 shows as "3.14".
            this.text.setText(String.format(Locale.US, "%." + this.precision + "f", convertToDouble((T)this.value)));
        }
    }
    
    @Override
    public JComponent createComponent() {
        this.slider = new InfiniteSlider(convertToDouble((T)this.value), this.precision, this.tickValue, this.minimum, this.maximum);
        // Each slider change is converted to T and passed to setValue; no clamping happens here.
        this.slider.addChangeListener(newValue -> this.setValue(this.convertFromDouble(newValue)));
        (this.text = new JTextField(6)).setText(String.format(Locale.US, "%." + this.precision + "f", convertToDouble((T)this.value)));
        // All three document events route to updateValue, so every keystroke, deletion or paste is
        // parsed at once.
        this.text.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(final DocumentEvent e) {
                this.updateValue();
            }
            
            @Override
            public void removeUpdate(final DocumentEvent e) {
                this.updateValue();
            }
            
            @Override
            public void changedUpdate(final DocumentEvent e) {
                this.updateValue();
            }
            
            // Partial or non-numeric text such as "", "-" or "1.2.3" makes parseDouble throw
            // NumberFormatException. The exception is swallowed, so the stored value stays
            // unchanged until the text parses.
            public void updateValue() {
                try {
                    double value = Double.parseDouble(GenericNumberRangeProperty.this.text.getText().trim());
                    // Example with bounds 0 and 10 at precision 2: typing 15 stores 10, and the
                    // field is later rewritten to "10.00".
                    if (value > GenericNumberRangeProperty.this.maximum || value < GenericNumberRangeProperty.this.minimum) {
                        if (value > GenericNumberRangeProperty.this.maximum) {
                            value = GenericNumberRangeProperty.this.maximum;
                        }
                        else {
                            value = GenericNumberRangeProperty.this.minimum;
                        }
                        // The later rewrite passes this value through convertFromDouble and back,
                        // so the text shows it as T stores it, for example rounded to float.
                        final double newValue = value;
                        // the document can't be changed from inside its own listener, so the clamped text is set later
                        SwingUtilities.invokeLater(() -> GenericNumberRangeProperty.this.text.setText(String.format(Locale.US, "%." + GenericNumberRangeProperty.this.precision + "f", GenericNumberRangeProperty.this.convertToDouble(GenericNumberRangeProperty.this.convertFromDouble(newValue)))));
                    }
                    // Raised around setValue so that any updateUI it triggers skips the text
                    // field.
                    GenericNumberRangeProperty.this.inNotification = true;
                    T finalValue = convertFromDouble(value);
                    setValue(finalValue);
                    GenericNumberRangeProperty.this.inNotification = false;
                }
                catch (NumberFormatException ex) {}
            }
        });
        return this.createBasePanel(this.slider, this.text);
    }
}
