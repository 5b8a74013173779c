/*
 * Lets the user pick a value from a fixed array of options through a combo box. Choosing an item
 * calls setValue, and updateUI pushes the stored value back into the combo.
 */
package org.dramerix.watchfacedesigner.properties;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;
import javax.swing.JComponent;

public class SelectionProperty<TSel> extends AbstractProperty<TSel> {

    private TSel[] options;
    private JComboBox combo;

    public SelectionProperty(String name, int priority, TSel[] options, TSel curOption, PropertyListener<TSel> list) {
        // Defaults to Basic, which PropertiesPanel shows in every mode.
        this(name, priority, options, curOption, list, ApplicationMode.Basic);
    }

    public SelectionProperty(String name, int priority, TSel[] options, TSel curOption, PropertyListener<TSel> list, ApplicationMode mode) {
        super(name, priority, curOption, list, mode);
        this.options = options;
    }

    @Override
    public JComponent createComponent() {
        combo = new JComboBox<>(options);
        // The selection is set before the listener is attached, so the initial value does not
        // trigger setValue.
        combo.setSelectedItem(value);
        combo.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                SelectionProperty.this.setValue((TSel) combo.getSelectedItem());
            }
        });
        return createBasePanel(combo);
    }

    @Override
    protected void updateUI() {
        // Needs createComponent to have run first, since combo is null until then.
        combo.setSelectedItem(value);
    }
}
