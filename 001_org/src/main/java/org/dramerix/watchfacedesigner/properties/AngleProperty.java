/*
 * Edits a Double angle through a Swing panel that holds an InfiniteSlider, an "in minutes" check
 * box and a text field, all kept in step with the inherited value. Slider and text edits turn the
 * shown number back into degrees and pass it to setValue; the text converts through
 * AngleUtils.fromMinutes when the box is ticked. updateUI pushes the stored value back out to both
 * widgets. The inNotification flag is shared by updateUI and the text listener so that text set by
 * the code is not parsed again as user input. Until createComponent has run, slider and text are
 * null and updateUI does nothing.
 */
package org.dramerix.watchfacedesigner.properties;

import java.util.Locale;

import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JComponent;
import javax.swing.JPanel;
import javax.swing.JTextField;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

import org.dramerix.watchfacedesigner.ApplicationInfo;
import org.dramerix.watchfacedesigner.InfiniteSlider;
import org.dramerix.watchfacedesigner.layers.utils.AngleUtils;

public class AngleProperty extends AbstractProperty<Double> {
    
    private InfiniteSlider slider;
    private JTextField text;
    private JCheckBox inMinutes;
    private int precision;
    /**
     * True while one side is writing to the other; while it is set, the document listener returns
     * at once and updateUI leaves the text field alone.
     */
    private boolean inNotification = false;
    /**
     * Slider bounds in degrees. The constructor fixes them at -360 and 360; minutes mode only
     * changes the slider's maximum.
     */
    private double minimum;
    private double maximum;
    /**
     * Step handed to the slider; constructors without this argument use 10.
     */
    private double tickValue;
    
    public AngleProperty(String name, int priority, double curValue, double tickValue, PropertyListener<Double> list, String help, ApplicationMode mode) {
        super(name, priority, curValue, list, help, mode);
        // Two decimals, so 45 degrees shows in the text field as "45.00".
        precision = 2;
        minimum = -360;
        maximum = 360;
        this.tickValue = tickValue;
    }
    
    public AngleProperty(String name, int priority, double curValue, double tickValue, PropertyListener<Double> list, String help) {
        this(name, priority, curValue, tickValue, list, help, ApplicationMode.Basic);
    }
    
    public AngleProperty(String name, int priority, double curValue, double tickValue, PropertyListener<Double> list) {
        this(name, priority, curValue, tickValue, list, "", ApplicationMode.Basic);
    }
    
    public AngleProperty(String name, int priority, double curValue, PropertyListener<Double> list, String help, ApplicationMode mode) {
        this(name, priority, curValue, 10, list, help, mode);
    }
    
    public AngleProperty(String name, int priority, double curValue, PropertyListener<Double> list, String help) {
        this(name, priority, curValue, 10, list, help, ApplicationMode.Basic);
    }
    
    public AngleProperty(String name, int priority, double curValue, PropertyListener<Double> list) {
        this(name, priority, curValue, 10, list);
    }
    
    
    /**
     * The slider shows the value in minutes (AngleUtils.toMinutes) or in degrees, by the check
     * box. The text is skipped while inNotification is set, so text the user is typing is not
     * reformatted.
     */
    @Override
    protected void updateUI() {
        if (slider != null) {
            if (inMinutes.isSelected())
                slider.setValue(AngleUtils.toMinutes(value), false);
            else
                slider.setValue(value, false);
        }
        if (text != null) {
            if (!inNotification) {
                double v = value;
                
                if (inMinutes.isSelected())
                    v = AngleUtils.toMinutes(v);
                inNotification = true;
                // setText fires document events, so the flag is raised around it; otherwise
                // updateValue would parse the text mid-replacement and call setValue again.
                // Locale.US keeps '.' as the decimal mark, which Double.parseDouble reads back.
                text.setText(String.format(Locale.US, "%." + precision + "f", v));
                inNotification = false;
            }
        }
    }
    
    @Override
    public JComponent createComponent() {
        slider = new InfiniteSlider(value, precision, tickValue, minimum, maximum);
        // The listener reads inMinutes, which is only created further down; both exist once this
        // method returns.
        slider.addChangeListener((newValue) -> {
            if (inMinutes.isSelected())
                setValue(AngleUtils.fromMinutes(newValue));
            else
                setValue(newValue);
        });
        
        text = new JTextField(6);
        text.setText(String.format(Locale.US, "%." + precision + "f", value));
        text.getDocument().addDocumentListener(new DocumentListener() {
            @Override
            public void insertUpdate(DocumentEvent e) {
                updateValue();
            }
            
            @Override
            public void removeUpdate(DocumentEvent e) {
                updateValue();
            }
            
            @Override
            public void changedUpdate(DocumentEvent e) {
                updateValue();
            }
            
            public void updateValue() {
                if (inNotification)
                    return;
                try {
                    // Empty or partial input such as "-" throws NumberFormatException, which is
                    // swallowed, so the stored value stays unchanged until the text parses.
                    double value = Double.parseDouble(text.getText().trim());
                    // Raised before setValue so that, if setValue leads back to updateUI, the
                    // field being typed into is not overwritten.
                    inNotification = true;
                    if (inMinutes.isSelected())
                        value = AngleUtils.fromMinutes(value);
                    setValue(value);
                    inNotification = false;
                } catch (NumberFormatException e) {
                }
            }
        });
        
        inMinutes = new JCheckBox(ApplicationInfo._translate("IN MINUTES"));
        inMinutes.setAlignmentX(JCheckBox.LEFT_ALIGNMENT);
        // When ticked, the slider moves to a minute scale with 59.9 as its maximum. When unticked,
        // the 360 maximum is restored before the degree value is put back.
        inMinutes.addActionListener((e) -> {
            if (inMinutes.isSelected()) {
                slider.setValue(AngleUtils.toMinutes(getValue()), false);
                slider.setMaximumValue(59.9);
            } else {
                slider.setMaximumValue(360);
                slider.setValue(getValue(), false);
            }
            // Rewrites the text field in the newly chosen unit.
            updateUI();
        });
        
        JPanel panel = new JPanel();
        panel.setLayout(new BoxLayout(panel, BoxLayout.PAGE_AXIS));
        panel.add(slider);
        panel.add(inMinutes);
        
        return createBasePanel(panel, text);
        
    }
}
