/*
 * Integer property edited through a slider and a text field, with the starting value clamped into
 * [min, max]. Slider moves and parsable typed text both go through setValue. updateUI then writes
 * the value back into the slider, and into the text field unless the change came from typing. When
 * broadcastWhileChanging is false, the slider listener sets setShouldBroadcast to false while the
 * knob is being dragged and to true when it settles.
 */
package org.dramerix.watchfacedesigner.properties;

import javax.swing.JComponent;
import javax.swing.JLabel;
import javax.swing.JSlider;
import javax.swing.JTextField;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class IntRangeProperty extends AbstractProperty<Integer> {

    private int min = 0;
    private int max = 100;
    private JSlider slider;
    private JLabel intLabel;
    private JTextField intField;
    /**
     * True while the text field's document listener runs. updateUI then skips setText, because
     * Swing rejects changes to a document during its own notification.
     */
    private boolean inNotification = false;    
    private boolean broadcastWhileChanging = false;
    
    /**
     * The shorter constructors default to ApplicationMode.Basic and to broadcasting while
     * changing.
     */
    public IntRangeProperty(String name, int priority, int min, int max, int value, PropertyListener<Integer> list) {
        this(name, priority, min, max, value, list, true);
    }
    public IntRangeProperty(String name, int priority, int min, int max, int value, PropertyListener<Integer> list, ApplicationMode mode) {
        this(name, priority, min, max, value, list, mode, true);
    }
    public IntRangeProperty(String name, int priority, int min, int max, int value, PropertyListener<Integer> list, boolean broadcastWhileChanging) {
        this(name, priority, min, max, value, list, ApplicationMode.Basic, broadcastWhileChanging);
    }
    public IntRangeProperty(String name, int priority, int min, int max, int value, PropertyListener<Integer> list, ApplicationMode mode, boolean broadcastWhileChanging) {
        // Example with min 0 and max 100: 150 becomes 100 and -5 becomes 0.
        super(name, priority, Math.min(max, Math.max(min, value)), list, mode);
        this.min = min;
        this.max = max;
        this.broadcastWhileChanging = broadcastWhileChanging;
    }

    @Override
    public JComponent createComponent() {
        // slider and intField exist only after this runs, and updateUI dereferences both, so it
        // must come first.
        slider = new JSlider(min, max, value);
        intField = new JTextField(6);
        intField.setText(String.valueOf(value));
        
        slider.addChangeListener(new ChangeListener() {
            @Override
            public void stateChanged(ChangeEvent e) {                
                if(!broadcastWhileChanging)
                    setShouldBroadcast(!slider.getValueIsAdjusting());
                setValue(slider.getValue());
            }
        });
        intField.getDocument().addDocumentListener(new DocumentListener() {            
            @Override
            public void insertUpdate(DocumentEvent e) {updateValue();}

            @Override
            public void removeUpdate(DocumentEvent e) {updateValue();}

            @Override
            public void changedUpdate(DocumentEvent e) {updateValue();}
            
            public void updateValue() {
                inNotification = true;
                // Skipped when the text already shows the value, for example right after updateUI
                // wrote it.
                if(!intField.getText().trim().equals(String.valueOf(getValue()))) {
                    try {
                        // Text that does not parse, such as an empty field or "12a", leaves the
                        // value unchanged.
                        int v = Integer.parseInt(intField.getText().trim());                        
                        setValue(v);
                    } catch(NumberFormatException ex) {                   
                    }
                }
                inNotification = false;
            }
        });        

        
        return createBasePanel(slider, intField);
    }

    @Override
    protected void updateUI() {
        slider.setValue(value);
        if(!inNotification)
            intField.setText(String.valueOf(value));
    }    
}
